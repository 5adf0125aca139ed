/*
 * Builds one component description step by step through chained calls, then registers it with the
 * container. Every setter first calls check, so once bindin has run the builder is frozen and any
 * further call throws InvalidException. Interfaces and implementation classes named by string are
 * loaded through the container's class loader, and each must be an interface or a concrete class.
 */
package nc.bs.framework.server;

import java.lang.reflect.Modifier;

import nc.bs.framework.core.Builder;
import nc.bs.framework.core.Container;
import nc.bs.framework.core.Scope;
import nc.bs.framework.exception.InvalidException;
import nc.bs.framework.instantiator.ConstantInstantiator;
import nc.bs.framework.instantiator.CtorInstantiator;

class BuilderImpl implements Builder {
  ComponentMetaImpl meta;
  boolean freezed;

  public BuilderImpl(Container container) {
    check();
    meta = new ComponentMetaImpl(container);
  }

  public Builder alias(String name) {
    check();
    meta.addAlia(name);
    return this;
  }

  public Builder asPublic(boolean flag) {
    check();
    meta.setPublic(flag);
    return this;
  }

  public Builder asRemote(boolean flag) {
    check();
    meta.setRemote(flag);
    return this;
  }

  public Builder name(String name) {
    check();
    meta.setName(name);
    return this;
  }

  public Builder export(Class<?> itf) {
    check();
    if (!itf.isInterface())
      throw new InvalidException(meta.getName(), String.format("%s is not a interface", itf));
    meta.addInterface(itf);
    return this;
  }

  /**
   * All entries are checked before any is added, so a non-interface anywhere in the array leaves
   * the description unchanged.
   */
  public Builder export(Class<?>[] itfs) {
    check();
    if (itfs == null)
      return this;
    for (Class<?> itf : itfs) {
      if (!itf.isInterface())
        throw new InvalidException(meta.getName(), String.format("%s is not a interface", itf));
    }
    for (Class<?> itf : itfs) {
      export(itf);
    }
    return this;
  }

  public Builder export(String[] itfNames) {
    check();
    if (itfNames == null)
      return this;
    // Loading stops at the first name that is missing or not an interface, and then nothing from
    // the array is added.
    Class[] itfs = new Class[itfNames.length];
    int i = 0;
    for (String itfName : itfNames) {
      try {
        Class itf = meta.getContainer().getClassLoader().loadClass(itfName);
        if (!itf.isInterface())
          throw new InvalidException(meta.getName(), String.format("%s is not a interface", itf));
        itfs[i++] = itf;
      } catch (ClassNotFoundException e) {
        throw new InvalidException(meta.getName(), " class for interface not found ", e);
      }
    }
    export(itfs);
    return this;
  }

  public Builder export(String itfName) {
    check();
    try {
      Class itf = meta.getContainer().getClassLoader().loadClass(itfName);
      if (!itf.isInterface())
        throw new InvalidException(meta.getName(), String.format("%s is not a interface", itf));
      meta.addInterface(itf);
      return this;
    } catch (ClassNotFoundException e) {
      throw new InvalidException(meta.getName(), " class for interface not found ", e);
    }
  }

  public void bindin() {
    bindin(false);
  }

  public Builder scope(Scope scope) {
    check();
    // Any scope other than SINGLETON, including null, turns the singleton flag off.
    meta.setSingleton(scope == Scope.SINGLETON);

    return this;
  }

  public Builder to(Class<?> impl) {
    check();
    // Interfaces also count as abstract, so they are rejected here as well.
    if (Modifier.isAbstract(impl.getModifiers()))
      throw new InvalidException(meta.getName(), impl.getName() + " is abstract ");
    meta.setRawInstantiator(new CtorInstantiator(impl, null));
    return this;
  }

  public Builder toClass(String cn) {
    check();
    try {
      Class c = meta.getContainer().getClassLoader().loadClass(cn);
      if (Modifier.isAbstract(c.getModifiers()))
        throw new InvalidException(meta.getName(), cn + " is abstract ");
      meta.setRawInstantiator(new CtorInstantiator(c, null));
      return this;
    } catch (ClassNotFoundException e) {
      throw new InvalidException(meta.getName(), " class for implementation not found ", e);
    }
  }

  /**
   * Every lookup of the component gets this one fixed object instead of a newly built instance.
   */
  public Builder to(Object obj) {
    check();
    meta.setRawInstantiator(new ConstantInstantiator(obj));
    return this;
  }

  public Builder at(String cluster) {
    check();
    meta.setCluster(cluster);
    return this;
  }

  private void check() {
    if (freezed)
      throw new InvalidException(meta.getName(), "freezed");
  }

  public Builder pri(int pri) {
    check();
    meta.setPriority(pri);
    return this;
  }

  public Builder asActive(boolean flag) {
    check();
    meta.setActive(flag);
    return this;
  }

  /**
   * The builder is frozen before validate runs, so it stays frozen even if validation throws. With
   * aliasExport set, each exported interface's full class name becomes an alias; for example,
   * exporting a.B adds the alias "a.B" before the description is registered.
   */
  public void bindin(boolean aliasExport) {
    check();
    freezed = true;
    meta.validate();
    if (aliasExport) {
      Class[] itfs = meta.getInterfaces();

      if (itfs != null)
        for (Class itf : itfs) {
          meta.addAlia(itf.getName());
        }
    }
    meta.getContainer().register(meta);
  }
}
