/*
 * Sends the VID array of the package named by the packageName parameter, as an int byte count
 * followed by the serialized array. For a package that VIDCache does not know, the array is null
 * and null is serialized.
 */
package nc.bs.framework.codesync.action;

import java.io.ByteArrayOutputStream;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import nc.bs.framework.VID;
import nc.bs.framework.codesync.VIDCache;
import nc.bs.framework.comn.NetObjectOutputStream;

public class DownPackageVIDCommand implements Command {

  public void execute(ServletRequest req, ServletResponse res) throws ServletException {
      try {
          String packageName = req.getParameter("packageName");

          if (logger.isDebugEnabled()) {
              logger.debug("start to download package version information about " + packageName);
          }
          VID[] pvid = VIDCache.getInstance().getVID(packageName);

          ByteArrayOutputStream bout = NetObjectOutputStream.convertObjectToBytes(pvid, false, false);
          int lSize = bout.size();
          NetObjectOutputStream.writeInt(res.getOutputStream(), lSize);

          bout.writeTo(res.getOutputStream());
          res.getOutputStream().flush();
          if(logger.isDebugEnabled()){
              logger.debug("having downloaded package version information about " + packageName);
          }

      } catch (Exception e) {
        // Every Exception, checked or runtime, is rethrown wrapped in ServletException.
        throw new ServletException(e);
      }
  }
}
