/*
 * Fluent builder for a component binding: each configuration method returns the builder so calls
 * chain, while both bindin methods return void and so end a chain.
 */
package nc.bs.framework.core;

public interface LightBuilder {
	
	LightBuilder name(String name);
	
	LightBuilder alias(String alias);
	
	LightBuilder export(Class<?> clazz);
	
	LightBuilder export(Class<?>[] classes);
	
	LightBuilder export(String name);
	
	LightBuilder export(String[] names);
	
	LightBuilder toClass(String className);
	
	LightBuilder to(Class<?> clazz);
	
	LightBuilder to(Object target);
	
	LightBuilder scope(Scope scope);
	
	LightBuilder asActive(boolean active);
	
	void bindin(boolean cover);
	
	void bindin();

	LightBuilder pri(int priority);

}
