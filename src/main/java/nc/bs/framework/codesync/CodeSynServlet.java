/*
 * Starts a code scan when the servlet is initialized, or reloads saved package versions, and then
 * routes each request to a command. When the system property nc.code.scan is absent or exactly
 * "true", init computes the application root, starts a ScanService from it and clears the download
 * caches in VIDCache. Otherwise it reads the package files saved earlier. In both cases init then
 * waits on the scan thread's write lock. The static rootpath is shared with ScanCommand, which
 * rescans from it.
 */
package nc.bs.framework.codesync;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;

import nc.bs.framework.ServiceConfig;
import nc.bs.framework.codesync.action.Command;
import nc.bs.framework.codesync.action.CommandFactory;
import nc.bs.framework.codesync.scanner.ScanService;
import nc.bs.framework.codesync.scanner.ScanThread;
import nc.bs.framework.common.RuntimeEnv;
import nc.bs.logging.Log;

public class CodeSynServlet extends HttpServlet {

    private static final long serialVersionUID = -1431655484057741567L;
    public static String rootpath = null;
    private final Log logger = Log.getInstance(CodeSynServlet.class);

    public void init() throws ServletException {
        // The comparison is case-sensitive, so a value such as "TRUE" takes the else branch and
        // loads the saved files.
        String scan = System.getProperty("nc.code.scan", "true");
        if (scan.equals("true")) {
            rootpath = getAppRootPath();
            ScanService scanservice = new ScanService(rootpath);
            scanservice.startServer();
            VIDCache.getInstance().getDownloadVersion().clear();
            VIDCache.getInstance().getClientCLSVid().clear();
            try {
                // The pause gives the scan thread time to take the write lock before init tries to
                // take it below.
                Thread.sleep(100);
            } catch (Exception exp) {

            }
        } else {
            // 读取文件
            VIDCache.getInstance().loadPKGVersion();
        }
        // 等待扫描线程结束(wirte方式扫描完)
        ScanThread.rwLock.writeLock().lock();
        // The lock is released at once because it is taken only to block until the scan releases
        // it.
        ScanThread.rwLock.writeLock().unlock();
    }

    /**
     * On WebLogic the working directory is the root. Elsewhere the context's real path is cut
     * after its last separator, so d:\xxx\CodeSyn.war becomes d:\xxx\, while a path that already
     * ends in a separator is kept whole.
     */
    private String getAppRootPath() {
        if (RuntimeEnv.isRunningInWeblogic()) {
            rootpath = System.getProperty("user.dir");
        } else {
            String file_separator = ServiceConfig.getFileSeparator();

            String webPath = getServletContext().getRealPath("/");// /d:/xxx/CodeSyn.war/
            logger.debug("the real path about / is: " + webPath);
            int lastSeparate = webPath.lastIndexOf(file_separator);
            if (lastSeparate != -1) {
                // 从"前面"截取
                rootpath = webPath.substring(0, lastSeparate + 1);
            } else {// linux下获得的路径是"/opt/biz_bea_9abc/user_projects/domains/mydomain3/applications/CodeSyn.war/"
                // 没有"\\"
                rootpath = webPath;
            }
        }
        logger.debug("the rootpath is: " + rootpath);
        return rootpath;
    }

    /**
     * Overriding service sends every HTTP method through the same dispatch.
     */
    public void service(ServletRequest req, ServletResponse res) throws ServletException, IOException {
        Command cmd = CommandFactory.getAction(req);
        cmd.execute(req, res);
    }
}
