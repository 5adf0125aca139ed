package nc.bs.framework.comn;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.zip.InflaterInputStream;

/**
 * 读回NetObjectOutputStream写出的数据，压缩与加密由数据开头的标志字节给出。
 */
public class NetObjectInputStream extends ObjectInputStream {

	private ClassLoader loader;

	public NetObjectInputStream(InputStream in) throws IOException {
		super(open(in));
	}

	private static InputStream open(InputStream in) throws IOException {
		int flags = in.read();
		if ((flags & NetObjectOutputStream.ENCRYPT) != 0)
			in = new FilterInputStream(in) {
				public int read() throws IOException {
					int b = super.in.read();
					return b < 0 ? b : ~b & 0xff;
				}

				public int read(byte[] b, int off, int len) throws IOException {
					int n = super.in.read(b, off, len);
					for (int i = 0; i < n; i++)
						b[off + i] = (byte) ~b[off + i];
					return n;
				}
			};
		if ((flags & NetObjectOutputStream.COMPRESS) != 0)
			in = new InflaterInputStream(in);
		return in;
	}

	protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException,
			ClassNotFoundException {
		if (loader != null) {
			try {
				return Class.forName(desc.getName(), false, loader);
			} catch (ClassNotFoundException e) {
			}
		}
		return super.resolveClass(desc);
	}

	/**
	 * 读一个报文（长度，然后对象）。
	 * 
	 * @param loader
	 *            解析类的ClassLoader，null为默认
	 */
	public static Object readObject(InputStream in, ClassLoader loader)
			throws IOException, ClassNotFoundException {
		DataInputStream din = new DataInputStream(in);
		byte[] bytes = new byte[din.readInt()];
		din.readFully(bytes);
		NetObjectInputStream oin = new NetObjectInputStream(new ByteArrayInputStream(bytes));
		oin.loader = loader;
		try {
			return oin.readObject();
		} finally {
			oin.close();
		}
	}
}
