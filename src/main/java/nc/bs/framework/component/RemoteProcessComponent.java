/*
 * Hooks run before, after, and on failure of a remote call.
 */
package nc.bs.framework.component;

/**
 * 远程调用的前后处理<br>
 */
public interface RemoteProcessComponent extends ActiveComponent {
    void preProcess();

    void postProcess();

    void postErrorProcess(Throwable e);
}
