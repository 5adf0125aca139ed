/*
 * Factory component that creates an ExecutorManager on the first getComponent call and returns the
 * same one afterwards. WebSphere and WebLogic get a class loaded by name; any other environment
 * gets NCExcecutorManager.
 */
package nc.bs.framework.execute;

import nc.bs.framework.common.RuntimeEnv;
import nc.bs.framework.component.FactoryComponent;
import nc.bs.framework.exception.FrameworkRuntimeException;
import nc.bs.framework.execute.impl.NCExcecutorManager;

public class ExecutorManagerFactoryComponent implements FactoryComponent {

  private final static String ExecutorManagerWASImplClass = "nc.bs.framework.execute.commonj.impl.CommonjExecutorManager";
  private ExecutorManager em;

  public Object getComponent() throws Exception {
    if (em == null) {
      if (!RuntimeEnv.isRunningInWebSphere() && !RuntimeEnv.isRunningInWeblogic()) {
        em = new NCExcecutorManager();
      } else {
        try {
          Class<?> cls = Class.forName(ExecutorManagerWASImplClass);
          em = (ExecutorManager) cls.newInstance();
        } catch (Exception exp) {
          // Here a failure is thrown as a runtime exception rather than logged as in
          // ExecutorManagerFactory, so em stays null and the next call tries again.
          throw new FrameworkRuntimeException(
              "create executor form was error", exp);
        }
      }
    }
    return em;
  }
}
