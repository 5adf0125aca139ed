/*
 * Lays out a modules folder and checks that ModuleDescriptor.buildDescriptors reads one module
 * from module.xml plus its .upm, .bpm and C_override.module siblings. Files with other extensions
 * are ignored, as are the lib, .svn and empty folders.
 */
package nc.bs.framework.descriptor;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * K4: module.xml with its sibling files, C_override.module last, and the modules folder scan.
 */
public class ModuleDescriptorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Wraps the body in an m element named after the file, so each file is a complete descriptor
	 * document.
	 */
	private void write(File f, String body) throws IOException {
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(("<m name=\"" + f.getName() + "\">" + body + "</m>").getBytes("UTF-8"));
		out.close();
	}

	private static String comp(String name, String impl) {
		return "<component name=\"" + name + "\"><implementation>" + impl + "</implementation></component>";
	}

	@Test
	public void readsModulesAndSiblings() throws Exception {
		File meta = new File(tmp.getRoot(), "m1/META-INF");
		write(new File(meta, "module.xml"), "<public>" + comp("a", "A") + "</public>");
		// Component b is private in both C_override.module (B2) and x.upm (B1); the expected B2
		// shows that the override file is applied last.
		write(new File(meta, "C_override.module"), "<private>" + comp("b", "B2") + "</private>");
		write(new File(meta, "x.upm"), "<private>" + comp("b", "B1") + "</private>");
		write(new File(meta, "y.bpm"), "<public>" + comp("c", "C") + "</public>");
		write(new File(meta, "z.txt"), "<public>" + comp("d", "D") + "</public>");
		write(new File(tmp.getRoot(), "lib/META-INF/module.xml"), "");
		write(new File(tmp.getRoot(), ".svn/META-INF/module.xml"), "");
		new File(tmp.getRoot(), "empty").mkdir();

		ModuleDescriptor[] all = ModuleDescriptor.buildDescriptors(tmp.getRoot().getPath());
		assertEquals(1, all.length);
		ModuleDescriptor d = all[0];
		assertEquals("module.xml", d.getName());
		// Three components, a, b and c: the duplicate b counts once, and d from z.txt is not read.
		assertEquals(3, d.getAllComponentDescriptors().length);
		assertTrue(d.getComponentDescriptor("a").isPublic());
		assertEquals("B2", d.getComponentDescriptor("b").getImplClassName());
		assertEquals("C", d.getComponentDescriptor("c").getImplClassName());
		assertNull(d.getComponentDescriptor("d"));
	}
}
