package nc.bs.framework.server;

import nc.bs.framework.core.AbstractGenericContainer;
import nc.bs.framework.core.ComponentMeta;
import nc.bs.framework.core.Container;
import nc.bs.framework.exception.ComponentException;

/**
 * A container of the server. Its public components are also entered in the server's
 * PublicMetaRepo, and its context finds its own components first, then the public ones of the
 * server.
 */
public abstract class AbstractContainer extends AbstractGenericContainer<ComponentMeta> implements Container {

	private PublicMetaRepo pubRepo;

	private AbstractContext context = new AbstractContext() {
		protected ComponentMeta findMeta(String name) {
			ComponentMeta meta = getMeta(name);
			// Own components win over public ones of the same name. With no repo (the no-argument
			// constructor), only own components are found.
			return meta != null || pubRepo == null ? meta : pubRepo.getMeta(name);
		}
	};

	protected AbstractContainer() {
	}

	public AbstractContainer(String name, PublicMetaRepo pubRepo) {
		super(name, null);
		this.pubRepo = pubRepo;
	}

	public void register(ComponentMeta meta) throws ComponentException {
		// Registered locally first. If the public repo rejects a name, the local entry is undone
		// so the two stay in step.
		super.register(meta);
		if (meta.isPublic() && pubRepo != null) {
			try {
				pubRepo.register(meta);
			} catch (ComponentException e) {
				super.deregister(meta.getName());
				throw e;
			}
		}
	}

	public ComponentMeta deregister(String name) throws ComponentException {
		ComponentMeta meta = super.deregister(name);
		// Called for public and non-public metas alike; removing a meta the repo never held
		// changes nothing.
		if (meta != null && pubRepo != null)
			pubRepo.deregister(meta);
		return meta;
	}

	public ComponentMeta[] getMetas() {
		return metas.toArray(new ComponentMeta[metas.size()]);
	}

	public AbstractContext getContext() {
		return context;
	}

	public BuilderImpl newBuilder() {
		return new BuilderImpl(this);
	}
}
