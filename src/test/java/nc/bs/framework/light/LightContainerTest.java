/*
 * Builds light containers from classpath XML and checks what their naming context returns: one
 * greeter instance found by bean name and by interface name, injected collections, prototype beans
 * that differ on each lookup, literal values, and a bean bound at run time through the builder. A
 * child container built over the first one resolves a bean holding the parent's greeter, and
 * resolves an unknown name through the locator class named in its properties. Malformed
 * descriptors must raise InvalidException, and an absent one DeployException.
 */
package nc.bs.framework.light;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import nc.bs.framework.common.NCLocator;
import nc.bs.framework.core.LightContainer;
import nc.bs.framework.core.LightContainerFactory;
import nc.bs.framework.core.Scope;
import nc.bs.framework.exception.DeployException;
import nc.bs.framework.exception.InvalidException;
import nc.bs.framework.naming.Context;

import org.junit.Test;

/**
 * K1: the light container from XML, its parent, its NCLocator fallback and run-time builders.
 */
public class LightContainerTest {

	/**
	 * Exported interface; the test finds the greeter under this interface's fully qualified name
	 * as well as under its bean name.
	 */
	public interface Greet {
		String greet();
	}

	public static class Greeter implements Greet {
		String text;
		List<?> list;
		Set<?> set;
		Map<?, ?> map;
		Properties props;

		/**
		 * The text is greeting repeated times times, joined by single spaces, so "Hello" with 2
		 * gives "Hello Hello", the value the test asserts.
		 */
		Greeter(String greeting, int times) {
			text = String.join(" ", Collections.nCopies(times, greeting));
		}

		public String greet() {
			return text;
		}

		/**
		 * Setter targets for property injection; the test compares them with a two-element list, a
		 * one-element set, a one-entry map and one Properties key.
		 */
		public void setList(List<?> list) {
			this.list = list;
		}

		public void setSet(Set<?> set) {
			this.set = set;
		}

		public void setMap(Map<?, ?> map) {
			this.map = map;
		}

		public void setProps(Properties props) {
			this.props = props;
		}
	}

	/**
	 * Empty Runnable bound at run time; only its type and instance identity are checked.
	 */
	public static class Task implements Runnable {
		public void run() {
		}
	}

	/**
	 * Fallback locator named by the child's nc.locator.provider property; init stores the
	 * Properties it gets and lookup returns name@k, so "nowhere" with k=v gives "nowhere@v".
	 */
	public static class EchoLocator extends NCLocator {
		Properties props;

		protected void init(Properties props) {
			this.props = props;
		}

		public Object lookup(String name) {
			return name + "@" + props.getProperty("k");
		}
	}

	/**
	 * Prefix for XML resources in this test's own package on the class path.
	 */
	private static final String RES = "classpath:nc/bs/framework/light/";

	@Test
	public void deploysLooksUpAndBinds() {
		LightContainer lc = LightContainerFactory.getInstance().newLightContainer("k1", new String[] { RES + "k1.xml" });
		Context ctx = lc.getContext();
		Greeter g = (Greeter) ctx.lookup("greeter");
		assertEquals("Hello Hello", g.greet());
		assertSame(g, ctx.lookup(Greet.class.getName()));
		assertEquals(Arrays.asList("a", "abc"), g.list);
		assertEquals(Collections.singleton("x"), g.set);
		assertEquals(Collections.singletonMap("k", "v"), g.map);
		assertEquals("q", g.props.getProperty("p"));
		assertNotSame(ctx.lookup("counter"), ctx.lookup("counter"));
		assertEquals(7, ctx.lookup("num"));
		assertEquals("bc", ctx.lookup("sub"));

		// Binds Task under name task, alias t and Runnable's name; with PROTOTYPE scope the lookup
		// by alias and the one by interface give two distinct instances.
		lc.newBuilder().name("task").alias("t").export(Runnable.class).to(Task.class).scope(Scope.PROTOTYPE).bindin();
		assertTrue(ctx.lookup("t") instanceof Task);
		assertNotSame(ctx.lookup("t"), ctx.lookup(Runnable.class.getName()));

		// lc is the parent, so holder resolves to a list holding the parent's greeter instance
		// itself.
		LightContainer child = LightContainerFactory.getInstance().newLightContainer(lc, "child",
				new String[] { RES + "k1-child.xml" });
		assertEquals(Collections.singletonList(g), child.getContext().lookup("holder"));
		// Properties set after the child is built still decide how the unknown name "nowhere" is
		// resolved.
		child.setProperty("nc.locator.provider", EchoLocator.class.getName());
		child.setProperty("k", "v");
		assertEquals("nowhere@v", child.getContext().lookup("nowhere"));
	}

	@Test
	public void faultsEndInFrameworkExceptions() {
		// The empty catch is the passing path; fail names the descriptor that was wrongly
		// accepted.
		for (String res : new String[] { "k1-bad-class.xml", "k1-bad-itf.xml" }) {
			try {
				LightContainerFactory.getInstance().newLightContainer("bad", new String[] { RES + res });
				fail(res);
			} catch (InvalidException e) {
			}
		}
		try {
			LightContainerFactory.getInstance().newLightContainer("bad", new String[] { RES + "none.xml" });
			fail();
		} catch (DeployException e) {
		}
	}
}
