package nc.bs.framework.cluster.itf;

import java.io.Serializable;

/**
 * A name/value header carried by a cluster message.
 */
public class ClusterMessageHeader implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;

	private String value;

	public ClusterMessageHeader(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		return name + "=" + value;
	}
}
