/*
 * Serves as the InvocationHandler behind client proxies for a remote service named by dispatch
 * URL, module and service name. `equals`, `hashCode` and `toString` are answered locally from
 * those fields and the proxy's interfaces. Every other method is packed into an InvocationInfo and
 * sent through the ClientCommunicator to the dispatch URL. The returned Result either holds an
 * application exception, which is rethrown, or the return value. Each remote call is counted in
 * RemoteCallStatistic and logged with its elapsed time, and when running inside a server it is
 * also reported to ThreadTracer.
 */
package nc.bs.framework.comn.cli;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.text.MessageFormat;
import java.util.Arrays;

import nc.bs.framework.common.InvocationInfo;
import nc.bs.framework.common.RuntimeEnv;
import nc.bs.framework.comn.Result;
import nc.bs.framework.exception.ConnectorException;
import nc.bs.framework.mx.thread.ThreadTracer;
import nc.bs.logging.Logger;

/**
 * 实现客户端代理
 * 
 */
public class ClientProxyImpl implements ClientProxy {

	private static final long serialVersionUID = 5133286876175028281L;

	private static final MessageFormat enterMethodFormat = new MessageFormat(
			"enter method: {0}");

	/**
	 * The second argument is the elapsed time in milliseconds, formatted as a number.
	 */
	private static final MessageFormat leaveMethodFormat = new MessageFormat(
			"leave method: {0}, spend time: {1, number}");

	private String dispatchURL = null;

	ClientCommunicator cc = null;

	private String name = null;

	private String module = null;

	/**
	 * Only stored and returned through the accessors; remote calls do not read it.
	 */
	private String server;

	/**
	 * 显示send到server的堆栈，来跟踪如何调用了ilo create
	 * 
	 */
	public static boolean needRemoteCallStack = false;

	/**
	 * 
	 * 构造函数.
	 * 
	 * @param url
	 * @param cc
	 * @param module :
	 *            模块名
	 * @param name :
	 *            Service名
	 */
	public ClientProxyImpl(String url, ClientCommunicator cc, String module,
			String name) {
		// Nothing is checked for null, but the local `equals` dereferences `name` and
		// `hashCode`/`equals` dereference `dispatchURL`, so these need values.
		this.dispatchURL = url;

		this.cc = cc;

		this.module = module;

		this.name = name;
	}

