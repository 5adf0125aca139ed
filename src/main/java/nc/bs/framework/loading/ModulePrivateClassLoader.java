/*
 * A URL class loader for one module whose lookup order can be switched: parent-first by default,
 * or child-first when the flag is set at construction or through setChildFirst. In child-first
 * mode it checks already-loaded classes, then the system loader, then its own URLs, then the
 * parent. An Error during loading is logged together with every URL that holds the class file and
 * the module name, then rethrown.
 */
package nc.bs.framework.loading;

import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Enumeration;

import nc.bs.logging.Log;

/**
 * You can change the inheritance relation between classloaders if you want to check
 * the module private classpath first<br>
 * 
 * setChildFirst(true): check private path first<br>
 * setChildFirst(false): check parent classloader first<br>
 * default setting is setChildFirst(false);<br>
 */
public class ModulePrivateClassLoader extends URLClassLoader {
    /**
     * Read on each loadClass call, so changing it affects later lookups but not classes already
     * defined.
     */
    private boolean childFirst=false;
    private String module;
    private static Log log = Log.getInstance(ModulePrivateClassLoader.class);    

    public ModulePrivateClassLoader(String module, URL [] urls, ClassLoader parent){
        this(module, urls,parent,false);
    }

    public ModulePrivateClassLoader(String module, URL [] urls, ClassLoader parent, boolean childFirst) {
        super(urls,parent);
        this.childFirst=childFirst;
        this.module = module;
    }
    
    public void addURLs(URL[] urls) {
		for (int i = 0; i < urls.length; i++) {
			addURL(urls[i]);	
		}
	}

    public void setChildFirst(boolean flag){
        this.childFirst=flag;
    }

    public boolean getChildFirst(){
        return this.childFirst;
    }
        
    /**
     * Synchronized on this loader, so concurrent loads through the same instance run one at a
     * time.
     */
    protected synchronized Class loadClass(String name,boolean resolve ) throws ClassNotFoundException 
    {
        //check the child from here first
        if(childFirst){
            try{
                Class c=findLoadedClass(name);
                if (c==null){
                    try{
                        // The system class loader is asked before the private path, so classes it
                        // can supply are never taken from the module's URLs.
                        c=findSystemClass(name);
                    }catch(ClassNotFoundException e){
                        try{
                            c=this.findClass(name);
                        }catch(ClassNotFoundException e1){
                            //continue to check the parent
                            if (this.getParent()!=null){
                                // With no parent, the miss from findClass is rethrown; with one,
                                // the parent's own ClassNotFoundException propagates.
                                c=this.getParent().loadClass(name);
                            }else{
                                throw e1;
                            }
                        }
                    }
                }
                if (resolve){
                    resolveClass(c);
                }
                return c;
            }catch(ClassNotFoundException e){
                throw e;
            }catch(Error e){
				// On an Error such as a linkage failure, the message lists each location of the
				// class file on this loader's search path, so duplicate copies show up in the log.
				String n = name.replace('.','/');
				Enumeration<URL> urls=null;
				// An IOException while listing locations is ignored, and the message is then
				// logged without them.
				try {
					urls = getResources(n + ".class");
				} catch (IOException e1) {}
				StringBuffer sb = new StringBuffer("load class error, class: "+name);
				while(urls!=null && urls.hasMoreElements()){
					sb.append(',').append(urls.nextElement());
				}
				sb.append("(module=").append(module).append(")");
			    log.error(sb, e);
                throw e;
            }
        }else{
            // Parent-first mode uses the standard delegation unchanged.
            return super.loadClass(name,resolve);
        }
    }//loadClass

    public String toString() {
        return "ModulePrivateClassLoader."+module;
    }

}
