/*
 * Stands in for a module that has entered an error state, answering only with the server, name and
 * URL it was built with. Every other container operation, including lifecycle, registry, state,
 * logger and class loader access, throws UnsupportedOperationException, so callers must recognise
 * this type before treating it as a working module. Its redeploy and update checks both report
 * false, so module scans leave it alone.
 */
package nc.bs.framework.server;

import java.net.URL;

import nc.bs.framework.core.ComponentMeta;
import nc.bs.framework.core.EnhancerManager;
import nc.bs.framework.core.LifycycleListener;
import nc.bs.framework.core.Server;
import nc.bs.framework.core.State;
import nc.bs.framework.exception.ComponentException;
import nc.bs.logging.Log;

/**
 * 模块进入error状态时，替代原有模块返回新模块对象
 * 
 *
 */
public class ErrorModule extends Module {

	/**
	 * These fields shadow Module's private ones, which stay unset because the constructor runs
	 * Module's no-argument constructor; the getters below are overridden to return these copies
	 * instead.
	 */
	private Server server;
	private String name;
	private URL moduleURL;

	public ErrorModule(Server server,String name,URL moduleURL) {
		this.server=server;
		this.name=name;
		this.moduleURL=moduleURL;
	}

	public Server getServer() {
		return server;
	}

	public String getName() {
		return name;
	}

	public URL getUrl() {
		return moduleURL;
	}
	
	public BuilderImpl newBuilder() {
		throw new UnsupportedOperationException();
	}

	public boolean contains(String name) {
		throw new UnsupportedOperationException();
	}

	public ComponentMeta deregister(String name) throws ComponentException {
		throw new UnsupportedOperationException();
	}

	public ClassLoader getClassLoader() {
		throw new UnsupportedOperationException();
	}

	public AbstractContext getContext() {
		throw new UnsupportedOperationException();
	}

	public EnhancerManager getEnhancerManager() {
		throw new UnsupportedOperationException();
	}

	public <P> P getExtension(Class<P> extensionType) {
		throw new UnsupportedOperationException();
	}

	public Log getLogger() {
		throw new UnsupportedOperationException();
	}

	public ComponentMeta getMeta(String name) throws ComponentException {
		throw new UnsupportedOperationException();
	}

	public ComponentMeta[] getMetas() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Even the state is unavailable, so code that reads a module's state must not reach this
	 * object.
	 */
	public State getState() {
		throw new UnsupportedOperationException();
	}

	public void register(ComponentMeta meta) throws ComponentException {
		throw new UnsupportedOperationException();
	}

	public void setEnhancerManager(EnhancerManager factory) {
		throw new UnsupportedOperationException();
	}

	public <P> void setExtension(P extension, Class<P> extensionType) {
		throw new UnsupportedOperationException();
	}

	public void addLifecycleListener(LifycycleListener listener) {
		throw new UnsupportedOperationException();
	}

	public void removeLifecycleListener(LifycycleListener listener) {
		throw new UnsupportedOperationException();
	}

	public void start() throws Exception {
		throw new UnsupportedOperationException();
	}

	public void stop() throws Exception {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getPriority() {
		throw new UnsupportedOperationException();
	}

	/**
	 * A failed module is neither redeployed nor updated by the modules monitor's scan.
	 */
	public boolean needRedeploy() {
		return false;
	}

	/**
	 * Like needRedeploy, always false, so a change on disk never triggers an update of the failed
	 * module.
	 */
	public boolean needUpdate() {
		return false;
	}

	
}
