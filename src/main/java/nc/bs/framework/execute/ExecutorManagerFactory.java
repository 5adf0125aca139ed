/*
 * Picks one ExecutorManager once, when the class is first loaded, and getManager returns that same
 * instance. Outside the server a client manager is used. In the server, WebSphere and WebLogic get
 * a class loaded by name, and any other server gets a thread-based manager.
 */
package nc.bs.framework.execute;

import nc.bs.framework.common.RuntimeEnv;
import nc.bs.framework.execute.impl.ClientExcecutorManager;
import nc.bs.framework.execute.impl.ExecutorManagerTheadImpl;
import nc.bs.logging.Log;

public class ExecutorManagerFactory {
  private final static String ExecutorManagerWASImplClass = 
    "nc.bs.framework.execute.commonj.impl.ExecutorManagerCommonjImpl";
  private static ExecutorManager manager = null;
  
  private static Log logger = Log.getInstance(ExecutorManagerFactory.class);

  static {
    if (RuntimeEnv.getInstance().isRunningInServer()) {
      if(RuntimeEnv.isRunningInWebSphere() || RuntimeEnv.isRunningInWeblogic()){
        try {
          Class<?> cls = Class.forName(ExecutorManagerWASImplClass);
          // If loading or creating this class fails, the error is only logged and manager stays
          // null, so getManager then returns null.
          manager = (ExecutorManager) cls.newInstance();          
        }catch(ClassNotFoundException e){
          logger.error(e.getMessage(),e);
        }catch(InstantiationException e){
          logger.error(e.getMessage(),e);
        }catch(IllegalAccessException e){
          logger.error(e.getMessage(),e);
        }
      } else {
        manager = new ExecutorManagerTheadImpl();
      }

    } else {
      manager = new ClientExcecutorManager();
    }
  }

  public static ExecutorManager getManager() {
    return manager;
  }
}
