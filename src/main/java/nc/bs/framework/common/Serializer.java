/*
 * Converts Serializable objects to and from Java serialization bytes. Deserializing uses the
 * default class resolution first. If a class is missing while running in a server, it tries the
 * container of the module named in the class name, then each container's class loader in turn.
 */
package nc.bs.framework.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.util.StringTokenizer;

import nc.bs.framework.core.Container;
import nc.bs.framework.core.Server;
import nc.bs.framework.exception.FrameworkRuntimeException;

public class Serializer {

	public static byte[] serialize(Serializable s) throws IOException {
		if (s == null) {
			return null;
		}
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		ObjectOutputStream os = new ObjectOutputStream(bo);
		os.writeObject(s);

		return bo.toByteArray();
	}

	/**
	 * Null input gives null. An IOException while reading makes it return the input byte array
	 * itself instead of an object. A class that no loader finds raises FrameworkRuntimeException.
	 */
	@SuppressWarnings("serial")
	public static Serializable deserialize(byte[] ba) {
		Serializable value = null;
		try {
			if (ba == null) {
				return null;
			}

			ByteArrayInputStream bi = new ByteArrayInputStream(ba);
			ObjectInputStream objInputStream = new ObjectInputStream(bi) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc)
						throws IOException, ClassNotFoundException {
					String className = desc.getName();
					Class<?> ret = null;
					try {
						ret = super.resolveClass(desc);
					} catch (ClassNotFoundException cnfe) {
						if (RuntimeEnv.getInstance().isRunningInServer()) {
							Server server = NCLocator.getInstance().lookup(
									Server.class);
							if (server != null) {
								String module = null;
								if (className.startsWith("nc.")) {
									//nc.bs.framework.codesync.client.ClassFileVO
									//nc.uap.pub.pubitf.uap.version.VersionComponentVO
									StringTokenizer tokenizer = new StringTokenizer(className,".");
									int count = 0;
									// Reads at most three tokens and keeps the third as the
									// module. For example,
									// "nc.uap.pub.pubitf.uap.version.VersionComponentVO" gives
									// "pub" and "nc.bs.framework.codesync.client.ClassFileVO"
									// gives "framework". A name with fewer than three parts leaves
									// module null.
									while(!((count ++) == 3) && tokenizer.hasMoreTokens()){
										String token = tokenizer.nextToken();//取前三个元素
										if(count == 3){
											module = token;//第三个元素即为模块名
										}
									}
								}
									
								if(module != null)
									ret = silentLoadClass(
										server.getContainer(module), className);//先从模块中找
								
								if (ret == null) {
									Container[] containers = server.getContainers();
									for (Container c : containers) {
										ret = silentLoadClass(c, className);
										if (ret != null) {
											break;
										}
									}
								}
							}
						}
						// When no container knows the class, the caught ClassNotFoundException is
						// rethrown unchanged.
						if (ret == null)
							throw cnfe;
					}
					return ret;
				}
			};
			value = (Serializable) objInputStream.readObject();
		} catch (IOException e) {
			return ba;
		} catch (ClassNotFoundException e) {
			throw new FrameworkRuntimeException("not found class", e);
		}
		return value;
	}

	/**
	 * A null container and a failed load both yield null, so the caller can go on to the next
	 * loader.
	 */
	private static Class<?> silentLoadClass(Container c, String name) {
		Class<?> ret;
		if (c == null) {
			return null;
		}
		try {
			ret = c.getClassLoader().loadClass(name);
		} catch (ClassNotFoundException exp) {
			ret = null;
		}
		return ret;
	}
}
