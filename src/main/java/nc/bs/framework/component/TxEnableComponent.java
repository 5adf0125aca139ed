package nc.bs.framework.component;

/**
 * 支持事务的组件标记接口<br>
 */
public interface TxEnableComponent {

}
