/*
 * Holds resolvers in a ThreadLocalList field and copies them out through getResolvares.
 */
package nc.bs.framework.core;

import org.granite.lang.util.ThreadLocalList;

public abstract class CircularResolvable implements Resolvable {

	protected ThreadLocalList resolvers = new ThreadLocalList();

	public void addResolvare(Resolvare listener) {
		resolvers.add(listener);

	}

	public void removeResolvare(Resolvare listener) {
		resolvers.remove(listener);

	}

	public void clearResolvares() {
		resolvers.clear();

	}

	public Resolvare[] getResolvares() {
		// The array is sized from size(), then filled from getList().
		Resolvare[] listeners = new Resolvare[resolvers.size()];
		resolvers.getList().toArray(listeners);
		return listeners;
	}

}
