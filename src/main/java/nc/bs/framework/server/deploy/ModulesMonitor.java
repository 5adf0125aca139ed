/*
 * Polls the modules directory and keeps the server's containers in step with it through the
 * Deployer. Each scan lists module directories, compares their URLs with the URLs of the current
 * containers, and sorts them into removals, updates, redeploys and new deploys, applied in that
 * order. start runs one scan on the calling thread. It may then launch a background thread that
 * repeats scans until stop is called. Every scan ends by sleeping for the scan interval.
 */
package nc.bs.framework.server.deploy;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import nc.bs.framework.core.Container;
import nc.bs.framework.core.Deployer;
import nc.bs.framework.core.Monitor;
import nc.bs.framework.core.Versionable;
import nc.bs.framework.exception.DeployException;
import nc.bs.framework.execute.Executor;
import nc.bs.framework.server.BusinessAppServer;
import nc.bs.framework.server.util.MiscUtil;
import nc.bs.logging.Log;

public class ModulesMonitor implements Runnable, Monitor {
	private static final Log log = Log.getInstance(ModulesMonitor.class);

	/**
	 * Stop flag, written under the monitor lock by start and stop and read through a synchronized
	 * getter by the scan thread.
	 */
	private boolean requiredStop;

	private File modulesDir;

	private Deployer deployer;

	private Set excludedModules;

	/**
	 * Milliseconds passed to Thread.sleep; a value of zero makes the scan fall back to 2000.
	 */
	private long scanInterval = 2000;

	private boolean enableHotDeploy = false;

	private BusinessAppServer appServer;
	
	/**
	 * Prevents a second scan thread while one is running, and is cleared when the run loop exits.
	 */
	private boolean threadStarted;

	public synchronized void setScanInterval(long interval) {
		// Zero is accepted, and scanModules then sleeps the 2000 ms default instead.
		if (interval < 0) {
			throw new IllegalArgumentException(
					"The module scan ca't be less than zero");
		}
		this.scanInterval = interval;
	}

	public ModulesMonitor(BusinessAppServer server, Deployer deployer,
			File modulesDir, Set excludeModules) {
		this.appServer = server;
		this.modulesDir = modulesDir;
		this.deployer = deployer;
		this.requiredStop = false;
		// Starts from the server configuration, and the enable and disable methods can change it
		// at runtime.
		this.enableHotDeploy = appServer.getConfiguration().isHotDeploy();
		this.excludedModules = excludeModules;
	}

	public synchronized long getScanInterval() {
		return this.scanInterval;
	}

	public synchronized void enableHotDeploy() {
		this.enableHotDeploy = true;
	}

	public synchronized void disableHotDeploy() {
		this.enableHotDeploy = false;
	}

	public synchronized boolean isEnableHotDeploy() {
		return this.enableHotDeploy;
	}

	public synchronized void start() {
		setRequiredStop(false);
		if (!threadStarted) {
			// This first scan, including its trailing sleep, runs on the caller's thread while the
			// lock is held, so start returns only after one interval (2000 ms by default).
			scanModules();
			// The background thread runs only with hot deploy on and when the server is not a
			// master or is in single mode; otherwise modules are scanned just once, at start.
			if (isEnableHotDeploy()
					&& (!appServer.getConfiguration().isMaster() || appServer
							.getConfiguration().isSingle())) {
				Executor monitorThread = new Executor(this, "DeployMonitorThread");
				monitorThread.start();
				threadStarted = true;
			}
		}
	}
    private synchronized boolean isRequiredStop() {
        return this.requiredStop;
    }
    /**
     * Not synchronized itself, but start and stop call it while holding the lock.
     */
    private void setRequiredStop(boolean needStop) {
        this.requiredStop = needStop;
    }
	public synchronized void stop() {
	    setRequiredStop(true);
	}

	public void run() {
		log.info("enter modules monitor thread running...");
		// The flag is checked between scans, so stop takes effect only after the current scan and
		// its sleep finish.
		while (!isRequiredStop()) {
			scanModules();
		}
		// Reset so that a later start can launch a new thread.
		threadStarted = false;
		log.info("leave registerDeployedModule monitor thread.");
	}

