/*
 * accept picks objects by their meta; enhance returns the object to use in place of the given one.
 */
package nc.bs.framework.core;

import nc.bs.framework.exception.EnhanceException;

/**
 * 增强器，根据Meta选出它感兴趣的对象并对其进行增强<br>
 */
public interface Enhancer {

	boolean accept(Meta meta, Object obj);

	Object enhance(Meta meta, Object obj) throws EnhanceException;

}
