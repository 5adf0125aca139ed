/*
 * Holds named attributes in a synchronized map and serializes them as one length-prefixed block.
 * writeExternal writes each key and value pair into a private in-memory object stream, then emits
 * the byte count and the bytes. readExternal reads exactly that many bytes back and rebuilds the
 * pairs through a CustomObjectInputStream given the runtime's business class loader.
 */
package nc.bs.framework.server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import nc.bs.framework.common.IAttributeManager;
import nc.bs.framework.common.RuntimeEnv;
import nc.bs.framework.io.CustomObjectInputStream;

public class NakeAttributeManager implements IAttributeManager, Externalizable{


	private static final long serialVersionUID = 4502876161353498378L;
	/**
	 * Default serialization never writes this map; writeExternal and readExternal carry its
	 * content. The initializer gives every new instance an empty map, including the one created
	 * for readExternal.
	 */
	private transient Map<String,Object> hashMap = Collections.synchronizedMap(new HashMap<String,Object>());
	
	public void setAttribute(String name, Object value) {
		hashMap.put(name, value);
	}
	
	public Object getAttribute(String name) {
		return hashMap.get(name);
	}
	
	public Iterator getAttributeNames() {
		return hashMap.keySet().iterator();
	}
	
	public Object removeAttribute(String name) {
		return hashMap.remove(name);
	}
	
	/**
	 * 序列化
	 */
	public void writeExternal(ObjectOutput out) throws IOException {
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		ObjectOutputStream objOutput = new ObjectOutputStream(byteOut);
		
		Iterator itrKey = hashMap.keySet().iterator();
		while(itrKey.hasNext()){
			String key = (String)itrKey.next();
			objOutput.writeObject(key);
			objOutput.writeObject(hashMap.get(key));
		}
		objOutput.flush();
		
		byte[] bytes = byteOut.toByteArray();
		out.writeInt(bytes.length);
		out.write(bytes);
		
	}
	
	/**
	 * 反序列化
	 */
	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {
		int length = in.readInt();
		byte[] bytes = new byte[length];
		in.readFully(bytes);
		
		//decode
		ByteArrayInputStream byteInput = new ByteArrayInputStream(bytes);
		ObjectInputStream oinput = new CustomObjectInputStream(byteInput, RuntimeEnv.getInstance().getBizClassLoader());
		try{
			//get elements from bytes
			while(true){
				String key = (String)oinput.readObject();
				Object value = oinput.readObject();
				hashMap.put(key, value);
			}
		}catch(EOFException exp){
			//end of inputstream.
			return;
		}
	}
	
	public void clear() {
		this.hashMap.clear();
	}
}
