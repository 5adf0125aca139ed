/*
 * Keeps the cluster messages that servers missed while offline, on disk and in memory, and replays
 * them when a broker for a server registers. Each held message is saved once to the store
 * directory and indexed by id. Each offline server lists the ids it still needs, and gcMessage
 * deletes messages that no server lists. The index is written as XML to boardFile after each
 * change and read back in start. offlineLock guards the two maps, a per-server lock allows one
 * replay per server at a time, and the set of offline names has its own monitor.
 */
package nc.bs.framework.cluster.impl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import nc.bs.framework.cluster.itf.ClusterBroker;
import nc.bs.framework.cluster.itf.ClusterMessage;
import nc.bs.framework.cluster.itf.ClusterServiceException;
import nc.bs.framework.component.AbstractServiceComponent;
import nc.bs.framework.exception.ConnectorSocketException;
import nc.bs.logging.Log;

public class OfflineBoard extends AbstractServiceComponent {
    /**
     * Server name to the ids of messages still owed to that server.
     */
    private Map<String, OfflineServer> offlineServers;
    
    /**
     * Message id to its stored file location and, once loaded, the cached message. One entry is
     * shared by every server that needs it.
     */
    private Map<String, OfflineMessage> offlineMessages;
    
    /**
     * Servers that incoming messages are currently held for. saveOfflineBoard doesn't write this
     * set and loadOfflineBoard doesn't fill it, so it starts empty after a restart.
     */
    transient Set<String> offlineServerNames = Collections.synchronizedSet(new HashSet<String>());
    
    /**
     * One lock per server name, created on demand by getOffServerLock.
     */
    private Map<String, ReentrantReadWriteLock> offServerLocks;
    
    private String storeDir;
    
    private String boardFile;
    
    private static Log log = Log.getInstance(OfflineBoard.class);
    
    private ReentrantReadWriteLock offlineLock;
    
    public OfflineBoard() {
        offlineServers = new HashMap<String, OfflineServer>();
        offlineMessages = new HashMap<String, OfflineMessage>();
        
        offServerLocks = new HashMap<String, ReentrantReadWriteLock>();
        
        offlineLock = new ReentrantReadWriteLock();
    }
    
    
    public String getBoardFile() {
        return boardFile;
    }


    public void setBoardFile(String offlineRecFile) {
        this.boardFile = offlineRecFile;
    }


    public String getStoreDir() {
        return storeDir;
    }


    public void setStoreDir(String offlineStore) {
        this.storeDir = offlineStore;
    }

    /**
     * Collects the messages owed to a server, in the order its ids are listed, under the read
     * lock. An unknown server gets an empty list.
     */
    private List<OfflineMessage> getOfflineMessages(String serverName) {
        ArrayList<OfflineMessage> list = new ArrayList<OfflineMessage>();
        if(offlineServers != null) {
            offlineLock.readLock().lock();
            try {
                OfflineServer server = offlineServers.get(serverName);
                if(server != null) {
                    Collection<String> messageIds = server.getAllMessageIds();
                    for(String messageId:messageIds) {
                        list.add(offlineMessages.get(messageId));
                    }
                }
            }
            finally {
                offlineLock.readLock().unlock();
            }
        }
        return list;
    }

    /**
     * Removes only the id from the server's list. The message file stays until gcMessage finds
     * that no server lists it.
     */
    private void removeOfflineMessage(String serverName, String messageId) {
        offlineLock.writeLock().lock();
        try {
            OfflineServer server = getOfflineServer(serverName);
            if(server != null) {
                server.removeMessageId(messageId);
            }
        }
        finally {
            offlineLock.writeLock().unlock();
        }
    }
    
    private OfflineServer getOfflineServer(String serverName) {
        return offlineServers.get(serverName);
    }
    
