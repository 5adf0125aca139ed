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
	ObjectInstance registerMBean(Object b_obj, ObjectName ob_name);

    void unregisterMBean(ObjectName ob_name);

    boolean isRegisted(ObjectName ob_name);
    
	MBeanServer getMBeanServer();

	/**
	 * Registers the server, its deployer and its monitor as MBeans.
	 */
	void exportServerToJmx(Server server);
	
}
