/*
 * Serializable description of one scanned location of a package: where it is downloaded from,
 * whether it is a class directory, and the class-path key assigned to it. Equality depends on the
 * download path alone.
 */
package nc.bs.framework.codesync;

import java.io.Serializable;

public class PackageDescriptor implements Serializable {

	private static final long serialVersionUID = -5688092327009237104L;
	/**
	 * 下载路径
	 */
	public String download_path;

    /**
     * 同步此路径下的class文件
     */
    private boolean isPathClass = true;


	/**
	 * jar的classpath
	 */
	 private String classPath = null;

	public PackageDescriptor() {

	}

	/**
	 * The packageName argument is not stored.
	 */
	public PackageDescriptor(String packageName, String download_path,boolean isPatchClass) {
		this.download_path = download_path;
        this.isPathClass = isPatchClass;
	}

	public String getDownloadPath() {
		return download_path;
	}

	public void setDownLoadPath(String download_path) {
		this.download_path = download_path;
	}

	@Override
	public String toString() {
		return download_path ;
	}

	@Override
	public boolean equals(Object obj) {
		PackageDescriptor compare = (PackageDescriptor) obj;

		return compare.getDownloadPath().equals(this.getDownloadPath());
	}

    public boolean isPathClass() {
        return isPathClass;
    }

    public void setPathClass(boolean isPathClass) {
        this.isPathClass = isPathClass;
    }

	public String getClassPath() {
		return classPath;
	}

	/**
	 * VIDCache.putPackInfo sets this to the key it builds, and DownPackageCommand matches the
	 * requested keys against it.
	 */
	public void setClassPath(String classPath) {
		this.classPath = classPath;
	}

}
