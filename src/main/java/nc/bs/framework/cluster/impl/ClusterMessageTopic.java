/*
 * Holds cluster messages in a bounded in-memory queue and spills them to disk. Publish saves a
 * message to the store directory and queues a file-backed proxy in its place when the queue holds
 * more than maxActiveMessage entries, or when the message carries the critical header set to true.
 * If saving fails, the message stays in memory. If the queue stays full for waitTime milliseconds,
 * the message is logged and dropped. Consumers block in consume until a message is available.
 * Start creates the store directory, or re-queues proxies for existing msg_*.y files in stamp
 * order; stop saves every queued message back to that directory.
 */
package nc.bs.framework.cluster.impl;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import nc.bs.framework.cluster.itf.ClusterMessage;
import nc.bs.framework.cluster.itf.ClusterServiceException;
import nc.bs.framework.component.AbstractServiceComponent;
import nc.bs.logging.Log;

public class ClusterMessageTopic extends AbstractServiceComponent {
	private static Log log = Log.getInstance(ClusterMessageTopic.class);
	private BlockingQueue<ClusterMessage> onlineMessageStore;
	private int waitTime;
	private int capacity;
	private int maxActiveMessage;	
	private String storeDir;
	
	public ClusterMessageTopic(String storeDir, int topicCapacity) {
		this.storeDir = storeDir;
		this.onlineMessageStore = new ArrayBlockingQueue<ClusterMessage>(topicCapacity);
		this.capacity = topicCapacity;
		// Half the capacity: 10 gives 5, while 1 gives 0, which is replaced by 1.
		this.maxActiveMessage = topicCapacity / 2;
		if(this.maxActiveMessage == 0){
			this.maxActiveMessage = topicCapacity;
		}
		// Default number of milliseconds that publish waits for free queue space.
		this.waitTime = 1000;
	}         
	
	public void publish(ClusterMessage message) {
		try {
			// Too many messages in memory or a critical one: persist it and queue a file-backed proxy
			if (onlineMessageStore.size() > maxActiveMessage || isCriticalMessage(message)) {
				try {
					String location = ClusterUtil.saveClusterMessage(storeDir, message);
					File f = new File(ClusterUtil.resolveToFile(storeDir), ClusterUtil.toFileName(location));
					message = new ClusterMessageProxy(f);
				} catch (Exception e) {
					log.error("Save message error, it is kept in memory only: " + message, e);
				}
			}

			if (!onlineMessageStore.offer(message, waitTime, TimeUnit.MILLISECONDS))
				log.error("The topic is full, current capacity is: " + capacity
						+ " message lost:" + message);

		} catch (InterruptedException e) {
			log.error("Thread interrupted, message lost:" + message);
		}
	}

	public ClusterMessage consume() throws InterruptedException {
		return onlineMessageStore.take();		
	}
	
	public int getWaitTime() {
		return waitTime;
	}
	
	public void setWaitTime(int waitTime) {
		this.waitTime = waitTime;
	}

	public void start() throws Exception {
		File sd = ClusterUtil.resolveToFile(storeDir);
		if(!sd.exists()){
			sd.mkdirs();
		} else{
			if(!sd.isDirectory())
				throw new ClusterServiceException("not a directory: " + storeDir);
			File[] fs = sd.listFiles(new FileFilter(){
				public boolean accept(File pathname) {
					return pathname.isFile() ? pathname.getName().startsWith("msg_") && pathname.getName().endsWith(".y") : false;
				}				
			});
			// Sorting by the stamp suffix restores save order, because nextStamp keeps stamps of
			// id-bearing messages increasing.
			Arrays.sort(fs, new Comparator<File>() {
				public int compare(File o1, File o2) {
					return Long.valueOf(ClusterUtil.stampOf(o1.getName())).compareTo(ClusterUtil.stampOf(o2.getName()));
				}						
			});
			for(File f : fs){
				ClusterMessageProxy pm = new ClusterMessageProxy(f);				
				// Offer does not wait, so once the queue is full, further files are not queued.
				onlineMessageStore.offer(pm);
			}
		}
		setStarted(true);
	}
	
	public void stop() throws Exception {
		for(ClusterMessage message : onlineMessageStore){
			ClusterUtil.saveClusterMessage(storeDir, message);
		}
		setStarted(false);
	}

	public String getStoreDir() {
		return storeDir;
	}

	public int getMaxActiveMessage() {
		return maxActiveMessage;
	}

	public void setMaxActiveMessage(int maxMessage) {
		this.maxActiveMessage = maxMessage;
	}
	
	private boolean isCriticalMessage(ClusterMessage msg){
		return "true".equals(msg.getHeaderValue(ClusterMessage.CRITICAL));
	}
}
