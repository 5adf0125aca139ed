package nc.bs.framework.component;

/**
 * 业务服务<br>
 */
public interface IBService extends Singleton {

}
