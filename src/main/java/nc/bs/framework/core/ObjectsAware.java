/*
 * Callback through which an implementation receives an Objects instance.
 */
package nc.bs.framework.core;

import org.granite.lang.util.Objects;

public interface ObjectsAware {
	
	void setObjects(Objects objects);

}
