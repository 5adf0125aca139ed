package nc.bs.framework.core;

import javax.management.MBeanServer;
import javax.management.ObjectInstance;
import javax.management.ObjectName;

/**
 * JMX服务接口<br>
 */
public interface JmxService {
	
	/**
	 * Registers the object under the given name and returns the registered instance.
	 */
	ObjectInstance registerMBean(Object obj, ObjectName name);

    void unregisterMBean(ObjectName name);

    boolean isRegisted(ObjectName name);
    
	MBeanServer getMBeanServer();

	/**
	 * Registers the server, its deployer and its monitor as MBeans.
	 */
	void exportServerToJmx(Server server);
	
}
