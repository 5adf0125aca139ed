/*
 * Starts a service only when the IServiceStartJudge service allows this component's name on the
 * current server's name. Otherwise it logs at debug level and stays unstarted. Subclasses supply
 * toStart and toStop. stop calls toStop only when the started flag is set, so a component skipped
 * on this server is never stopped.
 */
package nc.bs.framework.component;

import nc.bs.framework.common.NCLocator;
import nc.bs.framework.core.Server;
import nc.bs.framework.core.conf.Configuration;
import nc.bs.framework.core.service.IServiceStartJudge;

/**
 * 此组件用来确定在本服务器上运行的部件
 */
public abstract class JudgeableServiceComponent extends AbstractServiceComponent {

    IServiceStartJudge judger = null;

    /**
     * Looked up on first use and then kept in judger for later calls.
     */
    private IServiceStartJudge getJudgerService() {
        if (judger == null) {
            judger = (IServiceStartJudge) NCLocator.getInstance().
                lookup(IServiceStartJudge.class.getName());
        }
        return judger;
    }

    @Override
    public void start() throws Exception {
       
    	Configuration cfg = NCLocator.getInstance().lookup(Server.class).
    	getConfiguration();
    	
        if (getJudgerService().canRun(getComponentContext().getComponentName(),
                                             cfg.getServerName())) {
            toStart();
            // Set only after toStart returns; if toStart throws, the flag stays false and a later
            // stop does nothing.
            setStarted(true);
        } else
            getLog().debug(getComponentContext().getComponentName() + " can't runAt local server instance");
    }

    @Override
    public void stop() throws Exception {
        if (isStarted()) {
            toStop();
            setStarted(false);
        }

    }

    protected abstract void toStart() throws Exception;

    protected abstract void toStop() throws Exception;

}
