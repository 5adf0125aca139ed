/*
 * Sends cluster messages by publishing them to a ClusterMessageTopic, either in the calling thread
 * or by handing the publish call to an ExecutorManager. The blockMode flag is true by default and
 * can be changed through its setter; it picks the path on each sendMessage call. The topic can
 * also be swapped after construction.
 */
package nc.bs.framework.cluster.impl;

import nc.bs.framework.cluster.itf.ClusterMessage;
import nc.bs.framework.cluster.itf.ClusterSender;
import nc.bs.framework.cluster.itf.ClusterServiceException;
import nc.bs.framework.execute.ExecutorManager;
import nc.bs.logging.Logger;

public class PublishClusterSender implements ClusterSender {
	
	private ClusterMessageTopic topic;
	private ExecutorManager executorManager;
	private boolean blockMode = true;
	
	public PublishClusterSender(ExecutorManager executorManager,ClusterMessageTopic topic){
		this.topic = topic;
		this.executorManager = executorManager;
	}
	
	public void sendMessage(final ClusterMessage message)
			throws ClusterServiceException {
		if (blockMode) { // publish in the caller's thread
			topic.publish(message);
		}else{ // asynchronous mode, publish in an executor thread
			// Only what startExecute itself throws reaches this catch; it is logged and rethrown
			// as ClusterServiceException carrying the original message text.
			try {
				executorManager.startExecute(new Runnable() {
					public void run() {
						topic.publish(message);
					}
				});
			} catch (Exception e) {
				Logger.error("publish messate internal error", e);
				throw new ClusterServiceException("publish message error: "
						+ e.getMessage());
			}
		}
	}

	public ClusterMessageTopic getTopic() {
		return topic;
	}

	public void setTopic(ClusterMessageTopic topic) {
		this.topic = topic;
	}

	public boolean isBlockMode() {
		return blockMode;
	}

	public void setBlockMode(boolean blockMode) {
		this.blockMode = blockMode;
	}

}
