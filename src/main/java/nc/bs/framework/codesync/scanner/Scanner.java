/*
 * Empty interface with no methods; implementing it adds nothing.
 */
package nc.bs.framework.codesync.scanner;

public interface Scanner {
}
