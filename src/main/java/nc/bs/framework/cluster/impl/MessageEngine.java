/*
 * Relays cluster messages from a topic to the registered brokers and holds messages for servers
 * that cannot be reached. A daemon consumes each message and sends it to every broker on worker
 * threads, then waits for all of them. Brokers that keep failing to connect are unregistered,
 * which marks their server offline in the shared OfflineBoard. Registering a broker first replays
 * the messages held for its server. A member-change listener keeps the offline names and the
 * broker list in step with cluster membership. The component context must be set before start,
 * since start reaches the server and services through it.
 */
package nc.bs.framework.cluster.impl;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import nc.bs.framework.cluster.MemberChangeAcceptor;
import nc.bs.framework.cluster.MemberChangeListener;
import nc.bs.framework.cluster.itf.ClusterBroker;
import nc.bs.framework.cluster.itf.ClusterBrokerRegistry;
import nc.bs.framework.cluster.itf.ClusterMessage;
import nc.bs.framework.cluster.itf.ClusterServiceException;
import nc.bs.framework.common.NCLocator;
import nc.bs.framework.comn.cli.ClientProxyImpl;
import nc.bs.framework.component.ContextAwareComponent;
import nc.bs.framework.component.ServiceComponent;
import nc.bs.framework.core.ComponentContext;
import nc.bs.framework.core.Container;
import nc.bs.framework.core.LifycycleListener;
import nc.bs.framework.core.Server;
import nc.bs.framework.core.conf.Configuration;
import nc.bs.framework.core.conf.ServerConf;
import nc.bs.framework.exception.ConnectorSocketException;
import nc.bs.framework.execute.ExecutorManager;
import nc.bs.logging.Log;
import nc.vo.jcom.lang.StringUtil;

