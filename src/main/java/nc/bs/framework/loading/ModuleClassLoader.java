/*
 * Repository loader subclass with no added behaviour; constructing it registers it with the
 * repository passed in.
 */
package nc.bs.framework.loading;

import java.net.URL;

public class ModuleClassLoader 
	extends BasicRepositoryClassLoader {
		
	public ModuleClassLoader(
		URL[] urls,
		ClassLoader parent,
		ClassLoaderRepository repo) {
			
		super(urls, parent, repo);
	}
	
}
