/*
 * Registers management beans with one MBeanServer shared by all instances through the static mbs
 * field, which getMBeanServer resolves on first use and caches. exportServerToJmx wraps a Server,
 * its deployer and its monitor in adapter beans and registers them under three fixed object names.
 * registerMBean records each registered name in registeMBeans. stop walks that set to unregister
 * each bean, stops the connector server if one is set, and then clears mbs and started so that a
 * later start resolves the server again.
 */
package nc.bs.framework.jmx;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.remote.JMXConnectorServer;

import nc.bs.framework.component.ServiceComponent;
import nc.bs.framework.core.JmxService;
import nc.bs.framework.core.Server;
import nc.bs.logging.Log;
import nc.vo.jcom.env.EnvironmentUtil;

@SuppressWarnings({"rawtypes", "unchecked"})
public class JmxBus implements JmxService, ServiceComponent {
    // Holds only the names registered through this instance, so stop removes those beans and
    // leaves others on the shared server untouched.
    public JmxBus() {
        registeMBeans = new HashSet<ObjectName>();
    }

    // A second export under the same names replaces the earlier beans, because registerMBean
    // unregisters an existing name first.
    public ObjectName bizServerObjectName = ObjectNameFactory
            .create("nc.framework:type=container,name=BizAppServer");
    public ObjectName monitorObjectName = ObjectNameFactory
            .create("nc.framework:type=monitor,name=ModulesMonitor");
    public ObjectName deployerObjectName = ObjectNameFactory
            .create("nc.framework:type=deployer,name=ModuleDeployer");
    // Static, so every JmxBus shares one server; stop sets it to null for all of them.
    public static MBeanServer mbs;

    private static Log log = Log.getInstance(JmxBus.class);

    private Set<ObjectName> registeMBeans;

    private JMXConnectorServer jmxcs;

    // registerMBean logs a failure and returns null instead of throwing, so one bad adapter does
    // not stop the other two from being registered.
    @Override
    public void exportServerToJmx(Server server) {
        registerMBean(new ManagedServer(server), bizServerObjectName);
        registerMBean(new ManagedDeployer(server.getDeployer()), deployerObjectName);
        registerMBean(new ManagedMonitor(server.getMonitor()), monitorObjectName);
    }

    boolean started = false;

    /*
     * (non-Javadoc)
     *
     * @see nc.bs.framework.core.JmxService#start()
     */
    @Override
    public void start() throws Exception {
        // Repeated calls do nothing until stop resets the flag; the flag is set before the server
        // is resolved.
        if (started) return;
        started = true;
        mbs = getMBeanServer();
    }

    /*
     * (non-Javadoc)
     *
     * @see nc.bs.framework.core.JmxService#stop()
     */
    @Override
    public void stop() throws Exception {
        if (started) {
            // Walks the set with an explicit Iterator so itr.remove can drop each name during the
            // walk; a failed unregister is logged and the name is removed anyway, so the set
            // always ends empty.
            Iterator<ObjectName> itr = registeMBeans.iterator();
            while (itr.hasNext()) {
                ObjectName name = itr.next();
                try {
                    // The isRegistered check skips beans already removed elsewhere, which would
                    // otherwise make unregisterMBean throw InstanceNotFoundException.
                    if (name != null && getMBeanServer().isRegistered(name)) getMBeanServer().unregisterMBean(name);
                } catch (Throwable e) {
                    log.error("unregister " + name + " error", e);
                }
                itr.remove();
            }
            if (jmxcs != null) {
                try {
                    jmxcs.stop();
                    jmxcs = null;
                } catch (IOException e) {
                }
            }
        }
        // Reset even when the bus was never started, so the next getMBeanServer call resolves a
        // server anew.
        mbs = null;
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    @Override
    public ObjectInstance registerMBean(Object obj, ObjectName name) {
        ObjectInstance instance = null;
        try {
            // Unregistering first means re-registering under a name in use replaces the old bean
            // instead of failing with InstanceAlreadyExistsException.
            if (name != null && getMBeanServer().isRegistered(name)) {
                getMBeanServer().unregisterMBean(name);
                registeMBeans.remove(name);
            }
            instance = getMBeanServer().registerMBean(obj, name);
            // Records the name the server assigned; with a null name the bean supplies its own
            // through MBeanRegistration, and that name is what gets tracked.
            if (instance != null) registeMBeans.add(instance.getObjectName());
        } catch (Throwable e) {
            log.error("regist " + name + " error", e);
        }
        return instance;
    }

    @Override
    public void unregisterMBean(ObjectName name) {
        try {
            if (name != null && getMBeanServer().isRegistered(name)) getMBeanServer().unregisterMBean(name);
            // The name is dropped from tracking even when the server no longer holds it.
            registeMBeans.remove(name);
        } catch (Throwable e) {
            log.error("unregister " + name + " error", e);
        }
    }

    @Override
    public boolean isRegisted(ObjectName name) {
        return getMBeanServer().isRegistered(name);
    }

    @Override
    public MBeanServer getMBeanServer() {
        try {
            if (mbs == null) {
                if (EnvironmentUtil.isRunningInWebSphere()) {
                    // try to get mbeanFactory from WebSphere Server
                    try {
                        Class adminServiceClass = null;

                        // using the context classloader
                        ClassLoader loader = Thread.currentThread().getContextClassLoader();
                        try {
                            adminServiceClass = loader
                                    .loadClass("com.ibm.websphere.management.AdminServiceFactory");
                        } catch (Exception exp) {
                        }

                        // using the classloader of MBeanUtil
                        loader = MBeanUtil.class.getClassLoader();
                        // The lookup through the context class loader is followed by this one; a
                        // failure here ends the WebSphere path.
                        adminServiceClass = loader.loadClass("com.ibm.websphere.management.AdminServiceFactory");

                        Method getMBeanFactoryMethod = adminServiceClass.getMethod("getMBeanFactory");
                        Object mbeanFactory = getMBeanFactoryMethod.invoke(null);
                        Method getMBeanServerMethod = mbeanFactory.getClass().getMethod("getMBeanServer");
                        mbs = (MBeanServer) getMBeanServerMethod.invoke(mbeanFactory);
                    } catch (Exception ex) {
                        // Only logged, so control falls through to the generic resolution below
                        // with mbs still null.
                        log.error("can't get websphere MBeanServer");
                    }
                }
                if (mbs == null) {
                    if (EnvironmentUtil.isCompatible(6)) {
                        ClassLoader cl = Thread.currentThread().getContextClassLoader();
                        Class clazz = cl.loadClass("java.lang.management.ManagementFactory");
                        // Loaded by reflection, so this class can load without
                        // java.lang.management being present.
                        Method method = clazz.getMethod("getPlatformMBeanServer", (Class[]) null);
                        mbs = (MBeanServer) method.invoke(null, (Object[]) null);
                    } else if (EnvironmentUtil.isRunningInWebSphere()) {
                        mbs = MBeanServerFactory.createMBeanServer("NCFramework");
                    } else {
                        // findMBeanServer(null) returns every server created through
                        // MBeanServerFactory in this JVM.
                        List list = MBeanServerFactory.findMBeanServer(null);
                        if (list.size() > 0) {
                            mbs = (MBeanServer) list.get(0);
                        } else {
                            mbs = MBeanServerFactory.createMBeanServer("NCFramework");
                        }
                    }
                }
            }
        } catch (Exception exp) {
            // Checked failures in the fallback path surface as this unchecked exception, so
            // callers such as start need no extra handling.
            throw new JMXRuntimeException("Init MBeanServer(NCFramework) error", exp);
        }
        return mbs;
    }
}
