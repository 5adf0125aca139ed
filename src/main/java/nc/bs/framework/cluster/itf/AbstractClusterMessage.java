/*
 * Base cluster message holding a list of name/value headers and a message id, which starts as a
 * random UUID string and doubles as the toString result.
 */
package nc.bs.framework.cluster.itf;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.UUID;

/**
 * 提供基本方法的实现
 */
public abstract class AbstractClusterMessage implements ClusterMessage {

	protected Collection<ClusterMessageHeader> headers = new ArrayList<ClusterMessageHeader>();

	protected String messageId = UUID.randomUUID().toString();

	public String getMessageId() {
		return messageId;
	}

	public void setHeaders(Collection<ClusterMessageHeader> headers) {
		// The given collection is stored as is, not copied, so later changes to it show up in
		// getHeaders.
		this.headers = headers;
	}

	public ClusterMessageHeader[] getHeaders() {
		return headers.toArray(new ClusterMessageHeader[headers.size()]);
	}

	public boolean addHeader(ClusterMessageHeader header) {
		if (null == header) {
			// A null header is rejected with false rather than stored; the name/value overload
			// always wraps its arguments in a new header.
			return false;
		}
		return headers.add(header);
	}

	public ClusterMessageHeader getHeader(String headerName) {

		ClusterMessageHeader header = null;
		Iterator iter = headers.iterator();
		while (iter.hasNext()) {
			ClusterMessageHeader element = (ClusterMessageHeader) iter.next();
			// Names match after trimming and ignoring case, and the first match wins; for example,
			// " Critical " finds a header named "critical".
			if (element.getName().trim()
					.equalsIgnoreCase(headerName.trim())) {
				header = element;
				break;
			}
		}

		return header;

	}

	@Override
	public String toString() {
		return messageId;
	}

	public boolean addHeader(String name, String value) {
		return headers.add(new ClusterMessageHeader(name, value));
	}

	public String getHeaderValue(String name) {
		ClusterMessageHeader header = getHeader(name);
		if (header != null) {
			return header.getValue();
		} else {
			return null;
		}
	}

	public void setMessateId(String messageId) {
		if (messageId == null) {
			throw new IllegalArgumentException("messageId can't be null");
		} else {
			this.messageId = messageId;
		}
	}
}
