/*
 * Tests task concurrency limits read from ierp/bin/task_restrictions.xml under a temporary
 * nc.home. It covers per-type token limits, release by holder, host and user, release racing a
 * bulk removal, RestrictionManager edits surviving a save and reload, and a failing load. Each
 * test restores nc.home and the invocation context afterwards.
 */
package nc.bs.framework.task;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Collection;
import java.util.Collections;

import nc.bs.framework.common.InvocationInfoProxy;
import nc.bs.framework.task.impl.CRController;
import nc.bs.framework.task.impl.RestrictionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TaskRestrictionTest {

	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	private File file;

	private String oldHome;

	@Before
	public void setHome() throws Exception {
		file = new File(home.newFolder("ierp", "bin"), "task_restrictions.xml");
		// setProperty returns the previous value, kept so restore can put it back or clear it.
		oldHome = System.setProperty("nc.home", home.getRoot().getPath());
	}

	@After
	public void restore() {
		if (oldHome == null)
			System.clearProperty("nc.home");
		else
			System.setProperty("nc.home", oldHome);
		// Tests change the user code; resetting keeps it from reaching later tests on this thread.
		InvocationInfoProxy.getInstance().set(null);
	}

	private void write(String xml) throws Exception {
		Files.write(file.toPath(), xml.getBytes("UTF-8"));
	}

	@Test
	public void tokensPerTypeAndHolder() throws Exception {
		write("<restrictions><restriction taskType=\"A\" maxConcurrent=\"2\"/></restrictions>");
		ICRController c = new CRController();
		assertEquals(Collections.singleton("A"), c.queryRestrictedTypes());
		// With maxConcurrent 2, the first two acquires of A give tokens and the third gives null.
		CRToken t1 = c.acquireToken("A");
		assertNotNull(c.acquireToken("A"));
		assertNull(c.acquireToken("A"));
		// B has no restriction, so it gets a token that is not tracked, as the empty
		// queryTypeTokens shows.
		assertNotNull(c.acquireToken("B"));
		assertTrue(c.queryTypeTokens("B").isEmpty());

		// A release under another user code leaves t1 held, so A still has 2 tokens.
		InvocationInfoProxy.getInstance().setUserCode("other");
		c.releaseToken(t1);
		assertEquals(2, c.queryTypeTokens("A").size());
		// With the context reset, the user is #UAP#, who acquired t1, so this release frees it and
		// one A token remains.
		InvocationInfoProxy.getInstance().set(null);
		c.releaseToken(t1);
		assertEquals(1, c.queryUserTokens("#UAP#").size());
		assertNotNull(c.acquireToken("A"));
		// The new acquire fills A again, so the host holds 2 tokens and both are released.
		// releaseUserTokens then finds none and gives -1.
		assertEquals(2, c.releaseHostTokens(t1.getHost()));
		assertEquals(-1, c.releaseUserTokens("#UAP#"));
	}

	/** A token its holder releases between the query and the removal is counted down once. */
	@Test
	public void releasedBetweenQueryAndRemoval() throws Exception {
		write("<restrictions><restriction taskType=\"A\" maxConcurrent=\"2\"/></restrictions>");
		// A one-slot array lets the anonymous subclass read the token the test assigns later.
		final CRToken[] held = new CRToken[1];
		ICRController c = new CRController() {
			public Collection<CRToken> queryHostTokens(String host) {
				Collection<CRToken> found = super.queryHostTokens(host);
				// Releasing the token after the query but before the bulk removal mimics the
				// holder releasing concurrently.
				releaseToken(held[0]);
				return found;
			}

			public Collection<CRToken> queryUserTokens(String userId) {
				Collection<CRToken> found = super.queryUserTokens(userId);
				releaseToken(held[0]);
				return found;
			}
		};
		held[0] = c.acquireToken("A");
		c.releaseHostTokens(held[0].getHost());
		held[0] = c.acquireToken("A");
		c.releaseUserTokens(held[0].getUserId());
		// Had a slot been freed twice, a third acquire would succeed; with 2 slots free it gives
		// null.
		assertNotNull(c.acquireToken("A"));
		assertNotNull(c.acquireToken("A"));
		assertNull(c.acquireToken("A"));
	}

	@Test
	public void addChangeRemoveAndSave() throws Exception {
		RestrictionManager m = new RestrictionManager();
		// Adding an existing type does not replace it, so A keeps 3 until modifyRestriction sets
		// 2.
		m.addRestriction(new RestrictionVO("A", 3));
		m.addRestriction(new RestrictionVO("A", 2));
		m.addRestriction(new RestrictionVO("B", 1));
		assertEquals(3, m.getRestriction("A").getMaxConcurrent());
		m.modifyRestriction(new RestrictionVO("A", 2));
		m.removeRestriction("B");
		// The file is written under nc.home, where the new manager below reads it.
		m.saveToXML();

		RestrictionManager read = new RestrictionManager();
		assertEquals(Collections.singleton("A"), read.getRestrictionMap().keySet());
		assertEquals(2, read.getRestriction("A").getMaxConcurrent());
	}

	/** A file that fails to load fails the load and leaves no handle open on it. */
	@Test
	public void brokenFileFails() throws Exception {
		// maxConcurrent "two" is not a number, so loading fails.
		write("<restrictions><restriction taskType=\"A\" maxConcurrent=\"two\"/></restrictions>");
		try {
			new RestrictionManager().isRestricted("A");
			fail();
		} catch (RuntimeException e) {
			assertEquals("加载xml文件信息失败!", e.getMessage());
		}
		// On Linux, /proc/self/fd lists this process's open descriptors, and none may resolve to
		// the restrictions file. Where the folder does not exist, listFiles gives null and the
		// loop is skipped.
		File[] fds = new File("/proc/self/fd").listFiles();
		for (int i = 0; fds != null && i < fds.length; i++)
			assertNotEquals(file.getCanonicalPath(), fds[i].getCanonicalPath());
	}
}
