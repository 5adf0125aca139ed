/*
 * Service handler that holds one object given at construction and returns it for each call; the
 * removal step does nothing, so that object is kept for the handler's lifetime.
 */
package nc.bs.framework.ejb;

public class EJB3ServiceHandler extends AbstractEJBServiceHandler {
	private Object ejb3Obj = null;

	public EJB3ServiceHandler(String name, Object obj) {
		super(name);
		this.ejb3Obj = obj;
	}

	/**
	 * @see nc.bs.framework.ejb.AbstractEJBServiceHandler#getBServiceEJB()
	 */
	protected Object getBServiceEJB() throws Throwable {
		return this.ejb3Obj;
	}

	/**
	 * @see nc.bs.framework.ejb.AbstractEJBServiceHandler#removeBServiceEJB(java.lang.Object)
	 */
	protected void removeBServiceEJB(Object bsEJB) throws Throwable {
	}
}
