package nc.bs.framework.core;

import javax.xml.stream.XMLStreamReader;

/**
 * 用来处理XML中的标签<br>
 */
public interface ExtensionProcessor {

	/**
	 * 部署时处理
	 */
	void processAtDeploy(GenericContainer<?> container, Meta meta,
			XMLStreamReader r);

	/**
	 * 当前部件全部部署完毕时回调
	 */
	void processAtDeployEnd(GenericContainer<?> container, Meta meta);

	/**
	 * 组件启动时调用
	 */
	void processAtStart(GenericContainer<?> container, Meta meta);

	/**
	 * 组件停止时调用
	 */
	void processAtStop(GenericContainer<?> container, Meta meta);

}
