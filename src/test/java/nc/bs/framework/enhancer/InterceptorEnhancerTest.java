/*
 * Builds an empty light container, adds InterceptorEnhancer as a post enhancer and binds
 * CalcService for Calc. It then checks that the looked-up service is a proxy whose calls are
 * logged under the nc logger, including a call that throws.
 */
package nc.bs.framework.enhancer;

import static org.junit.Assert.*;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import nc.bs.framework.component.AbstractBService;
import nc.bs.framework.core.LightContainer;
import nc.bs.framework.core.LightContainerFactory;

import org.junit.Test;

/**
 * K3: InterceptorEnhancer wraps an AbstractBService in a proxy whose calls it logs.
 */
public class InterceptorEnhancerTest {

	public interface Calc {
		int div(int a, int b);
	}

	public static class CalcService extends AbstractBService implements Calc {
		public int div(int a, int b) {
			return a / b;
		}
	}

	@Test
	public void interceptsCalls() {
		final List<String> logged = new ArrayList<String>();
		Handler h = new Handler() {
			public void publish(LogRecord r) {
				// Keeps only the first five characters of each message plus the thrown class name,
				// so the expected list does not depend on the rest of the text.
				logged.add(r.getMessage().substring(0, 5) + (r.getThrown() == null ? "" : r.getThrown().getClass().getSimpleName()));
			}

			public void flush() {
			}

			public void close() {
			}
		};
		Logger log = Logger.getLogger("nc");
		log.setUseParentHandlers(false);
		log.addHandler(h);
		try {
			LightContainer lc = LightContainerFactory.getInstance().newLightContainer("k3", new String[0]);
			// Added before the binding so that the service built for Calc goes through the
			// enhancer.
			lc.getEnhancerManager().addPostEnhancer(new InterceptorEnhancer());
			lc.newBuilder().export(Calc.class).to(CalcService.class).bindin();
			Calc c = (Calc) lc.getContext().lookup(Calc.class.getName());
			assertTrue(Proxy.isProxyClass(c.getClass()));
			assertEquals(2, c.div(4, 2));
			try {
				c.div(1, 0);
				fail();
			} catch (ArithmeticException e) {
			}
		} finally {
			log.removeHandler(h);
			log.setUseParentHandlers(true);
		}
		// A normal call logs two records; the division by zero logs an entry record and then one
		// carrying the ArithmeticException.
		assertEquals("[enter, levav, enter, EncouArithmeticException]", logged.toString());
	}
}
