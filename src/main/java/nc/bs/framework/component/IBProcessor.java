package nc.bs.framework.component;

/**
 * 业务处理组件<br>
 */
public interface IBProcessor {

}
