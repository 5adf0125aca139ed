/*
 * Answers a package download request with the files behind the requested class-path keys of one
 * package. execute reads the package name, a comma-separated key list (the locale parameter), a
 * class name and a type. If VIDCache holds VIDs for the package, getPackageFiles keeps the
 * descriptors whose classPath is among the keys. downLoadFileList then turns each one's location
 * under nc.server.location into ClassFileVO records that carry the file name, its bytes and an
 * extension flag. The list is sent as an int byte count followed by the serialized bytes.
 */
package nc.bs.framework.codesync.action;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.StringTokenizer;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import nc.bs.framework.VID;
import nc.bs.framework.codesync.PackageDescriptor;
import nc.bs.framework.codesync.VIDCache;
import nc.bs.framework.codesync.client.ClassFileVO;
import nc.bs.framework.codesync.util.IOUtils;
import nc.bs.framework.common.RuntimeEnv;
import nc.bs.framework.comn.NetObjectOutputStream;
import nc.bs.logging.Log;

public class DownPackageCommand implements Command {

    private final Log logger = Log.getInstance(DownPackageCommand.class);

    public void execute(ServletRequest req, ServletResponse res) throws ServletException {
        try {
            // the name of the package
            String packageName = req.getParameter("packageName");
            // the requested class path keys, separated by ","
            String locale = req.getParameter("locale");
            String className = req.getParameter("class");
            // 1: the class name is looked up as a class file entry
            int type = Integer.valueOf(req.getParameter("type")).intValue();
            VID serverPackageVID[] = VIDCache.getInstance().getVID(packageName);
            List<ClassFileVO> fileVOList = new ArrayList<ClassFileVO>();
            // A package with no VIDs is not an error: the client receives an empty list.
            if (serverPackageVID == null) {
                logger.debug("包 " + packageName + " 没有列入代码下载范围。");
            } else {
                // This can return null when the package has no descriptors, and then null is what
                // gets serialized.
                fileVOList = getPackageFiles(packageName, locale, className, type);
            }

            ByteArrayOutputStream bout = NetObjectOutputStream
                    .convertObjectToBytes(fileVOList, true, false);
            int lSize = bout.size();

            NetObjectOutputStream.writeInt(res.getOutputStream(), lSize);
            bout.writeTo(res.getOutputStream());
            res.getOutputStream().flush();
        } catch (Throwable thr) {
            logger.error("Unexpected error when codesync", thr);
            throw new ServletException(thr);
        }
    }

