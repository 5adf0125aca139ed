/*
 * Builds remote proxy stubs for container components through ServiceProxyFactoryImpl over a
 * JavaURLCommunicator. The context overload derives the component name, the module (the
 * container's name), the interfaces and the server connection data from the component context and
 * the container configuration. The second overload takes all of these directly. Both turn any
 * Throwable from proxy creation into a FrameworkRuntimeException.
 */
package nc.bs.framework.cluster.impl;

import java.io.Serializable;

import nc.bs.framework.comn.cli.JavaURLCommunicator;
import nc.bs.framework.comn.cli.ServiceProxyFactoryImpl;
import nc.bs.framework.core.ComponentContext;
import nc.bs.framework.core.ComponentMeta;
import nc.bs.framework.core.Container;
import nc.bs.framework.core.conf.Configuration;
import nc.bs.framework.exception.FrameworkRuntimeException;

public class RemoteExporter {

	/**
	 * Export the given component
	 * 
	 * @param ctx
	 *            the component context,
	 * @return the exported stub
	 */
	public static Object export(ComponentContext<Container> ctx) {
		String name = ctx.getComponentName();
		String module = ctx.getContainer().getName();
		ComponentMeta meta = ctx.getContainer().getMeta(name);
		ServiceProxyFactoryImpl sf = new ServiceProxyFactoryImpl();
		Class[] itfs = meta.getInterfaces();
		// A component must declare at least one interface; a null or empty array fails here before
		// any proxy is built.
		if (itfs == null || itfs.length == 0)
			throw new FrameworkRuntimeException(
					"can't export a component with no interface");
		Class[] withSerialItfs = new Class[itfs.length + 1];
		System.arraycopy(itfs, 0, withSerialItfs, 0, itfs.length);
		withSerialItfs[itfs.length] = Serializable.class;
		Configuration cfg = ctx.getContainer().getServer().getConfiguration();
		try {
			// The configured server name serves both as the stub's target server and as the key
			// for looking up its connector URL.
			return sf.create(itfs, cfg.getServerName(), cfg
					.getConnectorUrl(cfg.getServerName()),
					new JavaURLCommunicator(), module, name);
		} catch (Throwable thr) {
			throw new FrameworkRuntimeException(
					"can't export the compont wih remote ability, mybe cluster is not configured properly",
					thr);
		}
	}

	public static Object export(String url, String serverName, String module,
			String name, Class[] itfs) {
		try {
			ServiceProxyFactoryImpl sf = new ServiceProxyFactoryImpl();
			return sf.create(itfs, serverName, url, new JavaURLCommunicator(),
					module, name);
		} catch (Throwable thr) {
			throw new FrameworkRuntimeException(
					"can't export the compont wih remote ability, mybe cluster is not configured properly",
					thr);
		}
	}
}
