/*
 * Per-thread slot for the UserTransaction of the EJB method now running; it reads null before
 * beginEJBMethod and after endEJBMethod.
 */
package nc.bs.framework.server;

import javax.transaction.UserTransaction;

public class UserTransactionHolder{
	
	private static ThreadLocal<UserTransaction> ctx = new ThreadLocal<UserTransaction>();
	
	public static void beginEJBMethod(UserTransaction c) {
		ctx.set(c);
	}
	
	public static void endEJBMethod() {
		ctx.set(null);
	}

	
	public static UserTransaction getUserTransaction(){
		return ctx.get();
	}
}
