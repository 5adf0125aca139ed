/*
 * Keeps string-named attributes in a map private to each thread, and externalizes that map as an
 * int length followed by a block of serialized key and value pairs, reading it back with the
 * business class loader.
 */
package nc.bs.framework.core.service;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import nc.bs.framework.common.IAttributeManager;
import nc.bs.framework.common.RuntimeEnv;
import nc.bs.framework.io.CustomObjectInputStream;

/**
 * 
 * 用当前线程存储的Attribute管理器
 * 
 */
public class RequestAttributeManager implements IAttributeManager {
	/**
	 * Each thread lazily gets its own HashMap, so attributes set on one thread are not seen by
	 * others and stay until removed or cleared.
	 */
	private ThreadLocal env = new ThreadLocal() {
		protected Object initialValue() {
			return new HashMap();
		}
	};

	private Map getEnv() {
		return (Map) env.get();
	}

	public void setAttribute(String name, Object value) {
		getEnv().put(name, value);
	}

	public Object getAttribute(String name) {
		return getEnv().get(name);
	}

	/**
	 * The iterator is over the live key set of the calling thread's map.
	 */
	public Iterator getAttributeNames() {
		return getEnv().keySet().iterator();
	}

	public Object removeAttribute(String name) {
		return getEnv().remove(name);
	}
	
	public void writeExternal(ObjectOutput out) throws IOException {
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		ObjectOutputStream objOutput = new ObjectOutputStream(byteOut);
		// No entry count is written; pairs simply alternate key then value, and the reader stops
		// at end of stream.
		Iterator itrKey = getEnv().keySet().iterator();
		while (itrKey.hasNext()) {
			// Keys only enter through setAttribute or readExternal, both as Strings, so this cast
			// holds.
			String key = (String) itrKey.next();
			objOutput.writeObject(key);
			objOutput.writeObject(getEnv().get(key));
		}
		objOutput.flush();
		
		// For example, a 120-byte block is written as writeInt(120) followed by those 120 bytes.
		byte[] bytes = byteOut.toByteArray();
		out.writeInt(bytes.length);
		out.write(bytes);
	}

	/**
	 * Entries are merged into the calling thread's map without clearing it, so attributes already
	 * present stay unless a read key overwrites them.
	 */
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		int length = in.readInt();
		byte[] bytes = new byte[length];
		in.readFully(bytes);
		
		ByteArrayInputStream byteInput = new ByteArrayInputStream(bytes);
		//使用业务类加载器解析属性值的类
		ObjectInputStream oinput = new CustomObjectInputStream(byteInput,RuntimeEnv.getInstance().getBizClassLoader());
		try{
			// With no pairs the block holds only the stream header, so the first readObject hits
			// EOFException and nothing is added.
			while (true) {
				String key = (String) oinput.readObject();
				Object value = oinput.readObject();
				getEnv().put(key, value);
			}
		}catch(EOFException exp){
			// 读到流末尾即结束
		}
	}

	public void clear() {
		getEnv().clear();
	}
}
