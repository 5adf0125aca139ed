/*
 * Transaction attribute kinds whose toString is the uppercase name; fromString matches
 * case-insensitively and maps null or unknown text to NONE.
 */
package nc.bs.framework.core;

public enum TxAttribute {
	CMT("CMT"),BMT("BMT"),NONE("NONE");
	
	
	private String repStr;
	TxAttribute(String text){
		this.repStr=text;
	}
	
	@Override
	public String toString() {
		return this.repStr;
	}

	public static TxAttribute fromString(String tx) {
		  if("NONE".equalsIgnoreCase(tx))
			  return NONE;
		  if("CMT".equalsIgnoreCase(tx))
			  return CMT;
		  if("BMT".equalsIgnoreCase(tx))
			  return BMT;
		  return NONE;
	}

}
