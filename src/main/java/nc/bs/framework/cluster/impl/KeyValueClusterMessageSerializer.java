/*
 * Converts key-value cluster messages to and from byte arrays with standard Java object
 * serialization, through one shared instance created when the class loads. Serialize propagates
 * I/O failures. DeSerialize logs any failure and returns null, as it also does for null or empty
 * input.
 */
package nc.bs.framework.cluster.impl;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import nc.bs.framework.cluster.itf.KeyValueClusterMessage;
import nc.bs.logging.Log;

public class KeyValueClusterMessageSerializer {
	private Log log;
	private static KeyValueClusterMessageSerializer instance = null;

	static {
		instance = new KeyValueClusterMessageSerializer();
	};
	
	public KeyValueClusterMessageSerializer() {
		log = Log.getInstance(KeyValueClusterMessageSerializer.class);
	}

	public static KeyValueClusterMessageSerializer getInstance() {
		return instance;
	}

	public byte[] serialize(KeyValueClusterMessage message)
			throws IOException, ClassNotFoundException {
		byte[] bytesMessage = null;
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		ObjectOutputStream objOutput = new ObjectOutputStream(
				new BufferedOutputStream(byteOut));
		objOutput.writeObject(message);
		// The buffered stream must be flushed before the byte array is taken, or buffered bytes
		// would be missing from the result.
		objOutput.flush();
		bytesMessage = byteOut.toByteArray();
		objOutput.close();
		byteOut.close();

		log.debug("KeyValueClusterMessageSerializer getBytes bytesMessage length: "
				+ bytesMessage.length);

		return bytesMessage;
	}

	public KeyValueClusterMessage deSerialize(byte[] bytesMessage) {
		KeyValueClusterMessage message = null;
		if (bytesMessage != null && bytesMessage.length > 0) {
			ObjectInputStream ois = null;
			try {
				ois = new ObjectInputStream(new BufferedInputStream(
						new ByteArrayInputStream(bytesMessage)));
				// If the bytes hold another type, the cast fails, the error is logged and null is
				// returned.
				message = (KeyValueClusterMessage) ois.readObject();
			} catch (Exception exp) {
				log.error("KeyValueClusterMessageSerializer readObject error: ",
						exp);
			} finally {
				if (null != ois) {
					try {
						ois.close();
					} catch (IOException e) {
						log.error(e.getMessage(), e);
					}
				}
			}
		}

		log.debug("KeyValueClusterMessageSerializer getMessage : " + message);

		return message;
	}
}