    /**
     * Reads the whole file into memory and records only its simple name, not its path. A read
     * failure prints the stack trace and still returns a record whose bytes are null.
     */
    private ClassFileVO getClassFileVO(File file, boolean isExt) {
        String className = file.getName();
        InputStream fin = null;
        byte[] byteCodes = null;
        try {
            fin = new FileInputStream(file);
            byteCodes = IOUtils.read(fin);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fin != null)
                    fin.close();
            } catch (Exception e) {
                // do nothing
            }
        }

        ClassFileVO vo = new ClassFileVO();
        vo.setClassFileName(className);
        vo.setByteCodes(byteCodes);
        vo.setExt(isExt);
        return vo;
    }

    // 打包需要同步的档案，返回 ArrayList<ClassFileVO>
    private ArrayList<ClassFileVO> getPackageFiles(String packageName, String location, String className, int type) {
        // Collects the files for the descriptors of packageName whose classPath exactly matches
        // one of the comma-separated keys in location.
        ArrayList<ClassFileVO> al = new ArrayList<ClassFileVO>();
        HashSet fileDescSet = VIDCache.getInstance().getDescrip(packageName);
        if (fileDescSet == null || fileDescSet.size() == 0)
            return null;
        Object pdescriptors[] = fileDescSet.toArray();
        String strLoc = null;
        HashSet<String> requestDownSet = new HashSet<String>();
        // For example, location "TLa.jar,P:123" gives the set {TLa.jar, P:123}. StringTokenizer
        // skips empty tokens, so ",," adds nothing.
        for (StringTokenizer token = new StringTokenizer(location, ","); token.hasMoreTokens();) {
            requestDownSet.add(token.nextToken());
        }
        String theClassJar = getFileName(className, type);
        for (int i = 0; i < pdescriptors.length; i++) {
            PackageDescriptor packageDesc = (PackageDescriptor) pdescriptors[i];
            strLoc = packageDesc.getClassPath();
            if (requestDownSet.contains(strLoc)) {
                String downPath = packageDesc.getDownloadPath();
                // No separator is inserted between the server location and the stored download
                // path.
                downPath = RuntimeEnv.getInstance().getProperty("nc.server.location") + downPath;
                downLoadFileList(strLoc, downPath, al, theClassJar);
            }
        }
        StringBuffer sbLog = new StringBuffer();
        sbLog.append("download:End,").append(location).append(",packname:").append(packageName).append(",className:")
                .append(className);
        logger.debug(sbLog.toString());
        return al;
    }

    /**
     * Appends to downloadFiles the records found at downLoadPath. Keys that start with TL or TP
     * mark extension content, so TLa.jar sets isExt and NLa.jar does not.
     */
    private void downLoadFileList(String location, String downLoadPath, ArrayList<ClassFileVO> downloadFiles,
                                  String theClassJar) {
        boolean isExt = false;

        if (location.startsWith("TL") || location.startsWith("TP"))
            isExt = true;

        // add the class file
        File tefiles[] = null;
        File dir = new File(downLoadPath);

        // A path that does not exist adds nothing.
        if (!dir.exists()) {
            return;
        }
        // directory
        if (dir.isDirectory()) {

            // Only the direct entries that are not directories are sent, whatever their extension;
            // subdirectories are not walked.
            tefiles = dir.listFiles(new FileFilter() {
                public boolean accept(File fi) {
                    if (!fi.isDirectory())
                        return true;
                    else
                        return false;
                }

            });
            // listFiles returns null on an I/O error, and then nothing is added.
            if (tefiles == null)
                return;

            for (int j = 0; j < tefiles.length; j++) {
                ClassFileVO cfVo = getClassFileVO(tefiles[j], isExt);
                downloadFiles.add(cfVo);
                logger.debug("download file " + tefiles[j]);
            }
        } else if (dir.getName().endsWith(".jar")) { // Jar file
            // Source jars and documentation jars are never sent.
            if (dir.getName().endsWith("_src.jar") || dir.getName().endsWith("_doc.jar"))
                return;
            // A non-extension jar is sent only if it contains the requested class entry. If
            // opening the jar fails, the trace is printed and the jar is still sent. Extension
            // jars, and requests with no class name, skip this check.
            if (!isExt && theClassJar != null) {
                try (JarFile jarFile = new JarFile(dir)) {
                    JarEntry entry = jarFile.getJarEntry(theClassJar);
                    if (entry == null)
                        return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            logger.debug("download jar file " + dir.getName());
            ClassFileVO cfVo = getClassFileVO(dir, isExt);
            downloadFiles.add(cfVo);
        } else {
            if (!dir.exists()) {
                return;
            }
            // Any other existing path is sent only when it is a regular file.
            if (dir.isFile()) {
                ClassFileVO cfVo = getClassFileVO(dir, isExt);
                downloadFiles.add(cfVo);
                logger.debug("download Else file " + dir.getPath());
            }
        }

    }

    /**
     * Type 1 turns a dotted class name into a jar entry path. Any other type passes the name
     * through unchanged, and a null name then leaves theClassJar null, so the jar entry check is
     * skipped.
     */
    private String getFileName(String className, int type) {
        String theClass = className;
        if(type == 1){
            // 类名转换为jar中的class条目路径, 如 a.b.C -> a/b/C.class
            theClass = className.replace('.', '/');
            theClass = theClass + ".class";
            return theClass;
        }else
            return theClass;
    }
}
