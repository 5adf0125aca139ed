/*
 * Builds LightContainerImpl instances, deploys resource descriptions into them through one shared
 * LightDeployerImpl, and then starts them. Every overload funnels into the four-argument method,
 * which picks a class loader, turns each resource string into streams, deploys and closes each
 * stream, and starts the container last. A failure in any resource aborts creation, and no
 * container is returned.
 */
package nc.bs.framework.light;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;

import nc.bs.framework.core.LightContainer;
import nc.bs.framework.core.LightContainerFactory;
import nc.bs.framework.core.LightDeployer;
import nc.bs.framework.exception.DeployException;
import nc.bs.framework.exception.FrameworkRuntimeException;
import nc.vo.jcom.io.IOUtil;
import nc.vo.jcom.util.ClassUtil;

public class LightContainerFactoryImpl extends LightContainerFactory {

    public static final String SCHEMA_CP = "classpath:";

    /**
     * One deployer is shared by every container this factory builds, and getLightDeployer returns
     * it.
     */
    private LightDeployerImpl ld = new LightDeployerImpl();

    private InputStream[] getInputStream(ClassLoader loader, String res) throws Exception {
        if (res.startsWith(SCHEMA_CP)) {
            InputStream input = loader.getResourceAsStream(res.substring(SCHEMA_CP.length()));
            if (input == null) throw new FileNotFoundException(res);
            return new InputStream[] { input };
        } else if (res.startsWith("http://") || res.startsWith("ftp://")) {
            URL url = new URL(res);
            return new InputStream[] { new BufferedInputStream(url.openStream()) };
        } else if (res.startsWith("url:")) {
            URL url = new URL(res.substring("url:".length()));
            return new InputStream[] { new BufferedInputStream(url.openStream()) };
        } else {
            File f = new File(res);
            if (f.exists()) {
                return new InputStream[] { new BufferedInputStream(new FileInputStream(res)) };
            } else {
                String path = res;
                // Class-loader resource names take no leading slash, so "/conf/x.xml" becomes
                // "conf/x.xml".
                if (path.startsWith("/"))
                    path = res.substring(1);
                InputStream input = loader.getResourceAsStream(path);
                if (input != null) return new InputStream[] { input };
                throw new FileNotFoundException(res);
            }
        }

    }

    public LightContainer newLightContainer(String name, String[] reses, ClassLoader loader) {
        return newLightContainer(null, name, reses, loader);
    }

    public LightDeployer getLightDeployer() {
        return ld;
    }

    public LightContainer newLightContainer(String name, String[] reses) {
        return newLightContainer(name, reses, null);
    }

    @Override
    public LightContainer newLightContainer(LightContainer parent, String name, String[] reses) {
        return newLightContainer(parent, name, reses, null);
    }

    @Override
    public LightContainer newLightContainer(LightContainer parent, String name, String[] reses, ClassLoader loader) {
        // The loader falls back in turn to the one given, the parent's, the thread context loader,
        // and this class's loader.
        if (loader == null) {
            if (parent != null) loader = parent.getClassLoader();
            if (loader == null) {
                loader = ClassUtil.getContextClassLoader();
                if (loader == null) loader = LightContainerFactoryImpl.class.getClassLoader();
            }
        }
        LightContainerImpl lc = new LightContainerImpl(parent, name, loader);
        // An empty array yields a started container with nothing deployed.
        for (int i = 0; i < reses.length; i++) {
            InputStream inputs[] = null;
            try {
                try {
                    inputs = getInputStream(loader, reses[i]);
                } catch (Exception exp) {
                    // Wrapped so the error names the resource string that failed.
                    throw new DeployException("load resource error: " + reses[i], exp);
                }
                if (inputs != null) {
                    for (InputStream stream : inputs) {
                        ld.deploy(reses[i], lc, stream);
                    }
                }
            } finally {
                // Streams are closed even when deploy throws; that exception still ends the loop,
                // so later resources are skipped and the container is not started.
                if (inputs != null) {
                    for (InputStream stream : inputs) {
                        IOUtil.close(stream);
                    }
                }
            }
        }
        try {
            // Started only after every resource is deployed; a failure comes back as
            // FrameworkRuntimeException.
            lc.start();
        } catch (Exception e) {
            throw new FrameworkRuntimeException("start error", e);
        }
        return lc;
    }
}
