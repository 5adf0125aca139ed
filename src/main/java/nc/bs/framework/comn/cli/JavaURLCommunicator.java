/*
 * Performs one HTTP round trip per request: it opens a connection to the URL, serializes the
 * InvocationInfo into the body and deserializes a Result from the response. A JSESSIONID cookie is
 * kept in the system property "jsessionid.cookie". It is taken from the first response's
 * Set-Cookie header and sent on later requests from any instance in the JVM. Socket, I/O and other
 * failures become ConnectorSocketException, ConnectorIOException and ConnectorException. Streams
 * are closed in the finally block whatever the outcome.
 */
package nc.bs.framework.comn.cli;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import nc.bs.framework.common.InvocationInfo;
import nc.bs.framework.comn.NetObjectInputStream;
import nc.bs.framework.comn.NetObjectOutputStream;
import nc.bs.framework.comn.Result;
import nc.bs.framework.exception.ConnectorException;
import nc.bs.framework.exception.ConnectorIOException;
import nc.bs.framework.exception.ConnectorSocketException;
import nc.bs.logging.Logger;

/**
 * 实现JavaURL的RMI客户端通讯器.
 * 
 */
public class JavaURLCommunicator implements ClientCommunicator {

	private static final long serialVersionUID = 1018671347858423060L;

	public JavaURLCommunicator() {
		super();
	}

	/**
	 * 请求函数.
	 * 功能：实现了JavaURL的请求与发送.
	 * @param ii
	 * @param url
	 * 
	 * @return
	 * @throws ConnectorException
	 */
	public Object request(InvocationInfo ii, String url)
			throws ConnectorException {

		Result result = null;
		URLConnection urlc = null;
		OutputStream out = null;
		InputStream in = null;
		try {
			URL serverURL = null;
			try {
				serverURL = new URL(url);
			} catch (MalformedURLException e) {
				// The cause is not attached, only the URL text.
				throw new ConnectorSocketException("Malformed url: " + url);
			}
			
			try {
				long startTime = System.currentTimeMillis();
				//打开网络连接
				urlc = serverURL.openConnection();
				// Output must be enabled before `getOutputStream`; for HTTP this also turns the
				// request into a POST.
				urlc.setDoOutput(true);
				
				// The cast below assumes an HTTP connection; another URL scheme would fail there
				// and end up wrapped as ConnectorException.
				String sessionid = System.getProperty("jsessionid.cookie");
				if (sessionid != null) {
					((HttpURLConnection)urlc).setRequestProperty("Cookie", sessionid);
				}
				
				// The body must be fully written and flushed before `getInputStream`, which sends
				// the request and waits for the response.
				out = urlc.getOutputStream();
				// 将调用及参数序列化
				NetObjectOutputStream.writeObject(out, ii);
				out.flush();
				
				long spendTime = System.currentTimeMillis() - startTime;
				Logger.debug("Invoke " + ii.getServicename() + "." + ii.getMethodName() + " write info to server spend time: " + spendTime);
				
				startTime = System.currentTimeMillis();
				in = urlc.getInputStream();
				// 将结果反序列化
				result = ((Result) NetObjectInputStream.readObject(in, null));
				
				// A cookie is captured only when none was sent, so the first session id seen stays
				// in use for the rest of the JVM's life.
				if (sessionid == null) {
					List<String> cookieVal = urlc.getHeaderFields().get("Set-Cookie");
					sessionid = jsessionIdCookie(cookieVal);
					if (sessionid != null) {
						System.setProperty("jsessionid.cookie", sessionid);
					}
				}
				spendTime = System.currentTimeMillis() - startTime;
				Logger.debug("Invoke " + ii.getServicename() + "." + ii.getMethodName() + " read result from server spend time: " + spendTime);
			} catch (SocketException se) {
				throw new ConnectorSocketException("Remote request socket error", se);
			} catch (IOException e) {
				throw new ConnectorIOException("Remote request error", e);
			} catch (Exception exp) {
				throw new ConnectorException("Read/Witer object error", exp);
			}		

		} finally {
			// Close failures are ignored so they cannot hide the result or an exception already
			// thrown.
			try {
				if (out != null)
					out.close();
				if (in != null)
					in.close();

			} catch (Exception e) {
			}
		}
		return result;
	}

	/**
	 * Cuts each Set-Cookie value at its first ';' and returns the first non-blank part that
	 * contains "JSESSIONID" or "jsessionid". Example: "JSESSIONID=abc; Path=/" gives
	 * "JSESSIONID=abc"; a null list or no match gives null.
	 */
	private static String jsessionIdCookie(List<String> list) {
		if( list != null) {
			for(String s : list) {
				int index = s.indexOf(";");
				if (index > 0) 
					s = s.substring(0, index);
				if (s.trim().length() > 0 && (s.indexOf("JSESSIONID") >= 0 || s.indexOf("jsessionid") >= 0)) {
					return s;
				}
			}
		}
		return null;
	}
}
