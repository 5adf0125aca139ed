/*
 * Wraps an object in a new instance of a wrapper class named by configuration, but only on the
 * configured side (client or server). On the other side the object is returned as it is. Loading
 * or creating the wrapper fails with ProcessException.
 */
package nc.bs.framework.aop;

import nc.bs.framework.common.RuntimeEnv;

public class WrapWeaver implements ObjectWeaver {
	private String wrapper;
	
	/**
	 * Defaults to client; weave treats a null side the same as client.
	 */
	private String side = "client";
	
	public String getSide() {
		return side;
	}

	public void setSide(String side) {
		this.side = side;
	}

	public String getWrapper() {
		return wrapper;
	}
	
	public void setWrapper(String wrapper) {
		this.wrapper = wrapper;
	}
	
	public Object weave(Object object) {		
		// Example: side client in a server process returns the object unwrapped, and so does side
		// server in a client process.
		if (("client".equals(side) || side == null)
				&& RuntimeEnv.getInstance().isRunningInServer())
			return object;
		else if ("server".equals(side) && (!RuntimeEnv.getInstance().isRunningInServer()))
			return object;
		try {				
			// The wrapper class is loaded through the wrapped object's own class loader, so it
			// must be visible there.
			Class<?> c = object.getClass().getClassLoader().loadClass(getWrapper());
			if (!Wrapper.class.isAssignableFrom(c))
				throw new ProcessException("illegal wrap: " + (object == null ? "null" : object) + " not match with class : " + wrapper);
			Wrapper wrapped = (Wrapper) c.newInstance();
			wrapped.setWrapping(object);
			return wrapped;
		} catch (ClassNotFoundException e) {
			throw new ProcessException(e);
		} catch (InstantiationException e) {
			throw new ProcessException(e);
		} catch (IllegalAccessException e) {
			throw new ProcessException(e);
		}		
	}

}
