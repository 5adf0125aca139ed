/*
 * Builds a client proxy for the given interfaces that sends calls through a new
 * JavaURLCommunicator; any failure from the factory is wrapped in FrameworkRuntimeException.
 */
package nc.bs.framework.comn.cli;

import nc.bs.framework.exception.FrameworkRuntimeException;
import nc.bs.framework.remote.RemoteExporter;

public class RemoteExporterImpl extends RemoteExporter {

	@Override
	public Object export(String url, String serverName, String module,
			String name, Class[] itfs) {
		try {
			ServiceProxyFactoryImpl sf = new ServiceProxyFactoryImpl();
			return sf.create(itfs, serverName, url, new JavaURLCommunicator(),
					module, name);
		} catch (Throwable thr) {
			throw new FrameworkRuntimeException("expor component wih remote ability error", thr);
		}
	
	}
	
}
