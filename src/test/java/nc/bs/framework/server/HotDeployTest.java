/*
 * hotDeploy starts a server with enableHotDeploy over modules a and bad, changes the modules
 * directory step by step, and polls with waitFor until the server reflects each change. New module
 * b is deployed and undeployed once its META-INF is emptied; a new private class and then a new
 * resource each give a a different container; a new var class keeps a's container but gives it a
 * new class loader. Each step first captures the current container or loader, so the wait can tell
 * a new one from the old one. varLoaderParallelLoad makes two threads meet inside findClass of a
 * var loader and checks that both get one Class.
 */
package nc.bs.framework.server;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import nc.bs.framework.common.NCLocator;
import nc.bs.framework.core.Container;
import nc.bs.framework.core.ModuleDeployerAccess;
import nc.bs.framework.loading.ModuleVarClassLoader;

import org.junit.After;
import org.junit.Test;

/**
 * S4: hot deploy with enableHotDeploy: a new module directory is deployed, a removed one
 * undeployed, a changed private class or resource redeploys, a changed var class updates the var loader; a
 * module whose start fails stays an error module without stopping the scans; a stopped monitor
 * resumes on start.
 */
public class HotDeployTest {

	/**
	 * Set at the start of each test; compile writes under it.
	 */
	File home;

	@After
	public void stop() throws Exception {
		BusinessAppServer.getInstance().stop();
	}

	@Test
	public void hotDeploy() throws Exception {
		home = TestHome.newHome();
		TestHome.write(home, "ierp/bin/prop.xml", "<root><enableHotDeploy>true</enableHotDeploy></root>");
		TestHome.module(home, "a", "");
		compile("a", "META-INF/classes", "Bar");
		// bad's only component is FailingService, whose start throws.
		TestHome.module(home, "bad", "<private><component><implementation>" + FailingService.class.getName()
				+ "</implementation></component></private>");
		final BusinessAppServer server = TestHome.start(home);
		// A module that fails to start has no container under its name but is kept under its
		// directory URL as an ErrorModule.
		assertNull(server.getContainer("bad"));
		assertTrue(server.getContainer(new File(home, "modules/bad").toURI().toURL()) instanceof ErrorModule);

		TestHome.module(home, "b", "");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return server.getContainer("b") != null;
			}
		});
		// Emptying META-INF, with the directory left in place, is enough for the scan to undeploy
		// b.
		for (File f : new File(home, "modules/b/META-INF").listFiles())
			f.delete();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return server.getContainer("b") == null;
			}
		});

		final Container a = server.getContainer("a");
		// A new private class must replace a's container with a new one.
		compile("a", "META-INF/classes", "Bar2");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return server.getContainer("a") != null && server.getContainer("a") != a;
			}
		});

		final Container a1 = server.getContainer("a");
		TestHome.write(home, "modules/a/META-INF/resources/a.properties", "k=v");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return server.getContainer("a") != null && server.getContainer("a") != a1;
			}
		});

		final Container a2 = server.getContainer("a");
		// A var-class change keeps the container and swaps only its loader, so the loader is
		// captured and compared here.
		final ClassLoader l = a2.getClassLoader();
		compile("a", "META-INF/var/classes", "Var");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a2.getClassLoader() != l;
			}
		});
		assertSame(a2, server.getContainer("a"));

		ClassLoader l2 = a2.getClassLoader();
		// updateModule swaps the var loader at once, with no scan to wait for.
		NCLocator.getInstance().lookup(ModuleDeployerAccess.class).updateModule("a");
		assertTrue(a2.getClassLoader() != l2);

		// After a stop and a start the monitor must still detect the new module c.
		server.getMonitor().stop();
		server.getMonitor().start();
		TestHome.module(home, "c", "");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return server.getContainer("c") != null;
			}
		});
	}

	/** Two threads that load one class from a var loader at once get the same class, defined once. */
	@Test
	public void varLoaderParallelLoad() throws Exception {
		home = TestHome.newHome();
		compile("a", "META-INF/var/classes", "Var");
		final CountDownLatch both = new CountDownLatch(2);
		// The parent loader is null; findClass holds each caller until both have entered or one
		// second passes, so the two loads overlap.
		final ClassLoader l = new ModuleVarClassLoader(new URL[] { new File(home, "modules/a/META-INF/var/classes")
				.toURI().toURL() }, null) {
			protected Class findClass(String name) throws ClassNotFoundException {
				both.countDown();
				try {
					both.await(1, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
				return super.findClass(name);
			}
		};
		Callable<Class> load = new Callable<Class>() {
			public Class call() throws Exception {
				return l.loadClass("nc.vo.a.Var");
			}
		};
		ExecutorService pool = Executors.newFixedThreadPool(2);
		Future<Class> f1 = pool.submit(load), f2 = pool.submit(load);
		// Both futures must give the identical Class; a failure in either load surfaces from get
		// as an ExecutionException.
		assertSame(f1.get(), f2.get());
		pool.shutdown();
	}

	/**
	 * Compiles an empty public class into the given directory of a module, e.g. ("a",
	 * "META-INF/classes", "Bar") gives nc.vo.a.Bar under modules/a/META-INF/classes.
	 */
	private void compile(String module, String dir, String cls) throws Exception {
		TestHome.compile(new File(home, "modules/" + module + "/" + dir), "nc.vo." + module + "." + cls, "package nc.vo."
				+ module + "; public class " + cls + " {}");
	}

	/**
	 * Checks up to 100 times, 100 ms apart (about 10 s), then asserts the condition once more so
	 * that a timeout fails the test.
	 */
	private static void waitFor(Callable<Boolean> c) throws Exception {
		for (int i = 0; i < 100 && !c.call(); i++)
			Thread.sleep(100);
		assertTrue(c.call());
	}
}
