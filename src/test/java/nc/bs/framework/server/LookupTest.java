/*
 * One server, started once, holds module m1 with a public ITimeSync component that supports
 * aliases and is registered under the interface name with @fast, a Serializable class Foo compiled
 * into m1's own classes, and an empty module m2. The tests look services up through NCLocator,
 * create a Foo and round-trip it through Serializer, feed an unparsable module.xml to a
 * ModuleDeployer while capturing its log, and register a component into m2 at run time.
 * Registration changes the shared server, so later lookups in the same run also see it.
 */
package nc.bs.framework.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.Serializable;
import java.net.URL;
import java.util.Arrays;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;

import nc.bs.framework.common.NCLocator;
import nc.bs.framework.common.RegistService;
import nc.bs.framework.common.RegistServiceHelper;
import nc.bs.framework.common.Serializer;
import nc.bs.framework.core.Server;
import nc.bs.framework.core.service.ITimeSync;
import nc.bs.framework.core.service.TimeSyncImpl;
import nc.bs.framework.loading.ModulePrivateClassLoader;
import nc.bs.framework.server.deploy.ModuleDeployer;
import nc.bs.framework.server.util.NewObjectService;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * S2 lookups and S3 registration at run time, over a module m1 with a public component (with an
 * alias) and a class only its own loader sees.
 */
public class LookupTest {

	/**
	 * Name of the public component and the prefix of its alias.
	 */
	static final String ITF = ITimeSync.class.getName();

	static BusinessAppServer server;

	@BeforeClass
	public static void start() throws Exception {
		File home = TestHome.newHome();
		TestHome.module(home, "m1", TestHome.publicComponent("supportAlias=\"true\"", ITF + "@fast",
				TimeSyncImpl.class.getName()));
		TestHome.module(home, "m2", "");
		TestHome.compile(new File(home, "modules/m1/META-INF/classes"), "nc.vo.m1.Foo",
				"package nc.vo.m1; public class Foo implements java.io.Serializable {"
						+ " public String v; public Foo(String v) { this.v = v; } }");
		server = TestHome.start(home);
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	@Test
	public void lookups() throws Exception {
		NCLocator locator = NCLocator.getInstance();
		assertTrue(locator.lookup(ITF) instanceof TimeSyncImpl);
		// The alias must resolve to the same instance as the plain name.
		assertSame(locator.lookup(ITF), locator.lookup(ITF + "@fast"));
		assertSame(server, locator.lookup(Server.class));
		assertTrue(locator.lookup(RegistService.class) instanceof RegistServiceImpl);
		// The locator here is a RemoteNCLocator, which can list names and give component metadata.
		RemoteNCLocator remote = (RemoteNCLocator) locator;
		assertTrue(Arrays.asList(remote.listNames()).contains(RegistService.class.getName()));
		assertTrue(Arrays.asList(remote.listNames(ITimeSync.class)).contains(ITF));
		// The alias's metadata names m1 as the module that declares it.
		assertEquals("m1", remote.getComponentMetaVO(ITF + "@fast").getModule());
	}

	@Test
	public void moduleClasses() throws Exception {
		// Foo is not on the test class path, so it is created through m1 and defined by a
		// ModulePrivateClassLoader.
		Object foo = NewObjectService.newInstance("m1", "nc.vo.m1.Foo", new Object[] { "x" });
		assertTrue(foo.getClass().getClassLoader() instanceof ModulePrivateClassLoader);
		// Deserializing must find the module class again, giving a new object of a class with the
		// same name.
		Object back = Serializer.deserialize(Serializer.serialize((Serializable) foo));
		assertEquals("nc.vo.m1.Foo", back.getClass().getName());
		assertNotSame(foo, back);
	}

	/** A module.xml that cannot be parsed is logged with its cause. */
	@Test
	public void unreadableModuleXml() throws Exception {
		// A module.xml holding only "<" cannot be parsed; two parents up from the returned
		// descriptor file is the module directory.
		File dir = TestHome.module(TestHome.newHome(), "bad", "<").getParentFile().getParentFile();
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		StreamHandler h = new StreamHandler(bout, new SimpleFormatter());
		// The handler catches the deployer's log; it is flushed before reading because
		// StreamHandler buffers its output.
		Logger.getLogger(ModuleDeployer.class.getName()).addHandler(h);
		new ModuleDeployer(server).deploy(new URL[] { dir.toURI().toURL() });
		Logger.getLogger(ModuleDeployer.class.getName()).removeHandler(h);
		h.flush();
		// The log must contain the URL of the failing module's directory.
		assertTrue(bout.toString(), bout.toString().contains(dir.toURI().toURL().toString()));
	}

	@Test
	public void registration() throws Exception {
		// Registers TimeSyncImpl into m2 under its class name, exporting the ITimeSync interface.
		RegistServiceHelper.registComponent("m2", "reg", new String[] { ITF }, TimeSyncImpl.class.getName(), true,
				false);
		Object c = NCLocator.getInstance().lookup(TimeSyncImpl.class.getName());
		assertTrue(c instanceof TimeSyncImpl);
		// The registered component's metadata is filed under m2's container, not m1's.
		assertSame(server.getContainer("m2"), server.getPublicComponentMetaRepo().getMeta(TimeSyncImpl.class.getName())
				.getContainer());
	}
}
