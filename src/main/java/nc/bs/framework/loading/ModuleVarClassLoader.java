/*
 * A URL class loader that looks in its own URLs first for most classes. Names starting with
 * "java." or "sun." go to the system loader; other names try this loader's URLs, then the system
 * loader, then the parent, then the thread's context loader. An Error during loading is logged
 * with each location of the class file and rethrown.
 */
package nc.bs.framework.loading;

import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Enumeration;

import nc.bs.logging.Log;

public class ModuleVarClassLoader extends URLClassLoader {
	private static Log log = Log.getInstance(ModuleVarClassLoader.class);
	public ModuleVarClassLoader(URL [] urls, ClassLoader parent) {
		super(urls, parent);
	}
	

    protected synchronized Class loadClass(String name, boolean resolve) throws ClassNotFoundException 
    {
        try
        {
            Class c = findLoadedClass(name);
            if (c == null) 
            {
                try 
                {
					// Keeps core platform classes from being defined from this loader's URLs.
					if(name.startsWith("java.") || name.startsWith("sun."))
						c = findSystemClass(name);
					else
						c = findClass(name);
                } 
                catch (ClassNotFoundException e)
                {
                    try
						{
                        synchronized(this)
							{
							// A class missing from the URLs is tried on the system loader; for
							// java. and sun. names this is a second system lookup.
							c = findSystemClass(name);
							}
						}
					catch
						(ClassNotFoundException e1)
						{
                        // With no parent, the original miss from findClass is rethrown.
                        if (getParent() == null)
							throw e;
	
                        try
							{
									c = getParent().loadClass(name);
							}
						catch
							(ClassNotFoundException
                             cnfe)
                            {
							// The context loader is used only as a further source: when it is this
							// loader, null, or any ancestor in the parent chain, the parent's
							// ClassNotFoundException is rethrown instead.
							ClassLoader loader =
								getContextClassLoader();
							if (loader == this)
								throw
									cnfe;
							if (loader ==
                                null)
								throw
									cnfe;
	
							if (isTheAncestor(loader))
								throw
									cnfe;
	
							c = loader.loadClass(name);
                            }
						
                    }
                }
            }
            if (resolve) 
            {
                resolveClass(c);
            }
            return c;
        }catch(ClassNotFoundException e){
                throw e;
        }catch(Error e){
                String n = name.replace('.','/');
                Enumeration<URL> urls=null;
                try {
                    urls = getResources(n + ".class");
                } catch (IOException e1) {}
                StringBuffer sb = new StringBuffer("load class error, class: "+name);
                while(urls!=null && urls.hasMoreElements()){
                    sb.append(',').append(urls.nextElement());
                }
                log.error(sb, e);
                throw e;
        }        
     }

	private ClassLoader getContextClassLoader()
	{
		return Thread.currentThread().getContextClassLoader();
	}

	/**
	 * Walks the parent chain from the immediate parent up to the root and returns true at the
	 * first match; the walk ends at a null parent, so a null argument never matches.
	 */
	private boolean isTheAncestor(ClassLoader
		loader)
	{
		ClassLoader parent = getParent();
		for (;parent != null; parent =
                 parent.getParent())
		{
			if (parent == loader)
				return true;
		}
		return false;
	}
}
