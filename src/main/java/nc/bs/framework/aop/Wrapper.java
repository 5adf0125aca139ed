/*
 * Implemented by wrapper classes, which receive the object they wrap through setWrapping.
 */
package nc.bs.framework.aop;

public interface Wrapper {
	public void setWrapping(Object obj);
}
