package nc.bs.framework.jmx;

/**
 * JMX helper; JmxBus loads the WebSphere admin classes through this class's loader.
 */
public class MBeanUtil {

	/**
	 * Private, so the class cannot be instantiated from outside; only its loader is used.
	 */
	private MBeanUtil() {
	}
}
