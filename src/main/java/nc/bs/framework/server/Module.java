/*
 * A deployed module container with its own class loader, priority and version tracking. Redeploy
 * and update checks delegate to a VersionModuleInfo built from the module URL, and update swaps in
 * a fresh loader over the module's variable jars.
 */
package nc.bs.framework.server;

import java.io.File;
import java.net.URL;

import nc.bs.framework.core.Server;
import nc.bs.framework.core.State;
import nc.bs.framework.core.Updatable;
import nc.bs.framework.core.Versionable;
import nc.bs.framework.loading.ModuleVarClassLoader;
import nc.bs.framework.server.util.MiscUtil;
import nc.bs.framework.server.util.ServerConstants;

/**
 * Please see AbstractContainer for additional information;
 * 
 * 
 */
public class Module extends AbstractContainer implements Versionable, Updatable {

	private String description;

	private int priority;

	private URL moduleURL;

	private ClassLoader loader;

	private VersionModuleInfo versionModuleInfo;
	
	private Server server;

	/**
	 * Sets no fields; ErrorModule runs this constructor and overrides the getters it needs.
	 */
	protected Module() {
	}

	public Module(Server server,PublicMetaRepo pubRepo, ClassLoader loader,
			String name, URL moduleURL) {
		super(name, pubRepo);
		this.server = server;
		this.moduleURL = moduleURL;
		this.state = State.INITED;
		this.versionModuleInfo = new VersionModuleInfo(getUrl());
		// set default module priority
		this.priority = 100;
		// A null loader falls back to the loader that loaded this class.
		this.loader = loader == null ? getClass().getClassLoader() : loader;
	}

	public ClassLoader getClassLoader() {
		return loader;
	}

	protected void afterInternalStop() {
		// TODO clean loader?
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		// Zero counts as unset and becomes the default 100.
		if (priority == 0)
			this.priority = 100;
		else
			this.priority = priority;
	}

	public String getDescription() {
		return description;
	}

	public URL getUrl() {
		return moduleURL;
	}

	public void update() {
		getLogger().info("Update module: " + getName());
		updateClassLoader();
	}

	public String toString() {
		return getName();
	}

	private void updateClassLoader() {
		// Only a ModuleVarClassLoader is replaced; the new one reads the META_INF then VAR
		// directory under the module's file path and keeps the old parent, while classes already
		// loaded stay with the old loader.
		if ((loader instanceof ModuleVarClassLoader)) {
			File jarDir = new File(getUrl().getFile(),
					ServerConstants.META_INF);
			jarDir = new File(jarDir, ServerConstants.VAR);
			URL[] varURLs = MiscUtil.computeStdClasspath(jarDir);
			loader = new ModuleVarClassLoader(varURLs, loader.getParent());
		}
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean needRedeploy() {
		return versionModuleInfo.needRedeploy();
	}

	public boolean needUpdate() {
		return versionModuleInfo.needUpdate();
	}

	public Server getServer() {
		return server;
	}
	
}
