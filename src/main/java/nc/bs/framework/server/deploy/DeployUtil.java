/*
 * Builds the class loader chain for one module directory and the URL lists that feed it. Each
 * private helper maps one subdirectory of the module to classpath URLs through MiscUtil.
 * newModuleClassLoader stacks three loaders, each built with the previous one as its parent
 * argument, and returns the outermost. Public jars go into the base loader only when the
 * repository is not in normal mode.
 */
package nc.bs.framework.server.deploy;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import nc.bs.framework.loading.ClassLoaderRepository;
import nc.bs.framework.loading.ModuleClassLoader;
import nc.bs.framework.loading.ModulePrivateClassLoader;
import nc.bs.framework.loading.ModuleVarClassLoader;
import nc.bs.framework.server.util.MiscUtil;
import nc.bs.framework.server.util.ServerConstants;

public class DeployUtil {
    /**
     * The chain runs from the given parent through a ModuleClassLoader (public URLs), then a
     * ModulePrivateClassLoader (private extension, private and client URLs), and ends with the
     * returned ModuleVarClassLoader (var URLs).
     */
    public static ClassLoader newModuleClassLoader(
            String module,
            ClassLoaderRepository repo, ClassLoader parent, File moduleDir) {
        ModuleClassLoader mcl = new ModuleClassLoader(new URL[] {}, parent, repo);
        // In normal mode the module loader keeps its empty URL array, so the module's public jars
        // are not added here.
        if (!repo.normalMode()){
            mcl.addURLs(DeployUtil.computePublicURLs(moduleDir));
        }
        
        // Private extension URLs go in through the constructor, and the private and client URLs
        // are appended after them in that order.
        ModulePrivateClassLoader mpcl = new ModulePrivateClassLoader(module, DeployUtil.computePrivateExtUrls(moduleDir), mcl);
        mpcl.addURLs(DeployUtil.computePrivateURLs(moduleDir));
        mpcl.addURLs(DeployUtil.computeClientUrls(moduleDir));
        return new ModuleVarClassLoader(DeployUtil.computerVarUrls(moduleDir), mpcl);
    }
    
    private static URL[] computePublicURLs(File base) {
        List<File> pubFiles = MiscUtil.computeStdFileList(base, false);
        List<File> extFiles = MiscUtil.computeStdFileList(
                new File(base, ServerConstants.EXTENSION), false);
        // Extension files are appended after the base files, so in the resulting array the base
        // entries come first.
        pubFiles.addAll(extFiles);
        URL[] urls = new URL[pubFiles.size()];
        int i = 0;
        for (File f : pubFiles) {
            try {
                // The index counts up once per file, and the array was sized to the combined list,
                // so every slot is filled.
                urls[i++] = f.toURL();
            } catch (MalformedURLException e) {
                //should not here
                throw new RuntimeException("convert to url error", e);
            }
        }
        return urls;
    }
    
    private static URL[] computePrivateExtUrls(File base){
        return MiscUtil.computeStdClasspath(new File(new File(base,ServerConstants.META_INF), ServerConstants.EXTENSION));
    }
    
    private static URL[] computePrivateURLs(File base){
        return MiscUtil.computeStdClasspath(new File(base, ServerConstants.META_INF));
    }
    
    private static URL[] computeClientUrls(File base){
        return MiscUtil.computeStdClasspath(new File(base, ServerConstants.CLIENT));
    }
    
    private static URL[] computerVarUrls(File base){
        return MiscUtil.computeStdClasspath(new File(new File(base, ServerConstants.META_INF), ServerConstants.VAR));
    }
}
