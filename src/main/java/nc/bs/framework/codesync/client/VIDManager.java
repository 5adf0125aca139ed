/*
 * Keeps the client's version cache in three maps: package to VID array, jar to string, and package
 * to a location-to-VID map. readClientVID loads them from files, and the save methods write them
 * back. Saves are queued to one daemon worker thread, so they run off the caller's thread, one
 * after another, in the order they were queued. The setters wrap incoming maps in synchronized
 * wrappers. The jar and class getters create empty maps on demand. getClassPath turns a package's
 * VID locations into class path entries under the file base.
 */
package nc.bs.framework.codesync.client;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import nc.bs.framework.ServiceConfig;
import nc.bs.framework.VID;

public class VIDManager {
  /**
   * Created when the class loads, which also starts the WorkQueue's worker thread through the
   * field below.
   */
  private static VIDManager instacne = new VIDManager();

  private Map<String, VID[]> clientPackageVid = null;

  private Map<String, String> clientJarVid = null;
  
  private Map<String, Map<String,String>> clientCLSVid = null;

  WorkQueue workQueue = new WorkQueue();

  private VIDManager() {
	  
  }

  public static VIDManager getInstance() {
    return instacne;
  }

  public Map<String, VID[]> getClientVID() {
		if (clientPackageVid == null) {
			return null;
		}

		// clientPackageVid is the one synchronized wrapper that setClientVID made, so every caller
		// and the save worker lock the same map.
		return clientPackageVid;
	}

  /**
   * Makes the Version folder under the file base if it is missing, then loads the three cache
   * files. Anything thrown in the try leaves the package map null. That includes an empty map,
   * because next() on an empty key set throws, and a key or value of the wrong type, which fails
   * the casts.
   */
  @SuppressWarnings("unchecked")
public void readClientVID() {
		File rootfile = new File(ServiceConfig.getFileBase() + "/Version/");

		if (!rootfile.exists()) {
			rootfile.mkdirs();
		}

		try {
			Map map = Util.readFromFile(Consts.VIDFILEPATH);
			if (map != null) {
				// read the first entry so that a broken or incompatible cache file fails here
				String strKey = (String) map.keySet().iterator().next();
				VID vids[] = (VID[]) map.get(strKey);
				
			}
			// setClientVID first clears whatever package map was held before.
			getInstance().setClientVID(map);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("DELET OLD PACKAGE CACHE FILE...");
			getInstance().setClientVID(null);
		}
		// These two loads have no catch; a null result is kept as null by the setters, and the
		// getters then supply empty maps.
		getInstance().setClientJarVid((Map<String, String>) Util.readFromFile(Consts.VIDJARPATH));
		getInstance().setClientCLSVid((Map<String, Map<String, String>>) Util.readFromFile(Consts.VIDCLSPATH));
	}

  /**
   * Adds or replaces one location's VID for a package, creating the package's synchronized inner
   * map on first use; getClientCLSVid never returns null, so this works even before any cache file
   * was read.
   */
  public void UpdateClientClsVid(String pkgName ,String strLoc, String strVid)
  {
	  Map<String,String> mapLocVid = getClientCLSVid().get(pkgName);
	  if(mapLocVid==null){
		  mapLocVid = Collections.synchronizedMap(new HashMap<String,String>());
		  getClientCLSVid().put(pkgName, mapLocVid);
	  }
	  mapLocVid.put(strLoc, strVid);
  }
  /**
   * The map is fetched when the task runs on the worker, not when this is called, so changes made
   * in between are saved as well.
   */
  synchronized public void saveClientVID() {
    workQueue.execute(new Runnable() {
      public void run() {
        Util.saveToFile(Consts.VIDFILEPATH, getClientVID());
      }
    });
  }

  synchronized public void saveClientJarVID() {
    workQueue.execute(new Runnable() {
      public void run() {
        Util.saveToFile(Consts.VIDJARPATH, getClientJarVid());
      }
    });
  }

  synchronized public void saveClientCLSVID() {
	  workQueue.execute(new Runnable() {
		  public void run() {
			  Util.saveToFile(Consts.VIDCLSPATH, getClientCLSVid());
		  }
	  });
  }

