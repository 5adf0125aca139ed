/*
 * Rescans on request: it clears the package VIDs and descriptors held by VIDCache and starts a new
 * ScanService from the root path that CodeSynServlet stored at init. It then replies with the
 * serialized string COMPLETE behind a length prefix.
 */
package nc.bs.framework.codesync.action;

import java.io.ByteArrayOutputStream;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import nc.bs.framework.codesync.CodeSynServlet;
import nc.bs.framework.codesync.VIDCache;
import nc.bs.framework.codesync.scanner.ScanService;
import nc.bs.framework.comn.NetObjectOutputStream;

public class ScanCommand
  implements Command
{
  public synchronized void execute(ServletRequest req, ServletResponse res)
    throws ServletException
  {
    try
    {
      if(logger.isDebugEnabled()){
    	  logger.debug("start to rescan all classes... ");
      }
      // Emptying the cache first keeps entries for removed packages from surviving the rescan.
      VIDCache.getInstance().clearCache();
      ScanService scanservice = new ScanService(CodeSynServlet.rootpath);
      scanservice.startServer();
      ByteArrayOutputStream bout = NetObjectOutputStream.convertObjectToBytes("COMPLETE", false, false);
      int lSize = bout.size();
      NetObjectOutputStream.writeInt(res.getOutputStream(), lSize);
      bout.writeTo(res.getOutputStream());
      res.getOutputStream().flush();
      logger.debug("having rescanned all classes... ");
    }
    catch (Exception e) {
      // Failures are printed and swallowed, so the client may receive a partial or empty reply
      // instead of an error.
      e.printStackTrace();
    }
  }
}
