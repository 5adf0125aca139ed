/*
 * Pairs a cluster listener with an optional filter so a receiver can store them together and later
 * find the same pair again for removal.
 */
package nc.bs.framework.cluster.itf;

/**
 * Entry for the cluster listener and filter
 */
public class ClusterListenerEntry {
	private ClusterListener listener = null;
	private ClusterMessageFilter filter = null;
	
	public ClusterListenerEntry(ClusterListener listener) {
		this(listener,null);
	}
	
	public ClusterListenerEntry(ClusterListener listener,ClusterMessageFilter filter) {
		this.listener = listener;
		this.filter = filter;
	}
	
	public ClusterMessageFilter getFilter() {
		return filter;
	}
	public void setFilter(ClusterMessageFilter filter) {
		this.filter = filter;
	}
	public ClusterListener getListener() {
		return listener;
	}
	public void setListener(ClusterListener listener) {
		this.listener = listener;
	}
	@Override
	public boolean equals(Object obj){
		if(obj instanceof ClusterListenerEntry){
			ClusterListenerEntry other = (ClusterListenerEntry) obj;
			// Listener and filter are compared by reference, so only entries built from the same
			// instances are equal; the same listener with two different filter objects is not.
			return other.listener == listener && other.filter == filter;
		}
		return false;
		
	}
	
	
}
