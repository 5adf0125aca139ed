/*
 * Turns module descriptors into containers and component metadata. newContainer reads a
 * directory's module.xml, skips modules whose name is already taken, builds the module's class
 * loader through DeployUtil and registers one meta per component. deploy adds components from a
 * descriptor stream to an existing container. Both route through createComponentMeta, which loads
 * the implementation, interface and factory classes with the container's loader, checks them, and
 * picks how instances are created. A single component that fails is logged and skipped, and the
 * remaining ones still register.
 */
package nc.bs.framework.server.deploy;

import java.io.Externalizable;
import java.io.File;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;

import nc.bs.framework.component.ActiveComponent;
import nc.bs.framework.core.AbstractDeployer;
import nc.bs.framework.core.ComponentMeta;
import nc.bs.framework.core.Container;
import nc.bs.framework.core.Instantiator;
import nc.bs.framework.core.TxAttribute;
import nc.bs.framework.core.common.FactoryParameter;
import nc.bs.framework.core.common.RudeRef;
import nc.bs.framework.descriptor.ComponentDescriptor;
import nc.bs.framework.descriptor.ConstructDescriptor;
import nc.bs.framework.descriptor.FactoryDescriptor;
import nc.bs.framework.descriptor.FactoryMethodDescriptor;
import nc.bs.framework.descriptor.ModuleDescriptor;
import nc.bs.framework.exception.ComponentException;
import nc.bs.framework.exception.DeployException;
import nc.bs.framework.exception.InvalidException;
import nc.bs.framework.instantiator.CtorInstantiator;
import nc.bs.framework.instantiator.ObjectFactoryInstantiator;
import nc.bs.framework.instantiator.StaticFactoryInstantiator;
import nc.bs.framework.naming.Context;
import nc.bs.framework.remote.RemoteExporter;
import nc.bs.framework.server.BusinessAppServer;
import nc.bs.framework.server.ComponentMetaImpl;
import nc.bs.framework.server.Module;
import nc.bs.framework.server.ServerConfiguration;
import nc.vo.jcom.lang.StringUtil;
import nc.vo.jcom.util.ClassUtil;

public class ModuleDeployer extends AbstractDeployer {

    /**
     * Held with the BusinessAppServer type because that type supplies the class loader repository,
     * the public component meta repository and the configuration; container lookups go through the
     * inherited server reference.
     */
    private BusinessAppServer appServer;

    public ModuleDeployer(BusinessAppServer appServer) {
        super(appServer);
        this.appServer = appServer;
    }

    @Override
    protected Module newContainer(URL url, File md) {
        ModuleDescriptor desc = null;
        try {
            // The descriptor is read from module.xml under META-INF of the URL's file path, while
            // the class loader below is built from md.
            desc = ModuleDescriptor.buildDescriptor(new File(url.getFile(),
                    "META-INF/module.xml").toURL());
        } catch (Exception e1) {
            // An unreadable or missing module.xml is logged and makes this directory yield no
            // container rather than failing the whole deploy.
            logger.error(String.format("read module.xml error, module at: %s", url), e1);
            return null;
        }
        logger.debug(String.format("before %s module: %s", "deploy", desc
                .getName()));

        // When the name is already registered, the module found first keeps it and this directory
        // gets no container.
        if (server.getContainer(desc.getName()) != null) {
            logger.error(String.format(
                    "%s has the same module name with module at: %s", server
                            .getContainer(desc.getName()).getUrl(), url));
            return null;
        }

        // The module name, the server's repository and the server class loader as parent go into
        // the chain described in DeployUtil.
        ClassLoader loader = DeployUtil.newModuleClassLoader(desc.getName(),
                appServer.getClassLoaderReposiotry(), appServer
                        .getClassLoader(), md);

        Module module = new Module(server, appServer
                .getPublicComponentMetaRepo(),
                loader, md.getName(), url);
        module.setPriority(desc.getPriority());
        module.setDescription(desc.getDescription());

        ComponentDescriptor[] compDescs = desc.getAllComponentDescriptors();
        // A component whose meta cannot be built is logged and left out, and the module is still
        // returned with the components that succeeded.
        for (int j = 0; j < compDescs.length; j++) {
            try {
                ComponentMeta meta = createComponentMeta(module, compDescs[j]);
                module.register(meta);
            } catch (ComponentException e) {
                logger.error(String
                        .format("deploy component: %s at module: %s error",
                                compDescs[j].getName(), md.getName()), e);
            }
        }
        logger.debug(String.format("after %s module: %s", "deploy", url));

        return module;
    }

