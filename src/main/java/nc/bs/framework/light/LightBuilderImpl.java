/*
 * Fills a LightMetaImpl for one component of a LightContainer through chained calls and registers
 * it with bindin. Each chaining method returns this and calls check first, so once bindin sets
 * freezed, every further call throws InvalidException. to(Class) and toClass pick a non-abstract
 * class built by constructor, to(Object) a fixed instance. Exported types must be interfaces, and
 * names are resolved through the container's class loader.
 */
package nc.bs.framework.light;

import java.lang.reflect.Modifier;

import nc.bs.framework.core.LightBuilder;
import nc.bs.framework.core.LightContainer;
import nc.bs.framework.core.Scope;
import nc.bs.framework.exception.InvalidException;
import nc.bs.framework.instantiator.ConstantInstantiator;
import nc.bs.framework.instantiator.CtorInstantiator;

class LightBuilderImpl implements LightBuilder {

    /**
     * Created once per builder and handed to the container by bindin.
     */
    LightMetaImpl meta;

    /**
     * Set by either bindin; afterwards check rejects every call.
     */
    boolean freezed;

    public LightBuilderImpl(LightContainer container) {
        check();
        meta = new LightMetaImpl(container);
    }

    public LightBuilder alias(String name) {
        check();
        meta.addAlia(name);
        return this;
    }

    @Override
    public LightBuilder name(String name) {
        check();
        meta.setName(name);
        return this;
    }

    public LightBuilder export(Class<?> itf) {
        check();
        // Rejects classes so that only interface types are recorded as exports.
        if (!itf.isInterface()) {
            throw new InvalidException(meta.getName(), String.format("%s is not a interface", itf));
        }
        meta.addInterface(itf);
        return this;
    }

    public LightBuilder export(String itfName) {
        check();
        try {
            // Resolved through the container's loader, so names resolve against the classes
            // visible to that container; a missing class becomes InvalidException.
            Class itf = meta.getContainer().getClassLoader().loadClass(itfName);
            if (!itf.isInterface()) throw new InvalidException(meta.getName(), String.format("%s is not a interface", itf));
            meta.addInterface(itf);
            return this;
        } catch (ClassNotFoundException e) {
            throw new InvalidException(meta.getName(), " class for interface not found ", e);
        }
    }

    public void bindin() {
        check();
        // Frozen before validation, so even if validate throws, this builder accepts no further
        // calls.
        freezed = true;
        meta.validate();
        meta.getContainer().register(meta);
    }

    public LightBuilder scope(Scope scope) {
        check();
        // Any value other than SCOPE.SINGLETON, null included, marks the component non-singleton.
        meta.setSingleton(scope == Scope.SINGLETON);
        return this;
    }

    @SuppressWarnings( { "rawtypes", "unchecked" })
    public LightBuilder to(Class<?> impl) {
        check();
        // Interfaces carry the ABSTRACT modifier too, so passing an interface here is also
        // rejected.
        if (Modifier.isAbstract(impl.getModifiers())) throw new InvalidException(meta.getName(), impl.getName() + " is abstract ");
        meta.setRawInstantiator(new CtorInstantiator(impl, null));

        return this;
    }

    @SuppressWarnings( { "rawtypes", "unchecked" })
    public LightBuilder toClass(String cn) {
        check();
        try {
            Class c = meta.getContainer().getClassLoader().loadClass(cn);
            if (Modifier.isAbstract(c.getModifiers())) throw new InvalidException(meta.getName(), cn + " is abstract ");
            meta.setRawInstantiator(new CtorInstantiator(c, null));
            return this;
        } catch (ClassNotFoundException e) {
            throw new InvalidException(meta.getName(), " class for implementation not found ", e);
        }
    }

    public LightBuilder to(Object obj) {
        check();
        // Wraps a fixed object instead of a class, so no constructor is involved.
        meta.setRawInstantiator(new ConstantInstantiator(obj));
        return this;
    }

    protected void check() {
        if (freezed) throw new InvalidException(meta.getName(), "freezed");
    }

    public LightBuilder pri(int pri) {
        check();
        meta.setPriority(pri);
        return this;
    }

    public LightBuilder asActive(boolean flag) {
        check();
        meta.setActive(flag);
        return this;
    }

    public void bindin(boolean aliasExport) {
        check();
        freezed = true;
        meta.validate();

        // Each exported interface's full name becomes an alias after validation; exporting
        // java.lang.Runnable, for example, adds the alias "java.lang.Runnable".
        if (aliasExport) {
            Class[] itfs = meta.getInterfaces();
            if (itfs != null) {
                for (Class itf : itfs) {
                    meta.addAlia(itf.getName());
                }
            }
        }
        meta.getContainer().register(meta);
    }

    public LightBuilder export(Class<?>[] itfs) {
        check();
        // A null array is a no-op.
        if (itfs == null) return this;
        // 先检查一遍
        for (Class<?> itf : itfs) {
            if (!itf.isInterface()) throw new InvalidException(meta.getName(), String.format("%s is not a interface", itf));
        }
        for (Class<?> itf : itfs)
            export(itf);
        return this;
    }

    public LightBuilder export(String[] itfNames) {
        check();
        if (itfNames == null) return this;
        // 先检查一遍
        Class[] itfs = new Class[itfNames.length];
        int n = 0;
        for (String itfName : itfNames) {
            try {
                Class itf = meta.getContainer().getClassLoader().loadClass(itfName);
                if (!itf.isInterface()) throw new InvalidException(meta.getName(), String.format("%s is not a interface", itf));
                // n advances once per name, so itfs has no empty slots by the time it is passed
                // on.
                itfs[n++] = itf;
            } catch (ClassNotFoundException e) {
                throw new InvalidException(meta.getName(), " class for interface not found ", e);
            }
        }
        export(itfs);
        return this;
    }
}
