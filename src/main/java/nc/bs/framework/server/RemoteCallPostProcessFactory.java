/*
 * Keeps two groups of RemoteProcessComponent hooks and fans lifecycle calls out to them. One group
 * is a synchronized list shared by all threads. The other is a per-thread map keyed by name, held
 * in a ThreadLocal that creates an empty HashMap the first time a thread touches it. preProcess,
 * postProcess and postErrorProcess each call every hook in the shared list in list order, then
 * every hook in the calling thread's map. Each call catches and logs any Throwable, so one failing
 * hook does not stop the others or reach the caller.
 */
package nc.bs.framework.server;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import nc.bs.framework.component.RemoteProcessComponent;
import nc.bs.framework.component.RemoteProcessComponetFactory;
import nc.bs.logging.Logger;

public class RemoteCallPostProcessFactory implements
		RemoteProcessComponetFactory {
	
	private List<RemoteProcessComponent> processList = Collections.synchronizedList(new ArrayList<RemoteProcessComponent>());
	
	ThreadLocal<Map<String,RemoteProcessComponent>> processMap = new ThreadLocal<Map<String,RemoteProcessComponent>>(){
		protected  Map<String,RemoteProcessComponent> initialValue() {
			return new HashMap<String,RemoteProcessComponent>();
		}
	};
	
	/**
	 * Returns the live list, so callers that add to it or remove from it change which hooks run.
	 */
	public List getPostProcessList(){
		return this.processList;
	}
	
	public RemoteCallPostProcessFactory(){
		init();
	}
	
	private void init(){
	}
	
	/**
	 * Builds the hook with the class's no-argument constructor; a failure, including a class that
	 * is not a RemoteProcessComponent, is only logged. Unlike the instance overload, it does not
	 * check whether an equal hook is already present.
	 */
	public void addPostProcess(Class postProcessClass){
		try {
			this.processList.add((RemoteProcessComponent) postProcessClass.newInstance());
		} catch (Throwable e) {
			Logger.error("add external PostProcess error",e);
		}
	}
	
	/**
	 * Removes at most one hook, the first whose class is exactly the given class; instances of
	 * subclasses are not matched.
	 */
	public void removePostProcess(Class postProcessClass){
		Iterator iter = this.processList.iterator();
		while(iter.hasNext()){
			RemoteProcessComponent element = (RemoteProcessComponent) iter.next();
		    if(element.getClass()==postProcessClass){
		    	iter.remove();
		    	break;
		    }
		}
	}
	
	public void addPostProcess(RemoteProcessComponent postProcess){
		if(!this.processList.contains(postProcess))
			this.processList.add(postProcess);
	}
	
	public void removePostProcess(RemoteProcessComponent postProcess){
		this.processList.remove(postProcess);
	}


	public void addThreadScopePostProcess(String name,
			RemoteProcessComponent postProcess) {
		// A name already present is overwritten. Entries stay with this thread until they are
		// removed or cleared, so a thread reused for later calls keeps running them.
		processMap.get().put(name, postProcess);
	}

	public void clearThreadScopePostProcess() {
		Map map = getProcessMap();
		if(map!=null){
			map.clear();
		}
	}

	public RemoteProcessComponent getThreadScopePostProcess(String name) {
		Map map = getProcessMap();
		if(map!=null){
			return (RemoteProcessComponent)map.get(name);
		}else{
			return null;
		}
	}

	public void removeThreadScopePostProcess(String name) {
		Map map = getProcessMap();
		if(map!=null){
			map.remove(name);
		}
	}
	public Collection getThreadScopePostProcesses(){
		Map map = getProcessMap();
		if(map!=null){
			return map.values();
		}else{
			return null;
		}
	}
	
	public void postErrorProcess(Throwable cause) {
		for(int i=0;processList!=null&&i<processList.size();i++){
			try{
				processList.get(i).postErrorProcess(cause);
			}catch(Throwable thr){
				Logger.error("postErrorProcess error: ",thr);
			}
		}
		// Thread-scope hooks run after all global ones, in the HashMap's unspecified order.
		Collection processColleciotn = this.getThreadScopePostProcesses();
		if(processColleciotn!=null){
			Iterator iter = processColleciotn.iterator();
			while(iter.hasNext()){
				try{
					RemoteProcessComponent element = (RemoteProcessComponent) iter.next();
					element.postErrorProcess(cause);
				}catch(Throwable thr){
					Logger.error("postErrorProcess error(thread): ",thr);
				}
			}
		}
	}

	public void postProcess() {
		for(int i=0;processList!=null&&i<processList.size();i++){
			try{
				processList.get(i).postProcess();
			}catch(Throwable thr){
				Logger.error("postProcess error: ",thr);
			}
		}
		Collection processColleciotn = this.getThreadScopePostProcesses();
		if(processColleciotn!=null){
			Iterator iter = processColleciotn.iterator();
			while(iter.hasNext()){
				try{
					RemoteProcessComponent element = (RemoteProcessComponent) iter.next();
					element.postProcess();
				}catch(Throwable thr){
					Logger.error("postProcess error(thread): ",thr);
				}
			}
		}
	}

	public void preProcess() {
		for(int i=0;processList!=null&&i<processList.size();i++){
			try{
				processList.get(i).preProcess();
			}catch(Throwable thr){
				Logger.error("preProcess error: ",thr);
			}
		}
		Collection processColleciotn = this.getThreadScopePostProcesses();
		if(processColleciotn!=null){
			Iterator iter = processColleciotn.iterator();
			while(iter.hasNext()){
				try{
					RemoteProcessComponent element = (RemoteProcessComponent) iter.next();
					element.preProcess();
				}catch(Throwable thr){
					Logger.error("preProcess error(thread): ",thr);
				}
			}
		}
	}
	
	private Map getProcessMap(){
		return processMap.get();
	}
}