public class MessageEngine
implements ClusterBrokerRegistry, ServiceComponent,
        ContextAwareComponent<Container>, LifycycleListener<Container> {
    private static final Log log =
        Log.getInstance(MessageEngine.class);
    
    
    private ComponentContext<Container> ctx;
    
    /**
     * Brokers that receive each message. The list is synchronized so the daemon can snapshot it
     * with toArray while other threads add or remove brokers. Changes to its membership also take
     * the engine's monitor.
     */
    private List<ClusterBroker> brokerList = Collections.synchronizedList(new ArrayList<ClusterBroker>());
    
    private MessageEngineDaemon daemon;
    
    /**
     * Shared board of offline server names and held messages. Registration replays held messages
     * through it, and unregistration marks servers offline in it.
     */
    private OfflineBoard offlineManager;
    
    /**
     * Number of send attempts when a send fails with ConnectorSocketException. With 2, a broker is
     * tried twice, with a sleep after each failure, before it is dropped.
     */
    private int retryCount = 2;
    
    /**
     * Milliseconds slept after each connection failure, the last one included.
     */
    private int retryInterval = 1000;
    
    private ExecutorManager executorManager;
    
    /**
     * The daemon is only built here; afterStart submits it to the executor. interval is the pause
     * in milliseconds after each processed message.
     */
    public MessageEngine(ClusterMessageTopic topic, OfflineBoard offlineManager, ExecutorManager executorManager, int interval) {
        this.offlineManager = offlineManager;
        this.executorManager = executorManager;
        daemon = new MessageEngineDaemon(topic, interval);
    }
    
    
    /**
     * Adds the broker once and replays the messages held for its server before returning. A broker
     * already in the list is left alone and gets no replay. If another thread is already replaying
     * for that server, addNeedPush returns at once and the broker stays registered.
     */
    public void registClusterBroker(ClusterBroker r) {
        // The engine's monitor makes the check, the add and the replay one step with respect to
        // unregistration and member changes.
        synchronized(this) {
            if(brokerList.contains(r) == false) {
                brokerList.add(r);
                try {
                    offlineManager.addNeedPush(r);
                }
                catch(ServerOfflineException thr) {
                    // The server dropped during replay, so the broker is taken out again.
                    // removeNeedPush keeps the server marked offline, so later messages are held
                    // for it.
                    brokerList.remove(r);
                    offlineManager.removeNeedPush(r);
                    log.error("When require push message error occurred: " + r, thr);
                }
            }
        }
    }
    
    
    /**
     * Removing a broker always marks its server offline, so later messages are also stored for
     * that server until a broker for it registers again.
     */
    public void unregistClusterBroker(ClusterBroker r) {
        synchronized(this) {
            brokerList.remove(r);
            offlineManager.removeNeedPush(r);
        }
    }
    
    
    /**
     * True only while a thread is running the daemon's loop.
     */
    public boolean isStarted() {
        return daemon.isStarted();
    }
    
    
    public void start() throws Exception {
        // A second start while the daemon runs does nothing. The daemon is submitted in
        // afterStart, not here.
        if(!isStarted()) {
            // Clears the stop request left by an earlier stop, so the daemon loop can run again.
            daemon.requireStop = false;
            getServer().addLifecycleListener(this);
            try {
                // If no acceptor can be found or the listener can't be added, the catch below logs
                // it and the engine runs without membership tracking.
                final MemberChangeAcceptor mac = (MemberChangeAcceptor)ctx.lookup(MemberChangeAcceptor.class.getName());
                mac.addMemberChangeListener(new MemberChangeListener() {
                    public void memberAdded(ServerConf member) {
                        // Locks the engine, as registClusterBroker does.
                        synchronized(MessageEngine.this) {
                            // A newly added member counts as offline until a broker for it
                            // registers, so messages are held for it meanwhile.
                            offlineManager.addOfflineServerName(member.getName());
                        }
                    }
                    public void memberRemoved(String member) {
                        synchronized(MessageEngine.this) {
                            // Once its name leaves the offline set, messages processed later are
                            // no longer held for the removed member.
                            offlineManager.removeOfflineServerName(member);
                            ClusterBroker broker = null;
                            String server;
                            // Scans the whole list and keeps the last broker whose server matches.
                            // Only that broker is removed, and the board is not told about it.
                            for(int i = 0; i < brokerList.size(); i++) {
                                server = ClusterUtil.getBrokderServer(brokerList.get(i));
                                if(server != null) {
                                    if(server.equals(member)) {
                                        broker = brokerList.get(i);
                                    }
                                }
                            }
                            if(broker != null) {
                                brokerList.remove(broker);
                            }
                        }
                    }
                });
            }
            catch(Throwable thr) {
                log.error("MessageEngine not support dynamic cluster change", thr);
            }
        }
    }
    
    
    /**
     * Wakes the daemon, which ends its current cycle and exits.
     */
    public void stop() throws Exception {
        daemon.stop();
        getServer().removeLifecycleListener(this);
    }
    
    
    class MessageEngineDaemon extends MessageProcessDaemon {

        public MessageEngineDaemon(ClusterMessageTopic topic, int interval) {
            super(topic, interval);
        }

        /**
         * Sends the message to every broker, waits for all sends, drops brokers that stayed
         * unreachable, stores the message for every offline server, then retries offline servers.
         */
        protected void processMessage(final ClusterMessage message) {
            // Worker threads add to these lists concurrently. needRemoveList is only read after
            // cd.await() has seen every worker count down.
            final List<ClusterBroker> needRemoveList = Collections.synchronizedList(new ArrayList<ClusterBroker>());
            final List<ClusterBroker> normalList = Collections.synchronizedList(new ArrayList<ClusterBroker>());
            // Snapshot, so brokers registered during this send don't change the number of workers
            // or the latch count.
            ClusterBroker[] brokers = brokerList.
                        toArray(new ClusterBroker[0]);
            // One count per broker in the snapshot. Each path below counts down exactly once,
            // whether the broker is skipped, finishes or fails to be submitted.
            final CountDownLatch cd = new CountDownLatch(brokers.length);
            for(final ClusterBroker r: brokers) {
                // A message with a TARGET_SERVER header goes only to brokers of that server. For
                // example, with target "s2" and brokers for s1 and s2, the s1 broker is counted
                // down here and one worker is submitted for s2.
                if(message.getHeaderValue(ClusterMessage.TARGET_SERVER)
                        != null) {
                    if(message.getHeaderValue(ClusterMessage.TARGET_SERVER)
                            .equals(ClusterUtil.getBrokderServer(r)) == false) {
                        cd.countDown();
                        continue;
                    }
                }
                try {
                    executorManager.startExecute(new Runnable() {
                        public void run() {
                            try{
                                Throwable thr = null;
                                
                                // connection failures are retried up to retryCount times
                                int nowTry = 0;
                                do {
                                    try {
                                        thr = null;
                                        r.receive(message);
                                    }
                                    catch(ConnectorSocketException s) {
                                        thr = s;
                                        nowTry ++;
                                        try {
                                            Thread.sleep(retryInterval);
                                        }
                                        catch(InterruptedException e) {
                                        }
                                        // Jumps to the while condition, which decides whether
                                        // another attempt is made.
                                        continue;
                                    }
                                    catch(Throwable e) {
                                        thr = e;
                                        break;
                                    }
                                    // A successful receive leaves thr null and ends the loop.
                                    break;
                                } while(nowTry < retryCount);
                                
                                if(thr != null) {
                                    // A broker is dropped only when every attempt hit a connection
                                    // failure. If a later attempt fails some other way, nowTry
                                    // stays below retryCount, so the broker is kept and the
                                    // message is not resent to it.
                                    if(nowTry == retryCount) {
                                        needRemoveList.add(r);
                                        log.error("Connect to Rceivier error, message will offline: " + r, thr);
                                    }
                                    else {
                                        log.error("Receivier process message error, message will be thrown off", thr);
                                    }
                                }
                                else {
                                    normalList.add(r);
                                    // Registering a broker that is already listed does nothing. A
                                    // broker removed meanwhile is added back and gets its held
                                    // messages.
                                    registClusterBroker(r);
                                }
                            }
                            finally {
                                cd.countDown();
                            }
                        }
                    });
                }
                catch(Throwable thr) {
                    log.error("Start receiver worker error", thr);
                    // A failed submission still counts down, so the await below can finish.
                    cd.countDown();
                }
            }

            try {
                Thread.sleep(30);
            }
            catch(Throwable thr) {
            }
            try {
                log.debug("begin wait for message sync...");
                // Waits with no time limit for every worker. If the wait is interrupted, the catch
                // swallows it and processing goes on with whatever the workers have finished.
                cd.await();
                log.debug("end wait for message sync.");
            }
            catch(Throwable thr) {
                
            }
            // Brokers that stayed unreachable go offline, and the message is held for every
            // offline server before the recheck below pushes held messages to returning ones.
            for(ClusterBroker r: needRemoveList) {
                unregistClusterBroker(r);
            }
            // Honours TARGET_SERVER here as well, and writes nothing when no server is offline.
            offlineManager.addOfflineMessage(message);
            // The names are read after storing, so each recheck below can replay this message too.
            final String[] offsns = offlineManager.
                getOfflineServerNameArray();
            
            log.debug("recheck offlne server: "+StringUtil.toString(offsns));
            
            final CountDownLatch cd1 = new CountDownLatch(offsns.length);
            for(final String s: offsns) {
                try {
                    executorManager.startExecute(new Runnable() {
                        public void run() {
                            try {
                                // Builds a remote broker for the name and registers it, which
                                // replays its held messages. Any failure, such as the server still
                                // being down, is ignored and the name stays offline.
                                ClusterBroker r = getReceiverAt(s);
                                registClusterBroker(r);
                            }
                            catch(Throwable thr) {
                            }
                            finally {
                                cd1.countDown();
                            }
                        }
                    });
                }
                catch(Exception e) {
                    log.error("try to start recheck offline thread error", e);
                    // A failed submission aborts processing of this message. The exception reaches
                    // the daemon loop, which logs it and goes on with the next message.
                    throw new ClusterServiceException("try to start recheck offline thread error", e);
                }
            }
            try {
                // Waits at most 5000 ms per offline server plus 5000 ms. For example, two offline
                // servers give 15000 ms, after which the daemon moves on even if checks are still
                // running.
                cd1.await(5000*(offsns.length+1), TimeUnit.MILLISECONDS);
            }
            catch(Exception exp) {
                
            }
        }
    }
    
    
    public int getInterval() {
        // The daemon's pause in milliseconds after each processed message.
        return daemon.interval;
    }
    
    
    public void setInterval(int interval) {
        daemon.interval = interval;
    }
    
    
    public int getRetryCount() {
        return retryCount;
    }


    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }


    public int getRetryInterval() {
        return retryInterval;
    }


    public void setRetryInterval(int retryInterval) {
        this.retryInterval = retryInterval;
    }
    
    /**
     * Builds a broker for the named server from the connector URL in the server configuration,
     * through a locator created for the BizAppServer module.
     */
    private ClusterBroker getReceiverAt(String server) {
        Configuration cfg = getServer().getConfiguration();
        
        String targetURL = cfg.getConnectorUrl(server);
        
        Properties props = new Properties();
        props.put("SERVICEDISPATCH_URL", targetURL);
        props.put("nc.targetModule", "BizAppServer");
        
        NCLocator locator = NCLocator.getInstance(props);
        
        ClusterBroker broker = (ClusterBroker)
                locator.lookup(ClusterBroker.class.getName());
        
        // Only a JDK proxy whose handler is a ClientProxyImpl gets the server name set on its
        // handler. Any other broker is returned as the locator gave it.
        if(Proxy.isProxyClass(broker.getClass())) {
            InvocationHandler handler = 
                Proxy.getInvocationHandler(broker);
            if(handler instanceof ClientProxyImpl) {
                ((ClientProxyImpl)handler).setServer(server);
            }
        }
        
        
        return broker;
    }
    
    /**
     * Only the master of a multi-server setup connects to its peers at startup, and waits until
     * each is done. A peer that cannot be reached is marked offline, so messages are held for it.
     */
    private void connectActiveReceivier() {
        Configuration cfg = getServer().getConfiguration();
        if(cfg.isSingle() == false && cfg.isMaster()) {
            String[] peerServers = cfg.getPeerServerNames();
            // One count per configured peer. Each worker counts down in its finally block, whether
            // registration worked or not.
            final CountDownLatch cd = new CountDownLatch(peerServers.length);
            for(final String s: peerServers) {
                try {
                    executorManager.startExecute(new Runnable() {
                        public void run() {
                            try{
                                ClusterBroker r = getReceiverAt(s);
                                registClusterBroker(r);
                            }
                            catch(Throwable thr) {
                                offlineManager.addOfflineServerName(s);
                            }
                            finally {
                                cd.countDown();
                            }
                        }
                    });
                }
                catch(Exception e) {
                    // A failed submission propagates out of afterStart before the latch is awaited
                    // and before the daemon is submitted.
                    throw new ClusterServiceException("try to start check slave thread error", e);
                }
            }
            try {
                // No time limit here, unlike the recheck wait in processMessage. An interrupt ends
                // the wait early.
                cd.await();
            }
            catch(InterruptedException e) {
            }
        }
    }

    /**
     * The daemon starts only once the container is up and the peers are registered or marked
     * offline, so the messages it replays reach them or are held. A failure to submit it is logged
     * without the exception.
     */
    public void afterStart(Container lc) {
        connectActiveReceivier();
        try {
            executorManager.startExecute(daemon);
        }
        catch(Exception exp) {
            log.error("start MessageEngineDaemon error");
        }
    }


    /**
     * Must be set before start, because start and getServer read ctx.
     */
    public void setComponentContext(ComponentContext<Container> context) {
        this.ctx = context;
    }
    
    /**
     * Nothing to do here; stop interrupts the daemon and removes the listener.
     */
    public void beforeStop(Container container) {
        
    }
    
    private Server getServer() {
        return ctx.getContainer().getServer();
    }
    
    
}
