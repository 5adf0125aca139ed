/*
 * Handles an HTTP request by passing its echo parameter to the component registered as ClusterEcho
 * and writing that reply, then this node's own configuration details, as one HTML response.
 */
package nc.bs.framework.core.service;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import nc.bs.framework.adaptor.IHttpServletAdaptor;
import nc.bs.framework.common.NCLocator;
import nc.bs.framework.core.Server;
import nc.bs.framework.core.conf.Configuration;

public class ClusterTestAction implements IHttpServletAdaptor {
	private static final String msg = " [server=%s, master=%s, single=%s, time: %s]";
	@Override
	public void doAction(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		String echoText = request.getParameter("echo");
		IClusterEcho echo = (IClusterEcho)NCLocator.getInstance().lookup("ClusterEcho");
		StringBuffer sb = new StringBuffer();
		// A request without an echo parameter passes null to echo.
		sb.append("master: ").append(echo.echo(echoText));
		
		Configuration cfg = NCLocator.getInstance().lookup(Server.class).getConfiguration();
		// Unlike the echo reply, this line has no sysid field; it describes the node serving the
		// HTTP request.
		String current = String.format(msg, cfg.getServerName(), cfg.isMaster(),
				cfg.isSingle(), System.currentTimeMillis());
		// The HTML break separates the two parts; CRLFs inside the echo reply are not line breaks
		// once rendered as HTML.
		sb.append("<br/>");
		sb.append("current: ").append(current);
		
		response.setContentType("text/html;charset=UTF-8");
		response.getWriter().write(sb.toString());
		// Flushing commits the response.
		response.flushBuffer();
	}

}
