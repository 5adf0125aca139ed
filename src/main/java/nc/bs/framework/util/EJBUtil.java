/*
 * Reflection helpers for EJB home and component objects that need no compile-time EJB dependency.
 * Lazy loads the EJB interface classes by name on first use. If loading fails its fields stay
 * null, isInstance then throws, and the is-checks catch that and report false. createStls finds
 * the no-argument create method and invokes it, narrowing remote homes first.
 */
package nc.bs.framework.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.rmi.PortableRemoteObject;

/**
 * <&&EJB工具
 * 
 */
public final class EJBUtil {

  /**
   * Holder whose static instance is built when Lazy is first touched, so the class lookups run
   * once and only when a check first needs them.
   */
  static final class Lazy {// java默认的EJB接口类对象
    Class EJB_HOME_CLASS;

    Class EJB_LHOME_CLASS;

    Class EJB_OBJECT_CLASS;

    static Lazy lazy = new Lazy();

    private Lazy() {
      try {
        EJB_HOME_CLASS = Class.forName("javax.ejb.EJBHome");
        EJB_LHOME_CLASS = Class.forName("javax.ejb.EJBLocalHome");
        EJB_OBJECT_CLASS = Class.forName("javax.ejb.EJBObject");
      }
      catch (Throwable thr) {
        /**
         * <&&初始化错误,继续
         */
      }
    }
  }

  private EJBUtil() {

  }

  /**
   * <&&判断是否为远程或本地EJB HOME接口实现
   * 
   * @return true-是
   * 
   */
  public static boolean isHome(Object obj) {
    try {
      return obj != null
          && (Lazy.lazy.EJB_HOME_CLASS.isInstance(obj) || Lazy.lazy.EJB_LHOME_CLASS.isInstance(obj));
    }
    catch (Throwable t) {
      return false;
    }
  }

  /**
   * <&&判断是否为实现本地EJB HOME接口
   * 
   * @return true-是
   * 
   */
  public static boolean isLocalHome(Object obj) {
    try {
      return obj != null && Lazy.lazy.EJB_LHOME_CLASS.isInstance(obj);
    }
    catch (Throwable t) {
      return false;
    }
  }

  /**
   * <&&判断是否为实现远程EJB HOME接口
   * 
   * @return true-是
   * 
   */
  public static boolean isRemoteHome(Object obj) {
    try {
      return obj != null && Lazy.lazy.EJB_HOME_CLASS.isInstance(obj);
    }
    catch (Throwable t) {
      return false;
    }
  }

  /**
   * <&&获取无参create方法
   * 
   */
  public static Method getDefCreate(Object homeObj) throws SecurityException, NoSuchMethodException {
    // getDeclaredMethod finds only a create declared on the object's own runtime class, not an
    // inherited one.
    return homeObj.getClass().getDeclaredMethod("create");
  }

  /**
   * <&&获取无参remove方法
   * 
   */
  public static Method getRemove(Object ejbObj) throws SecurityException, NoSuchMethodException {
    // Unlike getDefCreate, getMethod here also finds an inherited public remove.
    return ejbObj.getClass().getMethod("remove");
  }

  /**
   * <&&创建无状态EJB
   * 
   */
  public static Object createStls(Object homeObj) throws SecurityException, NoSuchMethodException,
      IllegalArgumentException, IllegalAccessException, InvocationTargetException {
    Method m = getDefCreate(homeObj);
    return createStls(homeObj, m);
  }

  /**
   * <&&创建无状态EJB
   * 
   */
  public static Object createStls(Object homeObj, Method m) throws SecurityException, NoSuchMethodException,
      IllegalArgumentException, IllegalAccessException, InvocationTargetException {
    // A remote home is narrowed to the EJBHome type before the call; local homes are invoked as
    // given.
    if (isRemoteHome(homeObj)) {// 得到远程接口实例
      homeObj = PortableRemoteObject.narrow(homeObj, Lazy.lazy.EJB_HOME_CLASS);
    }
    return m.invoke(homeObj);
  }

}
