package nc.bs.framework.adaptor;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import nc.bs.framework.common.NCLocator;
import nc.bs.framework.core.Server;
import nc.bs.framework.exception.ComponentException;

/**
 * /service/&lt;name&gt;：调用核心容器中名为name的IHttpServletAdaptor组件。
 */
public class HttpServletAdaptorServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	protected void service(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException {
		String name = req.getPathInfo() == null ? "" : req.getPathInfo().substring(1);
		Object adaptor;
		try {
			adaptor = NCLocator.getInstance().lookup(Server.class).getContainer("BizAppServer")
					.getContext().lookup(name);
		} catch (ComponentException e) {
			adaptor = null;
		}
		if (!(adaptor instanceof IHttpServletAdaptor)) {
			res.sendError(HttpServletResponse.SC_NOT_FOUND, "no http adaptor: " + name);
			return;
		}
		((IHttpServletAdaptor) adaptor).doAction(req, res);
	}
}
