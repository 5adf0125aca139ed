/*
 * Registers and lists enhancers in two separate groups, pre and post, each with its own add,
 * remove and getter.
 */
package nc.bs.framework.core;

/**
 * 管理前置和后置增强器<br>
 */
public interface EnhancerManager {

	Enhancer[] getPreEnhancers();

	Enhancer[] getPostEnhancers();

	void addPreEnhancer(Enhancer enhance);

	void addPostEnhancer(Enhancer enhance);

	void removePreEnhancer(Enhancer enhance);

	void removePostEnhancer(Enhancer enhance);

}
