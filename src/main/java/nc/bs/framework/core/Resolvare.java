/*
 * Receives a resolved component and may throw ComponentException.
 */
package nc.bs.framework.core;

import nc.bs.framework.exception.ComponentException;

public interface Resolvare {

	void resolved(Object component) throws ComponentException;

}
