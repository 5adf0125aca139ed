package nc.bs.framework.server;

import java.util.Properties;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import nc.bs.framework.exception.FrameworkRuntimeException;

/**
 * Starts the BusinessAppServer with the web application and stops it when the application ends.
 * nc.server.location and nc.server.mode come from system properties, else from context-params.
 */
public class ServerStartListener implements ServletContextListener {

	public void contextInitialized(ServletContextEvent sce) {
		ServletContext sc = sce.getServletContext();
		Properties props = new Properties();
		for (String key : new String[] { "nc.server.location", "nc.server.mode" }) {
			String value = System.getProperty(key, sc.getInitParameter(key));
			if (value != null)
				props.setProperty(key, value);
		}
		BusinessAppServer server = BusinessAppServer.getInstance();
		server.init(props);
		try {
			server.start();
		} catch (Exception e) {
			throw new FrameworkRuntimeException("start BusinessAppServer error", e);
		}
	}

	public void contextDestroyed(ServletContextEvent sce) {
		BusinessAppServer.getInstance().destroy();
	}
}
