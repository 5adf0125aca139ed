package nc.bs.framework.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import nc.bs.framework.core.State;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.thread.QueuedThreadPool;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.After;
import org.junit.Test;

/**
 * S5: the web app in Jetty: the start listener starts the server, ModuleLoaderServlet serves a
 * servlet of a module, LoggerServletFilter sets the log MDC and clears the request attributes
 * after each request.
 */
public class WebTest {

	Server jetty;

	@After
	public void stop() throws Exception {
		// Also runs when an assertion failed before the test's own stop. It clears the home
		// property the test set.
		jetty.stop();
		System.clearProperty("nc.server.location");
	}

	@Test
	public void web() throws Exception {
		File home = TestHome.newHome();
		TestHome.module(home, "m1", "");
		TestHome.compile(new File(home, "modules/m1/META-INF/classes"), "nc.vo.m1.Hello", "package nc.vo.m1;"
				+ " public class Hello extends javax.servlet.http.HttpServlet {"
				+ " protected void doGet(javax.servlet.http.HttpServletRequest q, javax.servlet.http.HttpServletResponse r)"
				+ " throws java.io.IOException { nc.bs.framework.common.IAttributeManager m ="
				+ " (nc.bs.framework.common.IAttributeManager) nc.bs.framework.common.NCLocator.getInstance()"
				+ ".lookup(\"nc.bs.framework.core.service.RequestAttributeManager\");"
				+ " Object k = m.getAttribute(\"k\"); m.setAttribute(\"k\", \"v\");"
				+ " r.getWriter().print(getClass().getClassLoader().getClass().getSimpleName() + \" \""
				+ " + nc.bs.logging.Logger.getMDC(\"remoteAddr\") + \" \" + k); } }");
		System.setProperty("nc.server.location", home.getPath());
		// The pool allows at most 6 threads and at least 2. The connector below takes 1 acceptor
		// and 1 selector thread from it, so the ten requests share few threads.
		jetty = new Server(new QueuedThreadPool(6, 2));
		ServerConnector connector = new ServerConnector(jetty, 1, 1);
		connector.setHost("127.0.0.1");
		jetty.addConnector(connector);
		WebAppContext ctx = new WebAppContext("src/main/webapp", "/");
		// With parent loader priority, the web app sees the test's classes first, so
		// BusinessAppServer is the same class the assertions query.
		ctx.setParentLoaderPriority(true);
		ServletHolder hello = ctx.addServlet(ModuleLoaderServlet.class, "/hello");
		hello.setInitParameter("module", "m1");
		hello.setInitParameter("target", "nc.vo.m1.Hello");
		ServletHolder bad = ctx.addServlet(ModuleLoaderServlet.class, "/bad");
		bad.setInitParameter("module", "m1");
		jetty.setHandler(ctx);
		jetty.start();
		assertEquals(State.RUNING, BusinessAppServer.getInstance().getState());
		String base = "http://127.0.0.1:" + connector.getLocalPort();
		// more requests than threads, so threads are reused and would see a left attribute
		for (int i = 0; i < 10; i++)
			assertEquals("ModulePrivateClassLoader 127.0.0.1 null", get(base + "/hello"));
		get(base + "/bad");
		// The /bad servlet holder records an UnavailableException for the missing target; the
		// status that get returns for /bad is ignored.
		assertTrue(bad.getUnavailableException().getMessage().endsWith(": no servlet specified"));
		jetty.stop();
		assertEquals(State.NOT_INIT, BusinessAppServer.getInstance().getState());
	}

	private static String get(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setReadTimeout(10000);
		// Non-200 replies return the code as text, since getInputStream would throw for error
		// codes.
		if (c.getResponseCode() != 200)
			return String.valueOf(c.getResponseCode());
		InputStream in = c.getInputStream();
		try {
			// The \A delimiter matches only at the start of input, so next returns the whole body
			// as one token; an empty body would throw NoSuchElementException.
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		} finally {
			in.close();
		}
	}
}
