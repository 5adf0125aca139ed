/*
 * Marker for factory components; it adds nothing to FactoryComponent.
 */
package nc.bs.framework.component;

public interface SingletonFactoryComponent extends FactoryComponent {

}
