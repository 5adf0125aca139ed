package nc.bs.framework.server.util;

import java.net.URL;

/**
 * Names of the NC home's module layout, relative to a module directory or to a standard
 * directory (one holding classes, resources and lib).
 */
public interface ServerConstants {

	String META_INF = "META-INF";

	String EXTENSION = "extension";

	String CLIENT = "client";

	String VAR = "var";

	/**
	 * This path is relative to a module directory.
	 */
	String MODULE_DEPLOY_XML = "META-INF/module.xml";

	String CLASSES = "classes";

	String RESOURCES = "resources";

	String LIB = "lib";

	String SERVER_CLASSES = "server/classes";

	String SERVER_RESOURCES = "server/resources";

	String SERVER_LIB = "server/lib";

	String SOURCE = "src";

	/**
	 * Module-private code lives under META-INF, e.g. "META-INF/classes".
	 */
	String PRIVATE_CLASSES = META_INF + "/" + CLASSES;

	String PRIVATE_RESOURCES = META_INF + "/" + RESOURCES;

	String PRIVATE_LIB = META_INF + "/" + LIB;

	String CLIENT_CLASSES = CLIENT + "/" + CLASSES;

	String CLIENT_RESOURCES = CLIENT + "/" + RESOURCES;

	String CLIENT_LIB = CLIENT + "/" + LIB;

	/**
	 * For example "META-INF/var/classes".
	 */
	String VAR_CLASSES = META_INF + "/" + VAR + "/" + CLASSES;

	String VAR_LIB = META_INF + "/" + VAR + "/" + LIB;

	/**
	 * A shared zero-length array; being empty, no holder can alter it.
	 */
	URL[] EMPTY_URL_ARRAY = new URL[0];

	/** Interfaces a component proxy leaves out. */
	String[] excludes = { "java.io.Serializable", "java.io.Externalizable" };
}
