package nc.bs.framework.core;

/**
 * Callback after a LifeCycle has started and before it stops.
 */
public interface LifycycleListener<T extends LifeCycle> {

    /**
     * 生命周期开始之后回调
     * @param lifeCycle
     */
    void afterStart(T lifeCycle);
    /**
     * 生命周期结束之前回调
     * @param lifeCycle
     */
    void beforeStop(T lifeCycle);


}
