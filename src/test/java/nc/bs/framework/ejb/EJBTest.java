/*
 * Tests the EJB bridges with a plain Greeter bean that throws a declared IOException for null and
 * an undeclared Error for an empty name. jndiLocator binds a bean home and a plain value in
 * Jetty's JNDI, then checks what the JNDI-backed locator returns for each of them and for an
 * unbound name. serviceHandlers drives the three invocation handlers, the CMT proxy, the bean
 * helper's method map and EJBUtil on the same bean.
 */
package nc.bs.framework.ejb;

import static org.junit.Assert.*;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import nc.bs.framework.common.NCLocator;
import nc.bs.framework.exception.ComponentException;
import nc.bs.framework.exception.FrameworkEJBException;
import nc.bs.framework.server._BServiceEjbBeanHelper;
import nc.bs.framework.util.EJBUtil;

import org.junit.Test;

import standin.BeanHome;

/**
 * E1: the JNDI locator turns a bound EJB home into a proxy of the interface its name names. E2: the
 * EJB service handlers, the bean helper and EJBUtil call the bean and rethrow what it throws.
 */
public class EJBTest {

	public interface Greeter {
		String greet(String who) throws IOException;
	}

	public static class GreeterBean implements Greeter {
		public String greet(String who) throws IOException {
			if (who == null)
				throw new IOException("nobody");
			if (who.length() == 0)
				throw new Error("empty");
			return "hello " + who;
		}
	}

	@Test
	public void jndiLocator() throws Exception {
		Properties props = new Properties();
		// Selects the locator provider class and Jetty's JNDI context factory; the same properties
		// serve both the InitialContext and the locator.
		props.setProperty(NCLocator.LOCATOR_PROVIDER_PROPERTY, "nc.bs.framework.server.DirectClientNCLocator");
		props.setProperty(Context.INITIAL_CONTEXT_FACTORY, "org.eclipse.jetty.jndi.InitialContextFactory");
		Context ctx = new InitialContext(props);
		// Bound under the interface name so that the locator lookup by Greeter.class finds it.
		ctx.bind(Greeter.class.getName(), new BeanHome(GreeterBean.class));
		ctx.bind("plain", "as it is");

		NCLocator locator = NCLocator.getInstance(props);
		Greeter g = locator.lookup(Greeter.class);
		assertTrue(Proxy.getInvocationHandler(g) instanceof FinalEJBServiceHandler);
		assertEquals("hello jndi", g.greet("jndi"));
		try {
			g.greet(null);
			fail();
		} catch (IOException e) {
			assertEquals("nobody", e.getMessage());
		}
		// A bound value that is not a home comes back unchanged; an unbound name surfaces as a
		// ComponentException wrapping the NamingException.
		assertEquals("as it is", locator.lookup("plain"));
		try {
			locator.lookup("unbound");
			fail();
		} catch (ComponentException e) {
			assertTrue(e.getCause() instanceof NamingException);
		}
	}

	@Test
	public void serviceHandlers() throws Throwable {
		GreeterBean bean = new GreeterBean();
		InvocationHandler[] handlers = { new EJBServiceHandler("greeter", bean, null),
				new EJB3ServiceHandler("greeter", bean), new BMTEJBServiceHandler(new BMTProxyImpl(), bean) };
		// Each handler must return the bean's result and rethrow the checked IOException
		// unwrapped, since the catch takes only IOException.
		for (InvocationHandler h : handlers) {
			Greeter g = (Greeter) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { Greeter.class }, h);
			assertEquals("hello a", g.greet("a"));
			try {
				g.greet(null);
				fail();
			} catch (IOException e) {
			}
		}
		Method greet = Greeter.class.getMethod("greet", String.class);
		CMTProxyImpl cmt = new CMTProxyImpl();
		assertEquals("hello b", cmt.delegate(bean, greet, new Object[] { "b" }));
		assertEquals("hello c", cmt.delegate_RequiresNew(bean, greet, new Object[] { "c" }));

		Map<String, Method> methods = new HashMap<String, Method>();
		_BServiceEjbBeanHelper.initMethodsMap(bean, methods);
		// Looks up greet by the key form the helper's map uses. A declared IOException passes
		// through, while the undeclared Error arrives wrapped in FrameworkEJBException.
		assertEquals("hello d", _BServiceEjbBeanHelper.invokeMethod(methods, bean, "greet$String_arg0", new Object[] { "d" }));
		try {
			_BServiceEjbBeanHelper.invokeMethod(methods, bean, "greet$String_arg0", new Object[] { null });
			fail();
		} catch (IOException e) {
		}
		try {
			_BServiceEjbBeanHelper.invokeMethod(methods, bean, "greet$String_arg0", new Object[] { "" });
			fail();
		} catch (FrameworkEJBException e) {
			assertEquals("empty", e.getCause().getMessage());
		}

		BeanHome home = new BeanHome(GreeterBean.class);
		// BeanHome counts as a home and as a remote home, the bean itself is not a local home, and
		// createStls yields a new GreeterBean.
		assertTrue(EJBUtil.isHome(home) && EJBUtil.isRemoteHome(home) && !EJBUtil.isLocalHome(bean));
		assertTrue(EJBUtil.createStls(home) instanceof GreeterBean);
	}
}
