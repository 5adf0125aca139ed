/*
 * Keeps resolvers in a plain list; subclasses decide when to notify them through notifyResolvares.
 */
package nc.bs.framework.core;

import java.util.ArrayList;
import java.util.List;

import nc.bs.framework.exception.ComponentException;

public abstract class AbstractResolvable implements Resolvable {

    /**
     * An ArrayList accepts duplicates, and remove drops only the first matching entry.
     */
    protected List<Resolvare> resolver = new ArrayList();

    public void addResolvare(Resolvare r) {
        resolver.add(r);
    }

    public void removeResolvare(Resolvare r) {
        resolver.remove(r);
    }

    public void clearResolvares() {
        resolver.clear();
    }

    public Resolvare[] getResolvers() {
        // Returns a fresh array copy, so callers can iterate over it while the list changes.
        Resolvare[] listeners = new Resolvare[resolver.size()];
        resolver.toArray(listeners);
        return listeners;
    }

 
    /**
     * 通知可解决的资源
     * @throws ComponentException
     */
    protected abstract void notifyResolvares() throws ComponentException;
     
}
