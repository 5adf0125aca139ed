/*
 * Runs the web app from src/main/webapp in an embedded Jetty on the loopback address, backed by an
 * NC home whose module rt exposes Calc through CalcImpl, and calls it through the client classes.
 * One test follows the remote call path: results, the session cookie, the user code, rethrown
 * exceptions, post-process hooks, exported stubs, and failures for unknown services and closed
 * ports. The other test reads a page from the /service/ adaptor. Jetty is started once for both
 * tests and stopped after them.
 */
package nc.bs.framework.comn.serv;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Properties;
import java.util.Scanner;

import nc.bs.framework.common.InvocationInfoProxy;
import nc.bs.framework.common.NCLocator;
import nc.bs.framework.component.RemoteProcessComponent;
import nc.bs.framework.component.RemoteProcessComponetFactory;
import nc.bs.framework.comn.cli.RemoteCallStatistic;
import nc.bs.framework.exception.ComponentException;
import nc.bs.framework.exception.ConnectorSocketException;
import nc.bs.framework.remote.RemoteExporter;
import nc.bs.framework.server.RemoteCallPostProcessFactory;
import nc.bs.framework.server.TestHome;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** R1-R3: the web app in an embedded Jetty, called through the client classes. */
public class RemoteCallTest {

	public interface Calc {
		int add(int a, int b);

		String user();

		void fail(String msg) throws IOException;
	}

	public static class CalcImpl implements Calc {
		public int add(int a, int b) {
			return a + b;
		}

		public String user() {
			return InvocationInfoProxy.getInstance().getUserCode();
		}

		public void fail(String msg) throws IOException {
			throw new IOException(msg);
		}
	}

	public static class Hook implements RemoteProcessComponent {
		static StringBuffer calls = new StringBuffer();

		public void preProcess() {
			calls.append("pre ");
		}

		public void postProcess() {
			calls.append("post ");
		}

		public void postErrorProcess(Throwable e) {
			calls.append("error:" + e.getMessage() + " ");
		}
	}

	static Server jetty;

	static String base;

	@BeforeClass
	public static void start() throws Exception {
		File home = TestHome.newHome();
		TestHome.module(home, "rt", TestHome.publicComponent("remote=\"true\"", Calc.class.getName(), CalcImpl.class.getName()));
		jetty = new Server();
		// No port is set, so Jetty binds a free port when it starts, which is why base is built
		// only after start().
		ServerConnector connector = new ServerConnector(jetty);
		connector.setHost("127.0.0.1");
		jetty.addConnector(connector);
		WebAppContext ctx = new WebAppContext("src/main/webapp", "/");
		ctx.setInitParameter("nc.server.location", home.getPath());
		// Parent-first loading lets the web app use the test's own Calc and CalcImpl classes, so
		// both sides of a call see the same types.
		ctx.setParentLoaderPriority(true);
		jetty.setHandler(ctx);
		jetty.start();
		base = "http://127.0.0.1:" + connector.getLocalPort();
	}

	@AfterClass
	public static void stop() throws Exception {
		jetty.stop();
	}

	/**
	 * Builds a locator bound to one dispatch URL; with a null module the target module property is
	 * left unset.
	 */
	private static NCLocator client(String url, String module) {
		Properties p = new Properties();
		p.setProperty("SERVICEDISPATCH_URL", url);
		if (module != null)
			p.setProperty("nc.targetModule", module);
		return NCLocator.getInstance(p);
	}

	@Test(timeout = 60000)
	public void remoteLookupAndCall() throws Exception {
		// Cleared first so the later check proves that the first remote call stored a JSESSIONID
		// cookie. The Hook registered next appends to a static buffer on every call.
		System.clearProperty("jsessionid.cookie");
		((RemoteCallPostProcessFactory) NCLocator.getInstance().lookup(RemoteProcessComponetFactory.class))
				.addPostProcess(new Hook());
		String url = base + "/ServiceDispatcherServlet";
		Calc calc = (Calc) client(url, "rt").lookup(Calc.class.getName());
		assertEquals(5, calc.add(2, 3));
		assertTrue(System.getProperty("jsessionid.cookie").startsWith("JSESSIONID="));
		// The user code set on the client thread must reach the server, where CalcImpl.user reads
		// it back.
		InvocationInfoProxy.getInstance().setUserCode("u7");
		assertEquals("u7", calc.user());
		InvocationInfoProxy.getInstance().set(null);
		try {
			calc.fail("boom");
			fail();
		} catch (IOException e) {
			assertEquals("boom", e.getMessage());
		}
		// A pre and post pair for each successful call (add, user), then pre followed by error
		// with the thrown message for fail.
		assertEquals("pre post pre post pre error:boom ", Hook.calls.toString());

		// A second route: RemoteExporter builds a stub for this URL and the module named server,
		// and the test expects it to compute 3 + 4 = 7.
		Calc stub = (Calc) RemoteExporter.getInstance().export(url, "server", null, Calc.class.getName(),
				new Class[] { Calc.class });
		assertEquals(7, stub.add(3, 4));
		Object other = Proxy.newProxyInstance(Calc.class.getClassLoader(), new Class[] { Calc.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						return null;
					}
				});
		// The test expects equals against an unrelated proxy to be false, hashCode not to throw,
		// and the remote-call statistic to read 0 afterwards.
		assertFalse(calc.equals(other));
		calc.hashCode();
		assertEquals(0, RemoteCallStatistic.getRemoteCount());

		// With no target module, a lookup of Runnable, which no module here exports, must fail
		// with ComponentException.
		try {
			((Runnable) client(url, null).lookup(Runnable.class.getName())).run();
			fail();
		} catch (ComponentException e) {
		}
		// Binds and at once releases an ephemeral port, so nothing listens there and a call to it
		// should raise ConnectorSocketException.
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		try {
			((Calc) client("http://127.0.0.1:" + port + "/ServiceDispatcherServlet", null).lookup(Calc.class.getName())).add(1, 1);
			fail();
		} catch (ConnectorSocketException e) {
		}
	}

	@Test(timeout = 60000)
	public void httpAdaptor() throws Exception {
		InputStream in = new URL(base + "/service/ClusterTestAction?echo=hi").openStream();
		// The \A delimiter makes the Scanner return the whole stream as one token.
		String page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		assertTrue(page, page.startsWith("master: hi [server=server, master=true, single=true,"));
		assertTrue(page, page.contains("current:  [server=server, master=true, single=true,"));
	}
}