	/**
	 * 方法.
	 * 
	 * @param proxy
	 * @param method
	 * @param args
	 * 
	 * @return
	 * @throws Throwable
	 */
	public Object invoke(Object proxy, Method method, Object[] args)
			throws Throwable {

		long nowTime = System.currentTimeMillis();
		// Stays false for the three local methods, so the finally block decrements the counter
		// only after a matching increment.
		boolean remote = false;
		try {
			Logger.debug(enterMethodFormat.format(new Object[] { methodToString(method) }));

			String methodName = method.getName();
			Class[] params = method.getParameterTypes();

			/*
			 * Handle equals 方法
			 */
			if (methodName.equals("equals") && params.length == 1
					&& params[0].equals(Object.class)) {
				// Equal only when the argument is a proxy whose handler is also a ClientProxyImpl
				// with the same service name, the same module (two nulls match), the same
				// interfaces in the same order and the same dispatch URL.
				Object value = args[0];
				if (value == null || !Proxy.isProxyClass(value.getClass()))
					return Boolean.FALSE;
				Class[] proxyItfs = proxy.getClass().getInterfaces();
				Class[] paraItfs = value.getClass().getInterfaces();
				InvocationHandler paraHandler = Proxy
						.getInvocationHandler(value);
				if (paraHandler instanceof ClientProxyImpl
						&& proxyItfs.length == paraItfs.length) {
					ClientProxyImpl argHandler = (ClientProxyImpl) paraHandler;
					// 比较service 名
					// 比较module 名
					if (!name.equals(argHandler.name))
						return Boolean.FALSE;
					if (this.module == null && argHandler.module != null)
						return Boolean.FALSE;
					if (this.module != null && !this.module.equals(argHandler.module))
						return Boolean.FALSE;
					// Interfaces are compared by position and identity, so the same interfaces in
					// a different order count as unequal.
					for (int i = 0; i < proxyItfs.length; i++) {
						if (proxyItfs[i] != paraItfs[i])
							return Boolean.FALSE;
					}
					// 比较对应服务器URL
					return new Boolean(this.dispatchURL
							.equals(argHandler.dispatchURL));
				}
				return Boolean.FALSE;
			}
			/*
			 * 处理hashCode方法令其对应于服务器的对应部分
			 */
			else if (methodName.equals("hashCode") && params.length == 0) {
				Class[] proxyItfs = proxy.getClass().getInterfaces();

				// Uses only the URL and the interfaces, which equal proxies always share, so the
				// result agrees with `equals`; module and name do not change the hash.
				return new Integer(this.dispatchURL.hashCode() + 27
						* Arrays.hashCode(proxyItfs));
			}
			/*
			 * 处理toString方法. 此处将对应的服务器标志返回
			 */
			else if (methodName.equals("toString") && params.length == 0) {
				// Example: URL U, module null, service S gives "<U><null><S>".
				return "<" + this.dispatchURL + ">" + "<" + this.module + ">"
						+ "<" + this.name + ">";
			}

			RemoteCallStatistic.inc();
			// Set right after the increment so that any later failure still reaches exactly one
			// decrement.
			remote = true;
			// Handle other methods
			InvocationInfo ii = getInvocationInfo(proxy, method, args);
			Result result = null;
			try {
				// A tracer failure is only logged, so it never stops the remote call.
				if (RuntimeEnv.getInstance().isRunningInServer()) {
					ThreadTracer.getInstance().updateEvent(
							"begin call master,methodname=" + methodName);
				}
			} catch (Exception e) {
				Logger.error(e.getMessage());
			}
			// Errors and runtime exceptions pass through unchanged; any other throwable is wrapped
			// in ConnectorException.
			try {
				result = urlCall(ii);
			} catch (Throwable throwable) {
				if (throwable instanceof Error)
					throw (Error) throwable;
				if (throwable instanceof RuntimeException)
					throw (RuntimeException) throwable;
				throw new ConnectorException("Remote Call Exception", throwable);
			}
			if (result == null) {
				throw new ConnectorException("cann't get result!");
			}

			// The server's application exception is thrown as is, so callers catch the type the
			// service method declares.
			if (result.appexception != null)
				throw result.appexception;
			else
				return result.result;
		} finally {
			if (remote)
				RemoteCallStatistic.dec();
			// a copy per call: the number format inside is not safe for concurrent use
			Logger.debug(((MessageFormat) leaveMethodFormat.clone()).format(new Object[] {
					methodToString(method),
					new Long(System.currentTimeMillis() - nowTime) }));
			// Pairs with the "begin call master" event but is sent even when the call was local.
			if (RuntimeEnv.getInstance().isRunningInServer()) {
				try {
					ThreadTracer.getInstance().updateEvent("end call master");
				} catch (Exception e) {
					Logger.error(e.getMessage());
				}
			}
		}

	}

	/**
	 * 发送远程请求.
	 * 
	 * @param invInfo
	 * @return
	 */
	private Result urlCall(InvocationInfo invInfo) throws Throwable {
		// Logs the current stack by logging a new Exception, which shows which client code started
		// the remote call.
		if (needRemoteCallStack)
			Logger.warn("TraceRemoteCall", new Exception());

		// The communicator must return a Result; anything else fails this cast with a
		// ClassCastException, which `invoke` rethrows unchanged.
		return (Result) cc.request(invInfo, dispatchURL);
	}

	/**
	 * 获得远程调用对象.
	 * 
	 * @param proxy
	 * @param method
	 * @param args
	 * @return
	 */
	private InvocationInfo getInvocationInfo(Object proxy, Method method,
			Object[] args) {
		// The proxy argument is not used; only module, service, method name, parameter types and
		// arguments go to the server.
		return new InvocationInfo(this.module, this.name, method
				.getName(), method.getParameterTypes(), args);
	}

	/**
	 * 将方法转换为 "类名.方法名(参数类型,...)" 形式的字符串.
	 * 
	 * @param m
	 * 
	 * @return
	 */
	private static String methodToString(Method m) {
		// Example: m(String, int) declared in p.Svc gives "p.Svc.m(java.lang.String,int)"; no
		// parameters gives "p.Svc.m()".
		StringBuffer sb = new StringBuffer();
		sb.append(m.getDeclaringClass().getName()).append('.');
		sb.append(m.getName());
		sb.append('(');
		Class[] types = m.getParameterTypes();
		if (types != null && types.length > 0) {
			sb.append(types[0].getName());
			for (int i = 1; i < types.length; i++) {
				sb.append(',');
				sb.append(types[i].getName());
			}
		}
		sb.append(')');
		return sb.toString();
	}

	public String getDispatchURL() {
		return dispatchURL;
	}

	public String getModule() {
		return module;
	}

	public String getName() {
		return name;
	}

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}
}
