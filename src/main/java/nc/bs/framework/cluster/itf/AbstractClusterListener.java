/*
 * Base for listener components that attach to a ClusterReceiver on start() and detach on stop(),
 * with an optional filter built from a class name.
 */
package nc.bs.framework.cluster.itf;

import nc.bs.framework.common.NCLocator;
import nc.bs.framework.component.AbstractServiceComponent;

/**
 * 组件部署文件中需要指定<br>
 * 如果希望有filter,需要保证filter有一个无参数的share构造函数.
 */
public abstract class AbstractClusterListener extends AbstractServiceComponent
		implements ClusterListener {
	protected String filterClass;

	protected ClusterMessageFilter filter = null;

	protected ClusterReceiver receiver;

	public String getFilterClass() {
		return filterClass;
	}

	public void setFilterClass(String filterClass) {
		this.filterClass = filterClass;
	}


	@Override
	public void start() throws Exception {
		// An injected receiver is kept; only when none was set is one looked up by interface name.
		if(receiver==null){
			receiver = (ClusterReceiver) NCLocator.getInstance().lookup(
					ClusterReceiver.class.getName());
		}
		if (filterClass != null) {
			// newInstance needs an accessible no-argument constructor; the class is resolved
			// through this listener's class loader.
			filter = (ClusterMessageFilter) getClass().getClassLoader()
					.loadClass(filterClass).newInstance();
		}
		receiver.addClusterListener(this, filter);
		setStarted(true);
	}

	@Override
	public void stop() throws Exception {
		// Passes the same filter instance that start() added, because removal matches by identity.
		receiver.removeClusterListener(this, filter);
		filter = null;
		setStarted(false);
	}

	public void setClusterReceiver(ClusterReceiver receiver) {
		this.receiver = receiver;
	}

	public ClusterReceiver getClusterReceiver() {
		return receiver;
	}
}
