package nc.bs.framework.codesync.client;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;

import nc.bs.framework.ServiceConfig;
import nc.bs.framework.VID;

/**
 * The client's class loader over the code folder: a class is looked up in the locations of its
 * package that <code>VIDManager</code> gives, after the locations whose version differs from the
 * server's have been downloaded.
 */
public class NCClassLoader extends ClassLoader {

	private static NCClassLoader loader = null;

	private NCClassLoader(ClassLoader parent) {
		super(parent);
	}

	/**
	 * The one loader of this client, made at the first call.
	 * @param fileBase the code folder, <code>ServiceConfig.getFileBase()</code>, that the class paths of <code>VIDManager</code> lie in
	 */
	public static synchronized NCClassLoader getNCClassLoader(String fileBase, ClassLoader parent) {
		if (loader == null)
			loader = new NCClassLoader(parent);
		return loader;
	}

	@Override
	protected Class<?> findClass(String name) throws ClassNotFoundException {
		int index = name.lastIndexOf('.');
		String pkg = index == -1 ? ServiceConfig.getDefaultPackName() : name.substring(0, index);
		VIDManager manager = VIDManager.getInstance();
		Map<String, VID[]> serverVids = manager.getClientVID();
		VID[] vids = serverVids == null ? null : serverVids.get(pkg);
		if (vids == null)
			throw new ClassNotFoundException(name);
		Map<String, String> clsVids = manager.getClientCLSVid().get(pkg);
		List<VID> stale = new ArrayList<VID>();
		for (VID vid : vids) {
			String loc = vid.getLocation();
			String pid = loc.endsWith(".jar") ? manager.getClientJarVid().get(loc.substring(2))
					: clsVids == null ? null : clsVids.get(loc);
			if (!vid.getPid().equals(pid))
				stale.add(vid);
		}
		if (!stale.isEmpty())
			DownloadService.downloadClassFIle(pkg, stale, name, 1);
		for (String path : manager.getClassPath(pkg)) {
			try {
				byte[] b = Util.loadClassBytes(name, path);
				if (b != null)
					return defineClass(name, b, 0, b.length);
			} catch (IOException e) {
				throw new ClassNotFoundException(name, e);
			}
		}
		throw new ClassNotFoundException(name);
	}

	/**
	 * Command line client: takes the version lists from the server that <code>ServiceConfig</code>
	 * names into the code folder, loads the classes named by the arguments (downloading their
	 * packages) and waits until the version caches are saved.
	 */
	public static void main(String[] args) throws Exception {
		DownloadService.initVID(DownloadService.getServerUrl());
		for (String name : args)
			Class.forName(name, false, getNCClassLoader(ServiceConfig.getFileBase(), null));
		FutureTask<Object> saved = new FutureTask<Object>(new Runnable() {
			public void run() {
			}
		}, null);
		VIDManager.getInstance().workQueue.execute(saved);
		saved.get();
	}
}
