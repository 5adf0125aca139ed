/*
 * Deserializes objects whose classes are resolved through a chosen class loader before the
 * stream's default resolution.
 */
package nc.bs.framework.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/**
 * ObjectInputStream that resolves classes through the given class loader first.
 */
public class CustomObjectInputStream extends ObjectInputStream {

	private ClassLoader loader;

	public CustomObjectInputStream(InputStream in, ClassLoader loader) throws IOException {
		super(in);
		this.loader = loader;
	}

	protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
		try {
			// The class is loaded without being initialized; only when this loader cannot find it
			// does the default lookup run.
			return Class.forName(desc.getName(), false, loader);
		} catch (ClassNotFoundException e) {
			return super.resolveClass(desc);
		}
	}

}
