/*
 * Deploys one resource into a light container. The stream is read fully into memory, then parsed
 * twice: once into a ModuleDescriptor whose components become LightMetaImpl entries keyed by name,
 * and once by a streaming scan that finds extension elements. Each extension's processor is
 * loaded, attached to its component and handed a fresh reader positioned at its element. Only
 * after every component is registered do the processors' end hooks run. Parse failures and
 * extension-loading failures stop the deploy with a DeployException.
 */
package nc.bs.framework.light;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import nc.bs.framework.component.ActiveComponent;
import nc.bs.framework.core.ExtensionProcessor;
import nc.bs.framework.core.Instantiator;
import nc.bs.framework.core.LightContainer;
import nc.bs.framework.core.LightDeployer;
import nc.bs.framework.core.common.FactoryParameter;
import nc.bs.framework.core.common.PropertyHolder;
import nc.bs.framework.core.common.RudeRef;
import nc.bs.framework.descriptor.ComponentDescriptor;
import nc.bs.framework.descriptor.FactoryDescriptor;
import nc.bs.framework.descriptor.FactoryMethodDescriptor;
import nc.bs.framework.descriptor.ModuleDescriptor;
import nc.bs.framework.exception.DeployException;
import nc.bs.framework.exception.InvalidException;
import nc.bs.framework.instantiator.CtorInstantiator;
import nc.bs.framework.instantiator.ObjectFactoryInstantiator;
import nc.bs.framework.instantiator.StaticFactoryInstantiator;

/**
 * Deploys a resource written in the component grammar of module.xml (components in public or
 * private groups under any root element). Inside a component, each
 * &lt;extension class="..."&gt; gives one processor: processAtDeploy gets a reader on that start
 * element, processAtDeployEnd runs once the whole resource is registered.
 */
public class LightDeployerImpl implements LightDeployer {

