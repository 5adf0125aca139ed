package nc.bs.framework.server;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import nc.bs.framework.core.ComponentMeta;
import nc.bs.framework.core.Container;
import nc.bs.framework.exception.ComponentException;

/**
 * The public components of every container of the server, by name, alias and exported interface
 * name. A name or alias belongs to one component; an interface name to the first that exports it.
 */
public class PublicMetaRepo {

	/**
	 * One map for names, aliases and interface names; one component may sit under many keys.
	 */
	private Map<String, ComponentMeta> metas = new ConcurrentHashMap<String, ComponentMeta>();

	public synchronized void register(ComponentMeta meta) throws ComponentException {
		List<String> keys = new ArrayList<String>();
		keys.add(meta.getName());
		for (String a : meta.getAlias())
			keys.add(a);
		// Every key is checked before any is put, so a clash leaves the map unchanged. Registering
		// the same meta again passes.
		for (String key : keys) {
			ComponentMeta old = metas.get(key);
			if (old != null && old != meta)
				throw new ComponentException(meta.getName(), String.format("public name %s already used by %s", key, old));
		}
		for (String key : keys)
			metas.put(key, meta);
		for (Class<?> itf : meta.getInterfaces()) {
			// Interface names are first-come and never cause a clash; a later exporter does not
			// take the key over.
			if (!metas.containsKey(itf.getName()))
				metas.put(itf.getName(), meta);
		}
	}

	public synchronized void deregister(ComponentMeta meta) {
		// Removes every key that points at this meta, interface names included. Such a key is not
		// passed on to another exporter.
		metas.values().removeAll(Collections.singleton(meta));
	}

	/** Drops every component of that container. */
	public synchronized void deregister(Container container) {
		// Walks a snapshot, so the removals do not disturb the loop.
		for (ComponentMeta meta : getMetas()) {
			if (meta.getContainer() == container)
				deregister(meta);
		}
	}

	/** The public component of that name, alias or interface name, or null. */
	public ComponentMeta getMeta(String name) {
		return metas.get(name);
	}

	public ComponentMeta[] getMetas() {
		// Collapses the several keys of one component into one entry. The order is not fixed,
		// since the map is a ConcurrentHashMap.
		Collection<ComponentMeta> set = new LinkedHashSet<ComponentMeta>(metas.values());
		return set.toArray(new ComponentMeta[set.size()]);
	}
}
