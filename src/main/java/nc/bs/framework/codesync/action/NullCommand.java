/*
 * Writes nothing, leaving the response body empty; it is used for missing or unknown TYPE values.
 */
package nc.bs.framework.codesync.action;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public class NullCommand
  implements Command
{
  public void execute(ServletRequest req, ServletResponse res)
    throws ServletException
  {
  }
}
