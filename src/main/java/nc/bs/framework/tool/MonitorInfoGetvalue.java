package nc.bs.framework.tool;

public class MonitorInfoGetvalue {

    String getUrl() {
        return System.getProperty("nc.monitor.url");
    }

    int getCount() {
       int i = Integer.valueOf(System.getProperty("nc.monitor.count"));
        return i ;
    }

    String getObj() {
        return System.getProperty("nc.monitor.obj");
    }

    long getSleepTime() {
    	long i = Long.valueOf(System.getProperty("nc.monitor.interval"));
        return i ;
    }

}
