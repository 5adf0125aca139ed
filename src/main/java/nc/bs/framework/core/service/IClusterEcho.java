/*
 * Declares one echo call taking and returning text.
 */
package nc.bs.framework.core.service;

public interface IClusterEcho {
	String echo(String msg);
}
