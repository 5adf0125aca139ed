/*
 * Defines a serializable hook that takes an object and returns the object to use in its place.
 */
package nc.bs.framework.aop;

import java.io.Serializable;

public interface ObjectWeaver extends Serializable {
	public Object weave(Object object);
}
