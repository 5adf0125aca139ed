/*
 * Contract for a request handler that writes its reply directly to the response. The logger
 * constant is shared by every implementer and is registered under the servlet's class.
 */
package nc.bs.framework.codesync.action;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import nc.bs.framework.codesync.CodeSynServlet;
import nc.bs.logging.Log;

public abstract interface Command
{
  public static final Log logger = Log.getInstance(CodeSynServlet.class);

  public abstract void execute(ServletRequest req, ServletResponse res)
    throws ServletException;
}
