/*
 * Abstract factory for light containers and their deployer. getInstance creates the single
 * implementation lazily and loads it reflectively. The class name comes from the system property
 * keyed by this class's name, or from the default name. Any failure becomes a
 * FrameworkRuntimeException and leaves instance null, so a later call tries again.
 */
package nc.bs.framework.core;

import nc.bs.framework.exception.FrameworkRuntimeException;
import nc.vo.jcom.util.ClassUtil;

public abstract class LightContainerFactory {
	
	private static final String DEF_FACTORY = "nc.bs.framework.light.LightContainerFactoryImpl";

	private static LightContainerFactory instance;


	public static synchronized LightContainerFactory getInstance() {
		// Lazy creation under the class lock, so concurrent first calls share one instance.
		if(instance==null){
			String factoryName = System.getProperty(LightContainerFactory.class.getName(), DEF_FACTORY);
			Class clazz;
			try {
				clazz = ClassUtil.loadClass(factoryName);
				instance = (LightContainerFactory) clazz.newInstance();
			} catch (Exception e) {
				throw new FrameworkRuntimeException("LightContainerFactory create error",e);
			}
		}
		return instance; 
	}
	public abstract LightDeployer getLightDeployer();

	/**
	 * The overloads differ only in whether a parent container and a class loader are supplied.
	 */
	public  abstract LightContainer newLightContainer(LightContainer parent,
			String name, String[] active) ;

	public  abstract LightContainer newLightContainer(String name, String[] active) ;
	
	public abstract LightContainer newLightContainer(String name, String[] active,ClassLoader loader) ;

	public abstract LightContainer newLightContainer(LightContainer parent,
			String name, String[] active,ClassLoader loader) ;

}
