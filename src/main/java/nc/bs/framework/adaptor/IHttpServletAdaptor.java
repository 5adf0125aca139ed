/*
 * Declares one entry point that handles an HTTP servlet request and writes its outcome to the
 * given response.
 */
package nc.bs.framework.adaptor;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface IHttpServletAdaptor {
	public void doAction(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException;
}