  public void setClientVID(Map<String, VID[]> packageVid) {
    // Clearing the old map also empties any map previously returned by getClientVID, since that
    // is the same map.
    if (clientPackageVid != null) {
      clientPackageVid.clear();
    }
    // A null argument leaves the map null; otherwise the wrapper is a view over the given map, so
    // later changes made through the caller's reference show through.
    clientPackageVid = packageVid == null ? null : Collections.synchronizedMap(packageVid);
  }

  /**
   * Returns one entry per VID in array order, so two VIDs at "P:" locations yield the same entry
   * twice; an absent package map or package gives an empty list. Example: location "NLx.jar" gives
   * file base + LIB_PATH + "x.jar", since substring(2) drops the two-letter prefix.
   */
  public ArrayList<String> getClassPath(String packName) {
    ArrayList<String> classPath = new ArrayList<String>();
    if(clientPackageVid==null)
        return classPath;
    VID vid[] = getClientVID().get(packName);
    if (vid == null) {
      return classPath;
    }

    String path = ServiceConfig.getFileBase();
    for (int i = 0; i < vid.length; i++) {
      VID element = vid[i];
      String strLocation = element.getLocation();
      if (strLocation.startsWith("P:")) {
        classPath.add(path + Consts.CLASS_PATH);
      }
      else if (strLocation.startsWith("TP")) {
        classPath.add(path + Consts.EXT_CLASS_PATH);
      }
      else if (strLocation.startsWith("NL")) {
        classPath.add(path + Consts.LIB_PATH + strLocation.substring(2));
      }
      else if (strLocation.startsWith("TL")) {
        classPath.add(path + Consts.EXT_LIB_PATH + strLocation.substring(2));
      }
      else {
        classPath.add(path + Consts.CLASS_PATH);
      }
    }
    return classPath;
  }

  /**
   * FIFO task queue served by a single daemon worker; because there is only one worker, notify in
   * execute is enough to wake it.
   */
  class WorkQueue {
    private final int nThreads = 1;

    private final PoolWorker[] threads;

    private final LinkedList<Runnable> queue = new LinkedList<Runnable>();

    public WorkQueue() {
      threads = new PoolWorker[nThreads];
      for (int i = 0; i < nThreads; i++) {
        threads[i] = new PoolWorker();
        threads[i].setDaemon(true);
        threads[i].start();
      }
    }

    public void execute(Runnable r) {
      synchronized (queue) {
        queue.addLast(r);
        queue.notify();
      }
    }

    private class PoolWorker extends Thread {
      public void run() {
        Runnable r;
        while (true) {
          synchronized (queue) {
            // Waiting in a loop guards against spurious wakeups; an interrupt is swallowed and the
            // worker goes back to waiting.
            while (queue.isEmpty()) {
              try {
                queue.wait();
              } catch (InterruptedException ignored) {
              }
            }
            // The task is taken under the lock but run outside it, so execute is not blocked while
            // a file is being written.
            r = queue.removeFirst();
          }
          // Exceptions from a task are dropped so the worker keeps serving the queue; each task is
          // followed by a 10 ms pause.
          try {
            r.run();
            Thread.sleep(10);
          } catch (Exception e) {

          }
        }
      }
    }
  }
  
  public static void main(String args[]) {
  }

	/**
	 * Never returns null: an unset or null-set map is replaced by an empty synchronized map on the
	 * first call.
	 */
	public Map<String, String> getClientJarVid() {
		if(clientJarVid==null)
			clientJarVid = Collections.synchronizedMap(new HashMap<String,String>());
		    return clientJarVid;
	}

	public void setClientJarVid(Map<String, String> clientJarVid) {
		this.clientJarVid = clientJarVid == null ? null : Collections.synchronizedMap(clientJarVid);
	}

	public Map<String, Map<String, String>> getClientCLSVid() {
		if(clientCLSVid==null)
			clientCLSVid = Collections.synchronizedMap(new HashMap<String,Map<String, String>>());
		return clientCLSVid;
	}

	public void setClientCLSVid(Map<String, Map<String, String>> clientCLSVid) {
		this.clientCLSVid = clientCLSVid == null ? null : Collections.synchronizedMap(clientCLSVid);
	}
}
