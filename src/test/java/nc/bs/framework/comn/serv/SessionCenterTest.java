/*
 * Checks that SessionCenter keeps one HTTP session per user code taken from the invocation info,
 * and that a cleaner empties a center's pool once the disabled interval has passed.
 */
package nc.bs.framework.comn.serv;

import static org.junit.Assert.*;

import javax.servlet.http.HttpSession;

import nc.bs.framework.common.InvocationInfoProxy;

import org.junit.After;
import org.junit.Test;

public class SessionCenterTest {

	@After
	public void clear() {
		InvocationInfoProxy.getInstance().set(null);
	}

	@Test
	public void sessionPerUserAndCleaner() throws Exception {
		SessionCenter center = SessionCenter.getCenter();
		// getCenter is static, so reaching it through a fresh instance still yields the shared
		// center.
		assertSame(center, new SessionCenter().getCenter());
		InvocationInfoProxy.getInstance().setUserCode("u1");
		HttpSession s1 = center.getSession(true);
		assertSame(s1, center.getSession(false));
		InvocationInfoProxy.getInstance().setUserCode("u2");
		assertNull(center.getSession(false));
		assertNotSame(s1, center.getSession(true));

		SessionCenter other = new SessionCenter();
		other.setDisabled(100);
		other.getSession(true);
		// A disabled interval of 100 on a separate center lets the cleaner empty its pool within
		// the five-second wait, while the shared center keeps the u1 and u2 sessions.
		other.new CleanerRunnable(other);
		long end = System.currentTimeMillis() + 5000;
		while (!other.getPool().isEmpty() && System.currentTimeMillis() < end)
			Thread.sleep(20);
		assertTrue(other.getPool().isEmpty());
		assertEquals(2, center.getPool().size());
	}
}
