/*
 * Supplies one shared remote exporter, created lazily by loading a named implementation class
 * through reflection; callers use export to publish the given interfaces under a URL, server,
 * module and name.
 */
package nc.bs.framework.remote;

import nc.bs.framework.exception.FrameworkRuntimeException;

public abstract class RemoteExporter {

  private static RemoteExporter remoteExporter = null;

  public static RemoteExporter getInstance() {
    // The instance is created on first call and cached in the static field; later calls return the
    // same object.
    if (remoteExporter == null) {
      try {
        remoteExporter = (RemoteExporter) Class.forName("nc.bs.framework.comn.cli.RemoteExporterImpl").newInstance();
      } catch (Throwable thr) {
        // Runtime exceptions pass through unchanged; checked failures such as a missing class are
        // wrapped.
        if (thr instanceof RuntimeException) {
          throw (RuntimeException) thr;
        }
        throw new FrameworkRuntimeException("create remote exporter error", thr);
      }
    }
    return remoteExporter;
  }

  public abstract Object export(String url,String serverName,String module,String name,Class[] itfs);
}
