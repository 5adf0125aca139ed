package nc.bs.framework.codesync.client;

import java.io.Serializable;

/**
 * A file sent by the code synchronisation: its name, its bytes and whether it belongs to an
 * extension module.
 */
public class ClassFileVO implements Serializable {

	private static final long serialVersionUID = -2213574890356217715L;

	private String fileName;

	private byte[] byteCodes;

	private boolean ext;

	public String getFileName() {
		return fileName;
	}

	public void setClassFileName(String fileName) {
		this.fileName = fileName;
	}

	public byte[] getByteCodes() {
		return byteCodes;
	}

	public void setByteCodes(byte[] byteCodes) {
		this.byteCodes = byteCodes;
	}

	public boolean isExt() {
		return ext;
	}

	public void setExt(boolean ext) {
		this.ext = ext;
	}
}
