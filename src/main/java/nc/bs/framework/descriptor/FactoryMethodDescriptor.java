/*
 * Describes creating a component through a factory method, built from a factory-method element.
 * The provider child names a class through a value element or a component through a ref element.
 * The value element is checked first and wins if both exist. The method attribute names the method
 * to call, and parameter elements become factory parameters in the inherited list.
 */
package nc.bs.framework.descriptor;

import java.util.Iterator;

import nc.vo.jcom.xml.XMLUtil;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A definition of a factory method, according to the definition in the
 * corresponding deployment descriptor file.
 *
 */

public class FactoryMethodDescriptor extends FactoryDescriptor {
  private String factoryMethod;
  private String factoryComponent;
  private String factoryClassName; 

  public String getFactoryMethod() {
    return factoryMethod;
  }

  public String getFactoryComponent() {
    return factoryComponent;
  }
  
  public void setFactoryClassName(String factoryClassName){
    this.factoryClassName=factoryClassName;
  }
  
  public String getFactoryClassName(){
    return this.factoryClassName;
  }

  public void setFactoryComponent(String factoryComponent) {
    this.factoryComponent = factoryComponent;
  }

  /**
   * A null method name becomes "createComponent", so buildDescriptor always stores a method.
   */
  public void setFactoryMethod(String factoryMethod) {
    if (factoryMethod != null) {
      this.factoryMethod = factoryMethod;
    } else {
      this.factoryMethod = "createComponent";
    }
  }

  protected static FactoryMethodDescriptor buildDescriptor(Element eleFactoryMethod) {
    FactoryMethodDescriptor descriptor = new FactoryMethodDescriptor();
    Node providerNode = XMLUtil.getChildNodeOf(eleFactoryMethod, "provider");    
    Node providerValueNode = XMLUtil.getChildNodeOf(providerNode, "value");
    if(providerValueNode!=null){
      descriptor.setFactoryClassName(XMLUtil.getChildText(providerValueNode));
    }else{
      providerValueNode = XMLUtil.getChildNodeOf(providerNode, "ref");
      if(providerValueNode!=null){
        descriptor.setFactoryComponent(XMLUtil.getChildText(providerValueNode));
      }
    }
    String method = XMLUtil.getAtrributeValueOf(eleFactoryMethod, "method");
    descriptor.setFactoryMethod(method);
    // Parameters are added in document order.
    Iterator itr = XMLUtil.getElementsByTagName(eleFactoryMethod, "parameter");
    while(itr.hasNext()) {
      descriptor.addFactoryParameter(buildFactoryParameter((Element) itr.next()));
    }
    return descriptor;
  }

}
