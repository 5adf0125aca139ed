/*
 * Lifecycle states of a component: unknown, constructing, ready, or error.
 */
package nc.bs.framework.core;

/**
 * 组件状态<br>
 */
public enum ComponentState {
	UNKNOWN, CONSTRUCTING, READY, ERROR;
}
