/*
 * Tests the two disk stores under cluster messaging, each in a fresh temporary folder. The first
 * is the message topic, which writes critical messages to its folder and keeps queued messages
 * across a stop and restart. The second is the offline board, which records held messages for each
 * offline server in an XML file.
 */
package nc.bs.framework.cluster.impl;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import nc.bs.framework.cluster.itf.ClusterMessage;
import nc.bs.framework.cluster.itf.ObjectClusterMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The stores under the cluster messaging: the topic's files and the offline board.
 */
public class ClusterStoreTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void topicStoresCriticalAndKeepsOrderAcrossRestart() throws Exception {
		File dir = tmp.newFolder("topic");
		ClusterMessageTopic t = new ClusterMessageTopic(dir.getPath(), 100);
		t.start();
		assertTrue(t.isStarted());
		ClusterMessage c = new ObjectClusterMessage();
		c.addHeader(ClusterMessage.CRITICAL, "true");
		t.publish(c);
		// A critical message is written to the folder as soon as it is published, and its file is
		// removed when it is consumed.
		assertEquals(1, dir.list().length);
		assertEquals(c.getMessageId(), t.consume().getMessageId());
		assertEquals(0, dir.list().length);
		String[] ids = new String[20];
		for (int i = 0; i < ids.length; i++) {
			ClusterMessage m = new ObjectClusterMessage();
			ids[i] = m.getMessageId();
			t.publish(m);
		}
		// The 20 ordinary messages are still queued at stop. A new topic on the same folder must
		// return them in publish order.
		t.stop();
		assertFalse(t.isStarted());
		t = new ClusterMessageTopic(dir.getPath(), 100);
		t.start();
		for (String id : ids)
			assertEquals(id, t.consume().getMessageId());
	}

	@Test
	public void boardHoldsTargetedMessageForItsServerOnly() throws Exception {
		OfflineBoard b = new OfflineBoard();
		b.setStoreDir(tmp.newFolder("offline").getPath());
		File board = new File(tmp.getRoot(), "board.xml");
		b.setBoardFile(board.getPath());
		b.start();
		b.addOfflineServerName("a");
		b.addOfflineServerName("b");
		ClusterMessage m = new ObjectClusterMessage();
		m.addHeader(ClusterMessage.TARGET_SERVER, "b");
		// The message targets b, so only b's entry holds it, and a gets no entry even though it is
		// offline.
		b.addOfflineMessage(m);
		String xml = new String(Files.readAllBytes(board.toPath()), "UTF-8");
		assertTrue(xml, xml.contains("<server name=\"b\"><message ref=\"" + m.getMessageId() + "\">"));
		assertFalse(xml, xml.contains("name=\"a\""));
	}
}
