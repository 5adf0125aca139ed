/*
 * Resolves component names for the client through a RemoteResolver that is shared by every locator
 * with the same dispatch URL and target module. `init` must run before `lookup`, because only
 * `init` sets the resolver. It reuses a cached resolver for the key, or builds one around a
 * communicator picked by property. `lookup` lets FrameworkRuntimeException through unchanged and
 * wraps every other failure in ComponentException.
 */
package nc.bs.framework.comn.cli;

import java.util.HashMap;
import java.util.Properties;

import nc.bs.framework.common.NCLocator;
import nc.bs.framework.exception.ComponentException;
import nc.bs.framework.exception.FrameworkRuntimeException;

/**
 * 客户端NCLocator的实现，即组件的客户端解析代理实现
 * 
 */
public class ClientNCLocator extends NCLocator {
	
	private RemoteResolver remoteResolver; 

	// map for caching RemoteResolver
	// key - dispatch url (plus "." and module name if given), value - RemoteResolver instance
	private static HashMap<String, RemoteResolver> remoteResolverMap = new HashMap<String, RemoteResolver>();

	public Object lookup(String name) throws ComponentException {
		Object result = null;
		try {
			// If `init` has not set the resolver, the NullPointerException here is caught below
			// and reported as a ComponentException.
			result = remoteResolver.lookup(name);
		} catch (Throwable e) {
			if (e instanceof FrameworkRuntimeException)
				throw (FrameworkRuntimeException) e;
			throw new ComponentException(name, "Component resolve exception ",
					e);
		}
		return result;
	}
	
	 @Override
	 protected void init(Properties env) {
			if(env == null) env = new Properties();
			
			String dispatchURL = getProperty(env,"SERVICEDISPATCH_URL");
			String moduleName = getProperty(env,"nc.targetModule");
			// Example: URL U with module "m" gives key "U.m"; a null or blank module leaves the
			// key as U, so those locators share one resolver.
			String key = dispatchURL;
			if (moduleName != null && !"".equals(moduleName.trim())) {
				key = key + "." + moduleName;
			}
			synchronized (remoteResolverMap) {
				this.remoteResolver = remoteResolverMap.get(key);
			}
			
			if(this.remoteResolver == null) {
					String comunicatorClassName = getProperty(env,"CLIENT_COMMUNICATOR");
					ClientCommunicator comunicator = null;		
		
					try {
						// Without the property the HTTP communicator is the default; otherwise the
						// named class is built by its no-arg constructor and must implement
						// ClientCommunicator.
						if (comunicatorClassName == null) {
							comunicator = new JavaURLCommunicator();
						} else {
							comunicator = (ClientCommunicator) Class.forName(comunicatorClassName)
									.newInstance();
						}
		
						// init local resolver
						this.remoteResolver = new RemoteResolverImpl(
								comunicator, dispatchURL, moduleName);
		
						synchronized (remoteResolverMap) {
							remoteResolverMap.put(key, this.remoteResolver);
						}
					} catch (Exception ex) {
						// Only the message is kept, so the original exception's type and stack
						// trace are lost here.
						throw new FrameworkRuntimeException(ex.getMessage());
					}
	
			}
	}
}
