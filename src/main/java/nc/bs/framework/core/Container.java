/*
 * A container of component metas that also gives its URL, server and priority, and creates
 * builders.
 */
package nc.bs.framework.core;

import java.net.URL;

/**
 * 容器，一般为服务器内容器的模型<br>
 */
public interface Container extends GenericContainer<ComponentMeta>, Priority {

	URL getUrl();

	Server getServer();

	Builder newBuilder();

}
