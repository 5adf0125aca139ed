/*
 * Applies JSR-250 annotations to a container's components. When processAtDeploy sees an
 * "extension" start element, it registers two enhancers on the component's meta. The pre-enhancer
 * walks the component with an AnnotationProcessor and injects Resource targets found on the class,
 * its fields and its setter methods. The post-enhancer invokes the component's PostConstruct
 * methods. Injected values come from the meta's container context, looked up by an explicit name,
 * by a derived "Class/member" name, or by type name as a fallback. processAtStop looks the
 * component up by name and calls its PreDestroy methods, logging their failures rather than
 * rethrowing them.
 */
package nc.bs.framework.core;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.annotation.Resource;
import javax.annotation.Resources;
import javax.xml.stream.XMLStreamReader;

import nc.bs.framework.exception.ComponentNotFoundException;
import nc.bs.framework.exception.EnhanceException;
import nc.bs.logging.Log;
import nc.vo.jcom.lang.StringUtil;

import org.granite.apf.AnnotationProcessor;
import org.granite.apf.AnnotationVisitor;
import org.granite.lang.util.Clazzs;

public class Jsr250ExtensionProcessor implements ExtensionProcessor {

    /**
     * Shared by all instances and used for resolution warnings during injection and for PreDestroy
     * failures.
     */
    private static final Log log = Log.getInstance(Jsr250ExtensionProcessor.class);

    /**
     * Holds Resource and Resources, added in the constructor; the injection visitor hands this
     * same list back from getSupportedAnnotations.
     */
    List<Class<? extends Annotation>> supportedAnnotations = new ArrayList<Class<? extends Annotation>>();

    public Jsr250ExtensionProcessor() {
        super();
        this.supportedAnnotations.add(Resource.class);
        this.supportedAnnotations.add(Resources.class);

    }

