/*
 * Supplies a component priority, with DEF_PRI as the default.
 */
package nc.bs.framework.core;

public interface Priority {
    /** 默认优先级*/
    int DEF_PRI = 100;
    
    /**
     * 获取优先级
     */
    int getPriority();

}
