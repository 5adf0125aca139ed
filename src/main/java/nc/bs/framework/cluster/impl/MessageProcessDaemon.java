/*
 * Runs a loop of consume and process on one thread. It takes each message from a topic, hands it
 * to the subclass's processMessage, then pauses for interval milliseconds. The running thread is
 * kept in t, so stop can interrupt it and isStarted can check it. Errors are logged and the loop
 * goes on until requireStop is set.
 */
package nc.bs.framework.cluster.impl;

import nc.bs.framework.cluster.itf.ClusterMessage;
import nc.bs.logging.Log;

public abstract class MessageProcessDaemon implements Runnable {
    private static Log log = Log.getInstance(MessageProcessDaemon.class);
    ClusterMessageTopic topic ;
    
    /**
     * Volatile, because stop and isStarted read it from other threads.
     */
    volatile Thread t;
    
    int interval;
    
    volatile boolean requireStop;
    
    public MessageProcessDaemon(ClusterMessageTopic topic, int interval) {
        this.topic = topic;
        this.interval = interval;
    }
    
    public void run() {
        t = Thread.currentThread();
        // requireStop is checked only here, between messages, so a stop takes effect after the
        // current message.
        while(requireStop == false) {
            ClusterMessage message = null;
            try {
                message = topic.consume();
                processMessage(message);
                try {
                    // An interrupt during the pause is swallowed, and the loop condition then sees
                    // requireStop.
                    Thread.sleep(interval);
                }
                catch(InterruptedException intp) {
                    
                }
            }
            catch(InterruptedException e) {
                // Reached when consume is interrupted. The loop checks requireStop again: after
                // stop it exits, otherwise it consumes again.
                log.error("thread is interrupted, it will rety to consume the message");
            }
            catch(Throwable thr) {
                if(message == null) {
                    log.error("consume message error", thr);
                }
                else {
                    try {
                        log.error("process message error, some message may lose: " + message, thr);
                    }
                    catch(Throwable t) {
                        t.printStackTrace();
                        log.error("", t);
                    }
                }
            }
        }
        // Cleared on exit, so isStarted turns false and a later start can submit the daemon again.
        t = null;
    }
    
    /**
     * Sets requireStop and wakes the running thread, which may wait in consume.
     */
    void stop() {
        requireStop = true;
        Thread running = t;
        if(running != null) {
            running.interrupt();
        }
    }
    
    protected abstract void processMessage(ClusterMessage message);
    
    public boolean isStarted() {
        return t != null && t.isAlive();
    }
}
