/*
 * Counts runs of a shared Runnable started through Executor and through three ExecutorManager
 * implementations, each joined with JOIN_AND. The thread-based manager must return FORBIDE items
 * and run nothing when the configuration disables background threads, or when it names this server
 * as the cluster master. A second test joins a fast item and a 300 ms item and expects both to
 * have run when join returns.
 */
package nc.bs.framework.server;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import nc.bs.framework.common.NCLocator;
import nc.bs.framework.core.conf.ClusterConf;
import nc.bs.framework.core.conf.Configuration;
import nc.bs.framework.core.conf.ServerConf;
import nc.bs.framework.core.conf.ServiceAssignConf;
import nc.bs.framework.execute.Executor;
import nc.bs.framework.execute.ExecutorManager;
import nc.bs.framework.execute.RunnableItem;
import nc.bs.framework.execute.impl.ClientExcecutorManager;
import nc.bs.framework.execute.impl.ExecutorManagerTheadImpl;

import org.junit.After;
import org.junit.Test;

/**
 * S10: background work through Executor, the executor component and the thread managers; the
 * server's manager refuses work when background threads are off or on a cluster's master.
 */
public class ExecutorTest {

	/**
	 * Per test instance; incremented once for each finished run of work or slow.
	 */
	final AtomicInteger runs = new AtomicInteger();

	final Runnable work = new Runnable() {
		public void run() {
			runs.incrementAndGet();
		}
	};

	/**
	 * Stops the singleton server after each test.
	 */
	@After
	public void stop() throws Exception {
		BusinessAppServer.getInstance().stop();
	}

	@Test
	public void executors() throws Exception {
		BusinessAppServer server = TestHome.start(TestHome.newHome());
		Executor e = new Executor(work, "work");
		e.start();
		e.join();
		// One run each through Executor, the looked-up component, the client manager and tm makes
		// 4.
		run((ExecutorManager) NCLocator.getInstance().lookup("nc.bs.framework.execute.ExecutorManager"));
		run(new ClientExcecutorManager());
		ExecutorManagerTheadImpl tm = new ExecutorManagerTheadImpl();
		run(tm);
		assertEquals(4, runs.get());

		Configuration cfg = server.getConfiguration();
		// An assign config with background threads off makes startExecute refuse the work.
		ServiceAssignConf sac = new ServiceAssignConf();
		sac.setEnableBgThread(false);
		cfg.setServiceAssignConf(sac);
		assertEquals(RunnableItem.FORBIDE, tm.startExecute(work).getStatus());
		// Cleared so that only the master rule applies next: this server's own name becomes the
		// cluster master.
		cfg.setServiceAssignConf(null);
		ServerConf master = new ServerConf();
		master.setName(cfg.getServerName());
		ClusterConf cc = new ClusterConf();
		cc.setMaster(master);
		cfg.setClusterConf(cc);
		assertEquals(RunnableItem.FORBIDE, tm.startExecute(work).getStatus());
		// Short pause so that refused work that ran anyway would push the count above 4 before the
		// check.
		Thread.sleep(100);
		assertEquals(4, runs.get());
	}

	/** An AND join over several items waits for the slow item too, not for the first one alone. */
	@Test
	public void joinAllWaitsForEveryItem() throws Exception {
		TestHome.start(TestHome.newHome());
		Runnable slow = new Runnable() {
			public void run() {
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
				}
				runs.incrementAndGet();
			}
		};
		ExecutorManager[] ems = { new ExecutorManagerTheadImpl(), new ClientExcecutorManager(),
				(ExecutorManager) NCLocator.getInstance().lookup("nc.bs.framework.execute.ExecutorManager") };
		for (int i = 0; i < ems.length; i++) {
			ems[i].join(Arrays.asList(ems[i].startExecute(work), ems[i].startExecute(slow)), ExecutorManager.JOIN_AND, 0);
			// Each manager adds two runs, so after manager i the count is 2*i+2: 2, then 4, then
			// 6.
			assertEquals(2 * i + 2, runs.get());
		}
	}

	/**
	 * Starts work once on em and joins it with JOIN_AND, so the run has finished when this
	 * returns.
	 */
	private void run(ExecutorManager em) throws Exception {
		em.join(Collections.singletonList(em.startExecute(work)), ExecutorManager.JOIN_AND, 0);
	}
}
