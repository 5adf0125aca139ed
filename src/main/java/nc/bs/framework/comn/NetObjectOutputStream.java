package nc.bs.framework.comn;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.zip.DeflaterOutputStream;

/**
 * 网络对象输出流：一个标志字节（1 压缩，2 加密）后跟Java序列化数据，按标志经zip压缩、再逐字节取反（"加密"）。
 * 静态方法写出的报文在前面加4字节长度，由NetObjectInputStream.readObject(InputStream, ClassLoader)读回。
 */
public class NetObjectOutputStream extends ObjectOutputStream {

	static final int COMPRESS = 1;

	static final int ENCRYPT = 2;

	private final DeflaterOutputStream zipOut;

	public NetObjectOutputStream(OutputStream out, boolean compress,
			boolean encrypt) throws IOException {
		this(open(out, compress, encrypt));
	}

	private NetObjectOutputStream(OutputStream[] chain) throws IOException {
		super(chain[0]);
		zipOut = (DeflaterOutputStream) chain[1];
	}

	private static OutputStream[] open(OutputStream out, boolean compress,
			boolean encrypt) throws IOException {
		out.write((compress ? COMPRESS : 0) | (encrypt ? ENCRYPT : 0));
		if (encrypt)
			out = new FilterOutputStream(out) {
				public void write(int b) throws IOException {
					super.out.write(~b);
				}
			};
		DeflaterOutputStream zip = compress ? new DeflaterOutputStream(out) : null;
		return new OutputStream[] { zip != null ? zip : out, zip };
	}

	/**
	 * 写完对象后结束压缩数据，底层流保持打开。
	 */
	public void finish() throws IOException {
		flush();
		if (zipOut != null)
			zipOut.finish();
	}

	public static ByteArrayOutputStream convertObjectToBytes(Object obj,
			boolean compress, boolean encrypt) throws IOException {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		NetObjectOutputStream out = new NetObjectOutputStream(bout, compress, encrypt);
		out.writeObject(obj);
		out.finish();
		out.close();
		return bout;
	}

	public static void writeInt(OutputStream out, int v) throws IOException {
		out.write(v >>> 24);
		out.write(v >>> 16);
		out.write(v >>> 8);
		out.write(v);
	}

	/**
	 * 写出一个报文：长度，然后压缩并加密的对象。
	 */
	public static void writeObject(OutputStream out, Object obj)
			throws IOException {
		ByteArrayOutputStream bout = convertObjectToBytes(obj, true, true);
		writeInt(out, bout.size());
		bout.writeTo(out);
	}
}
