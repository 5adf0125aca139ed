package nc.bs.framework.component;

/**
 * 单件组件<br>
 */
public interface Singleton {

}