    public void deploy(String flag, Container c, InputStream in)
            throws DeployException {
        // Parse or other failures are wrapped in DeployException, while a ComponentException from
        // one component is only logged and the loop goes on.
        try {
            ModuleDescriptor desc = ModuleDescriptor.buildDescriptor(in);
            // A null descriptor registers nothing and raises no error.
            if (desc != null) {
                ComponentDescriptor[] compDescs = desc
                        .getAllComponentDescriptors();
                for (int i = 0; i < compDescs.length; i++) {
                    try {
                        ComponentMeta meta = createComponentMeta(c,
                                compDescs[i]);
                        c.register(meta);
                    } catch (ComponentException e) {
                        logger.error("when deploy the component:"
                                + compDescs[i].getName() + " error occured", e);
                    }
                }
            }
        } catch (Exception e) {
            throw new DeployException(String.format(
                    "parse file <%s> error when deploy module <%s>", c
                            .getName(), c.getName()), e);
        }
    }

    /**
     * Create the meta information for the component.
     */
    protected ComponentMeta createComponentMeta(Container container,
            ComponentDescriptor desc) throws InvalidException {
        Class<?> impl = null;
        Class<?>[] itfs = null;
        FactoryParameter[] fps = null;
        // Default factory method name, replaced by the descriptor's value when a
        // FactoryMethodDescriptor is present.
        String factoryMethod = "getComponent";

        Class factoryClass = null;
        RudeRef factoryRef = null;

        try {
            if (desc.getImplClassName() != null) {
                // Every class is resolved through the container's own loader, so the module's
                // private and var URLs are visible here.
                impl = container.getClassLoader().loadClass(
                        desc.getImplClassName());
            }
            if (desc.getInterfaceClassNames() != null) {
                String[] itfNames = desc.getInterfaceClassNames();
                itfs = new Class[itfNames.length];
                for (int i = 0; i < itfNames.length; i++) {
                    itfs[i] = container.getClassLoader().loadClass(
                            itfNames[i]);
                }
            }
            // Each declared interface must be a supertype of the implementation; if FooImpl lists
            // Bar but does not implement it, InvalidException is thrown.
            if (impl != null && itfs != null) {
                for (int i = 0; i < itfs.length; i++) {
                    if (!itfs[i].isAssignableFrom(impl)) {
                        throw new InvalidException(String.format("%s dose not "
                                + "implement the interface %s", impl.getName(),
                                itfs[i].getName()));
                    }
                }
            }

            FactoryDescriptor fd = desc.getFactoryDescriptor();
            if (fd != null) {
                fps = fd.getFactoryParameters();
                if (fd instanceof FactoryMethodDescriptor) {
                    FactoryMethodDescriptor fmd = (FactoryMethodDescriptor) fd;
                    factoryMethod = fmd.getFactoryMethod();
                    // A factory class name takes precedence, and a factory component reference is
                    // used only when no class name is given.
                    if (fmd.getFactoryClassName() != null) {
                        factoryClass = container.getClassLoader().loadClass(fmd.getFactoryClassName());
                    } else if (fmd.getFactoryComponent() != null) {
                        factoryRef = new RudeRef(fmd.getFactoryComponent());
                    }
                } else if (fd instanceof ConstructDescriptor && impl == null) {
                    throw new InvalidException(desc.getName(), " no implementation class");
                }
            }
        } catch (InvalidException ce) {
            // Rethrown as is so that the Throwable catch below does not wrap it as an unexpected
            // error.
            throw ce;
        } catch (ClassNotFoundException cnfe) {
            throw new InvalidException(desc.getName(), "class not found", cnfe);
        } catch (Throwable thr) {
            throw new InvalidException(desc.getName(), "unexpected error", thr);
        }

        String cluster = desc.getCluster();
        // A blank cluster is cleared here, so only a declared cluster reaches the meta.
        if (!StringUtil.hasText(cluster)) {
            cluster = null;
        }

        ComponentMetaImpl meta = new ComponentMetaImpl(container);

        meta.setSingleton(desc.isSingleton());
        meta.setCluster(cluster);

        // Without a non-blank name, the meta keeps whatever name ComponentMetaImpl assigns by
        // default.
        if (StringUtil.hasText(desc.getName())) {
            meta.setName(desc.getName());
        }

        for (int i = 0; i < desc.getAlias().length; i++) {
            meta.addAlia(desc.getAlias()[i]);
        }

        meta.setPriority(desc.getPriority());
        boolean rmt = desc.isRemote();
        if (rmt && !desc.isPublic()) {
            rmt = false; //标注了remote的componet必须同时标注成public
        }
        meta.setPublic(desc.isPublic());
        // The remote flag stored here is the adjusted one, so a remote but non-public component is
        // treated as local from now on.
        meta.setRemote(rmt);

        // set transaction attribute first
        if (meta.isPublic()) {//只有public public对外的Componet才设置事务affinity
            meta.setTxAttribute(TxAttribute.fromString(desc.getTxAttribute()));
        }

        for (int i = 0; i < desc.getPropertyHolders().length; i++) {
            meta.addPropertyHolder(desc.getPropertyHolders()[i]);
        }

        // For a remote component with no declared interfaces, the interfaces are taken from the
        // implementation class, leaving out Serializable and Externalizable.
        if ((itfs == null || itfs.length == 0) && meta.isRemote()) {
            itfs = ClassUtil.getInterfaces(impl, new String[] {
                    Serializable.class.getName(),
                    Externalizable.class.getName()});
        }

        // A component with no interfaces that is not remote exports none.
        for (int i = 0; itfs != null && i < itfs.length; i++) {
            meta.addInterface(itfs[i]);
        }

        // Creation strategy, in order: a factory component reference, then a static factory class,
        // then the implementation's constructor; with none of these the instantiator stays null.
        Instantiator instor = null;
        if (factoryRef != null) {
            instor = new ObjectFactoryInstantiator(factoryRef, factoryMethod, fps);
        } else if (factoryClass != null) {
            instor = new StaticFactoryInstantiator(factoryClass, factoryMethod, fps);
        } else if (impl != null) {
            instor = new CtorInstantiator(impl, fps);
        }
        // Implementations of ActiveComponent are flagged active on the meta.
        if (impl != null && ActiveComponent.class.isAssignableFrom(impl)) {
            meta.setActive(true);
        }
        // On a peer of a cluster a master-only component is a remote stub of the master's one.
        if (ComponentMeta.CLUSTER_SP.equals(cluster) && !appServer.getConfiguration().isMaster()) {
            // Replaces whatever instantiator was chosen above; it ignores the context, path and
            // arguments and reads the master endpoint from the configuration on each call.
            instor = new Instantiator() {
                public Object instantiate(Context ctx, String path, Object[] args) {
                    ServerConfiguration sc = ServerConfiguration.getServerConfiguration();
                    return RemoteExporter.getInstance().export(sc.getMasterEndpointURL(), sc.getMasterServerName(),
                            meta.getContainer().getName(), meta.getName(), meta.getInterfaces());
                }
            };
        }
        // Validation runs last so it checks the fully populated meta, and any failure there
        // propagates to the caller.
        meta.setRawInstantiator(instor);

        meta.validate();
        return meta;
    }

}
