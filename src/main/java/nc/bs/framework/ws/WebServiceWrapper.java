/*
 * Runs a web service call under a supplied invocation context: beforeCallMethod snapshots the
 * thread's current context and applies the supplied one, then afterCallMethod reapplies the
 * snapshot, so the two calls must pair on one thread.
 */
package nc.bs.framework.ws;

import nc.bs.framework.common.InvocationInfo;
import nc.bs.framework.common.InvocationInfoProxy;

/**
 * 在Web服务方法调用前后保存并恢复当前线程的InvocationInfo环境。
 */
public abstract class WebServiceWrapper {

	/**
	 * Holds one snapshot per thread, so a second beforeCallMethod before afterCallMethod replaces
	 * the first snapshot.
	 */
	ThreadLocal<WSInvocationInfo> savedWsInfo = new ThreadLocal<WSInvocationInfo>();

	protected void beforeCallMethod(WSInvocationInfo wsii) {
		WSInvocationInfo oldWsInfo = iiToWsii(InvocationInfoProxy.getInstance()
				.get());
		savedWsInfo.set(oldWsInfo);
		iienvFromWsii(wsii);
	}

	protected void afterCallMethod() {
		WSInvocationInfo wsii = savedWsInfo.get();
		// Null when no beforeCallMethod ran on this thread, and the context is then left as it is.
		if (wsii != null) {
			iienvFromWsii(wsii);
		}
		// Clearing means that a repeated afterCallMethod restores nothing.
		savedWsInfo.set(null);
	}

	private WSInvocationInfo iiToWsii(InvocationInfo info) {
		WSInvocationInfo wsii = new WSInvocationInfo();
		wsii.setUserCode(info.getUserCode());
		wsii.setCorpCode(info.getCorpCode());
		wsii.setUserDataSource(info.getUserDataSource());
		wsii.setLangCode(info.getLangCode());
		wsii.setDate(info.getDate());
		wsii.setModuleLang(info.getModuleLang());
		return wsii;
	}

	private void iienvFromWsii(WSInvocationInfo wsii) {
		InvocationInfoProxy proxy = InvocationInfoProxy.getInstance();
		proxy.setUserCode(wsii.getUserCode());
		proxy.setCorpCode(wsii.getCorpCode());
		proxy.setUserDataSource(wsii.getUserDataSource());
		proxy.setModuleLang(wsii.getModuleLang());
		proxy.setLangCode(wsii.getLangCode());
		proxy.setDate(wsii.getDate());
	}
}
