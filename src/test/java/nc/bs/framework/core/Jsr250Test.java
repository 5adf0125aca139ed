/*
 * Builds a light container from k2.xml and checks the JSR-250 handling reached through its
 * extension element. It covers resource injection into a field, a setter and a class-level
 * declaration, a single PostConstruct call, and a PreDestroy on stop whose exception is logged
 * rather than thrown. It also captures System.out during the build to check what the print
 * processor writes.
 */
package nc.bs.framework.core;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.annotation.Resource;
import javax.annotation.Resources;

import org.junit.Test;

/**
 * K2: JSR-250 through &lt;extension&gt;, and the print processor.
 */
public class Jsr250Test {

	/**
	 * Static so the bean instance created by the container can record lifecycle events where the
	 * test reads them.
	 */
	static final List<String> events = new ArrayList<String>();

	@Resources(@Resource(name = "dep"))
	public static class Bean {
		private StringBuilder dep;

		@Resource(name = "dep")
		StringBuilder field;

		StringBuilder viaSetter;

		@Resource(name = "dep")
		public void setViaSetter(StringBuilder s) {
			viaSetter = s;
		}

		@PostConstruct
		void init() {
			// Records true only if all three injection points got the same dep object.
			events.add("init " + (dep != null && field == dep && viaSetter == dep));
		}

		@PreDestroy
		void destroy() {
			events.add("destroy");
			// Thrown on purpose: the test expects stop to complete and the exception to appear as
			// the cause of the throwable logged by Jsr250ExtensionProcessor.
			throw new IllegalStateException("boom");
		}
	}

	@Test
	public void injectsRunsLifecycleAndPrints() throws Exception {
		final List<LogRecord> logged = new ArrayList<LogRecord>();
		Handler h = new Handler() {
			public void publish(LogRecord r) {
				logged.add(r);
			}

			public void flush() {
			}

			public void close() {
			}
		};
		Logger log = Logger.getLogger(Jsr250ExtensionProcessor.class.getName());
		log.setUseParentHandlers(false);
		log.addHandler(h);
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Swapped in before the build and restored in finally, so only output produced while the
		// container is created is captured.
		System.setOut(new PrintStream(buf, true));
		LightContainer lc;
		try {
			lc = LightContainerFactory.getInstance().newLightContainer("k2",
					new String[] { "classpath:nc/bs/framework/core/k2.xml" });
		} finally {
			System.setOut(out);
		}
		String nl = System.getProperty("line.separator");
		assertEquals("<extension class='nc.bs.framework.core.PrintExtensionProcessor'>" + nl + "  <a x='1'>" + nl + "  t" + nl
				+ "  </a>" + nl + "</extension>" + nl, buf.toString());

		assertSame(lc.getContext().lookup("bean"), lc.getContext().lookup("bean"));
		assertEquals("[init true]", events.toString());
		lc.stop();
		log.removeHandler(h);
		log.setUseParentHandlers(true);
		assertEquals("[init true, destroy]", events.toString());
		assertEquals("boom", logged.get(0).getThrown().getCause().getMessage());
	}
}
