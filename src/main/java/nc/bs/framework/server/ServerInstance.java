/*
 * Identifies a server instance by name and instance id, with an address kept alongside. equals and
 * hashCode use only name and id, so two instances that differ only in address are equal.
 */
package nc.bs.framework.server;

import java.io.Serializable;

public class ServerInstance implements Serializable {
	private String name;
	private String instanceId;
	private String address;
	public String getAddress() {
		return address;
	}
	/**
	 * ServerInstance 构造子注解。
	 */
	public ServerInstance(String name, String instanceId, String address) {
		this.name = name;
		this.instanceId = instanceId;
		this.address = address;
	}
	public String getName() {
		return name;
	}
	public String getInstanceId() {
		return instanceId;
	}
	
	public String toString() {
		return name + "/" + instanceId;
	}

	/*
	 * @see Object#equals(Object)
	 */
	public boolean equals(Object o) {
		if (o instanceof ServerInstance) {
			ServerInstance other = (ServerInstance) o;
			return other.name.equals(name) && other.instanceId.equals(instanceId);
		}
		return false;
	}
	/*
	 * @see Object#hashCode()
	 */
	public int hashCode() {
		// Both fields must be non-null. Example: a name hash of 2 and an id hash of 5 give 2*37+5
		// = 79.
		return name.hashCode() * 37 + instanceId.hashCode();
	}
	

}
