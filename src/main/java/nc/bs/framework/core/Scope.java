/*
 * Component scopes; toString gives the lowercase text form, singleton or prototype.
 */
package nc.bs.framework.core;

public enum Scope {
		SINGLETON("singleton"), 
		PROTOTYPE("prototype");
		
		private String value;
		Scope(String text) {  
	        this.value = text;  
	    }  
		@Override
		public String toString() {
			return this.value;
		}

}
