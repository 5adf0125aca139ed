/*
 * Service exposing the installed version, computed from the NC home directory on first start.
 */
package nc.bs.framework.server;

import java.io.File;

import nc.bs.framework.common.RuntimeEnv;
import nc.bs.framework.component.ServiceComponent;
import nc.bs.framework.core.common.IMetaVersionService;
import nc.bs.framework.server.util.MiscUtil;

public class MetaVersionServiceImpl implements IMetaVersionService,ServiceComponent{
	
	private String version;
	
	private boolean started;

	public String getVersion(){
		return version;
	}

	public boolean isStarted() {
		return started;
	}

	public void start() throws Exception {
		// Computed only once: a stop and restart keeps the first value, and getVersion returns
		// null before the first start.
		if ( version == null)
			version = MiscUtil.getVersion(new File(RuntimeEnv.getInstance().getNCHome()));
		started = true;
	}

	public void stop() throws Exception {
		started = false;
	}

}
