/*
 * Names a run by its ID string and carries a status. Equality and hash come from the ID, so items
 * work as map keys.
 */
package nc.bs.framework.execute.impl;

import nc.bs.framework.execute.RunnableItem;

public class RunnableItemImpl implements RunnableItem {
	private static final int NULL_HASH_CODE = ("__RunnableItemImpl").hashCode();

	private String runnableID = null;

	private int status = 0;

	public RunnableItemImpl(String runnableID, int status) {
		super();
		this.runnableID = runnableID;
		this.status = status;
	}

	public RunnableItemImpl() {
		super();
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getRunnableID(){
		return runnableID;
	}
	/**
	 * Two items match when their IDs match: a.equals(b) calls b.equals(a's ID), which compares b's
	 * ID to that String. An item also equals a String holding its ID, and a null argument matches
	 * only when the ID is null.
	 */
	public boolean equals(Object obj){
		if (obj == null) {
			return (this.runnableID == null);
		} else {
			if (obj instanceof RunnableItemImpl) {
				return obj.equals(getRunnableID());
			}
			return this.getRunnableID().equals(
				obj);
		}

	}
	/**
	 * The hash is the ID's String hash, so an item and its ID string hash alike. An item without
	 * an ID uses the fixed constant.
	 */
	public int hashCode() {
		if (this.getRunnableID() != null) {
			return this.getRunnableID().hashCode();
		} else {
			return NULL_HASH_CODE ;
		}
	}

	public String toString() {
		return this.getRunnableID()!=null?this.getRunnableID():"NULLRunnableItemImpl";
	}
}