    /**
     * Deletes every message entry and file that no offline server lists. For example, with servers
     * A{1,2} and B{2} and stored messages 1, 2 and 3, only 3 is deleted. addOfflineMessage and
     * addNeedPush call it under the write lock.
     */
    private void gcMessage() {
        Collection<String> validMessageIds = new ArrayList<String>();
        Collection<OfflineServer> offs = offlineServers.values();
        for(OfflineServer offServer:offs) {
            validMessageIds.addAll(offServer.getAllMessageIds());
        }
        Collection<String> messageIds = offlineMessages.keySet();
        List<String> needgcList = new ArrayList<String>();
        for(String msgId:messageIds) {
            if(validMessageIds.contains(msgId) == false) {
                needgcList.add(msgId);
            }
        }
        for(String msgId:needgcList) {
            OfflineMessage nowMsg = offlineMessages.remove(msgId);
            if(nowMsg != null) {
                ClusterUtil.
                    deleteClusterMessage(ClusterUtil.
                            resolveToFile(storeDir),
                        nowMsg.getLocation());
            }
        }
    }

    /**
     * Runs the same check for a single id, and does nothing if that id isn't stored.
     */
    void gcMessage(String messageId) {
        if(offlineMessages.containsKey(messageId)) {
            Collection<String> validMessageIds = new ArrayList<String>();
            Collection<OfflineServer> offs = offlineServers.values();
            for(OfflineServer offServer:offs) {
                validMessageIds.addAll(offServer.getAllMessageIds());
            }
            if(validMessageIds.contains(messageId) == false) {
                OfflineMessage nowMsg = offlineMessages.remove(messageId);
                if(nowMsg != null) {
                    ClusterUtil.
                        deleteClusterMessage(ClusterUtil.
                                    resolveToFile(storeDir),
                            nowMsg.getLocation());
                }
            }
        }
    }
    
    
    public void addOfflineMessage(ClusterMessage message) {
        
        offlineLock.writeLock().lock();
        try {
            // With no offline server, nothing is saved or indexed.
            String[] offsns = getOfflineServerNameArray();
            if(offsns.length == 0) {
                return;
            }
            String location = null;
            try{
                //write file
                OfflineMessage nowMsg = offlineMessages.get(message.getMessageId());
                if(nowMsg != null) {
                    ClusterUtil.
                        deleteClusterMessage(ClusterUtil.
                                    resolveToFile(storeDir),
                            nowMsg.getLocation());
                }
                location = ClusterUtil.saveClusterMessage(ClusterUtil.resolveToFile(storeDir), message);
                if(nowMsg == null) {
                    nowMsg = new OfflineMessage(message.getMessageId(), location);
                    offlineMessages.put(message.getMessageId(), nowMsg);
                }
                else {
                    nowMsg.setLocation(location);
                }
                for(String serverName:offsns) {
                    String targetServer = message.getHeaderValue(ClusterMessage.TARGET_SERVER);
                    // A TARGET_SERVER header limits the entry to that server. If the header names
                    // no offline server, the message is saved but no server lists it, and
                    // gcMessage below deletes it again.
                    if(targetServer == null || targetServer.equals(serverName)) {
                        //write offline server offline message list.
                        OfflineServer target = getOfflineServer(serverName);
                        if(target == null) {
                            target = new OfflineServer();
                            target.setName(serverName);
                            // An offline server gets its entry the first time a message is held
                            // for it.
                            offlineServers.put(serverName, target);
                        }
                        target.addMessageId(message.getMessageId());
                    }
                }
            } catch(Exception exp) {
                // A failure while saving is logged, and the index is still collected and written
                // below.
                log.error("Write Offline Message Error: " + message.getMessageId(), exp);
            }
            try{
                gcMessage();
                saveOfflineBoard();
            }
            catch(Exception e) {
                log.error("Write Offline board error", e);
            }
        }
        finally {
            offlineLock.writeLock().unlock();
        }
    }

