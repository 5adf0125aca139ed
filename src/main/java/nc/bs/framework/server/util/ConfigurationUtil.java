/*
 * Builds a Configuration from two XML streams, the server properties and the service-assignment
 * file, with Xvs parsers that run the visitors registered for each element path. The properties
 * pass creates conf objects for data sources, the cluster or standalone server, endpoints and web
 * servers, fills them from element text and wires them to their parents; the result is then
 * verified. The assignment pass fills a ServiceAssignConf that is stored on the same
 * Configuration. The path overload opens both files under a home directory and closes them
 * afterwards.
 */
package nc.bs.framework.server.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import javax.xml.stream.XMLStreamReader;

import nc.bs.framework.core.conf.ClusterConf;
import nc.bs.framework.core.conf.Configuration;
import nc.bs.framework.core.conf.DataSourceConf;
import nc.bs.framework.core.conf.EndpointConf;
import nc.bs.framework.core.conf.ServerConf;
import nc.bs.framework.core.conf.ServiceAssignConf;
import nc.bs.framework.core.conf.WebServerConf;
import nc.bs.framework.exception.FrameworkRuntimeException;
import nc.vo.framework.rsa.Encode;
import nc.vo.jcom.io.IOUtil;
import nc.vo.jcom.lang.StringUtil;

import org.granite.xv.Option;
import org.granite.xv.VisitorSupport;
import org.granite.xv.Xvs;
import org.granite.xv.namerule.MapperNameRule;
import org.granite.xv.visitor.CreatorVisitor;
import org.granite.xv.visitor.SetterVisitor;
import org.granite.xv.visitor.WirePreVisitor;

public final class ConfigurationUtil {

	private ConfigurationUtil() {

	}

	/**
	 * Either stream may be null: a null propin leaves a default Configuration that is never
	 * verified, a null srin leaves the service assignment unset. Neither stream is closed here.
	 */
	public static Configuration getConfiguration(InputStream propin, InputStream srin) {
		Configuration sc = new Configuration();
		if (propin != null) {
			Xvs xos = new Xvs();
			// Aliases let the enableHotDeploy and isEncode elements set the hotDeploy and encoded
			// properties.
			MapperNameRule nr = new MapperNameRule();
			nr.alias("enableHotDeploy", "hotDeploy");
			nr.alias("isEncode", "encoded");
			xos.addVisitor("root/enableHotDeploy", new SetterVisitor(Option.TEXT, nr));
			xos.addVisitor("root/isEncode", new SetterVisitor(Option.TEXT, nr));
			xos.addVisitor("root/version", new SetterVisitor(Option.TEXT));
			xos.addVisitor("root/dataSource", new CreatorVisitor(DataSourceConf.class));
			xos.addVisitor("root/dataSource/*", new SetterVisitor(Option.TEXT));
			// A creator and a wire visitor share one path; the true flag is passed only with the
			// add-named methods (data sources, peers, web servers).
			xos.addVisitor("root/dataSource", new WirePreVisitor("addDataSourceConf", true));
			xos.addVisitor("root/domain/cluster", new CreatorVisitor(ClusterConf.class));
			xos.addVisitor("root/domain/cluster/name", new SetterVisitor(Option.TEXT));
			xos.addVisitor("root/domain/cluster/mgr", new CreatorVisitor(ServerConf.class));
			xos.addVisitor("root/domain/cluster/peer", new CreatorVisitor(ServerConf.class));
			xos.addVisitor("root/domain/cluster/mgr/name", new SetterVisitor(Option.TEXT));
			xos.addVisitor("root/domain/cluster/peer/name", new SetterVisitor(Option.TEXT));
			xos.addVisitor("root/domain/server", new CreatorVisitor(ServerConf.class));
			xos.addVisitor("root/domain/server/name", new SetterVisitor(Option.TEXT));
			// The ** pattern accepts http and https endpoints under a cluster's mgr or peer as
			// well as under a standalone server.
			xos.addVisitor("root/domain/**/http", new CreatorVisitor(EndpointConf.class));
			xos.addVisitor("root/domain/**/https", new CreatorVisitor(EndpointConf.class));
			xos.addVisitor("root/domain/**/http/*", new SetterVisitor(Option.TEXT));
			xos.addVisitor("root/domain/**/https/*", new SetterVisitor(Option.TEXT));
			xos.addVisitor("root/domain/**/http", new WirePreVisitor("httpEndpointConf"));
			xos.addVisitor("root/domain/**/https", new WirePreVisitor("httpsEndpointConf"));
			xos.addVisitor("root/domain/server", new WirePreVisitor("serverConf"));
			xos.addVisitor("root/domain/cluster/mgr", new WirePreVisitor("master"));
			xos.addVisitor("root/domain/cluster/peer", new WirePreVisitor("addPeer", true));
			xos.addVisitor("root/domain/cluster", new WirePreVisitor("clusterConf"));
			xos.addVisitor("root/webServer", new CreatorVisitor(WebServerConf.class));
			xos.addVisitor("root/webServer/*", new SetterVisitor(Option.TEXT));
			xos.addVisitor("root/webServer", new WirePreVisitor("addWebServerConf", true));
			try {
				// Any parse failure is rethrown as one unchecked exception with the cause kept.
				sc = (Configuration) xos.parse(sc, propin);
			} catch (Exception e) {
				throw new FrameworkRuntimeException("parse prop.xml error", e);
			}
			verifyConfiguration(sc);
		}
		if (srin != null) {
			Xvs xos = new Xvs();
			final ServiceAssignConf sac = new ServiceAssignConf();
			xos.push(sac);
			xos.addVisitor("root/enableBgThread", new SetterVisitor(Option.TEXT));
			// sb holds the latest runAt/server text and each later service is assigned to it, so
			// server s1 followed by services a and b adds both under s1, while a service before
			// any server is added under an empty name.
			final StringBuffer sb = new StringBuffer();
			xos.addVisitor("root/runAt/server", new VisitorSupport() {

				@Override
				public void characters(XMLStreamReader r, Xvs s) {
					// Reset first so a second server element replaces the previous name instead of
					// extending it.
					sb.setLength(0);
					sb.append(s.getText().trim());
				}

			});
			xos.addVisitor("root/runAt/service", new VisitorSupport() {

				@Override
				public void characters(XMLStreamReader r, Xvs s) {
					sac.add(sb.toString(), r.getText().toString().trim());
				}
			});
			try {
				xos.parse(sac, srin);
			} catch (Exception e) {
				throw new FrameworkRuntimeException("parse servicerun.xml error", e);
			}
			sc.setServiceAssignConf(sac);
		}
		return sc;
	}

