/*
 * Turns a string into a JMX ObjectName, rethrowing the checked malformed-name error as an
 * unchecked JMXRuntimeException that keeps the name and cause.
 */
package nc.bs.framework.jmx;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

/**
 * Builds ObjectNames without a checked exception.
 */
public class ObjectNameFactory {

	public static ObjectName create(String name) {
		try {
			return new ObjectName(name);
		} catch (MalformedObjectNameException e) {
			throw new JMXRuntimeException("bad ObjectName " + name, e);
		}
	}
}