    /**
     * Replays every message held for the broker's server, in order, and drops each id after its
     * attempt. Once all are done, it clears the server's offline mark.
     */
    public void addNeedPush(ClusterBroker r) throws ServerOfflineException {
        ClusterMessage msg;
        String server = ClusterUtil.getBrokderServer(r);
        ReentrantReadWriteLock lock = getOffServerLock(server);
        // tryLock makes a concurrent call for the same server return at once, without replaying
        // anything or clearing the offline mark.
        if(lock.writeLock().tryLock()) {
            try {
                Collection<OfflineMessage> offServerMessages = getOfflineMessages(server);
                if(offServerMessages != null) {
                    for(OfflineMessage message: offServerMessages) {
                        msg = message.getMessage();
                        // A message is loaded from its file on first use and cached on the shared
                        // entry, so other servers reuse it.
                        if(msg == null) {
                            try {
                                msg = ClusterUtil.
                                    loadClusterMessage(ClusterUtil.resolveToFile(storeDir), 
                                            message.getLocation());
                            }
                            catch(Exception e) {
                                log.error("Load offline message error, messateId=" + message.getMessageId()
                                        + " location: " + message.getLocation(), e);
                                // A message that can't be loaded stays listed for the server and
                                // is tried again on the next replay.
                                continue;
                            }
                            message.setMessage(msg);
                        }
                        try {
                            r.receive(msg);
                        }
                        catch(ConnectorSocketException exp) {
                            // A connection failure stops the replay. The server is marked offline,
                            // and this message and the rest stay held for it.
                            addOfflineServerName(server);
                            throw new ServerOfflineException(server + " now is not available", exp);
                        }
                        catch(Throwable thr) {
                            // Any other failure drops the message for this server as if it had
                            // been delivered.
                            log.error("Send message error, message will lost <"+server+"> message: " + msg, thr);
                        }
                        
                        removeOfflineMessage(server, message.getMessageId());
                    }
                    
                    // Messages that no server still needs are deleted, and the index is rewritten
                    // under the write lock.
                    offlineLock.writeLock().lock();
                    try{
                        gcMessage();
                        saveOfflineBoard();
                    }
                    catch(Exception e) {
                        log.error("Write Offline board error", e);
                    }
                    finally {
                        offlineLock.writeLock().unlock();
                    }
                }
                // Reached only when no send hit a connection failure. From here on, new messages
                // aren't held for this server.
                removeOfflineServerName(ClusterUtil.getBrokderServer(r));
            }
            finally {
                lock.writeLock().unlock();
            }
        }
    }

    void addOfflineServerName(String serverName) {
        synchronized(offlineServerNames) {
            offlineServerNames.add(serverName);
        }
    }

    public void removeOfflineServerName(String serverName) {
        synchronized(offlineServerNames){
            offlineServerNames.remove(serverName);
        }
    }
    
    /**
     * Returns a copy, so callers can loop over it while names are added or removed.
     */
    public String[] getOfflineServerNameArray() {
        synchronized(offlineServerNames){
            return offlineServerNames.toArray(new String[0]);
        }
    }

    /**
     * Marks the server offline; the messages already held are not touched.
     */
    public void removeNeedPush(ClusterBroker r) {
        addOfflineServerName(ClusterUtil.getBrokderServer(r));
    }
    
    /**
     * Rewrites the whole index. It writes one server element per offline server with a message ref
     * for each id, then one top-level message element per stored message with its id and location.
     * The parent directory is created first if missing.
     */
    private void saveOfflineBoard() throws Exception {
        File f = ClusterUtil.resolveToFile(boardFile);
        File p = f.getParentFile();
        if(p.exists() == false) {
            p.mkdirs();
        }
        OutputStream out = new FileOutputStream(f);
        try {
            XMLOutputFactory factory = XMLOutputFactory.newInstance();
            XMLStreamWriter writer = factory.createXMLStreamWriter(out, "UTF-8");
            writer.writeStartDocument("UTF-8", "1.0");
            writer.writeStartElement("offline");
            Collection<OfflineServer> offServers = offlineServers.values();
            for(OfflineServer offServer:offServers) {
                writer.writeStartElement("server");
                writer.writeAttribute("name", offServer.getName());
                Collection<String> msgIds = offServer.getAllMessageIds();
                for(String msgId : msgIds) {
                    writer.writeStartElement("message");
                    writer.writeAttribute("ref", msgId);
                    writer.writeEndElement();
                }
                writer.writeEndElement();
            }
            Collection<OfflineMessage> offMsgs = offlineMessages.values();
            for(OfflineMessage msg : offMsgs) {
                writer.writeStartElement("message");
                writer.writeAttribute("id", msg.getMessageId());
                writer.writeAttribute("location", msg.getLocation());
                writer.writeEndElement();
            }
            writer.writeEndElement();
            writer.writeEndDocument();
            writer.flush();
            writer.close();
        }
        finally {
            out.close();
        }
    }
    
