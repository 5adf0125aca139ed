package nc.bs.framework.core.conf;

import java.io.Serializable;

/**
 * An http or https endpoint of a server in prop.xml: address and port.
 */
public class EndpointConf implements Serializable {

	private static final long serialVersionUID = 1L;

	private String address;

	/**
	 * A string, trimmed only when the URL is built.
	 */
	private String port;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	/**
	 * The base URL of this endpoint, e.g. http://127.0.0.1:8080; a blank port is left out.
	 */
	String toURL(String protocol) {
		String p = port == null ? "" : port.trim();
		return protocol + "://" + (address == null ? "" : address.trim()) + (p.length() == 0 ? "" : ":" + p);
	}
}
