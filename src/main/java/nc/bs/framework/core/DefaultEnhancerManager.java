/*
 * Keeps pre- and post-enhancers in two copy-on-write lists. The getters return array snapshots, so
 * adding or removing an enhancer does not change an array already handed out, for instance one
 * being used to enhance a component.
 */
package nc.bs.framework.core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * EnhancerManager keeping its enhancers in the order they were added.
 */
public class DefaultEnhancerManager implements EnhancerManager {

	private List<Enhancer> pres = new CopyOnWriteArrayList<Enhancer>();

	private List<Enhancer> posts = new CopyOnWriteArrayList<Enhancer>();

	public Enhancer[] getPreEnhancers() {
		return pres.toArray(new Enhancer[0]);
	}

	public Enhancer[] getPostEnhancers() {
		return posts.toArray(new Enhancer[0]);
	}

	public void addPreEnhancer(Enhancer enhance) {
		pres.add(enhance);
	}

	public void addPostEnhancer(Enhancer enhance) {
		posts.add(enhance);
	}

	/**
	 * Removes only the first equal entry; an enhancer added twice stays once.
	 */
	public void removePreEnhancer(Enhancer enhance) {
		pres.remove(enhance);
	}

	public void removePostEnhancer(Enhancer enhance) {
		posts.remove(enhance);
	}

}