    /**
     * Reads the layout that saveOfflineBoard writes. beginServer tells a message element inside a
     * server, which is a ref, from a top-level one, which is a stored message.
     */
    private void loadOfflineBoard() throws Exception {
        File f = ClusterUtil.resolveToFile(boardFile);
        if(!f.exists()) {
            return;
        }
        InputStream in = new FileInputStream(ClusterUtil.resolveToFile(boardFile));
        XMLInputFactory factory = XMLInputFactory.newInstance();
        // DTD processing and external entities are turned off, so only the document's own content
        // is read.
        factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
        factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
        XMLStreamReader parser = factory.createXMLStreamReader(in);
        int event;
        boolean beginServer = false;
        String elementName = null;
        OfflineServer offServer = null;
        OfflineMessage offMessage = null;
        for(event = parser.next(); event != XMLStreamReader.END_DOCUMENT; event = parser.next()) {
            switch(event) {
                case  XMLStreamReader.START_ELEMENT:
                    elementName = parser.getLocalName();
                    if(elementName.equals("server")) {
                        beginServer = true;
                        offServer = new OfflineServer();
                        offServer.setName(parser.getAttributeValue(null, "name"));
                    }
                    else if(elementName.equals("message")) {
                        if(beginServer) {
                            offServer.addMessageId(parser.getAttributeValue(null, "ref"));
                        }
                        else {
                            offMessage = new OfflineMessage();
                            offMessage.setMessageId(parser.getAttributeValue(null, "id"));
                            offMessage.setLocation(parser.getAttributeValue(null, "location"));
                        }
                    }
                    break;
                case XMLStreamReader.END_ELEMENT:
                    elementName = parser.getLocalName();
                    if(elementName.equals("server")) {
                        beginServer = false;
                        // A server entry is stored when its closing tag is read, together with all
                        // the refs collected for it.
                        offlineServers.put(offServer.getName(), offServer);
                    }
                    else if(elementName.equals("message")) {
                        if(!beginServer) {
                            // A top-level message entry is stored when its closing tag is read.
                            offlineMessages.put(offMessage.getMessageId(), offMessage);
                        }
                    }
                    break;
            }
        }
        parser.close();
        in.close();
    }
    
    /**
     * Creates the store directory if it is missing and fails if the path exists but is not a
     * directory. It then loads the saved index and marks the component started.
     */
    public void start() throws Exception {
        File storeDir = ClusterUtil.resolveToFile(getStoreDir());
        if(!storeDir.exists()) {
            storeDir.mkdirs();
        }
        else if(!storeDir.isDirectory()) {
            throw new ClusterServiceException(getStoreDir()+" is not directory");
        }
        loadOfflineBoard();
        setStarted(true);
    }

    public void stop() throws Exception {
        // Deletes unreferenced messages and writes the index one last time.
        gcMessage();
        saveOfflineBoard();
    }
    
    /**
     * Synchronized, so concurrent first calls for one server get the same lock.
     */
    public synchronized ReentrantReadWriteLock getOffServerLock(String serverName) {
        ReentrantReadWriteLock lock = offServerLocks.get(serverName);
        if(lock == null) {
            lock = new ReentrantReadWriteLock();
            offServerLocks.put(serverName, lock);
        }
        return lock;
    }
    
    
}
