package nc.bs.framework.core.conf;

import java.io.Serializable;

/**
 * One server of prop.xml (the standalone server, the cluster master or a peer).
 */
public class ServerConf implements Serializable {

	/**
	 * Fixed so serialized configurations stay readable when compatible fields are added.
	 */
	private static final long serialVersionUID = 1L;

	private String name;

	/**
	 * Either endpoint may be null; the URL getters below turn that into a null URL.
	 */
	private EndpointConf httpEndpointConf;

	private EndpointConf httpsEndpointConf;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public EndpointConf getHttpEndpointConf() {
		return httpEndpointConf;
	}

	public void setHttpEndpointConf(EndpointConf httpEndpointConf) {
		this.httpEndpointConf = httpEndpointConf;
	}

	public EndpointConf getHttpsEndpointConf() {
		return httpsEndpointConf;
	}

	public void setHttpsEndpointConf(EndpointConf httpsEndpointConf) {
		this.httpsEndpointConf = httpsEndpointConf;
	}

	/** The http base URL, or null when no http endpoint is configured. */
	public String getHttpEndpoint() {
		return httpEndpointConf == null ? null : httpEndpointConf.toURL("http");
	}

	/** The https base URL, or null when no https endpoint is configured. */
	public String getHttpsEndpoint() {
		return httpsEndpointConf == null ? null : httpsEndpointConf.toURL("https");
	}

	/** The http base URL if there is one, else the https one. */
	public String getEndpoint() {
		// http wins when both endpoints are configured; the result is null when neither is.
		return httpEndpointConf != null ? getHttpEndpoint() : getHttpsEndpoint();
	}
}
