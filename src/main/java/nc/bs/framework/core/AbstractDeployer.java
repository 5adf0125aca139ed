package nc.bs.framework.core;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import nc.bs.framework.exception.DeployException;
import nc.bs.framework.server.ErrorModule;
import nc.bs.logging.Log;

/**
 * Deploys, starts, stops, updates and undeploys the containers of module directories on a
 * server. A module that fails to deploy or to start is replaced by an ErrorModule, and the other
 * modules go on.
 */
public abstract class AbstractDeployer implements Deployer {

	protected Log logger = Log.getInstance(getClass());

	protected Server server;

	public AbstractDeployer(Server server) {
		this.server = server;
	}

	/**
	 * The container of the module at url (directory dir), not yet added to the server; null to
	 * skip the directory.
	 */
	protected abstract Container newContainer(URL url, File dir);

	public void deploy(URL[] urls) throws DeployException {
		for (URL url : urls) {
			// Only the directory's name is used, as the ErrorModule's name if deployment fails.
			File dir = new File(url.getFile());
			try {
				Container c = newContainer(url, dir);
				// A null container skips the directory; nothing is added to the server.
				if (c != null) {
					server.addContainer(c);
					logger.info("deployed module: " + c.getName());
				}
			} catch (Throwable thr) {
				logger.error("deploy module error: " + url, thr);
				server.addContainer(new ErrorModule(server, dir.getName(), url));
			}
		}
	}

	public void undeploy(URL[] urls) throws DeployException {
		for (URL url : urls) {
			Container c = server.removeContainer(url);
			if (c != null)
				logger.info("undeployed module: " + c.getName());
		}
	}

	/**
	 * Starts the containers by priority, lowest value first, then tells their listeners.
	 */
	public void start(URL[] urls) throws DeployException {
		List<Container> cs = containers(urls);
		List<Container> started = new ArrayList<Container>();
		for (Container c : cs) {
			try {
				c.start();
				// Only containers that started are told afterStart, and only after every container
				// was tried.
				started.add(c);
			} catch (Throwable thr) {
				logger.error("start module error: " + c.getName(), thr);
				// The failed container is removed first so the ErrorModule takes its place at the
				// same URL.
				server.removeContainer(c.getUrl());
				server.addContainer(new ErrorModule(server, c.getName(), c.getUrl()));
			}
		}
		for (Container c : started)
			c.fireAfterStart();
	}

	/**
	 * Stops the containers in reverse priority order.
	 */
	public void stop(URL[] urls) throws DeployException {
		List<Container> cs = containers(urls);
		// Reversed, so the container started last stops first.
		Collections.reverse(cs);
		for (Container c : cs) {
			try {
				c.stop();
			} catch (Throwable thr) {
				// A failure is logged and the remaining containers still stop.
				logger.error("stop module error: " + c.getName(), thr);
			}
		}
	}

	public void update(URL[] urls) throws DeployException {
		for (URL url : urls) {
			Container c = server.getContainer(url);
			// Error modules are never updated.
			if (c instanceof Updatable && !(c instanceof ErrorModule))
				((Updatable) c).update();
		}
	}

	/** The deployed containers at these URLs, error modules left out, by priority. */
	private List<Container> containers(URL[] urls) {
		List<Container> cs = new ArrayList<Container>();
		for (URL url : urls) {
			Container c = server.getContainer(url);
			if (c != null && !(c instanceof ErrorModule))
				cs.add(c);
		}
		Collections.sort(cs, new Comparator<Container>() {
			public int compare(Container a, Container b) {
				// Ties return 0 and Collections.sort is stable, so equal priorities keep URL
				// order.
				return a.getPriority() < b.getPriority() ? -1 : a.getPriority() == b.getPriority() ? 0 : 1;
			}
		});
		return cs;
	}
}
