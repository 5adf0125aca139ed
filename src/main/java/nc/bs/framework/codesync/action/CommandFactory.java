/*
 * Chooses a new command for each request from the TYPE parameter, compared ignoring case. A
 * missing or unrecognized value yields NullCommand, so the reply is empty.
 */
package nc.bs.framework.codesync.action;

import javax.servlet.ServletRequest;

public class CommandFactory
{
  public static Command getAction(ServletRequest req)
  {
    String type = req.getParameter("TYPE");
    if (type == null)
      return new NullCommand();
    if (type.equalsIgnoreCase("downloadpackage"))
      return new DownPackageCommand();
    if (type.equalsIgnoreCase("downloadPVIDs"))
      return new DownAllVIDCommand();
    if (type.equalsIgnoreCase("downloadSpecificPVID"))
      return new DownPackageVIDCommand();
    if (type.equalsIgnoreCase("rescan")) {
      return new ScanCommand();
    }

    return new NullCommand();
  }
}
