/*
 * Cluster message whose payload is one serializable object, which stays null until setObject is
 * called; the field is package-visible.
 */
package nc.bs.framework.cluster.itf;

import java.io.Serializable;

/**
 * 本消息类型承载可序列化对象作为信息内容
 */
public class ObjectClusterMessage extends AbstractClusterMessage {

    private static final long serialVersionUID = 7816148996897857597L;
    /**
     * 消息内容的instance域，作为消息序列化的部分，必须支持java默认序列化
     */
    Serializable message = null;

    public Serializable getObject() {
        return message;
    }

    public void setObject(Serializable message) {
        this.message = message;
    }

}
