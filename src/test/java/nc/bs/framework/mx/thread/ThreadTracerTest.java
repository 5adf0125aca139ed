package nc.bs.framework.mx.thread;

import static org.junit.Assert.*;

import org.junit.Test;

/** A nested monitor (an Executor run inside a WorkAdaptor) gives the thread back to the outer one. */
public class ThreadTracerTest {

	@Test
	public void nestedMonitorRestoresOuter() {
		ThreadTracer tracer = ThreadTracer.getInstance();
		// The inner start nests on the same thread. Ending it must bring back outer-work, so the
		// next event lands on the outer monitor; the second end clears the thread.
		tracer.startThreadMonitor("outer-work", "u1", null);
		tracer.startThreadMonitor("inner-work", "u1", null);
		tracer.endThreadMonitor();
		tracer.updateEvent("after inner");
		String all = (String) tracer.getAllThreadInfo();
		tracer.endThreadMonitor();
		assertTrue(all, all.matches("(?s).*outer-work[^\n]*after inner.*"));
		assertFalse(all.contains("inner-work"));
		assertFalse(((String) tracer.getAllThreadInfo()).contains("outer-work"));
	}
}
