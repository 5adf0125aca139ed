/*
 * Checks three utilities. EsaConverterManager turns text into UF value types and Character. A
 * proxy from InterceptorUtil calls preInvoke, postInvoke or afterThrowing around each call and
 * throws what afterThrowing returns. DynamicArray reuses slots, grows and handles null.
 */
package nc.bs.framework.util;

import static org.junit.Assert.*;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import nc.bs.framework.component.InterceptableComponent;
import nc.vo.pub.lang.UFBoolean;
import nc.vo.pub.lang.UFDate;
import nc.vo.pub.lang.UFDateTime;
import nc.vo.pub.lang.UFDouble;
import nc.vo.pub.lang.UFNumberFormat;
import nc.vo.pub.lang.UFTime;

import org.junit.Test;

/**
 * E4: the converters of EsaConverterManager, InterceptorUtil's proxies and DynamicArray.
 */
public class UtilTest {

	@Test
	public void converters() {
		EsaConverterManager cm = new EsaConverterManager();
		assertEquals(new UFDouble("1.50"), cm.convert("1.5", UFDouble.class));
		assertEquals(new UFDate("2026-12-12"), cm.convert("2026-12-12", UFDate.class));
		assertEquals(new UFDateTime("2026-12-12 10:11:12"), cm.convert("2026-12-12 10:11:12", UFDateTime.class));
		assertEquals(new UFTime("10:11:12"), cm.convert("10:11:12", UFTime.class));
		assertTrue(cm.convert("#", UFNumberFormat.class) instanceof UFNumberFormat);
		assertSame(UFBoolean.TRUE, cm.convert("Y", UFBoolean.class));
		// Character takes the first character of the text, "xy" gives 'x', and empty text gives
		// null.
		assertEquals('x', cm.convert("xy", Character.class));
		assertNull(cm.convert("", Character.class));
	}

	@Test
	public void intercepted() {
		final List<String> calls = new ArrayList<String>();
		final RuntimeException replaced = new IllegalStateException();
		InterceptableComponent ic = new InterceptableComponent() {
			public void preInvoke(Method method, Object[] objs) {
				calls.add("pre " + objs[0]);
			}

			public Object postInvoke(Method method, Object result) {
				calls.add("post " + result);
				return result;
			}

			public Throwable afterThrowing(Method method, Throwable throwable) {
				calls.add("thrown");
				return replaced;
			}
		};
		Comparable<String> c = InterceptorUtil.makeIntercepted("b", Comparable.class, ic);
		// "b".compareTo("a") is 1, which postInvoke returns unchanged.
		assertEquals(1, c.compareTo("a"));
		try {
			// String.compareTo(null) throws NullPointerException, which afterThrowing swaps for
			// the prepared IllegalStateException.
			c.compareTo(null);
			fail();
		} catch (IllegalStateException e) {
			assertSame(replaced, e);
		}
		assertEquals("[pre a, post 1, pre null, thrown]", calls.toString());
	}

	@Test
	public void dynamicArray() {
		DynamicArray da = new DynamicArray(1, 2);
		assertEquals(0, da.add("a"));
		assertEquals(1, da.add("b"));
		// Setting index 5 past the end gives a count of 3 (slots 0, 1 and 5), so the count is of
		// filled slots, not the length.
		da.set(5, "f");
		assertEquals(3, da.getCount());
		assertEquals("b", da.remove(1));
		// The slot freed by remove(1) is reused.
		assertEquals(1, da.add("c"));
		assertEquals(-1, da.add(null));
		// Filled slots a, c, f are copied in index order from position 1, leaving x at 0.
		assertArrayEquals(new Object[] { "x", "a", "c", "f" }, da.toArray(new Object[] { "x", null, null, null }, 1));

		// With the third argument false, null is stored and counted.
		DynamicArray kept = new DynamicArray(0, 1, false);
		kept.add(null);
		assertEquals(1, kept.getCount());
	}
}
