/*
 * Cluster message whose payload is a byte array; getBytes returns an empty array until setBytes
 * stores another.
 */
package nc.bs.framework.cluster.itf;

/**
 * 以字节数组作为消息内容的消息类型
 */
public class BytesClusterMessage extends AbstractClusterMessage {

    private static final long serialVersionUID = -3116389249962389357L;
    /**
     * 消息内容的instance域，作为消息序列化的部分
     */
    private byte[] message = new byte[0];

    public void setBytes(byte[] message) {
        this.message = message;
    }

    public byte[] getBytes() {
        return message;
    }
}
