/*
 * Starts a server over an NC home whose module m1 holds a compiled Serializable class
 * nc.vo.m1.Baz. For each of three attribute managers, a 5000-character string and a Baz instance
 * are written with writeExternal and read into a new instance with readExternal. The string must
 * keep its length, and Baz must come back as the same Class object, so it was resolved through the
 * loader that defined the original.
 */
package nc.bs.framework.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.Arrays;

import nc.bs.framework.common.IAttributeManager;
import nc.bs.framework.core.service.RequestAttributeManager;
import nc.bs.framework.core.service.ThreadLocalAttributeManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * S7: the attribute managers round-trip (writeExternal, readExternal) large attributes and values of a module class, which is
 * resolved through the business class loader.
 */
public class AttributesTest {

	/**
	 * Started once before the tests and stopped after them.
	 */
	static BusinessAppServer server;

	@BeforeClass
	public static void start() throws Exception {
		File home = TestHome.newHome();
		TestHome.module(home, "m1", "");
		// Compiled into the module's classes directory, so Baz is reachable only through module
		// loading, not from the test class path.
		TestHome.compile(new File(home, "modules/m1/classes"), "nc.vo.m1.Baz",
				"package nc.vo.m1; public class Baz implements java.io.Serializable {}");
		server = TestHome.start(home);
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	@Test
	public void roundTrip() throws Exception {
		char[] big = new char[5000];
		Arrays.fill(big, 'x');
		Object baz = server.newBizObject("nc.vo.m1.Baz", new Object[0]);
		for (IAttributeManager m : new IAttributeManager[] { new NakeAttributeManager(),
				new RequestAttributeManager(), new ThreadLocalAttributeManager() }) {
			m.setAttribute("big", new String(big));
			m.setAttribute("baz", baz);
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bout);
			// writeExternal and readExternal are called by reflection on the manager's own class.
			m.getClass().getMethod("writeExternal", ObjectOutput.class).invoke(m, out);
			out.close();
			// Clearing m before the read shows the values come from the stream, not from state m
			// still holds.
			m.clear();
			// Each manager class needs an accessible no-argument constructor for newInstance.
			IAttributeManager back = m.getClass().newInstance();
			back.getClass().getMethod("readExternal", ObjectInput.class).invoke(back,
					new ObjectInputStream(new ByteArrayInputStream(bout.toByteArray())));
			assertEquals(m.getClass().getSimpleName(), 5000, ((String) back.getAttribute("big")).length());
			assertSame(baz.getClass(), back.getAttribute("baz").getClass());
			back.clear();
		}
	}
}
