/*
 * Answers monitor clients over HTTP by reading one serialized request and writing one serialized
 * reply. The request is read through a stream that resolves only primitives, top-level java.lang
 * classes and nc.bs.framework.mx classes. Any input that is not a RequestEntry gets the process
 * summary. A RequestEntry's cmd either changes ThreadTracer settings, with a null reply, or
 * queries ThreadTracer or the JVM heap.
 */
package nc.bs.framework.mx.monitor;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import nc.bs.framework.adaptor.IHttpServletAdaptor;
import nc.bs.framework.mx.thread.RequestEntry;
import nc.bs.framework.mx.thread.ThreadTracer;

/**
 * 请求服务类。
 * <p>
 * 作用：监听客户端的请求，并且根据请求信息进行操作，并发回请求结果对象。
 * 利用 RequestEntry 类确定服务类别。
 * 
 * @see nc.bs.framework.mx.thread.ThreadTracer
 * @see nc.bs.framework.mx.thread.RequestEntry
 */

public class MonitorServlet implements IHttpServletAdaptor {
	
	/**
	 * 请求服务调用函数
	 * @param request HttpServletRequest 对象，属于通讯协议包。
	 * @param response HttpServletResponse 对象，属于通讯协议包。
	 * @throws ServletException
	 * @throws IOException
	 */
	public void doAction(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {		
		
		//从请求中获得监控信息的参数
		ObjectInputStream ois = createInputStream(request.getInputStream());
		Object input = null;
		// The output header is written before reading. A rejected or unknown class leaves input
		// null, which falls through to the process summary below.
		ObjectOutputStream oos = new ObjectOutputStream(response.getOutputStream());
		
		try {
			input = ois.readObject();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		Object retObj = null;
		
		
		//input内容为非RequestEntry对象，说明是查询JVM状态
		if(!(input instanceof RequestEntry)){
			oos.writeObject(getProcessInfo());
			oos.flush();
			return ;
		}
			
		RequestEntry requestEntry = (RequestEntry)input;
		String cmd = requestEntry.getCmd();
		// A null command gets a null reply rather than the heap fallback.
		if (cmd == null){
			oos.writeObject(retObj);
			oos.flush();
			return ;
		}
		// Setter commands leave retObj null, so the client receives null.
		if(cmd.equals("DEBUG_GLOBAL")){
			ThreadTracer.getInstance().setGlobalDebug(requestEntry.isDebugOn());
		}else if(cmd.equals("DEBUG_USER")){
			ThreadTracer.getInstance().addDebugUsr(requestEntry.getUserid());
		}else if(cmd.equals("REMOVE_DEBUG_USER")){
			ThreadTracer.getInstance().removeDebugUsr();
		}else if(cmd.equals("QUERY")){
			retObj = ThreadTracer.getInstance().getAllThreadInfo();
		}else if(cmd.equals("JVMHEAP")){
			retObj = getJvmHeap();
		}else if(cmd.equals("THREADPOOLUSED")){
			retObj = ThreadTracer.getInstance().getThreadPoolUsed();
		}else if(cmd.equals("CHECK")){
			retObj = ThreadTracer.getInstance().check(requestEntry.getCheckCosttime(),
					requestEntry.getCheckMaxCountofSql(), requestEntry.getCheckMaxCostSql());
		}else if(cmd.equals("DEBUG_SERVICE")){
			ThreadTracer.getInstance().setTraceService(requestEntry.isDebugService());
		}else if(cmd.equals("PROCESSINFO")){
			retObj = getProcessInfo();
		}else {
			// Any unrecognised command falls back to the heap figures.
			retObj = getJvmHeap();
		}

		oos.writeObject(retObj);
		oos.flush();
	}

	private static ObjectInputStream createInputStream(InputStream in) throws IOException {
		return new ObjectInputStream(in) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc)
					throws IOException, ClassNotFoundException {
				if (!isAcceptedClass(desc.getName())) {
					throw new ClassNotFoundException(desc.getName());
				}
				return super.resolveClass(desc);
			}
		};
	}

	private static boolean isAcceptedClass(String name) {
		String n = name;
		// This is the same class filter as in MxServlet: brackets are stripped so arrays are
		// judged by element type, and a one-character name is a primitive.
		while (n.startsWith("[")) {
			n = n.substring(1);
		}
		if (n.length() == 1) {
			return true;
		}
		if (n.startsWith("L") && n.endsWith(";")) {
			n = n.substring(1, n.length() - 1);
		}
		if (n.startsWith("java.lang.")) {
			return n.indexOf('.', "java.lang.".length()) < 0;
		}
		return n.startsWith("nc.bs.framework.mx.");
	}
	
	/**
	 * 得到jvm信息及线程池使用情况
	 * @return java.lang.String
	 */
	public String getProcessInfo() {
	
		// Heap columns followed by ThreadTracer's pool usage, joined by two tabs.
		return getJvmHeap()  + "\t\t" + ThreadTracer.getInstance().getThreadPoolUsed();
		

	}
	
	/**
	 * 从JVM的状态变量中得到虚拟机信息：
	 * 1.最大容量；2.已经申请得到的容量；3.空闲容量；4.使用的容量。
	 * @return java.lang.String
	 */
	public String getJvmHeap() {
		long total = Runtime.getRuntime().totalMemory();
		long free = Runtime.getRuntime().freeMemory();
		long max = Runtime.getRuntime().maxMemory();
		// Each figure is bytes divided by 1024 then by 1000 with integer division, in the order
		// max, total, free, used: 2147483648 bytes gives 2097.
		return max / 1024 / 1000 +  "\t\t" + total / 1024/ 1000 + "\t\t" + free/ 1024 / 1000 + "\t\t" + (total - free)/1024/ 1000 + "";		
	}
}
