/*
 * Wraps each HTTP request with logging context: before the chain it forces a session and fills the
 * logger's MDC with the connection endpoints and a random serial, and after the chain, even when
 * it throws, it clears request attributes and resets the logger.
 */
package nc.bs.framework.server;

import java.io.IOException;
import java.util.Random;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import nc.bs.framework.common.IAttributeManager;
import nc.bs.framework.common.InvocationInfoProxy;
import nc.bs.framework.common.NCLocator;
import nc.bs.logging.Logger;

/**
 * Filter for Logger.
 * 
 */
public class LoggerServletFilter implements Filter{
	/**
	 * Resolved lazily when a request finishes; stays null while the lookup fails, so each later
	 * request retries it.
	 */
	private IAttributeManager requestAttrMgr;
	
	/*
	 * @see javax.servlet.Filter#destroy()
	 */
	public void destroy() {
	}

	/*
	 * @see javax.servlet.Filter#init(javax.servlet.FilterConfig)
	 */
	public void init(FilterConfig config) throws ServletException {
	}

	/*
	 * @see javax.servlet.Filter#doFilter(javax.servlet.ServletRequest, javax.servlet.ServletResponse, javax.servlet.FilterChain)
	 */
	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) 
			throws IOException, ServletException {
		((HttpServletRequest)request).getSession(true);
		
		// Cleanup sits in finally so attributes are cleared and the logger reset even when the
		// chain throws.
		try{
			this.initLoggerMDC(request);
			chain.doFilter(request, response);
		}finally{
			if(requestAttrMgr == null){
				try{
					requestAttrMgr = (IAttributeManager)
						NCLocator.getInstance().lookup("nc.bs.framework.core.service.RequestAttributeManager");
				}catch(Throwable thr){
					Logger.error("Maybe BizServer has not started", thr);
				}
			}
			if(requestAttrMgr != null)
				requestAttrMgr.clear();
			this.resetLogger();
		}
	}

	/**
	 * init Logger.
	 * @param request
	 */
	private void initLoggerMDC(ServletRequest request){
		Logger.putMDC("remoteAddr", request.getRemoteAddr());
		Logger.putMDC("remotePort", new Integer(request.getRemotePort()));
		// The local address is added only when non-null; ports are always recorded.
		if (null != request.getLocalAddr()){
			Logger.putMDC("localAddr", request.getLocalAddr());
		}
		Logger.putMDC("localPort", new Integer(request.getLocalPort()));
		// A random serial per request lets the log lines of one request be grouped; values can
		// repeat across requests.
		Logger.putMDC("serial", (new Random()).nextInt());
		InvocationInfoProxy.getInstance().set(null);//将对象设定为空
	}
	
	private void resetLogger(){	
		Logger.reset(); 
	}
}
