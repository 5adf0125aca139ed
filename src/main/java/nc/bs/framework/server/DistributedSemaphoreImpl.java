/*
 * Limits concurrent use of named resources with counting semaphores configured from every
 * fw/semaphore.xml on the class path. init builds the name-to-semaphore map, acquire and release
 * work on it, and destroy clears it, after which both calls throw IllegalStateException. A name
 * with no configured semaphore is unlimited.
 */
package nc.bs.framework.server;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.xml.stream.XMLStreamReader;

import nc.bs.framework.core.service.IDistributedSemaphore;
import nc.bs.logging.Log;

import org.granite.xv.VisitorSupport;
import org.granite.xv.Xvs;

public class DistributedSemaphoreImpl implements IDistributedSemaphore {
	private static final Log log = Log.getInstance(DistributedSemaphoreImpl.class);

	Map<String, Semaphore> semMap;

	public boolean acquire(String sem) {
		if (semMap == null) {
			throw new IllegalStateException("IDistributedSemaphore not ready");
		}
		Semaphore s = semMap.get(sem);
		if (s == null)
			return true;
		// Does not block: a name configured with limit 3 succeeds three times without releases,
		// and the fourth call returns false.
		return s.tryAcquire();
	}

	public void release(String sem) {
		if (semMap == null) {
			throw new IllegalStateException("IDistributedSemaphore not ready");
		}
		Semaphore s = semMap.get(sem);
		// Releasing a name that has no configured semaphore does nothing.
		if (s == null)
			return;
		s.release();
	}

	@PostConstruct
	public void init() {
		semMap = new HashMap<String, Semaphore>();
		Enumeration<URL> eus = null;
		try {
			// If this call fails, the error is logged and the map stays empty, so every acquire
			// succeeds.
			eus = this.getClass().getClassLoader().getResources("fw/semaphore.xml");
		} catch (IOException e) {
			log.error("DistributedSemphore parse resources of /fw/semaphore.xml error");
		}
		if (eus == null) {
			return;
		}
		while (eus.hasMoreElements()) {
			// A fresh parser with its own visitor is built for each resource; all of them write
			// into the same map.
			Xvs xvs = new Xvs();
			xvs.addVisitor("root/semaphore", new VisitorSupport() {
				@Override
				public void startElement(XMLStreamReader r, Xvs s) throws Exception {
					int count = r.getAttributeCount();
					String name = null;
					// A limit that is missing, unparsable, zero or negative leaves the name
					// unregistered and therefore unlimited.
					int limit = -1;
					for (int i = 0; i < count; i++) {
						if ("name".equals(r.getAttributeLocalName(i))) {
							name = r.getAttributeValue(i);
						} else if ("limit".equals(r.getAttributeLocalName(i))) {
							try {
								limit = Integer.parseInt(r.getAttributeValue(i));
							} catch (Exception e) {
								limit = -1;
							}
						}
						// This check runs after each attribute is read, so a semaphore is
						// registered as soon as both name and a positive limit have been seen,
						// whatever order the attributes come in.
						if (name != null)
							if (semMap.containsKey(name)) {
								log.error("duplicated semaphore configuration: " + name);
							} else if (limit > 0) {
								semMap.put(name, new Semaphore(limit));
							}
					}
				}
			});
			URL u = eus.nextElement();
			InputStream in = null;
			try {
				in = u.openStream();
				if (in != null) {
					xvs.parse(new Object(), in);
				}
			} catch (Exception e) {
				// A resource that fails to open or parse is logged and skipped; semaphores already
				// taken from earlier resources are kept.
				log.error("DistributedSemphore parse url error:" + u);
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (Exception e) {

					}
				}
			}
		}
	}

	@PreDestroy
	public void destroy() {
		semMap = null;
	}
}
