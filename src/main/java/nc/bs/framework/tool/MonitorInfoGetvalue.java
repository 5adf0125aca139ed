/*
 * Reads monitor settings from system properties. getCount and getSleepTime throw
 * NumberFormatException when their property is missing or not a number.
 */
package nc.bs.framework.tool;

public class MonitorInfoGetvalue {

    String getUrl() {
        return System.getProperty("nc.monitor.url");
    }

    int getCount() {
        return Integer.valueOf(System.getProperty("nc.monitor.count"));
    }

    String getObj() {
        return System.getProperty("nc.monitor.obj");
    }

    long getSleepTime() {
        return Long.valueOf(System.getProperty("nc.monitor.interval"));
    }

}
