package nc.bs.framework.common;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * 一次远程调用的信息：目标服务、方法、参数，以及调用者的环境（用户、公司、数据源、语种、客户端地址）。
 */
public class InvocationInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private static String localHost;

	private String module;

	private String servicename;

	private String methodName;

	private Class[] parameterTypes;

	private Object[] parameters;

	private String userCode = "#UAP#";

	private String corpCode;

	private String userDataSource;

	private String langCode;

	private String date;

	private String moduleLang;

	private String clientHost = getLocalHost();

	private String sysid;

	public InvocationInfo() {
	}

	/**
	 * 调用信息，调用者的环境取自当前线程的InvocationInfoProxy。
	 */
	public InvocationInfo(String module, String servicename, String methodName,
			Class[] parameterTypes, Object[] parameters) {
		this.module = module;
		this.servicename = servicename;
		this.methodName = methodName;
		this.parameterTypes = parameterTypes;
		this.parameters = parameters;
		InvocationInfo env = InvocationInfoProxy.getInstance().get();
		userCode = env.userCode;
		corpCode = env.corpCode;
		userDataSource = env.userDataSource;
		langCode = env.langCode;
		date = env.date;
		moduleLang = env.moduleLang;
		clientHost = env.clientHost;
		sysid = env.sysid;
	}

	private static synchronized String getLocalHost() {
		if (localHost == null) {
			try {
				localHost = InetAddress.getLocalHost().getHostAddress();
			} catch (UnknownHostException e) {
				localHost = "127.0.0.1";
			}
		}
		return localHost;
	}

	public String getModule() {
		return module;
	}

	public String getServicename() {
		return servicename;
	}

	public String getMethodName() {
		return methodName;
	}

	public Class[] getParameterTypes() {
		return parameterTypes;
	}

	public Object[] getParameters() {
		return parameters;
	}

	public String getUserCode() {
		return userCode;
	}

	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}

	public String getCorpCode() {
		return corpCode;
	}

	public void setCorpCode(String corpCode) {
		this.corpCode = corpCode;
	}

	public String getUserDataSource() {
		return userDataSource;
	}

	public void setUserDataSource(String userDataSource) {
		this.userDataSource = userDataSource;
	}

	public String getLangCode() {
		return langCode;
	}

	public void setLangCode(String langCode) {
		this.langCode = langCode;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getModuleLang() {
		return moduleLang;
	}

	public void setModuleLang(String moduleLang) {
		this.moduleLang = moduleLang;
	}

	public String getClientHost() {
		return clientHost;
	}

	public String getSysid() {
		return sysid;
	}
}
