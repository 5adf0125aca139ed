/*
 * Contract of the counters CounterRegister hands out: named attributes read and written as
 * objects, plus a numeric add.
 */
package nc.bs.framework.mx.counter;

/**
 * 计数器：一组命名属性，数值属性可增减。
 */
public interface ICounter {

	Object getAttribute(String name);

	void setAttribute(String name, Object value);

	/**
	 * 数值属性加delta(未设置时按0)，返回新值。
	 */
	long add(String name, long delta);
}
