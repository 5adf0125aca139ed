/*
 * Sends the whole package-to-VID map from VIDCache, written as an int byte count followed by the
 * serialized map.
 */
package nc.bs.framework.codesync.action;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import nc.bs.framework.VID;
import nc.bs.framework.codesync.VIDCache;
import nc.bs.framework.codesync.client.DownloadService;
import nc.bs.framework.comn.NetObjectOutputStream;
import nc.bs.logging.Log;

public class DownAllVIDCommand
  implements Command
{
  private final Log logger = Log.getInstance(DownAllVIDCommand.class);

  public void execute(ServletRequest req, ServletResponse res)
    throws ServletException
  {
    try
    {
      String digest;
      Map<String,VID[]> PVids = VIDCache.getInstance().getVIDCache();
      digest = req.getParameter("digest");
      if (digest != null) {
        //如果摘要值一致,更新为空值.
        String clientDigest = URLDecoder.decode(digest, "UTF-8");
        logger.debug("C:" + clientDigest);
        String serverDigest = DownloadService.getDigest(PVids);
        logger.debug("S:" + serverDigest);
        if (clientDigest.equals(serverDigest))
          PVids = new HashMap<String,VID[]>();
      }
      ByteArrayOutputStream bout = NetObjectOutputStream.convertObjectToBytes(PVids, true, false);

      // The length prefix tells the reader how many payload bytes follow.
      int lSize = bout.size();
      NetObjectOutputStream.writeInt(res.getOutputStream(), lSize);

      bout.writeTo(res.getOutputStream());
      res.getOutputStream().flush();
    }
    catch (IOException e)
    {
      // Only IOException is wrapped; runtime exceptions pass through unchanged.
      throw new ServletException(e);
    }
  }
}
