/*
 * Stands in for a cluster message saved to a file and reads it lazily on the first call that needs
 * its contents. The file is deleted once it has been read. Read methods delegate to the loaded
 * message; if loading failed they return null or fall back to Object's own behaviour. The header
 * and id mutators throw UnsupportedOperationException. Serializing writes the real message rather
 * than the file reference, loading it from the file if it is not yet in memory. Reading it back
 * yields a proxy that holds the message directly.
 */
package nc.bs.framework.cluster.impl;

import java.io.Externalizable;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import nc.bs.framework.cluster.itf.ClusterMessage;
import nc.bs.framework.cluster.itf.ClusterMessageHeader;
import nc.bs.logging.Log;

public class ClusterMessageProxy implements ClusterMessage, Externalizable{
	private static final long serialVersionUID = -6358864975642088958L;
	private static Log log = Log.getInstance(ClusterMessageProxy.class);
	private transient ClusterMessage message;
	/**
	 * Set after the first load attempt, whether it succeeds or not, so a file that failed is not
	 * read again.
	 */
	private transient boolean loaded = false;
	private transient File msgFile;
	
	public ClusterMessageProxy(){}
	
	public ClusterMessageProxy(File f){
		this.msgFile = f;
	}

	public boolean addHeader(ClusterMessageHeader header) {
		throw new UnsupportedOperationException("ProxyClusterMessag.addHeader");
	}

	public ClusterMessageHeader getHeader(String headerName) {
		loadMessage();
		return message == null ? null : message.getHeader(headerName);
	}

	public ClusterMessageHeader[] getHeaders() {
		loadMessage();
		return message == null ? null : message.getHeaders();
	}

	public String getMessageId() {
		loadMessage();
		return message == null ? null : message.getMessageId();
	}

	private void loadMessage() {
		if(message == null && !loaded){
			try{
				message = ClusterUtil.loadClusterMessage(this.msgFile);				
				// Reached only after a successful read, so a file that fails to load stays on
				// disk.
				this.msgFile.delete();
			}catch(Exception e){
				log.error("can't load message: " + this.msgFile, e);
			} finally {
				loaded = true;
			}
		}
	}
	
	public boolean checkValid() {
		loadMessage();
		return message != null;
	}

	public boolean addHeader(String name, String value) {
		throw new UnsupportedOperationException("ProxyClusterMessag.addHeader");
	}
	
	@Override
	public String toString() {
		loadMessage();
		return message == null ? super.toString() : message.toString();
	}
	
	@Override
	public boolean equals(Object obj) {
		loadMessage();
		return message == null ? super.equals(obj) : message.equals(obj);
	}

	@Override
	public int hashCode() {
		loadMessage();
		return message == null ? super.hashCode() : message.hashCode();		
	}

	public String getHeaderValue(String name) {
		loadMessage();
		return message == null ? null : message.getHeaderValue(name);
	}

	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {
		// A deserialized proxy has no file; the non-null message makes loadMessage skip any file
		// access.
		message = (ClusterMessage)in.readObject();
	}
	
	public void writeExternal(ObjectOutput out) throws IOException {
		if(message == null){
			try{
				out.writeObject(ClusterUtil.loadClusterMessage(this.msgFile));
			}catch(Exception e){
				throw new IOException("load message error: " + e.getMessage());
			}
		} else {
			out.writeObject(message);
		}
	}

	public void setMessateId(String messageId) {
		throw new UnsupportedOperationException("ProxyClusterMessag.setMessageId");
	}
}
