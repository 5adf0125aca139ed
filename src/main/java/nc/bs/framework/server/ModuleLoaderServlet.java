/*
 * Proxy servlet that loads its real servlet from a module's class loader: init reads the "module"
 * and "target" init parameters, finds the container, instantiates the target class there and
 * initializes it with the same config, and service forwards every request to it.
 */
package nc.bs.framework.server;

import java.io.IOException;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import nc.bs.framework.common.NCLocator;
import nc.bs.framework.core.Container;
import nc.bs.framework.core.Server;
import nc.vo.jcom.lang.StringUtil;

public class ModuleLoaderServlet implements Servlet {

	private ServletConfig sc;

	Servlet s = null;

	public void destroy() {
		sc = null;
		s.destroy();
		s = null;
	}

	public ServletConfig getServletConfig() {
		return sc;
	}

	public String getServletInfo() {
		return "module loader servlet";
	}

	public void init(ServletConfig sc) throws ServletException {
		this.sc = sc;
		Server svr = NCLocator.getInstance().lookup(Server.class);
		String cm = sc.getInitParameter("module");
		String servlet = sc.getInitParameter("target");
		// Both parameters must contain text, otherwise init fails before any lookup.
		if((cm == null) || (!StringUtil.hasText(cm)))
		{
			throw new ServletException("no module specified");
		}
		if ((servlet == null) || (!StringUtil.hasText(servlet)))
		{
			throw new ServletException("no servlet specified");
		}
		
		Container c = svr.getContainer(cm);
		if(c == null)
		{
			throw new ServletException("module not found: " + cm);
		}
		ClassLoader loader = c.getClassLoader();
		try {
			// Loading through the module's loader lets the target see the module's own classes;
			// any reflection failure is wrapped in a ServletException.
			s = (Servlet)loader.loadClass(servlet).newInstance();
		} catch (Exception e) {
			throw new ServletException("unexpected error", e);
		}
		s.init(sc);
	}

	public void service(ServletRequest req, ServletResponse resp)
			throws ServletException, IOException {
		s.service(req, resp);

	}

}
