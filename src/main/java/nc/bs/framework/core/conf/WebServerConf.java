package nc.bs.framework.core.conf;

import java.io.Serializable;

/**
 * A webServer element of prop.xml; the server reads none of its children.
 */
public class WebServerConf implements Serializable {

	/**
	 * Fixed so serialized instances stay readable when fields are added.
	 */
	private static final long serialVersionUID = 1L;

}
