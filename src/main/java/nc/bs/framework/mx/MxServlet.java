/*
 * Reads one serialized object from the request body, resolving only primitives, top-level
 * java.lang classes and nc.bs.framework.mx classes, and writes one serialized reply. A Boolean
 * toggles thread tracing and the SQL monitor log level. An Entry becomes a snapshot through
 * BusinessFactory, and an SQLP sets the shared SqlMonitorParam filter and time threshold. Only an
 * Entry can yield a non-null reply.
 */
package nc.bs.framework.mx;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import nc.bs.framework.adaptor.IHttpServletAdaptor;
import nc.bs.framework.mx.jdbc.SqlMonitorParam;
import nc.bs.logging.Level;
import nc.bs.logging.Logger;

public class MxServlet implements IHttpServletAdaptor {

	/**
	 * 请求服务调用函数
	 * @param request HttpServletRequest 对象，属于通讯协议包。
	 * @param response HttpServletResponse 对象，属于通讯协议包。
	 * @throws ServletException
	 * @throws IOException
	 */
	public void doAction(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		try {
			// The output stream is opened before reading, so its serialization header is already
			// written even if the read then fails.
			ObjectOutputStream oos = new ObjectOutputStream(
					response.getOutputStream());
			ObjectInputStream ois = createInputStream(
					request.getInputStream());
			Object input = ois.readObject();
			Object obj = null;
			if(input instanceof Boolean){
				Boolean b = (Boolean) input;
				Logger.enableThreadTrace(b);
				System.out.println(String.format("######SQLTrace satae %s",b));
				if(b){
					SqlMonitorParam.log.setLevel(Level.DEBUG);
				}else{
					SqlMonitorParam.log.setLevel(Level.OFF);
				}
			}
			if(input instanceof Entry){
				obj = BusinessFactory.createEntry((Entry)input);
			} 
			else if(input instanceof SQLP) {
				SQLP sqlp = (SQLP)input;
				System.out.println(String.format("######SQL Filter: %s SQL Timeout: %s", sqlp.getFilter(), sqlp.getTimeout()));
				// If the pattern fails to compile, the timeout below stays unchanged and the
				// exception is only printed, with no reply object written.
				SqlMonitorParam.clientFilter = Pattern.compile(sqlp.getFilter() ,Pattern.CANON_EQ);
				SqlMonitorParam.timeThreshold = sqlp.getTimeout();
			}
			oos.writeObject(obj);
			oos.flush();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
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
		// Brackets are stripped so that an array such as [[Ljava.lang.String; is judged by its
		// element type; a single remaining character is a primitive type code such as I.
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
			// Accepts java.lang.Integer but not java.lang.reflect.Proxy, because any further dot
			// means a subpackage.
			return n.indexOf('.', "java.lang.".length()) < 0;
		}
		return n.startsWith("nc.bs.framework.mx.");
	}
}
