// Stands in for an EJB container: the home of a stateless session bean, bound in JNDI by the host.
package standin;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;
import javax.ejb.EJBMetaData;
import javax.ejb.Handle;
import javax.ejb.HomeHandle;

/**
 * A home whose create gives a new instance of the bean class.
 */
public class BeanHome implements EJBHome {

	private final Class<?> beanClass;

	public BeanHome(Class<?> beanClass) {
		this.beanClass = beanClass;
	}

	/**
	 * Gives the bare bean, where a container returns a proxy.
	 */
	public Object create() throws CreateException {
		try {
			return beanClass.newInstance();
		} catch (Exception e) {
			throw new CreateException(e.toString());
		}
	}

	/**
	 * Throws here, unlike a container home, which returns the metadata.
	 */
	public EJBMetaData getEJBMetaData() {
		throw new UnsupportedOperationException();
	}

	public HomeHandle getHomeHandle() {
		throw new UnsupportedOperationException();
	}

	public void remove(Handle handle) {
		throw new UnsupportedOperationException();
	}

	public void remove(Object primaryKey) {
		throw new UnsupportedOperationException();
	}
}