	public void deploy(String res, LightContainer c, InputStream in) throws DeployException {
		byte[] data;
		ModuleDescriptor desc;
		List<Ext> exts;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// The whole stream is buffered because the bytes are parsed twice here and re-read for
			// each extension; read blocks until data or end, so only -1 ends the loop.
			for (int n; (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
			data = out.toByteArray();
			desc = ModuleDescriptor.buildDescriptor(new ByteArrayInputStream(data));
			exts = scanExtensions(data);
		} catch (Exception e) {
			throw new DeployException("parse resource error: " + res, e);
		}
		// Only the first descriptor for each name is kept, and later duplicates are dropped
		// silently; the linked map fixes registration and end-hook order to the order the
		// descriptor lists them.
		Map<String, LightMetaImpl> metas = new LinkedHashMap<String, LightMetaImpl>();
		for (ComponentDescriptor cd : desc.getAllComponentDescriptors()) {
			if (!metas.containsKey(cd.getName()))
				metas.put(cd.getName(), createMeta(c, cd));
		}
		// Extensions are handled in scan order, before any component is registered, so
		// processAtDeploy receives a meta that is not yet in the container.
		for (Ext ext : exts) {
			LightMetaImpl meta = metas.get(ext.comp);
			ExtensionProcessor p;
			try {
				// The processor class is loaded before the missing-component check, so a bad class
				// name is reported first; the cast, the load and the missing-component failures
				// are all wrapped as DeployException.
				p = (ExtensionProcessor) c.getClassLoader().loadClass(ext.cls).newInstance();
				if (meta == null)
					throw new InvalidException(ext.comp, "no component for extension " + ext.cls);
			} catch (Exception e) {
				throw new DeployException(String.format("extension %s of component %s in %s error", ext.cls, ext.comp, res), e);
			}
			meta.addExtensionProcessor(p);
			// processAtDeploy runs outside the try, so its exceptions propagate as thrown, before
			// any register call.
			p.processAtDeploy(c, meta, readerAt(data, ext.at));
		}
		for (LightMetaImpl meta : metas.values())
			c.register(meta);
		// Registration of every meta is finished before the first end hook runs.
		for (LightMetaImpl meta : metas.values()) {
			for (ExtensionProcessor p : meta.getExtensionProcessors())
				p.processAtDeployEnd(c, meta);
		}
	}

	/**
	 * As ModuleDeployer does it: classes through the container's loader, each interface
	 * implemented, then a factory component, a static factory or a constructor.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private LightMetaImpl createMeta(LightContainer c, ComponentDescriptor desc) throws InvalidException {
		ClassLoader cl = c.getClassLoader();
		LightMetaImpl meta = new LightMetaImpl(c);
		Instantiator ins = null;
		try {
			// The implementation class is optional; without it and without a factory, ins stays
			// null when it is set on the meta.
			Class impl = desc.getImplClassName() == null ? null : cl.loadClass(desc.getImplClassName());
			for (String itfName : desc.getInterfaceClassNames()) {
				Class<?> itf = cl.loadClass(itfName);
				// Interfaces are checked against the implementation only when one is named; with a
				// factory alone, any interface is accepted as it is.
				if (impl != null && !itf.isAssignableFrom(impl))
					throw new InvalidException(desc.getName(), String.format("%s does not implement the interface %s", impl
							.getName(), itf.getName()));
				meta.addInterface(itf);
			}
			FactoryDescriptor fd = desc.getFactoryDescriptor();
			FactoryParameter[] fps = fd == null ? null : fd.getFactoryParameters();
			FactoryMethodDescriptor fmd = fd instanceof FactoryMethodDescriptor ? (FactoryMethodDescriptor) fd : null;
			// A factory class wins over a factory component, which wins over the constructor; for
			// example, a descriptor naming both a factory class and a factory component gets the
			// static factory.
			if (fmd != null && fmd.getFactoryClassName() != null)
				ins = new StaticFactoryInstantiator(cl.loadClass(fmd.getFactoryClassName()), fmd.getFactoryMethod(), fps);
			else if (fmd != null && fmd.getFactoryComponent() != null)
				ins = new ObjectFactoryInstantiator(new RudeRef(fmd.getFactoryComponent()), fmd.getFactoryMethod(), fps);
			else if (impl != null)
				ins = new CtorInstantiator(impl, fps);
			// Components without an implementation class are never active, even when a factory
			// produces an ActiveComponent.
			meta.setActive(impl != null && ActiveComponent.class.isAssignableFrom(impl));
		} catch (ClassNotFoundException e) {
			// A class that fails to load, whether implementation, interface or factory, is
			// reported under the component name.
			throw new InvalidException(desc.getName(), "class not found", e);
		}
		meta.setName(desc.getName());
		meta.setRawInstantiator(ins);
		meta.setSingleton(desc.isSingleton());
		meta.setPriority(desc.getPriority());
		for (String a : desc.getAlias())
			meta.addAlia(a);
		for (PropertyHolder h : desc.getPropertyHolders())
			meta.addPropertyHolder(h);
		meta.validate();
		return meta;
	}

	/**
	 * One scanned extension: its component's name, filled in at that component's end tag, the
	 * processor class, and the zero-based index of its start element among all start elements, the
	 * root being 0.
	 */
	private static class Ext {
		String comp;

		String cls;

		int at;
	}

	/**
	 * The top-level extensions inside components, each with its component's name (the name
	 * attribute, else the first interface, else the implementation, as ComponentDescriptor
	 * names it) and the index of its start element.
	 */
	private static List<Ext> scanExtensions(byte[] data) throws XMLStreamException {
		XMLStreamReader r = XMLInputFactory.newInstance().createXMLStreamReader(new ByteArrayInputStream(data));
		List<Ext> exts = new ArrayList<Ext>();
		// comp holds the name attribute, the first interface and the implementation of the open
		// component, and is null outside one; from marks where that component's extensions begin
		// in exts.
		String[] comp = null;
		// depth counts levels inside the current extension; while it is positive, every element is
		// skipped, so interfaces or extensions nested in an extension are not taken.
		int from = 0, depth = 0, index = -1;
		while (r.hasNext()) {
			int ev = r.next();
			if (ev == XMLStreamConstants.START_ELEMENT) {
				// Every start element is counted, skipped ones included, so the index matches the
				// count kept by readerAt.
				index++;
				String ln = r.getLocalName();
				if (depth > 0) {
					depth++;
				} else if ("component".equals(ln)) {
					comp = new String[] { r.getAttributeValue(null, "name"), null, null };
					from = exts.size();
				} else if (comp != null && "extension".equals(ln)) {
					Ext ext = new Ext();
					ext.cls = r.getAttributeValue(null, "class");
					ext.at = index;
					exts.add(ext);
					depth = 1;
				} else if (comp != null && comp[1] == null && "interface".equals(ln)) {
					// Only the first interface counts, and text from a '@' onward is cut, but a
					// '@' at position 0 keeps the whole text; getElementText moves to the matching
					// end tag, so that end event never reaches the branch below.
					String t = r.getElementText().trim();
					comp[1] = t.indexOf('@') > 0 ? t.substring(0, t.indexOf('@')) : t;
				} else if (comp != null && "implementation".equals(ln)) {
					// If a component has several implementation elements, the last one wins.
					comp[2] = r.getElementText().trim();
				}
			} else if (ev == XMLStreamConstants.END_ELEMENT) {
				if (depth > 0) {
					depth--;
				} else if (comp != null && "component".equals(r.getLocalName())) {
					// The name falls back from the name attribute to the first interface to the
					// implementation; with none of them, the extensions get a null component name.
					String name = comp[0] != null ? comp[0] : comp[1] != null ? comp[1] : comp[2];
					// Names are assigned only here because the interface or implementation may
					// come after the extensions inside the component.
					for (int i = from; i < exts.size(); i++)
						exts.get(i).comp = name;
					// Extensions outside any component are never recorded, since comp is null
					// there.
					comp = null;
				}
			}
		}
		r.close();
		return exts;
	}

	/**
	 * A fresh reader on the start element with the given index, so what a processor reads does
	 * not move the scan.
	 */
	private static XMLStreamReader readerAt(byte[] data, int at) {
		try {
			XMLStreamReader r = XMLInputFactory.newInstance().createXMLStreamReader(new ByteArrayInputStream(data));
			// Advances until the start element with index at is the current event; for example, at
			// = 3 stops on the fourth start element, which is what processAtDeploy receives.
			for (int index = -1; index < at;) {
				if (r.next() == XMLStreamConstants.START_ELEMENT)
					index++;
			}
			return r;
		} catch (XMLStreamException e) {
			throw new DeployException("read extension error", e);
		}
	}

}
