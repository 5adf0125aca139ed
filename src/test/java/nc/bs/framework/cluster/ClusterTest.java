/*
 * Tests the cluster end to end against two live JVMs that are started once for the whole class,
 * covering configuration, remote calls, message delivery, holding messages for a peer that is
 * down, membership edits, ping, the HTTP echo, file sync and live-server events. The tests run in
 * name order and share both nodes and their homes, so heard.txt and live.txt grow across tests,
 * and c3's exact heard.txt checks depend on running before l1 adds r1. Remote calls go through
 * NCLocator proxies aimed at one node's connector, and asynchronous effects are checked by polling
 * files in the homes. l1 runs last and leaves the peer stopped.
 */
package nc.bs.framework.cluster;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;

import nc.bs.framework.cluster.impl.ClusterUtil;
import nc.bs.framework.cluster.itf.ClusterMessage;
import nc.bs.framework.cluster.itf.ClusterSender;
import nc.bs.framework.cluster.itf.ObjectClusterMessage;
import nc.bs.framework.cluster.itf.PingService;
import nc.bs.framework.cluster.tool.DownLoadFile;
import nc.bs.framework.cluster.tool.FileInfo;
import nc.bs.framework.cluster.tool.ServerNodeInfo;
import nc.bs.framework.cluster.tool.SynClusterClient;
import nc.bs.framework.cluster.tool.SynchronizeFileClient;
import nc.bs.framework.common.NCLocator;
import nc.bs.framework.core.conf.Configuration;
import nc.bs.framework.core.conf.EndpointConf;
import nc.bs.framework.core.service.IClusterEcho;
import nc.bs.framework.server.LiveServerAgent;
import nc.bs.framework.server.util.ConfigurationUtil;
import nc.vo.jcom.io.FileUtil;
import nc.vo.pub.BusinessException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * C1-C5, D1, F1, L1: a master and a peer, each in its own JVM with its own NC home, on two ports of
 * 127.0.0.1.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ClusterTest {

	/**
	 * Temporary folder that holds both NC homes; stopBoth deletes it.
	 */
	static File root;

	static ClusterNode master, peer;

	@BeforeClass
	public static void startBoth() throws Exception {
		root = Files.createTempDirectory("cluster").toFile();
		master = new ClusterNode(root, "master");
		peer = new ClusterNode(root, "server1");
		// Both homes get the same cluster section, so each node knows the other's port. The
		// ClusterNode constructors reserved those ports before any home was written.
		String cluster = ClusterNode.member("mgr", master) + ClusterNode.member("peer", peer);
		master.writeHome(cluster);
		peer.writeHome(cluster);
		// start blocks until the node prints its NODE UP line, so the master is already reachable
		// when the peer starts.
		master.start();
		peer.start();
	}

	@AfterClass
	public static void stopBoth() throws Exception {
		// The null checks cover a startBoth that failed before both nodes existed; the peer is
		// stopped before the master.
		if (peer != null)
			peer.stop(true);
		if (master != null)
			master.stop(true);
		FileUtil.delete(root);
	}

	static <T> T remote(ClusterNode n, Class<T> itf) {
		Properties props = new Properties();
		// Aiming SERVICEDISPATCH_URL at one node makes the locator's lookups return proxies that
		// call that node, which is how each test picks the master or the peer.
		props.setProperty("SERVICEDISPATCH_URL", n.url() + Configuration.CONNECTOR_PATH);
		return NCLocator.getInstance(props).lookup(itf);
	}

	static void await(String what, Callable<Boolean> cond) throws Exception {
		// Polls every 100 ms for up to 30 s. On timeout, fail throws, and that ends the loop.
		long end = System.currentTimeMillis() + 30000;
		while (!cond.call()) {
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			Thread.sleep(100);
		}
	}

	static void awaitText(final File f, final String part) throws Exception {
		await(part + " in " + f, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// read returns an empty string for a missing file, so waiting on a file that does
				// not exist yet just keeps polling.
				return ClusterNode.read(f).contains(part);
			}
		});
	}

	static String get(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// getInputStream throws on an error status, so a failing servlet fails the test instead of
		// returning a body.
		InputStream in = c.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The whole body is collected first and decoded as UTF-8 only at the end, so multibyte
		// characters are never split.
		for (int b; (b = in.read()) >= 0;)
			out.write(b);
		in.close();
		return out.toString("UTF-8");
	}

	/** A message the listeners' filter (FileSyncMessageFilter) lets through, unless plain. */
	static ClusterMessage msg(String text, boolean plain, String... headers) {
		ClusterMessage m = new ObjectClusterMessage();
		// A plain message has neither fileName nor fileSync, so the listeners' filter drops it; c3
		// and c4 use this to send messages that no listener records.
		if (!plain) {
			m.addHeader("fileName", text);
			m.addHeader("fileSync", "true");
		}
		// Extra headers come as name/value pairs, for example TARGET_SERVER then server1; an odd
		// count would index past the end of the array.
		for (int i = 0; i < headers.length; i += 2)
			m.addHeader(headers[i], headers[i + 1]);
		return m;
	}

	static File heard(ClusterNode n) {
		return new File(n.home, "heard.txt");
	}

	@Test
	public void c1Configuration() throws Exception {
		try {
			// Each node's configuration is read while nc.server.name holds that node's name. The
			// property is cleared in finally so later tests start without it.
			System.setProperty("nc.server.name", "master");
			Configuration c = ConfigurationUtil.getConfiguration(master.home.getPath());
			assertTrue(c.isMaster() && !c.isSingle());
			// The master lists server1 as its only peer and maps it to the peer's dispatcher URL.
			assertEquals("[server1]", Arrays.toString(c.getPeerServerNames()));
			assertEquals(peer.url() + "/ServiceDispatcherServlet", c.getConnectorUrl("server1"));
			System.setProperty("nc.server.name", "server1");
			c = ConfigurationUtil.getConfiguration(peer.home.getPath());
			assertTrue(!c.isMaster() && !c.isSingle() && c.getServerName().equals("server1"));
			// Seen from the peer, there are no peers, only the master's name and URL.
			assertEquals("master", c.getMasterServerName());
			assertEquals(0, c.getPeerServerNames().length);
			assertEquals(master.url() + "/ServiceDispatcherServlet", c.getConnectorUrl("master"));
		} finally {
			System.clearProperty("nc.server.name");
		}
	}

	@Test
	public void c2MasterOnlyIsRemoteOnPeer() throws Exception {
		// The call goes to the peer, yet the reply reports server=master and master=true.
		String s = remote(peer, IClusterEcho.class).echo("x");
		assertTrue(s, s.startsWith("x [server=master, master=true, single=false"));
	}

	@Test
	public void c3Messaging() throws Exception {
		// Sends five messages from both nodes: a1 and z1 are ordinary, b1 is critical, x is plain
		// and filtered out everywhere, and t1 is targeted at server1 only.
		remote(master, ClusterSender.class).sendMessage(msg("a1", false));
		remote(peer, ClusterSender.class).sendMessage(msg("b1", false, ClusterMessage.CRITICAL, "true"));
		remote(master, ClusterSender.class).sendMessage(msg("x", true));
		remote(peer, ClusterSender.class).sendMessage(msg("t1", false, ClusterMessage.TARGET_SERVER, "server1"));
		remote(master, ClusterSender.class).sendMessage(msg("z1", false));
		// z1 is sent last. Once both files contain it, the whole contents are compared exactly.
		awaitText(heard(master), "z1\n");
		awaitText(heard(peer), "z1\n");
		// The master lacks x, which is plain, and t1, which is targeted at server1; the peer has
		// t1 in send order.
		assertEquals("a1\nb1\nz1\n", ClusterNode.read(heard(master)));
		assertEquals("a1\nb1\nt1\nz1\n", ClusterNode.read(heard(peer)));

		// a peer that is down: its messages are held on the master's board, then delivered in order
		peer.stop(false);
		// The peer was killed just before these two sends, so the master must hold both for
		// server1.
		remote(master, ClusterSender.class).sendMessage(msg("h1", false));
		remote(master, ClusterSender.class).sendMessage(msg("h2", false));
		final File board = new File(master.home, "clustermsg/board.xml");
		await("two held messages", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Splitting on the message tag gives one more piece than there are tags, so 3
				// pieces means exactly two held messages.
				return ClusterNode.read(board).split("<message ref=").length == 3;
			}
		});
		assertTrue(ClusterNode.read(board).contains("<server name=\"server1\">"));
		// Each held message is also stored as one file in the offline folder.
		assertEquals(2, new File(master.home, "clustermsg/offline").list().length);
		// once back, the peer gets them with no further message
		peer.start();
		// No message is sent after the restart, so h1 and h2 arriving, in send order, shows that
		// the master redelivers held messages by itself.
		awaitText(heard(peer), "h2\n");
		assertEquals("a1\nb1\nt1\nz1\nh1\nh2\n", ClusterNode.read(heard(peer)));
		// Redelivery must also empty the board and delete the offline files.
		await("an empty board", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return !ClusterNode.read(board).contains("<message ref=");
			}
		});
		assertEquals(0, new File(master.home, "clustermsg/offline").list().length);
	}

	@Test
	public void c4Membership() throws Exception {
		Map<String, String> nodes = new LinkedHashMap<String, String>();
		nodes.put("master", master.url());
		nodes.put("server1", peer.url());
		// The ghost node's port was bound and then released in its constructor, so nothing listens
		// there, and it is the one node expected to fail.
		nodes.put("ghost", "http://127.0.0.1:" + new ClusterNode(root, "ghost").port);
		ServerNodeInfo node = new ServerNodeInfo();
		// The name has a non-ASCII character while the node JVMs run with ISO-8859-1 as their
		// default encoding, so finding it intact in prop.xml shows it was not mangled.
		node.setName("s\u00e9rver2");
		EndpointConf http = new EndpointConf();
		http.setAddress("127.0.0.1");
		http.setPort("1");
		node.setHttp(http);
		// addServer returns the nodes it could not update: only ghost, since both real nodes
		// rewrite their prop.xml.
		assertEquals(Arrays.asList("ghost"), new SynClusterClient().addServer(nodes, node));
		File mp = new File(master.home, "ierp/bin/prop.xml"), pp = new File(peer.home, "ierp/bin/prop.xml");
		assertTrue(ClusterNode.read(mp).contains("<name>s\u00e9rver2</name>"));
		assertTrue(ClusterNode.read(pp).contains("<name>s\u00e9rver2</name>"));
		// Even a plain message, which no listener records, is held on the board for the new
		// member, which nothing at port 1 answers.
		remote(master, ClusterSender.class).sendMessage(msg("m4", true));
		awaitText(new File(master.home, "clustermsg/board.xml"), "<server name=\"s\u00e9rver2\"><message ref=");
		// Removal reports ghost again and must drop the name from both homes' prop.xml.
		List<String> failed = new SynClusterClient().removeServer(nodes, "s\u00e9rver2");
		assertEquals(Arrays.asList("ghost"), failed);
		assertFalse(ClusterNode.read(mp).contains("s\u00e9rver2"));
		assertFalse(ClusterNode.read(pp).contains("s\u00e9rver2"));
	}

	@Test
	public void c5Ping() throws Exception {
		// Each node's ping reply starts with its own server name in angle brackets.
		assertTrue(remote(master, PingService.class).ping("x").startsWith("<master> <"));
		assertTrue(remote(peer, PingService.class).ping("x").startsWith("<server1> <"));
	}

	@Test
	public void d1ClusterEcho() throws Exception {
		// The percent-encoded UTF-8 echo text must come back as the same two characters, answered
		// by the master even though the request went to the peer.
		String s = get(peer.url() + "/service/ClusterTestAction?echo=%E4%BD%A0%E5%A5%BD");
		assertTrue(s, s.startsWith("master: \u4f60\u597d [server=master, master=true, single=false, time: "));
		// The body also lists master and server1 on CRLF-separated lines, then the current
		// server's own status after a br tag.
		assertTrue(s, s.contains("\r\nmaster/") && s.contains("\r\nserver1/"));
		assertTrue(s, s.contains("<br/>current:  [server=server1, master=false, single=false, time: "));
	}

	@Test
	public void f1FileSync() throws Exception {
		// Writes one file in each synced area of the master, plus one file on the peer that has no
		// counterpart on the master.
		ClusterNode.write(new File(master.home, "modules/t/client/extension/a/a.txt"), "A");
		ClusterNode.write(new File(master.home, "modules/t/META-INF/var/v.txt"), "V");
		ClusterNode.write(new File(peer.home, "modules/t/client/extension/old.txt"), "O");
		// After the sync, the peer mirrors the master's files, the extra file is deleted, and both
		// downtemp folders are left empty.
		new SynchronizeFileClient(new File(peer.home, "modules"), master.url()).synchronizeFiles();
		assertEquals("A", ClusterNode.read(new File(peer.home, "modules/t/client/extension/a/a.txt")));
		assertEquals("V", ClusterNode.read(new File(peer.home, "modules/t/META-INF/var/v.txt")));
		assertFalse(new File(peer.home, "modules/t/client/extension/old.txt").exists());
		assertEquals(0, new File(master.home, "downtemp").list().length);
		assertEquals(0, new File(peer.home, "downtemp").list().length);
		// a server that sends fewer bytes a chunk than asked for
		StringBuilder big = new StringBuilder();
		// i * 7919 * i overflows int for larger i, and a negative result prints as eight hex
		// digits. Each of the 3000 pieces has at least one digit, so the file is at least 3000
		// bytes, which spans several 1000-byte chunks.
		for (int i = 0; i < 3000; i++)
			big.append(Integer.toHexString(i * 7919 * i));
		ClusterNode.write(new File(master.home, "modules/t/client/extension/b.txt"), big.toString());
		// The wrapper forwards to the master's real service but caps each chunk at 1000 bytes,
		// whatever size the client asks for.
		final DownLoadFile real = remote(master, DownLoadFile.class);
		shortChunks = new DownLoadFile() {
			public FileInfo getFileInfo() throws BusinessException {
				return real.getFileInfo();
			}

			public byte[] downLoadFile(String name, long seriesPoint, int nextSize) throws BusinessException {
				return real.downLoadFile(name, seriesPoint, Math.min(nextSize, 1000));
			}
		};
		// The locator provider property makes lookups go through ShortChunks, so the client gets
		// the wrapper. The finally block clears it so that later lookups reach the real services
		// again.
		System.setProperty(NCLocator.LOCATOR_PROVIDER_PROPERTY, ShortChunks.class.getName());
		try {
			new SynchronizeFileClient(new File(peer.home, "modules"), master.url()).synchronizeFiles();
		} finally {
			System.clearProperty(NCLocator.LOCATOR_PROVIDER_PROPERTY);
		}
		// The client must keep asking from where each short chunk ended until the file is whole.
		assertEquals(big.toString(), ClusterNode.read(new File(peer.home, "modules/t/client/extension/b.txt")));
	}

	/**
	 * Static because ShortChunks is named only by its class in a system property and reads the
	 * wrapper from here.
	 */
	static DownLoadFile shortChunks;

	/** Gives shortChunks for any name. */
	public static class ShortChunks extends NCLocator {
		/**
		 * Ignores the name, so every lookup made during the sync returns the wrapper.
		 */
		public Object lookup(String name) {
			return shortChunks;
		}
	}

	@Test
	public void l1LiveServers() throws Exception {
		// Each node's Live listener appends every event it receives to live.txt in its home.
		File ml = new File(master.home, "live.txt"), pl = new File(peer.home, "live.txt");
		// Both nodes must log the peer's current instance id.
		String id1 = remote(peer, LiveServerAgent.class).getServerInstance().toString();
		awaitText(ml, id1);
		awaitText(pl, id1);
		// A kill followed by a restart gives the peer a new instance, which both nodes must log as
		// restart:old:new.
		peer.stop(false);
		peer.start();
		String id2 = remote(peer, LiveServerAgent.class).getServerInstance().toString();
		awaitText(ml, "restart:" + id1 + ":" + id2);
		awaitText(pl, "restart:" + id1 + ":" + id2);
		// The peer's list of live instances includes the master and the peer's own new id.
		String live = Arrays.toString(remote(peer, LiveServerAgent.class).getServerInstances());
		assertTrue(live, live.contains("master/") && live.contains(id2));
		String m1 = remote(master, LiveServerAgent.class).getServerInstance().toString();
		// After this graceful stop, the peer must log STOP with the master's instance.
		master.stop(true);
		awaitText(pl, "STOP:" + m1);
		// a message the master's topic kept on disk is replayed to the peer too
		ClusterUtil.saveClusterMessage(new File(master.home, "clustermsg/topic"), msg("r1", false));
		master.start();
		awaitText(heard(peer), "r1\n");
		// The peer also logs START for the master's new instance, which is fetched from the
		// restarted master.
		awaitText(pl, "START:" + remote(master, LiveServerAgent.class).getServerInstance());
		// After this stop, process is null, so the peer stop in stopBoth returns at once.
		peer.stop(true);
		awaitText(ml, "STOP:" + id2);
	}
}
