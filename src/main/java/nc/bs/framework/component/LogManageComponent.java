/*
 * Ties the logging configuration monitor to this component's lifecycle: it starts after the base
 * start and stops before the base stop.
 */
package nc.bs.framework.component;

import nc.bs.logging.config.LoggingConfigMonitor;

/**
 * 随组件启停日志配置监控服务
 */
public class LogManageComponent extends AbstractServiceComponent {

	LoggingConfigMonitor service = new LoggingConfigMonitor();

	@Override
	public void start() throws Exception {
		super.start();
		service.start();

	}

	@Override
	public void stop() throws Exception {
		service.stop();
		super.stop();
	}

}
