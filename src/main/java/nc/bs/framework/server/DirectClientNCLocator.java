/*
 * Finds services through JNDI using the environment passed to init. When a lookup returns an EJB
 * home, the locator calls the home's create method to get a bean. If the looked-up name also loads
 * as an interface class, the bean is wrapped in a dynamic proxy for that interface; otherwise the
 * object is returned directly.
 */
package nc.bs.framework.server;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Hashtable;
import java.util.Properties;

import javax.ejb.EJBHome;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import nc.bs.framework.common.NCLocator;
import nc.bs.framework.ejb.FinalEJBServiceHandler;
import nc.bs.framework.exception.ComponentException;
import nc.vo.jcom.util.ClassUtil;

public class DirectClientNCLocator extends NCLocator{

  private Hashtable ht = null;


  /**
   * The same string serves as both the JNDI name and, when an EJB home is found, the class name of
   * the interface to proxy.
   */
  public Object lookup(String name) throws ComponentException {
    Object object = null;
    try {
      object = jndiLookup(name);
    }catch(NamingException e){
      throw new ComponentException("Nameing Context can't find",e);
    }
    if(object instanceof EJBHome){
      Object ejbObject = null;
      Class clz = null;
      try {
        ejbObject = getBServiceEJB((EJBHome)object);
      }catch(Exception e){
        throw new ComponentException("EJB Create exception occured",e);
      }

      try{
        clz = ClassUtil.loadClass(name);
      }catch(ClassNotFoundException e){
        throw new ComponentException ("Can't find the BService interface");
      }
      if(clz.isInterface())
        return Proxy.newProxyInstance(clz.getClassLoader(),new Class[]{clz},new FinalEJBServiceHandler(name, ejbObject));
      return ejbObject;
    }else{
      return object;
    }
  }

  /**
   * getDeclaredMethod finds only a create method declared on the home's own runtime class, not an
   * inherited one.
   */
  static Object getBServiceEJB(EJBHome home) throws Exception{
    // invoke the home's create() reflectively to obtain the bean instance
    Object ejbObject = null;
    Method m =  home.getClass().getDeclaredMethod("create");
    ejbObject = m.invoke(home);
    return ejbObject;
  }

  /**
   * A new initial context is built for every lookup; nothing is cached.
   */
  private Object jndiLookup(String jndiName) throws NamingException {
    Context ctx = getInitialContext();
    try {
      return ctx.lookup(jndiName);
    } catch (NamingException ne) {
      throw (ne);
    }
  }

  private Context getInitialContext() throws NamingException{
    return new InitialContext(ht);
  }

  /**
   * If init has not run, the environment is null, and InitialContext falls back to its default
   * environment.
   */
  protected void init(Properties env) {
    ht = env;
  }
}
