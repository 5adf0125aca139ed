/*
 * Exposes an initial javax.naming Context plus two lookups by name, each reporting a missing
 * component as ComponentNotFoundException.
 */
package nc.bs.framework.core;

import javax.naming.Context;

import nc.bs.framework.exception.ComponentNotFoundException;

/**
 * JNDI上下文，查找失败时抛出ComponentNotFoundException<br>
 * 
 * @see javax.naming.Context
 */
public interface JndiContext {
   
	Context getInitialContext();
    
    Object lookup(String name)
        throws ComponentNotFoundException ;

    Object lookupWithoutCache(String name) throws ComponentNotFoundException;


}
