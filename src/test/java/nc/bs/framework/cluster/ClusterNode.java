package nc.bs.framework.cluster;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import nc.bs.framework.cluster.itf.AbstractClusterListener;
import nc.bs.framework.cluster.itf.ClusterMessage;
import nc.bs.framework.common.RuntimeEnv;
import nc.bs.framework.server.AbstractLiveServerListener;
import nc.bs.framework.server.LiveEvent;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * One server of a test cluster: its NC home, and the JVM that runs the web app in Jetty on
 * 127.0.0.1. The listeners below are deployed by the home's module "t" and write what they hear
 * to files in the home.
 */
public class ClusterNode {

	final String name;

	final int port;

	final File home;

	private Process process;

	ClusterNode(File root, String name) throws IOException {
		this.name = name;
		this.home = new File(root, name);
		// Port 0 lets the OS pick a free loopback port; the socket is closed so the child JVM can
		// bind it.
		ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
		port = s.getLocalPort();
		s.close();
	}

	String url() {
		return "http://127.0.0.1:" + port;
	}

	/** Writes prop.xml with the given cluster section and the module t with the test listeners. */
	void writeHome(String cluster) throws IOException {
		// All nodes share the cluster name c1 and the same member list passed in.
		write(new File(home, "ierp/bin/prop.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<root><domain><cluster><name>c1</name>"
				+ cluster + "</cluster></domain></root>\n");
		// Heard gets the file-sync filter, so only messages carrying the fileSync header reach
		// heard.txt.
		write(new File(home, "modules/t/META-INF/module.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<module name=\"t\"><private>"
				+ "<component name=\"heard\"><implementation>" + Heard.class.getName() + "</implementation>"
				+ "<property name=\"filterClass\"><value>nc.bs.framework.cluster.impl.FileSyncMessageFilter</value></property>"
				+ "<property name=\"clusterReceiver\"><ref>nc.bs.framework.cluster.itf.ClusterBroker</ref></property></component>"
				+ "<component name=\"live\"><implementation>" + Live.class.getName() + "</implementation></component>"
				+ "</private></module>\n");
	}

	static String member(String tag, ClusterNode n) {
		return "<" + tag + "><name>" + n.name + "</name><http><address>127.0.0.1</address><port>" + n.port
				+ "</port></http></" + tag + ">";
	}

	static void write(File f, String text) throws IOException {
		f.getParentFile().mkdirs();
		Writer w = new OutputStreamWriter(new FileOutputStream(f), "UTF-8");
		w.write(text);
		w.close();
	}

	static String read(File f) throws IOException {
		return f.exists() ? new String(Files.readAllBytes(f.toPath()), "UTF-8") : "";
	}

	/** Starts the JVM and waits until its web app is up (or fails). */
	void start() throws Exception {
		File log = new File(home, "node.log");
		// Only log text after this offset counts, so after a restart an older NODE UP line is
		// ignored.
		int from = read(log).length();
		// The child runs main below; nc.server.name and nc.server.location pick this node's name
		// and home.
		ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), "-Dnc.server.name=" + name, "-Dnc.server.location=" + home.getPath(),
				"-Dfile.encoding=ISO-8859-1", ClusterNode.class.getName(), String.valueOf(port));
		pb.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.appendTo(log));
		process = pb.start();
		// Gives up after 60 s, or as soon as the JVM exits, and reports the whole log.
		long end = System.currentTimeMillis() + 60000;
		while (!read(log).substring(from).contains("NODE UP " + port)) {
			if (!process.isAlive() || System.currentTimeMillis() > end)
				throw new IllegalStateException(name + " did not start:\n" + read(log));
			Thread.sleep(100);
		}
	}

	/** Ends the JVM: gracefully (the server stops) or by a kill. */
	void stop(boolean graceful) throws InterruptedException {
		if (process == null)
			return;
		if (graceful)
			process.destroy();
		else
			process.destroyForcibly();
		// Waits at most 30 s, then kills whatever is still running so no JVM outlives the test.
		process.waitFor(30, TimeUnit.SECONDS);
		process.destroyForcibly();
		process = null;
	}

	/** The web app of src/main/webapp at 127.0.0.1:port. */
	public static void main(String[] args) throws Exception {
		int port = Integer.parseInt(args[0]);
		Server server = new Server(new InetSocketAddress("127.0.0.1", port));
		WebAppContext wac = new WebAppContext("src/main/webapp", "/");
		// Parent-first loading, so the web app uses the classes on the test class path.
		wac.setParentLoaderPriority(true);
		// A failed web app throws from start() here, so the exit below runs and start() in the
		// parent sees the JVM die.
		wac.setThrowUnavailableOnStartupException(true);
		server.setHandler(wac);
		// Stops Jetty from a shutdown hook, so destroy() in stop(true) lets the server stop
		// normally.
		server.setStopAtShutdown(true);
		try {
			server.start();
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}
		// start() polls node.log for exactly this line.
		System.out.println("NODE UP " + port);
	}

	static void append(String file, String line) {
		try {
			// Resolved against this JVM's NC home, so each node keeps its own heard.txt and
			// live.txt.
			OutputStream out = new FileOutputStream(new File(RuntimeEnv.getInstance().getNCHome(), file), true);
			out.write((line + "\n").getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** Writes the fileName header of each message it hears to heard.txt. */
	public static class Heard extends AbstractClusterListener {
		public void onMessage(ClusterMessage message) {
			append("heard.txt", message.getHeaderValue("fileName"));
		}
	}

	/** Writes each live event to live.txt. */
	public static class Live extends AbstractLiveServerListener {
		public void onEvent(LiveEvent event) {
			append("live.txt", event.toString());
		}
	}
}
