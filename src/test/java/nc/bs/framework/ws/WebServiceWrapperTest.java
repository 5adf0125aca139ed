/*
 * Checks that beforeCallMethod copies the caller's user, corp, data source, language and date from
 * a WSInvocationInfo into the thread's invocation context. It then checks that afterCallMethod
 * restores the prior context: corp c0, user #UAP#, no language or date.
 */
package nc.bs.framework.ws;

import static org.junit.Assert.*;

import nc.bs.framework.common.InvocationInfo;
import nc.bs.framework.common.InvocationInfoProxy;

import org.junit.Test;

public class WebServiceWrapperTest {

	@Test
	public void installsAndRestoresCallerContext() {
		InvocationInfoProxy proxy = InvocationInfoProxy.getInstance();
		proxy.set(null);
		proxy.setCorpCode("c0");
		WebServiceWrapper wrapper = new WebServiceWrapper() {
		};
		WSInvocationInfo caller = new WSInvocationInfo();
		caller.setUserCode("ws");
		caller.setCorpCode("c1");
		caller.setUserDataSource("ds1");
		caller.setLangCode("en");
		caller.setDate("2026-01-31");
		wrapper.beforeCallMethod(caller);
		InvocationInfo ii = proxy.get();
		assertEquals("ws", ii.getUserCode());
		assertEquals("c1", ii.getCorpCode());
		assertEquals("ds1", ii.getUserDataSource());
		assertEquals("en", ii.getLangCode());
		assertEquals("2026-01-31", ii.getDate());
		wrapper.afterCallMethod();
		assertEquals("#UAP#", proxy.getUserCode());
		assertEquals("c0", proxy.get().getCorpCode());
		assertNull(proxy.get().getLangCode());
		assertNull(proxy.get().getDate());
		// Reset so corp c0 does not reach other tests on this thread.
		proxy.set(null);
	}
}
