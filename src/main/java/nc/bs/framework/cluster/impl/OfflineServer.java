package nc.bs.framework.cluster.impl;

import java.util.Collection;
import java.util.LinkedHashSet;

/**
 * An offline server and the ids of the messages held for it, in the order they were held.
 */
public class OfflineServer {
	private String name;

	private Collection<String> messageIds = new LinkedHashSet<String>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void addMessageId(String messageId) {
		messageIds.add(messageId);
	}

	public void removeMessageId(String messageId) {
		messageIds.remove(messageId);
	}

	public Collection<String> getAllMessageIds() {
		return messageIds;
	}
}
