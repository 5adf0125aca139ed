/*
 * Registers, removes and clears Resolvare callbacks.
 */
package nc.bs.framework.core;

public interface Resolvable  {

	void addResolvare(Resolvare resv);

	void removeResolvare(Resolvare resv);

	void clearResolvares();

}
