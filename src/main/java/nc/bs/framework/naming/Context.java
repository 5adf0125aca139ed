/*
 * Declares a lookup-by-name service interface together with JNDI prefix and class-name constants
 * used with it.
 */
package nc.bs.framework.naming;

import nc.bs.framework.exception.ComponentException;

/**
 * 取得服务对象接口。
 * 支持命名空间为：java:comp/env/ejb/以及java:comp/env/jdbc/
 * 如：java:comp/env/ejb/ServiceName
 */
public  interface Context {
	
	/**
	 * LOCAL_JNDI_PREFIX is a compile-time constant, so this value is java:comp/env/ejb/ even
	 * though that field is declared further down.
	 */
	public static final String LOCAL_EJB_JNDI_PREFIX = Context.LOCAL_JNDI_PREFIX + "ejb/";
	
	public static final String LOCAL_JDBC_JNDI_PREFIX = Context.LOCAL_JNDI_PREFIX + "jdbc/";
	/**
	 * java:comp/env/
	 */
	public static final String LOCAL_JNDI_PREFIX = "java:comp/env/";
	
	public static final String SERVER = "nc.bs.framework.server.BusinessAppServer";
	
	public static final String REGIST_SERVICE = "nc.bs.framework.common.RegistService";
	
	public static final String REMOTE_META_SERVICE = "nc.bs.framework.server.RemoteMetaContext";
	/**
	 * 根据服务名查找对象。
	 * 
	 * @param serviceName
	 * @return 查找到的对象
	 */
    public Object lookup(String serviceName) throws ComponentException;
    
}
