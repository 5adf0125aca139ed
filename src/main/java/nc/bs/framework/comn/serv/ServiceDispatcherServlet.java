package nc.bs.framework.comn.serv;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import nc.bs.framework.common.InvocationInfo;
import nc.bs.framework.common.InvocationInfoProxy;
import nc.bs.framework.common.NCLocator;
import nc.bs.framework.common.RuntimeEnv;
import nc.bs.framework.component.RemoteProcessComponetFactory;
import nc.bs.framework.comn.NetObjectInputStream;
import nc.bs.framework.comn.NetObjectOutputStream;
import nc.bs.framework.comn.Result;
import nc.bs.framework.mx.thread.ThreadTracer;
import nc.bs.logging.Log;

/**
 * 远程调用的分发：读出请求中的InvocationInfo，在服务器中调用对应组件的方法，把Result写回。
 */
public class ServiceDispatcherServlet extends HttpServlet implements ServiceHandler {

	private static final long serialVersionUID = 1L;

	private final Log log = Log.getInstance(ServiceDispatcherServlet.class);

	private RemoteProcessComponetFactory processFactory;

	protected void doPost(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException {
		try {
			execCall(req, res);
		} catch (IOException e) {
			throw e;
		} catch (Throwable thr) {
			log.error("remote call dispatch error", thr);
			throw new ServletException(thr);
		}
	}

	public void execCall(HttpServletRequest req, HttpServletResponse res)
			throws Throwable {
		InvocationInfo ii = (InvocationInfo) NetObjectInputStream.readObject(
				req.getInputStream(), RuntimeEnv.getInstance().getBizClassLoader());
		InvocationInfoProxy.getInstance().set(ii);
		ThreadTracer.getInstance().startThreadMonitor(
				ii.getServicename() + "." + ii.getMethodName(), ii.getUserCode(), ii.getClientHost());
		RemoteProcessComponetFactory hooks = getProcessFactory();
		Result result = new Result();
		try {
			hooks.preProcess();
			Object target = locator(ii.getModule()).lookup(ii.getServicename());
			Method m = findMethod(target.getClass(), ii.getMethodName(), ii.getParameterTypes());
			result.result = m.invoke(target, ii.getParameters());
			hooks.postProcess();
		} catch (Throwable thr) {
			if (thr instanceof InvocationTargetException)
				thr = ((InvocationTargetException) thr).getTargetException();
			log.debug("remote call " + ii.getServicename() + "." + ii.getMethodName() + " failed: " + thr);
			result.appexception = thr;
			hooks.postErrorProcess(thr);
		} finally {
			hooks.clearThreadScopePostProcess();
			ThreadTracer.getInstance().endThreadMonitor();
		}
		NetObjectOutputStream.writeObject(res.getOutputStream(), result);
		res.flushBuffer();
	}

	private synchronized RemoteProcessComponetFactory getProcessFactory() {
		if (processFactory == null)
			processFactory = NCLocator.getInstance().lookup(RemoteProcessComponetFactory.class);
		return processFactory;
	}

	/**
	 * 在指定模块（及公共组件）中查找，未指定模块时在服务器的全部公共组件中查找。
	 */
	private NCLocator locator(String module) {
		Properties props = new Properties();
		props.setProperty("nc.locator.provider", "nc.bs.framework.server.ModuleNCLocator");
		if (module != null)
			props.setProperty("nc.targetModule", module);
		return NCLocator.getInstance(props);
	}

	/**
	 * 优先取组件所实现接口上的方法，因而实现类或代理类不必是public的。
	 */
	private static Method findMethod(Class<?> cls, String name, Class<?>[] types)
			throws NoSuchMethodException {
		for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
			for (Class<?> itf : c.getInterfaces()) {
				try {
					return itf.getMethod(name, types);
				} catch (NoSuchMethodException e) {
				}
			}
		}
		return cls.getMethod(name, types);
	}
}
