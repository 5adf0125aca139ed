package nc.bs.framework.core.common;

/**
 * 获取当前版本号的服务
 */
public interface IMetaVersionService {
	/**获取当前版本号
	 */
	String getVersion();
}
