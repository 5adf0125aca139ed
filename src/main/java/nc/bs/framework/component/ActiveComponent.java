package nc.bs.framework.component;

/**
 * 有效组件
 */
public interface ActiveComponent extends Singleton {

}
