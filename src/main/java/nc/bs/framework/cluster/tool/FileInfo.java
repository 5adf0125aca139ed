package nc.bs.framework.cluster.tool;

import java.io.Serializable;

/**
 * Name and length of an archive prepared for download.
 */
public class FileInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;

	private long length;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getLength() {
		return length;
	}

	public void setLength(long length) {
		this.length = length;
	}
}
