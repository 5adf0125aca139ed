/*
 * Starts a server that takes the WebSphere path, with a thread-backed WorkManager bound in JNDI,
 * and checks that Executor and both executor managers run work on it. For each manager, an item
 * blocked on a latch and a quick item are started. Join is then tried in AND and OR modes,
 * checking which items remain in the shared runnables map. @After stops the server.
 */
package nc.bs.framework.execute.commonj.impl;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.naming.InitialContext;

import nc.bs.framework.common.NCLocator;
import nc.bs.framework.execute.Executor;
import nc.bs.framework.execute.ExecutorManager;
import nc.bs.framework.execute.ExecutorManagerFactory;
import nc.bs.framework.execute.RunnableItem;
import nc.bs.framework.execute.impl.AbstractExecutorManager;
import nc.bs.framework.server.BusinessAppServer;
import nc.bs.framework.server.TestHome;

import org.eclipse.jetty.jndi.NamingUtil;
import org.junit.After;
import org.junit.Test;

import standin.ThreadWorkManager;

/**
 * E3: on WebSphere the executors run work on the WorkManager bound in JNDI; join waits for any or
 * all items as asked.
 */
public class CommonjExecutorTest {

	@After
	public void stop() throws Exception {
		BusinessAppServer.getInstance().stop();
	}

	@Test
	public void commonjExecutors() throws Exception {
		// was.install.root is set and the WorkManager is bound before the server starts, and the
		// test then expects the commonj executor manager to be in use.
		System.setProperty("was.install.root", "was");
		NamingUtil.bind(new InitialContext(), "java:comp/env/wm/MulticastWM", new ThreadWorkManager());
		TestHome.start(TestHome.newHome());

		final CountDownLatch ran = new CountDownLatch(1);
		Executor e = new Executor(new Runnable() {
			public void run() {
				ran.countDown();
			}
		});
		e.start();
		e.join();
		assertEquals(0, ran.getCount());
		assertTrue(ExecutorManagerFactory.getManager() instanceof ExecutorManagerCommonjImpl);

		ExecutorManager em = (ExecutorManager) NCLocator.getInstance().lookup("nc.bs.framework.execute.ExecutorManager");
		assertTrue(em instanceof CommonjExecutorManager);
		for (ExecutorManager m : new ExecutorManager[] { ExecutorManagerFactory.getManager(), em }) {
			final CountDownLatch gate = new CountDownLatch(1);
			RunnableItem blocked = m.startExecute(new Runnable() {
				public void run() {
					try {
						gate.await();
					} catch (InterruptedException e) {
					}
				}
			});
			RunnableItem quick = m.startExecute(new Runnable() {
				public void run() {
				}
			});
			assertEquals(RunnableItem.SCHEDULED, blocked.getStatus());
			// an AND join over the quick item alone waits until it has ended
			m.join(Arrays.asList(quick), ExecutorManager.JOIN_AND, 0);
			assertFalse(AbstractExecutorManager.getRunnables().containsKey(quick));
			List<RunnableItem> both = Arrays.asList(blocked, quick);
			long begin = System.currentTimeMillis();
			// The OR join returns once the already finished quick item counts, well before the
			// 10000 timeout, while blocked is still running and registered.
			m.join(both, ExecutorManager.JOIN_OR, 10000);
			assertTrue(System.currentTimeMillis() - begin < 5000);
			assertTrue(AbstractExecutorManager.getRunnables().containsKey(blocked));
			gate.countDown();
			// With the gate released, an AND join with timeout 0 waits until blocked ends and is
			// removed.
			m.join(both, ExecutorManager.JOIN_AND, 0);
			assertFalse(AbstractExecutorManager.getRunnables().containsKey(blocked));
		}
	}
}
