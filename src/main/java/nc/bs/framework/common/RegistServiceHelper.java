/*
 * Static shortcuts for registering a module component through a RegistService, which is looked up
 * once with NCLocator and then kept in a static field. The two-argument form registers a
 * singleton, and both short forms pass no interfaces and no remote serialization.
 */
package nc.bs.framework.common;

import nc.bs.framework.exception.ComponentException;

public class RegistServiceHelper {

    public static RegistService registService = null;

    public static void registComponent(String moduleName, String implClass, boolean singleton)
            throws ComponentException {
        registComponent(moduleName, implClass, null, implClass, singleton, false);
    }

    public static void registComponent(String moduleName, String implClass) throws ComponentException {
        registComponent(moduleName, implClass, true);
    }

    /**
     * 注册module上的组件，注册名称取实现类名。
     * 
     * @param moduleName 组件所属的模块名称
     * @param name 注册的名称
     * @param itfNames 组件的接口
     * @param implClass 组件的实现类
     * @param singleton 是否为单例
     * @param remote 远程调用中是否需要序列化
     */
    public static void registComponent(String moduleName, String name, String[] itfNames, String implClass,
            boolean singleton, boolean remote) throws ComponentException {
        // Passes implClass as both the registration name and the bean class, with type 0 and
        // autoCrypt false; the name argument is not forwarded.
        getRegisterService().registComponent(moduleName, implClass, 0,
                itfNames, implClass, singleton, remote, false);
    }

    private static RegistService getRegisterService() throws ComponentException {
        // A non-null value skips the lookup, including one assigned to the public field in
        // advance.
        if (registService == null) {
            synchronized (RegistServiceHelper.class) {
                registService = (RegistService) NCLocator.getInstance().lookup(RegistService.class.getName());

            }
        }
        return registService;
    }
}
