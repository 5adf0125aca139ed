/*
 * Keeps one UFSession per user code in a shared Hashtable, reached through a lazily created
 * singleton. getSession keys on the current invocation's user code and refreshes the session's
 * time stamp on every hit. It creates a new entry only when asked to. A session counts as expired
 * once its last touch is at least `disabled` milliseconds old. cleanDisableSession removes such
 * entries, and CleanerRunnable repeats that sweep on its own thread.
 */
package nc.bs.framework.comn.serv;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.http.HttpSession;

import nc.bs.framework.common.InvocationInfoProxy;

/**
 * session池
 * 
 * 
 */
public class SessionCenter {
	public Hashtable pool = new Hashtable();

	private static SessionCenter cen = null;

	/**
	 * Expiry age in milliseconds, also used as the cleaner's pause between sweeps: 1000 * 60 =
	 * 60000, one minute.
	 */
	private int disabled = 1000 * 60;

	/**
	 * Synchronized so that concurrent first calls still create a single instance.
	 */
	public static synchronized nc.bs.framework.comn.serv.SessionCenter getCenter() {
		if (cen == null) {
			cen = new SessionCenter();
		}
		return cen;
	}

	public boolean isDisabled(UFSession sess) {
		// The limit is inclusive: a session stamped at 10000 is expired at 70000, since 70000 -
		// 10000 = 60000 >= 60000.
		if (System.currentTimeMillis() - sess.getTimeId() >= disabled)
			return true;
		else
			return false;
	}

	/**
	 * 清理线程
	 * 
	 * 
	 */
	public class CleanerRunnable implements Runnable {
		public SessionCenter center = null;

		public CleanerRunnable() {

		}

		/**
		 * Starts its own thread at once, so constructing the runnable with a center is enough to
		 * begin sweeping.
		 */
		public CleanerRunnable(SessionCenter cen) {
			center = cen;
			Thread t = new Thread(this);
			t.start();
		}

		public void run() {
			while (true) {
				center.cleanDisableSession();
				try {
					// An interrupted sleep is only printed and the loop carries on; nothing here
					// ends the thread.
					Thread.sleep(center.getDisabled());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 清理处于失效时间的session
	 */
	public void cleanDisableSession() {
		Hashtable pl = getPool();
		Enumeration enumeration = pl.keys();
		while (enumeration.hasMoreElements()) {
			String key = (String) enumeration.nextElement();
			if (isDisabled((UFSession) pl.get(key)))
				getPool().remove(key);
		}
	}

	/**
	 * 按当前用户编码取得session，必要时创建
	 */
	public HttpSession getSession(boolean create) {
		// The user code is the pool key, so every call made under the same user code shares one
		// session.
		String usrcode = InvocationInfoProxy.getInstance().getUserCode();
		Object o = getPool().get(usrcode);
		UFSession ses = null;
		if (o != null) {
			ses = (UFSession) o;
			ses.setTimeId(System.currentTimeMillis());
		} else {
			// With create false and no entry, ses stays null and null is returned.
			if (create) {
				getPool().put(usrcode, new UFSession());
				ses = (UFSession) pool.get(usrcode);
				ses.setTimeId(System.currentTimeMillis());
			}
		}
		return ses;
	}

	/**
	 * @return Returns the disabled.
	 */
	public int getDisabled() {
		return disabled;
	}

	/**
	 * @param disabled
	 *            The disabled to set.
	 */
	public void setDisabled(int disabled) {
		this.disabled = disabled;
	}

	/**
	 * @return Returns the pool.
	 */
	public synchronized Hashtable getPool() {
		return pool;
	}

}