	private void scanModules() {
		List<File> allModuleList = new ArrayList<File>();
		MiscUtil.computeModuleDirs(modulesDir, allModuleList, excludedModules);
		
		// A LinkedHashSet keeps the directory order and drops duplicate URLs.
		Set<URL> allModules = new LinkedHashSet<URL>(allModuleList.size());
		for (int i = 0; i < allModuleList.size(); i++) {
			try {
				allModules.add((allModuleList.get(i)).toURL());
			} catch (MalformedURLException e) {
				// A directory whose URL cannot be formed is logged and left out, so an existing
				// container for it would be queued for removal.
				log.error("error url ", e);
			}
		}

		List<URL> needRemoves = new ArrayList<URL>();
		Set<URL> oldModules = new LinkedHashSet<URL>(allModules.size());
		Container[] cs = appServer.getContainers();
		for (int i = 0; i < cs.length; i++) {
			// Containers whose URL is no longer discovered are queued for removal, and the rest
			// are marked as existing.
			if (!allModules.contains(cs[i].getUrl())) {
				needRemoves.add(cs[i].getUrl());
			}else{
				oldModules.add(cs[i].getUrl());
			}
		}

		ArrayList<URL> neddDeploys = new ArrayList<URL>();
		ArrayList<URL> needRedploys = new ArrayList<URL>();
		ArrayList<URL> needUpdates = new ArrayList<URL>();
		Iterator<URL> itrAll = allModules.iterator();
		// New URLs are deployed. An existing Versionable container is redeployed when hot deploy
		// is on and it needs a redeploy, otherwise updated if it needs an update; with hot deploy
		// off, a container needing a redeploy falls through to the update check.
		while (itrAll.hasNext()){
			URL url = itrAll.next();
			if (!oldModules.contains(url)) {
				neddDeploys.add(url);
			}else{
				Container oldModule = appServer.getContainer(url);
				if (oldModule != null && oldModule instanceof Versionable) {
					Versionable v = (Versionable) oldModule;
					if (isEnableHotDeploy() && v.needRedeploy()) {
						needRedploys.add(url);
					} else if (v.needUpdate()) {
						needUpdates.add(url);
					}
				}
			}
		}
		
		// Each step catches its own DeployException, so a failure in one does not skip the others,
		// and empty arrays are passed as well.
		undeploy(needRemoves);
		update(needUpdates);
		redeploy(needRedploys);
		deploy(neddDeploys);
		
		try {
			// An interrupt is only logged and does not stop the loop.
			Thread.sleep(getScanInterval() > 0 ? getScanInterval() : 2000);
		} catch (InterruptedException e) {
			log.warn(e);
		}
	}
	
	private void update(ArrayList<URL> urls){
		URL[] updates = new URL[urls.size()];
		urls.toArray(updates);

		try {
			deployer.update(updates);
		} catch (DeployException e) {
			log.error("update module error", e);
		}
	}
	public Deployer getDeployer(){
		return deployer;
	}
	private void deploy(List<URL> urls){
		URL[] deployes = new URL[urls.size()];
		urls.toArray(deployes);
		try {
			deployer.deploy(deployes);
			// Start runs only if deploy did not throw.
			deployer.start(deployes);
		} catch (DeployException e) {
			log.error("deploy module error", e);
		}
	}
	private void undeploy(List<URL> urls){
		URL[] removes = new URL[urls.size()];
		urls.toArray(removes);
		
		try {
			// Modules are stopped before they are undeployed.
			deployer.stop(removes);
			deployer.undeploy(removes);
		} catch (DeployException e) {
			log.error("undeploy module error", e);
		}
	}
	
	private void redeploy(List<URL> urls){
		URL[] redeployes = new URL[urls.size()];
		urls.toArray(redeployes);
		
		try {
			// A redeploy is a full stop, undeploy, deploy and start cycle, and an exception at any
			// step skips the steps after it.
			deployer.stop(redeployes);
			deployer.undeploy(redeployes);
			deployer.deploy(redeployes);
			deployer.start(redeployes);
		} catch (DeployException e) {
			log.error("redeploy module error", e);
		}
	}
}
