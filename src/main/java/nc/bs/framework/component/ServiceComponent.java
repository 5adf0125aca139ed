/*
 * An active component with a start and stop lifecycle and a flag telling whether it is running.
 */
package nc.bs.framework.component;

/**
 * 可启动和停止的服务组件<br>
 * 
 * @see nc.bs.framework.component.ActiveComponent
 */
public interface ServiceComponent extends ActiveComponent {

    void start() throws Exception;

    void stop() throws Exception;

    boolean isStarted();

}
