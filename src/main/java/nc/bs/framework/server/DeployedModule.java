/*
 * Wraps an existing Module and forwards each overridden call, including lifecycle, registration,
 * lookup, configuration and identity methods, to that module. As a result a DeployedModule acts on
 * the wrapped module's state, not on the fields it inherits. Any Module method that is not
 * overridden here still runs against this wrapper's own inherited state.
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

public class DeployedModule extends Module{
	/**
	 * The wrapped module must not be null, because every delegating method dereferences it.
	 */
	public DeployedModule(Module m){
		this.m=m;
	}
	private Module m;
	public void addLifecycleListener(LifycycleListener listener) {
		m.addLifecycleListener(listener);
	}

	public boolean contains(String name) {
		return m.contains(name);
	}

	public ComponentMeta deregister(String name) {
		return m.deregister(name);
	}

	/**
	 * Equality, hashing and the string form all come from the wrapped module, so the wrapper
	 * hashes like the module it holds.
	 */
	public boolean equals(Object obj) {
		return m.equals(obj);
	}

	public void fireAfterStart() {
		m.fireAfterStart();
	}

	public ClassLoader getClassLoader() {
		return m.getClassLoader();
	}

	public AbstractContext getContext() {
		return m.getContext();
	}

	public String getDescription() {
		return m.getDescription();
	}

	public EnhancerManager getEnhancerManager() {
		return m.getEnhancerManager();
	}

	public <P> P getExtension(Class<P> extensionType) {
		return m.getExtension(extensionType);
	}

	public Log getLogger() {
		return m.getLogger();
	}

	public ComponentMeta getMeta(String name) throws ComponentException {
		return m.getMeta(name);
	}

	public ComponentMeta[] getMetas() {
		return m.getMetas();
	}

	public String getName() {
		return m.getName();
	}

	public int getPriority() {
		return m.getPriority();
	}

	public Server getServer() {
		return m.getServer();
	}

	public State getState() {
		return m.getState();
	}

	public URL getUrl() {
		return m.getUrl();
	}

	public int hashCode() {
		return m.hashCode();
	}

	public boolean isHost(ComponentMeta meta) {
		return m.isHost(meta);
	}

	public boolean needRedeploy() {
		return m.needRedeploy();
	}

	public boolean needUpdate() {
		return m.needUpdate();
	}

	/**
	 * The returned builder is the wrapped module's, so components built with it register there.
	 */
	public BuilderImpl newBuilder() {
		return m.newBuilder();
	}

	public void register(ComponentMeta meta) throws ComponentException {
		m.register(meta);
	}

	public void removeLifecycleListener(LifycycleListener listener) {
		m.removeLifecycleListener(listener);
	}

	public void setDescription(String desc) {
		m.setDescription(desc);
	}

	public void setEnhancerManager(EnhancerManager enhancerManager) {
		m.setEnhancerManager(enhancerManager);
	}

	public <P> void setExtension(P extension, Class<P> extensionType) {
		m.setExtension(extension,extensionType);
	}

	public void setPriority(int priority) {
		m.setPriority(priority);
	}

	public void start() throws Exception {
		m.start();
	}

	public void stop() throws Exception {
		m.stop();
	}

	public String toString() {
		return m.toString();
	}

	public void update() {
		m.update();
	}
	
	/**
	 * Gives the same answer as contains.
	 */
	public boolean containsComponent(String name)
	{
		return m.contains(name);
	}
}
