/*
 * Lets generated EJB code call a service object's public methods by string key through reflection.
 * initMethodsMap fills a shared map from method keys to Method objects, and invokeMethod looks up
 * a key and invokes that method on the service. Reflection failures become FrameworkEJBException,
 * while the service's own exceptions are rethrown as they are.
 */
package nc.bs.framework.server;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

import nc.bs.framework.exception.FrameworkEJBException;
import nc.bs.logging.Log;

public class _BServiceEjbBeanHelper {
	public static final Log logger = Log.getInstance(_BServiceEjbBeanHelper.class);
	
    public static void initMethodsMap(Object thisService, Map<String, Method> methodsMap) {
    	
        final String paraPrefix = "_arg";
    	// Locking on the map and checking isEmpty lets several service instances share one map
    	// that only the first caller fills; later callers find it complete.
    	synchronized(methodsMap){
    		if(methodsMap.isEmpty()){
    			Method[] methods = thisService.getClass().getMethods();
    			for(int i=0;i<methods.length;i++){
    				/*
    				 * 将服务中的方法按照方法名+参数列表(类型type$位置pos)来组成hashMap的key值
    				 * 例如  public void method(boolean var0,int var1,String var2)
    				 * 那么method方法的在hashMap中的key值就是 method$boolean_arg0$int_arg1$String_arg2
    				 */
    				Method method = methods[i];
    				StringBuffer methodKeyBuffer = new StringBuffer();
    				methodKeyBuffer.append(method.getName());
    				Class[] parameters = method.getParameterTypes();
    				for(int j=0;j<parameters.length;j++){
    					Class parameter = parameters[j];
    					methodKeyBuffer.append("$");
    					// Array parameters become the element name plus S per dimension, so
    					// method(int[] a, String[][] b) is keyed method$intS_arg0$StringSS_arg1.
    					methodKeyBuffer.append(getArgTypeName(getStrFromCls(parameter)));
    					methodKeyBuffer.append(paraPrefix);
    					methodKeyBuffer.append(j);
    				}
    				methodsMap.put(methodKeyBuffer.toString(), method);
    			}
    		}
    	}
	}
	
	private static String getArgTypeName(String argType){
		//首先获得简单类名.
		String argTypeName = getSimpleArgType(argType);

		try {
			//然后对参数类型中的"[]"用"S"来替代,但这样就有可能出现匹配的问题.
			argTypeName = argTypeName.replaceAll("\\[\\]", "S");
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		return argTypeName;
	}
	
	/**
	 * Keeps the text after the last dot; a name with no dot, such as int, is returned unchanged.
	 */
	private static String getSimpleArgType(String argType){
		String simpleArgType = argType;
		int dotLastIndex = simpleArgType.lastIndexOf('.');
		if( dotLastIndex != -1 ){
			simpleArgType = simpleArgType.substring(dotLastIndex + 1);
		}
		return simpleArgType;
	}
	
	/**
	 * Class.getName gives descriptors for arrays, which are rebuilt as source-style names.
	 * Example: [[Ljava.lang.String; loses two leading [ (dimension 2), case L strips the L and the
	 * trailing ; to give java.lang.String, and two [] are appended. Non-array names pass through
	 * untouched.
	 */
	private static String getStrFromCls(Class cls) {
		// 待转换的，主要是对象数组的特殊处理
		String strCls = cls.getName();
		if (strCls.startsWith("[")) {
			int nArrayDim = 0;
			while (strCls.startsWith("[")) {
				strCls = strCls.substring(1);
				nArrayDim++;
			}
			char cType = strCls.charAt(0);
			String strType = "";
			switch (cType) {
				case 'B':
					strType = "byte";
					break;
				case 'C':
					strType = "char";
					break;
				case 'D':
					strType = "double";
					break;
				case 'F':
					strType = "float";
					break;
				case 'I':
					strType = "int";
					break;
				case 'J':
					strType = "long";
					break;
				case 'L':
					strType = strCls.substring(1, strCls.length() - 1);
					break;
				case 'S':
					strType = "short";
					break;
				case 'Z':
					strType = "boolean";
					break;
				default:
					strType = "java.lang.String";
					break;
			}
			strCls = strType;
			for (int i = 0; i < nArrayDim; i++) {
				strCls += "[]";
			}
		}
		return strCls;
    }
    
    public static Object invokeMethod(Map methodsMap, Object thisService, String methodName, Object[] args) throws Exception{
		// A key missing from the map leaves method null, so invoke throws NullPointerException,
		// which the Throwable branch logs and wraps.
		Method method = (Method)methodsMap.get(methodName);
		Object returnValue = null;
		try {
			logger.debug("enter invokeMethod from generated ejb: " + thisService + "." + methodName);
			returnValue = method.invoke(thisService, args);
		}
		catch(IllegalArgumentException e){
			throw new FrameworkEJBException("Remote component  method invocation error generated ejb because illegal argumets", e);
		}
		catch(IllegalAccessException e){
			throw new FrameworkEJBException("Remote component  method invocation error generated ejb because illegal access", e);
		}
		catch(InvocationTargetException e){
			// Checked and runtime exceptions from the service reach the caller unwrapped; an Error
			// or other Throwable cause is wrapped instead.
			if(e.getCause() instanceof Exception){
				throw ((Exception)e.getCause());
			}else{
				//传递一个和服务接口无关的异常
				throw new FrameworkEJBException("Remote component  method invocation error from generated ejb: ", e.getCause());
			}
		} catch (Throwable throwable) {
			StringBuffer msgBuffer = new StringBuffer();
			msgBuffer.append("When invoke the bservice, unexpectted exception occured: ");
			msgBuffer.append(thisService);
			msgBuffer.append('.');
			msgBuffer.append(methodName);
			logger.error(msgBuffer, throwable);
			throw new FrameworkEJBException(msgBuffer.toString(), throwable);
		}  
		finally {
			logger.debug("leave invokeMethod from generated ejb: " + thisService + "." + methodName);
		}
		return returnValue;
    }
    
    
}
