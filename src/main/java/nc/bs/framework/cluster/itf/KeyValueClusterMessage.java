/*
 * Cluster message carrying a serializable key and value; the constructor and both setters reject
 * null, so neither field is null once an instance exists.
 */
package nc.bs.framework.cluster.itf;

import java.io.Serializable;

/**
 * cluster message carrying a non-null key and value
 */
public class KeyValueClusterMessage extends AbstractClusterMessage{
    private static final long serialVersionUID = 1480782074130384760L;
    private Serializable key = null;
    private Serializable value = null;
    
    public KeyValueClusterMessage(Serializable key,Serializable value) {
    	// Both arguments are checked before either is stored, so a null in either one fails before
    	// any field is set.
    	if(key==null||value==null)
    		throw new IllegalArgumentException("key or value can't be null!");
    	this.setKey(key);
    	this.setValue(value);
    }

	public Serializable getKey() {
		return key;
	}

	public void setKey(Serializable key) {
		if(key==null)
    		throw new IllegalArgumentException("key can't be null!");
		this.key = key;
	}

	public Serializable getValue() {
		return value;
	}

	public void setValue(Serializable value) {
		if(value == null)
    		throw new IllegalArgumentException("value can't be null!");
		this.value = value;
	}
}
