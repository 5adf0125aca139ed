package nc.bs.framework;

import java.io.Serializable;

/**
 * Version id of a code location of a package: the location code (NL/TL jar, P:/TP class folder,
 * NR/TR other folder) and its version number.
 */
public class VID implements Serializable {

	private static final long serialVersionUID = 3105749436052419823L;

	private String location;

	private String pid;

	public VID(String location, String pid) {
		this.location = location;
		this.pid = pid;
	}

	public String getLocation() {
		return location;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	@Override
	public String toString() {
		return location + ":" + pid;
	}
}
