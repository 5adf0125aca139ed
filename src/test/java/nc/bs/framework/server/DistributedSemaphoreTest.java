/*
 * A bare semaphore must refuse use. One built by a light container from d3.xml must grant "s" once
 * until released, grant "other" at least twice, and refuse again after the container stops.
 */
package nc.bs.framework.server;

import static org.junit.Assert.*;

import nc.bs.framework.core.LightContainer;
import nc.bs.framework.core.LightContainerFactory;
import nc.bs.framework.core.service.IDistributedSemaphore;

import org.junit.Test;

/**
 * D3: limits from fw/semaphore.xml, init and destroy through the JSR-250 extension.
 */
public class DistributedSemaphoreTest {

	@Test
	public void limitsFromClassPathAndLifecycle() throws Exception {
		try {
			// No limits are loaded on a bare instance, so acquire throws IllegalStateException.
			new DistributedSemaphoreImpl().acquire("s");
			fail();
		} catch (IllegalStateException e) {
		}
		LightContainer lc = LightContainerFactory.getInstance().newLightContainer("d3",
				new String[] { "classpath:nc/bs/framework/server/d3.xml" });
		IDistributedSemaphore sem = (IDistributedSemaphore) lc.getContext().lookup("sem");
		assertTrue(sem.acquire("s"));
		assertFalse(sem.acquire("s"));
		sem.release("s");
		assertTrue(sem.acquire("s"));
		assertTrue(sem.acquire("other"));
		assertTrue(sem.acquire("other"));
		// Stopping the container runs the destroy step, after which acquire throws again.
		lc.stop();
		try {
			sem.acquire("s");
			fail();
		} catch (IllegalStateException e) {
		}
	}
}
