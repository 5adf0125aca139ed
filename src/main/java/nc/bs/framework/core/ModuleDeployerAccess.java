/*
 * Updates a module from deployment XML passed as a string.
 */
package nc.bs.framework.core;

public interface ModuleDeployerAccess {

	public abstract void updateModule(String deployXml);
}
