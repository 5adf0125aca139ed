package nc.bs.framework.server;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import nc.bs.framework.core.State;
import nc.bs.framework.exception.FrameworkRuntimeException;

/**
 * Starts the BusinessAppServer with the web application and stops it when the application ends.
 * nc.server.location and nc.server.mode come from system properties, else from context-params.
 * In a cluster the after-start phase, in which the other servers call this one back, runs once
 * this server answers at its own connector URL: the host opens its port only after the web
 * application has started.
 */
public class ServerStartListener implements ServletContextListener {

	public void contextInitialized(ServletContextEvent sce) {
		ServletContext sc = sce.getServletContext();
		Properties props = new Properties();
		for (String key : new String[] { "nc.server.location", "nc.server.mode" }) {
			// A system property wins over the context-param of the same key. A key set in neither
			// place stays out of props.
			String value = System.getProperty(key, sc.getInitParameter(key));
			if (value != null)
				props.setProperty(key, value);
		}
		final BusinessAppServer server = BusinessAppServer.getInstance();
		server.init(props);
		boolean single = server.getConfiguration().isSingle();
		try {
			// A single server is started whole here. In a cluster the after-start phase is left to
			// the thread below.
			server.start(single);
		} catch (Exception e) {
			throw new FrameworkRuntimeException("start BusinessAppServer error", e);
		}
		if (single)
			return;
		Thread t = new Thread(new Runnable() {
			public void run() {
				String url = server.getConfiguration().getConnectorUrl(server.getServerName());
				// This polls every 100 ms while the state is RUNING. If the state leaves RUNING,
				// the loop ends without calling afterStart.
				while (server.getState() == State.RUNING) {
					try {
						((HttpURLConnection) new URL(url).openConnection()).getResponseCode();
						server.afterStart();
						return;
					} catch (IOException e) {
						try {
							Thread.sleep(100);
						} catch (InterruptedException ie) {
							return;
						}
					}
				}
			}
		}, "BusinessAppServer after start");
		// The thread is a daemon, so a poll that never succeeds does not keep the JVM alive.
		t.setDaemon(true);
		t.start();
	}

	public void contextDestroyed(ServletContextEvent sce) {
		BusinessAppServer.getInstance().destroy();
	}
}
