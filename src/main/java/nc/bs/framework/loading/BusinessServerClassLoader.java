/*
 * Repository loader subclass that adds no behaviour; building one registers it with the given
 * repository.
 */
package nc.bs.framework.loading;

import java.net.URL;

public class BusinessServerClassLoader 
	extends BasicRepositoryClassLoader {
		
	public BusinessServerClassLoader(
		URL[] urls,
		ClassLoader parent,
		ClassLoaderRepository repository) {
		
		super(urls, parent, repository);
	}
	
}