	/**
	 * Reads ierp/bin/prop.xml and ierp/bin/servicerun.xml under ncHome; a missing file is passed
	 * on as a null stream rather than failing, a prop.xml that cannot be opened fails.
	 */
	public static Configuration getConfiguration(String ncHome) {
		File propFile = new File(ncHome, "ierp/bin/prop.xml");
		InputStream propin = null;
		if (propFile.exists()) {
			try {
				propin = new FileInputStream(propFile);
			} catch (FileNotFoundException e) {
				throw new FrameworkRuntimeException("read prop.xml error", e);
			}
		}
		File runAt = new File(ncHome, "ierp/bin/servicerun.xml");
		InputStream srin = null;
		if (runAt.exists()) {
			// Unlike prop.xml, a servicerun.xml that exists but cannot be opened is ignored and
			// left null.
			try {
				srin = new FileInputStream(runAt);
			} catch (FileNotFoundException e) {

			}
		}
		Configuration sc = null;
		try {
			sc = getConfiguration(propin, srin);
		} finally {
			IOUtil.close(propin);
			IOUtil.close(srin);
		}
		return sc;
	}

	/**
	 * Rejects a configuration that has both a cluster and a standalone server, checks the servers
	 * of whichever is present, then decodes data-source passwords in place when the encoded flag
	 * is set.
	 */
	public static void verifyConfiguration(Configuration config) {
		if (config.getClusterConf() != null && config.getServerConf() != null) {
			throw new FrameworkRuntimeException("standalone or cluster, but not both");
		}
		if (config.getClusterConf() != null) {
			if (config.getClusterConf().getMaster() == null) {
				throw new FrameworkRuntimeException(" cluster must have one and only one master server");
			}
			// Only the exact protocol string "https" makes every cluster member need an https
			// endpoint; any other value or null needs http.
			boolean https = "https".equals(config.getClusterConf().getProtocol());
			ServerConf masterConf = config.getClusterConf().getMaster();
			verifyServerConf(masterConf, https);
			ServerConf[] scs = config.getClusterConf().getPeers();
			for (int i = 0; i < scs.length; i++) {
				verifyServerConf(scs[i], https);
			}
		} else {
			if (config.getServerConf() != null) {
				ServerConf sc = config.getServerConf();
				// A standalone server is checked for http if it has an http endpoint, otherwise
				// for https; with neither, not even its name is checked.
				if (sc.getHttpEndpoint() != null) {
					verifyServerConf(sc, false);
				} else {
					if (sc.getHttpsEndpoint() != null) {
						verifyServerConf(sc, true);
					}
				}
			}
		}
		if (config.isEncoded()) {
			DataSourceConf[] confs = config.getDataSourceConfs();
			Encode encode = new Encode();
			for (DataSourceConf conf : confs) {
				conf.setPassword(encode.decode(conf.getPassword()));
			}

		}
	}

	/**
	 * Needs a non-blank name and an endpoint of the requested kind; a blank port passes, a
	 * non-blank one must parse as an int, so "8080" passes and "80a" throws.
	 */
	private static void verifyServerConf(ServerConf sc, boolean https) {
		if (!StringUtil.hasText(sc.getName())) {
			throw new FrameworkRuntimeException("server must be confiured with name");
		}
		if (https) {
			if (sc.getHttpsEndpointConf() == null) {
				throw new FrameworkRuntimeException(" server: " + sc.getName()
						+ " must be configured with https endpoint");
			}
			String port = sc.getHttpsEndpointConf().getPort();
			if (StringUtil.hasText(port)) {
				try {
					Integer.valueOf(port);
				} catch (NumberFormatException exp) {
					throw new FrameworkRuntimeException(" server:" + sc.getName()
							+ " is configured with a illegal port: " + port);
				}
			}
		} else {
			if (sc.getHttpEndpointConf() == null) {
				throw new FrameworkRuntimeException(" server: " + sc.getName()
						+ " must be configured with http endpoint");
			}
			String port = sc.getHttpEndpointConf().getPort();
			if (StringUtil.hasText(port)) {
				try {
					Integer.valueOf(port);
				} catch (NumberFormatException exp) {
					throw new FrameworkRuntimeException(" server:" + sc.getName()
							+ " is configured with a illegal port: " + port);
				}
			}
		}
	}

}
