package nc.bs.framework.common;

import nc.bs.framework.exception.ComponentException;

/**
 * RegistServiceHelper always passes type 0 and autoCrypt false.
 */
public interface RegistService {
    /**
     * 注册module上的组件。
     * 
     * @param moduleName  组件所属的模块名称
     * @param typeName 注册的名称
     * @param type 组件类型
     * @param classTypeNames 组件的接口
     * @param beanName 组件的实现类
     * @param singleton  是否为单例
     * @param serializable 远程调用中是否需要序列化
     * @param autoCrypt 是否自动代码加解密
     */
    void registComponent(String moduleName, String typeName, int type, String[] classTypeNames,
            String beanName, boolean singleton, boolean serializable,
            boolean autoCrypt) throws ComponentException;
}
