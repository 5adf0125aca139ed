/*
 * Builds a module's component catalogue from XML configuration: the module's META-INF/module.xml,
 * then every sibling file ending in .module, .upm, .usm or .bpm, all merged into one descriptor.
 * Components are held in two maps keyed by component name, one public and one private. A later
 * document replaces an earlier entry with the same name in the same map, and a file named
 * C_override.module is parsed after all other siblings so its entries win. Name, priority and
 * description are filled only while still null, so the first document that supplies them keeps
 * them.
 */
package nc.bs.framework.descriptor;

import java.io.File;
import java.io.FileFilter;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import nc.bs.framework.exception.FrameworkException;
import nc.vo.jcom.io.FileFilterFactory;
import nc.vo.jcom.xml.XMLUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 模块的元信息描述。用于描述模块中的公共组件、私有组件等信息。
 */
public class ModuleDescriptor {

    private String name;

    private String description;

    /**
     * Default priority; it is replaced only from the "priority" attribute of the document that
     * first sets the name.
     */
    private int priority = 10;

    /**
     * Keyed by ComponentDescriptor.getName(); putting a second descriptor with the same name
     * replaces the first.
     */
    private HashMap<String, ComponentDescriptor> publicMap = new HashMap<String, ComponentDescriptor>();

    /**
     * Same keying as publicMap, but package-visible; a name may sit in both maps at once.
     */
    HashMap<String, ComponentDescriptor> privateMap = new HashMap<String, ComponentDescriptor>();

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * Copies one map's values into a new array sized to that map, in HashMap iteration order
     * rather than XML order; an empty map gives a zero-length array.
     */
    public ComponentDescriptor[] getComponentDescriptors(boolean bPublic) {
        ComponentDescriptor[] descriptors;
        if (bPublic) {
            descriptors = new ComponentDescriptor[publicMap.size()];
            publicMap.values().toArray(descriptors);
        } else {
            descriptors = new ComponentDescriptor[privateMap.size()];
            privateMap.values().toArray(descriptors);
        }
        return descriptors;
    }

    /**
     * Public entries come first, then private; a name held in both maps appears twice in the
     * result.
     */
    public ComponentDescriptor[] getAllComponentDescriptors() {
        ComponentDescriptor[] descriptors = new ComponentDescriptor[publicMap.size()
                + privateMap.size()];
        Iterator publicItr = publicMap.values().iterator();
        int i = 0;
        while (publicItr.hasNext())
            descriptors[i++] = (ComponentDescriptor) publicItr.next();
        Iterator privateItr = privateMap.values().iterator();
        while (privateItr.hasNext())
            descriptors[i++] = (ComponentDescriptor) privateItr.next();
        return descriptors;
    }

    /**
     * The public map is searched first, so a public component hides a private one of the same
     * name; null when neither map holds it.
     */
    public ComponentDescriptor getComponentDescriptor(String name) {
        ComponentDescriptor descriptor = null;
        descriptor = publicMap.get(name);
        if (descriptor == null)
            descriptor = privateMap.get(name);
        return descriptor;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String desc) {
        this.description = desc;
    }

    /**
     * Replaces any public descriptor already stored under the same name.
     */
    public void addPublicComponentDescriptor(ComponentDescriptor descriptor) {
        publicMap.put(descriptor.getName(), descriptor);
    }

    public void addPrivateComponentDescriptor(ComponentDescriptor descriptor) {
        privateMap.put(descriptor.getName(), descriptor);
    }

    /**
     * Takes the document's root element as the module element.
     */
    public static ModuleDescriptor buildDescriptor(ModuleDescriptor desc, Document doc) {
        org.w3c.dom.Element rootElement = doc.getDocumentElement();

        return buildDescriptor(desc, rootElement);

    }

    /**
     * Picks subdirectories of modulesDir that contain META-INF/module.xml, skipping "lib", "CVS"
     * and names starting with "."; one descriptor per directory, in listFiles order.
     */
    public static ModuleDescriptor[] buildDescriptors(String modulesDir) throws Exception {
        File moduleDirFile = new File(modulesDir);
        List<File> allModuleList = new ArrayList<File>(Arrays.asList(moduleDirFile
                .listFiles(FileFilterFactory.and(new FileFilter[] {
                        FileFilterFactory.directoryFileFilter(),
                        FileFilterFactory.existsFileFilter("META-INF/module.xml"),
                        FileFilterFactory.not(FileFilterFactory.nameFileFilter("lib")),
                        FileFilterFactory.not(FileFilterFactory.nameFileFilter("CVS")),
                        FileFilterFactory.not(FileFilterFactory.prefixFileFilter(".")) }))));
        ModuleDescriptor[] descs = new ModuleDescriptor[allModuleList.size()];
        for (int i = 0; i < allModuleList.size(); i++) {
            // Goes through buildDescriptor(URL), so each module also gets its sibling
            // configuration files; the first failing module stops the scan.
            descs[i] = buildDescriptor(new File(allModuleList.get(i), "META-INF/module.xml")
                    .toURL());
        }
        return descs;
    }