    /**
     * Registers nothing unless the reader is positioned on a start element whose local name is
     * "extension"; the reader is not advanced here. Both enhancers accept every component, because
     * their accept methods return true.
     */
    public void processAtDeploy(final GenericContainer<?> container, final Meta meta, XMLStreamReader r) {
        if (r.isStartElement() && r.getLocalName().equals("extension")) {
            meta.getEnhancerManager().addPostEnhancer(new Enhancer() {

                public boolean accept(Meta meta, Object comp) {
                    return true;
                }

                // Invokes each method Clazzs reports as annotated with PostConstruct, with no
                // arguments, after making it accessible. The first failure stops the loop and is
                // rethrown as an EnhanceException naming the component and the container. An
                // InvocationTargetException is unwrapped first, so the exception carries the
                // method's own cause.
                public Object enhance(Meta meta, Object comp) throws EnhanceException {
                    // 调用标注了PostConstruct的方法
                    Collection<Method> ms = Clazzs.getAnnotatedMethods(comp.getClass(), PostConstruct.class);
                    for (Method method : ms) {
                        try {
                            method.setAccessible(true);
                            method.invoke(comp);
                        } catch (Throwable e) {
                            Throwable thr = e;
                            if (thr instanceof InvocationTargetException) {
                                thr = thr.getCause();
                            }
                            throw new EnhanceException(String.format("PostContruct error for  component: %s at container: %s",
                                    meta.getName(), meta.getContainer().getName()), thr);
                        }
                    }

                    return comp;
                }

            });
            meta.getEnhancerManager().addPreEnhancer(new Enhancer() {

                public boolean accept(Meta meta, Object comp) {
                    return true;
                }

                // Injection happens as a side effect of the visitor callbacks, and the same
                // component instance is returned.
                public Object enhance(Meta meta, Object comp) throws EnhanceException {
                    // 查找注入点并注入
                    new AnnotationProcessor(comp).accept(new AnnotationVisitor() {

                        // A Resources annotation is expanded, so each Resource it contains is
                        // injected exactly as a single class-level Resource would be.
                        public final void visitClass(Object target, Class<?> clz, Annotation annotation) {
                            if (annotation instanceof Resource) {
                                injectResourceClassLevel(target, clz, (Resource) annotation);
                            } else if (annotation instanceof Resources) {
                                Resources resources = (Resources) annotation;
                                for (Resource resource : resources.value()) {
                                    injectResourceClassLevel(target, clz, resource);
                                }
                            }
                        }

                        // A class-level resource must carry a name, because that name selects the
                        // member to fill: first a public setter built from it, otherwise a field
                        // with that name. For the name "dataSource" the setter sought is
                        // setDataSource. An unresolved resource is logged and skipped, and if
                        // neither a setter nor a field exists, nothing happens.
                        private void injectResourceClassLevel(Object target, Class<?> clz, Resource res) {
                            Object resource;
                            if (res.name() == null || "".equals(res.name())) {
                                log.warn(String.format("class level(%s) resource name not specified for component: %s, at container: %s ",
                                        clz.getName(), meta.getName(), meta.getContainer().getName()));
                                return;
                            }
                            Method setter = findSetterForResource(target, res);

                            if (setter != null) {
                                Class<?> type = getResourceType(res, setter);
                                resource = resolveResource(res.name(), type);
                                if (resource == null) {
                                    log.warn(String.format("resource: %s not resolved for component: %s, at container: %s ", res.name(),
                                            meta.getName(), meta.getContainer().getName()));
                                    return;
                                }
                                invokeSetter(target, setter, resource, res.name());

                            } else {
                                // find field
                                Field field = findFieldForResource(target, res);
                                if (field != null) {
                                    Class<?> type = getResourceType(res, field);
                                    resource = resolveResource(res.name(), type);
                                    if (resource == null) {
                                        log.warn(String.format("resource: %s not resolved for component: %s, at container: %s ",
                                                res.name(), meta.getName(), meta.getContainer().getName()));
                                        return;
                                    }
                                    injectField(target, field, resource, res.name());
                                }
                            }
                        }

                        // The lookup name is the explicit name or "CanonicalClass/field"; for a
                        // field dao declared in a.B that is "a.B/dao". A failed lookup is retried
                        // by the type's class name only when the annotation's name is empty. A
                        // resource that is still unresolved is left uninjected, with no further
                        // warning here.
                        public final void visitField(Object target, Field field, Annotation annotation) {
                            if (annotation instanceof Resource) {
                                Resource res = (Resource) annotation;
                                String name = getFieldNameForResource(res, field);
                                Class<?> type = getResourceType(res, field);
                                Object resource = resolveResource(name, type);
                                if (resource == null && "".equals(res.name())) {
                                    resource = resolveResource(null, type);
                                }
                                if (resource != null) {
                                    injectField(target, field, resource, name);
                                }
                            }
                        }

                        // Works like visitField, but the derived name comes from the setter's name
                        // and an unresolved resource is logged. The type-name fallback applies
                        // when StringUtil.hasText reports no name.
                        public final void visitMethod(Object target, Method method, Annotation annotation) {
                            // 查找注入点
                            if (annotation instanceof Resource) {
                                Resource res = (Resource) annotation;
                                String resourceName = getResourceName(res, method);
                                Class<?> clz = getResourceType(res, method);
                                Object resource = resolveResource(resourceName, clz);
                                if (resource == null && !StringUtil.hasText(res.name())) {
                                    resource = resolveResource(null, clz);
                                }
                                if (resource != null) {
                                    invokeSetter(target, method, resource, resourceName);
                                } else {
                                    // handle null resource
                                    log.warn(String.format("resource: %s not resolved for component: %s, at container: %s ", res.name(),
                                            meta.getName(), meta.getContainer().getName()));

                                }
                            }

                        }

                        // Searches the public fields first, inherited ones included, then every
                        // field declared by the target's own class; the first field named like the
                        // resource wins.
                        private Field findFieldForResource(Object target, Resource res) {
                            Field[] fs = target.getClass().getFields();
                            for (Field field : fs) {
                                if (field.getName().equals(res.name())) {
                                    return field;
                                }
                            }
                            Field[] declaredFields = target.getClass().getDeclaredFields();
                            for (Field field : declaredFields) {
                                if (field.getName().equals(res.name())) {
                                    return field;
                                }
                            }
                            return null;
                        }

                        // Takes the first public method, inherited ones included, whose name
                        // matches. Parameter count and types play no part in choosing among
                        // overloads, so the result follows the order of getMethods.
                        private Method findSetterForResource(Object target, Resource res) {
                            String setterName = resourceNameToSetter(res.name());
                            Method setterMethod = null;
                            for (Method method : target.getClass().getMethods()) {
                                if (setterName.equals(method.getName())) {
                                    setterMethod = method;
                                    break;
                                }
                            }
                            if (setterMethod != null && setterMethod.getParameterTypes().length != 1) {
                                // illegal setter
                            }
                            return setterMethod;
                        }

                        // Needs a non-empty name; injectResourceClassLevel has already returned on
                        // an empty one before calling this.
                        private String resourceNameToSetter(String resName) {
                            return "set" + Character.toUpperCase(resName.charAt(0)) + resName.substring(1);
                        }

                        // Object is the annotation's default type, so it is treated like an
                        // unspecified type and the field's declared type is used instead.
                        private Class<?> getResourceType(Resource res, Field field) {
                            Class<?> type = res.type();
                            if (res.type() == null || Object.class == res.type()) {
                                type = field.getType();
                            }
                            return type;
                        }

                        // When the target is an instance of the method's declaring class, the
                        // method is called directly. Otherwise a public method with the same name,
                        // taking exactly the resource's runtime class, is looked up on the
                        // target's class. Any failure, reflection errors included, becomes an
                        // EnhanceException naming the resource.
                        private void invokeSetter(Object target, Method method, Object resource, String resName) {
                            try {
                                method.setAccessible(true);
                                if (method.getDeclaringClass().isAssignableFrom(target.getClass())) {
                                    method.invoke(target, resource);
                                } else {
                                    Method targetMethod = target.getClass().getMethod(method.getName(), resource.getClass());
                                    targetMethod.invoke(target, resource);
                                }
                            } catch (Throwable thr) {
                                throw new EnhanceException(String.format("resource: %s inject error for component: %s, at container: %s ",
                                        resName, meta.getName(), meta.getContainer().getName()), thr);
                            }

                        }

                        // Without an explicit name, this drops the first three characters of the
                        // method name and lowercases the next one: setUserDao declared in a.B
                        // gives "a.B/userDao". The method name therefore needs at least four
                        // characters.
                        private String getResourceName(Resource res, Method method) {
                            if (res.name() != null && !"".equals(res.name())) {
                                return res.name();
                            }
                            String name = method.getName().substring(3);
                            name = Character.toLowerCase(name.charAt(0)) + name.substring(1);
                            return method.getDeclaringClass().getCanonicalName() + '/' + name;
                        }

                        // Sets the field only when its type accepts the resource's runtime class;
                        // otherwise the field is left as it is, with no log. Access errors become
                        // an EnhanceException.
                        private void injectField(Object target, Field field, Object resource, String resName) {
                            try {
                                if (field.getType().isAssignableFrom(resource.getClass())) {
                                    field.setAccessible(true);
                                    field.set(target, resource);
                                }
                            } catch (Throwable e) {
                                throw new EnhanceException(String.format("resource: %s inject error for component: %s, at container: %s ",
                                        resName, meta.getName(), meta.getContainer().getName()), e);
                            }

                        }

                        // With no explicit type, the setter's first parameter type is used, so the
                        // method must declare at least one parameter.
                        private Class<?> getResourceType(Resource res, Method method) {
                            return res.type() != null && !Object.class.equals(res.type()) ? res.type()
                                    : method.getParameterTypes()[0];
                        }

                        // Mirrors getResourceName for fields: the explicit name, or else the
                        // declaring class's canonical name, a slash and the field name.
                        private String getFieldNameForResource(Resource res, Field field) {
                            assert res != null;

                            if (res.name() != null && !"".equals(res.name())) {
                                return res.name();
                            }

                            return field.getDeclaringClass().getCanonicalName() + '/' + field.getName();
                        }

                        // A null name means a lookup by type, using the type's fully qualified
                        // name. A ComponentNotFoundException is logged and yields null, while
                        // other lookup exceptions propagate. A found object that is not an
                        // instance of the expected type is rejected with a warning, and null is
                        // returned.
                        private Object resolveResource(String resourceName, Class<?> type) {
                            // 解析，类型检测
                            Object object = null;
                            String name = resourceName;
                            if (resourceName == null) {
                                if (type != null) {
                                    name = type.getName();
                                }
                            }
                            try {
                                object = meta.getContainer().getContext().lookup(name);
                            } catch (ComponentNotFoundException thr) {
                                log.warn(String.format("resource: %s not resolved for component: %s, at container: %s ", name,
                                        meta.getName(), meta.getContainer().getName()) + " caused by:" + thr.getMessage());
                                object = null;
                            }

                            if (type != null && object != null && !type.isAssignableFrom(object.getClass())) {
                                log.warn(String.format(" resource %s is not type of %s", name, type.getName()));
                                return null;
                            }
                            return object;
                        }

                        // Returns the outer processor's list, so the visitor reports Resource and
                        // Resources as its annotations.
                        public List<Class<? extends Annotation>> getSupportedAnnotations() {
                            return supportedAnnotations;
                        }

                    });
                    return comp;
                }

            });

        }

    }

    /**
     * Nothing is done at start; injection and PostConstruct run through the enhancers registered
     * at deploy.
     */
    public void processAtStart(GenericContainer<?> container, Meta meta) {

    }

    /**
     * Looks the component up by meta name in the container context, then calls each PreDestroy
     * method. A failure is logged and the loop goes on, so one failing method does not keep the
     * others from running.
     */
    public void processAtStop(GenericContainer<?> container, Meta meta) {
        Object target = container.getContext().lookup(meta.getName());
        Collection<Method> ms = Clazzs.getAnnotatedMethods(target.getClass(), PreDestroy.class);
        for (Method method : ms) {
            try {
                method.setAccessible(true);
                method.invoke(target);
            } catch (Throwable thr) {
                log.error(String.format("PreDestroy error for  component: %s at container: %s", meta.getName(),
                        container.getName()), thr);
            }
        }
    }

    /**
     * @see nc.bs.framework.core.ExtensionProcessor#processAtDeployEnd(nc.bs.framework.core.GenericContainer,
     *      nc.bs.framework.core.Meta)
     */
    public void processAtDeployEnd(GenericContainer<?> container, Meta meta) {
        
    }
}