    public static ModuleDescriptor buildDescriptor(URL url) throws Exception {
        // The directory holding module.xml is where sibling configuration files are looked for;
        // the URL's file part must be a local path.
        File moduleConfigDir = new File(url.getFile()).getParentFile();
        // Only plain files with the four suffixes match; module.xml itself is not matched and is
        // not parsed twice.
        File[] otherConfigs = moduleConfigDir.listFiles(FileFilterFactory
                .and(new FileFilter[] {
                        FileFilterFactory.or(new FileFilter[] {
                                FileFilterFactory.suffixFileFilter(".module"),
                                FileFilterFactory.suffixFileFilter(".upm"),
                                FileFilterFactory.suffixFileFilter(".usm"),
                                FileFilterFactory.suffixFileFilter(".bpm") }),
                        FileFilterFactory.not(FileFilterFactory.directoryFileFilter()) }));
        ModuleDescriptor desc = new ModuleDescriptor();
        // The main file is parsed first, so its name, priority and description take precedence
        // over any sibling's.
        buildDescriptor(desc, XMLUtil.getDocument(url));
        // -1 means no override file; the match ignores case, so "c_override.module" also counts,
        // and only the first match is used.
        int overrideIndex = -1;
        for (int i = 0; i < otherConfigs.length; i++) {
            if (otherConfigs[i].getName().equalsIgnoreCase("C_override.module")) {
                overrideIndex = i;
                break;
            }
        }
        // the override config is applied last, after all other configs
        for (int i = 0; i < otherConfigs.length; i++) {
            if (i == overrideIndex)
                continue;
            try {
                // A parse failure is rethrown with the file's absolute path and stops the
                // remaining files.
                buildDescriptor(desc, XMLUtil.getDocument(otherConfigs[i]));
            } catch (Exception e) {
                throw new FrameworkException("Build desciptor for: "
                        + otherConfigs[i].getAbsoluteFile() + " error", e);
            }
        }
        if (overrideIndex != -1) {
            try {
                buildDescriptor(desc, XMLUtil.getDocument(otherConfigs[overrideIndex]));
            } catch (Exception e) {
                throw new FrameworkException("Build desciptor for: "
                        + otherConfigs[overrideIndex].getAbsoluteFile() + " error", e);
            }
        }
        return desc;
    }

    /**
     * Parses only the given document, with no scan for sibling configuration files.
     */
    public static ModuleDescriptor buildCoreDescriptor(URL url) throws Exception {
        ModuleDescriptor desc = new ModuleDescriptor();
        buildDescriptor(desc, XMLUtil.getDocument(url));
        return desc;
    }

    public static ModuleDescriptor buildDescriptor(InputStream input) throws Exception {
        ModuleDescriptor desc = new ModuleDescriptor();
        // The stream is parsed directly, so no sibling files are merged.
        buildDescriptor(desc, XMLUtil.getDocumentBuilder().parse(input));
        return desc;
    }

    protected static ModuleDescriptor buildDescriptor(ModuleDescriptor desc,
            org.w3c.dom.Element moduleElement) {
        // Name and priority are read together and only while the name is null, so a later
        // document's priority is ignored once any document has set a name.
        if (desc.getName() == null) {
            desc.setName(XMLUtil.getAtrributeValueOf(moduleElement, "name"));
            String priority = XMLUtil.getAtrributeValueOf(moduleElement, "priority");
            // A non-numeric priority attribute makes Integer.parseInt throw NumberFormatException.
            if (priority != null)
                desc.setPriority(Integer.parseInt(priority));
        }
        if (desc.getDescription() == null) {
            desc.setDescription(XMLUtil.getChildNodeValueOf(moduleElement, "description"));
        }

        // Every <public> group is processed before any <private> group, and several groups of each
        // kind are allowed.
        Iterator publicElements = XMLUtil.getElementsByTagName(moduleElement, "public");
        while (publicElements.hasNext()) {
            org.w3c.dom.Element publicElement = (org.w3c.dom.Element) publicElements.next();
            processComponentParentNode(publicElement, desc, true);
        }
        Iterator privateComponents = XMLUtil.getElementsByTagName(moduleElement,
                "private");
        while (privateComponents.hasNext()) {
            org.w3c.dom.Element privateElement = (org.w3c.dom.Element) privateComponents
                    .next();
            processComponentParentNode(privateElement, desc, false);
        }
        return desc;
    }

    private static void processComponentParentNode(
            org.w3c.dom.Element componentParent, ModuleDescriptor descriptor,
            boolean bPublic) {
        Iterator componentElements = XMLUtil.getElementsByTagName(componentParent,
                "component");
        while (componentElements.hasNext()) {
            org.w3c.dom.Element componentNode = (org.w3c.dom.Element) componentElements
                    .next();
            // The visibility flag is also set on the descriptor itself so it agrees with the map
            // it is stored in.
            ComponentDescriptor componentDesc = ComponentDescriptor.buildDescriptor(
                    componentNode, bPublic);
            if (bPublic) {
                componentDesc.setPublic(bPublic);
                descriptor.addPublicComponentDescriptor(componentDesc);
            } else {
                componentDesc.setPublic(false);
                descriptor.addPrivateComponentDescriptor(componentDesc);
            }
        }
    }

}
