/*
 * Polls a remote monitoring servlet and prints its replies as a console table. monitor reads the
 * target kind (JVM, CONN or SQLLOG), the repeat count and the pause from a MonitorInfoGetvalue. It
 * maps the kind to an Entry constant and sends that through getMessage on each pass. getMessage
 * opens a fresh POST connection via getConnect, writes one serialized object and reads one
 * serialized reply. A Boolean true is sent before polling and a Boolean false in finally, so the
 * closing request goes out even after a failure.
 */
package nc.bs.framework.tool;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Locale;

import nc.bs.framework.mx.Entry;
import nc.bs.framework.mx.IEntry;

public class MonitorInfoText {
  public static void main(String args[]) throws Exception {
    monitor();
  }

  public static void monitor() {
    try {
      final MonitorInfoGetvalue getvalue = new MonitorInfoGetvalue();
      final String monitorobj = getvalue.getObj();
      final int count = getvalue.getCount();
      final long interval = getvalue.getSleepTime();
      final Entry entryobj = null;
      Entry entry = null;
      // A kind matching none of the three leaves entry null, and null is then what getMessage
      // serializes on every pass.
      if (monitorobj.trim().toUpperCase().equals("JVM")) {
        entry = Entry.JVM;
      }
      else if (monitorobj.toUpperCase().equals("CONN")) {
        entry = Entry.DBConnect;
      }
      else if (monitorobj.toUpperCase().equals("SQLLOG")) {
        entry = Entry.SQLLog;
      }
      getMessage(Boolean.valueOf(true));
      IEntry message = null;
      // a count of -1 means monitor until stopped
      if (count == -1) {
        for (int i = 0; i > count; ++i) {
          message = getMessage(entry);
          // Headers repeat every 20 rows: at i = 0, 20, 40 and so on, a blank line, a title with
          // the pause in milliseconds and the column labels are printed before that row.
          if (i % 20 == 0) {
            System.out.println();
            if (monitorobj.trim().toUpperCase().equals("JVM")) {
              System.out.println("JVM Log:(" + interval + ")");
              System.out.print(String.format("%-20s\t%-10s\t%-10s\t%-10s\t%-10s\r\n", new Object[] { "Time",
                  "MaxMem", "TotalMem", "FreeMem", "FMR" }));
            }
            else if (monitorobj.trim().toUpperCase().equals("CONN")) {
              System.out.println("CONN Log:(" + interval + ")");
              System.out.print(String.format(
                  "%-20s\t%-5s\t%-50s\t%-10s\t%-10s\t%-10s\t%-10s\t%-10s\t%-10s\r\n", new Object[] { "Time",
                      "dsname", "driverClassName", "maxConn", "minConn", "usedXAConn", "usedNoXAConn", "xaPoolSize",
                      "noXAPoolSize" }));
            }
            else if (monitorobj.trim().toUpperCase().equals("SQLLOG")) {
              // The SQL branch prints a timestamp in yyyy-MM-dd HH:mm:ss form instead of column
              // labels.
              final SimpleDateFormat sdf = new SimpleDateFormat("", Locale.SIMPLIFIED_CHINESE);
              sdf.applyPattern("yyyy-MM-dd HH:mm:ss");
              System.out.println("SQL Log:(" + interval + ")" + "\t"
                  + sdf.format(Long.valueOf(System.currentTimeMillis())));
            }
          }
          System.out.print(message.getMessage().toString());
          Thread.sleep(interval);
        }
      }
      else {
        // Bounded case: exactly count polls; a count of 0, or one below -1, prints nothing.
        for (int i = 0; i < count; ++i) {
          message = getMessage(entry);
          if (i % 20 == 0) {
            System.out.println();
            if (monitorobj.trim().toUpperCase().equals("JVM")) {
              System.out.println("JVM Log:(" + interval + ")");
              System.out.print(String.format("%-20s\t%-10s\t%-10s\t%-10s\t%-10s\r\n", new Object[] { "Time",
                  "MaxMem", "TotalMem", "FreeMem", "FMR" }));
            }
            else if (monitorobj.trim().toUpperCase().equals("CONN")) {
              System.out.println("CONN Log:(" + interval + ")");
              System.out.print(String.format(
                  "%-20s\t%-5s\t%-50s\t%-10s\t%-10s\t%-10s\t%-10s\t%-10s\t%-10s\r\n", new Object[] { "Time",
                      "dsname", "driverClassName", "maxConn", "minConn", "usedXAConn", "usedNoXAConn", "xaPoolSize",
                      "noXAPoolSize" }));
            }
            else if (monitorobj.trim().toUpperCase().equals("SQLLOG")) {
              final SimpleDateFormat sdf = new SimpleDateFormat("", Locale.SIMPLIFIED_CHINESE);
              sdf.applyPattern("yyyy-MM-dd HH:mm:ss");
              System.out.println("SQL Log:(" + interval + ")" + "\t"
                  + sdf.format(Long.valueOf(System.currentTimeMillis())));
            }
          }
          System.out.print(message.getMessage().toString());
          Thread.sleep(interval);
        }
      }
    }
    catch (Exception ex) {
      // Any failure from connecting, deserializing or sleeping ends the run here, and finally
      // still sends the false request.
      ex.printStackTrace();
    }
    finally {
      try {
        getMessage(Boolean.valueOf(false));
      }
      catch (Exception ex) {
        ex.printStackTrace();
      }
    }

  }

  /**
   * Sends one serialized object per HTTP exchange. The request body is written and closed before
   * getInputStream, which makes the connection send it and wait for the reply. The base URL is
   * reread from a new MonitorInfoGetvalue on every call. A reply that is not an IEntry, such as
   * null, yields null.
   */
  private static IEntry getMessage(final Object entry) throws MalformedURLException, IOException, ClassNotFoundException {
    final MonitorInfoGetvalue getvalue = new MonitorInfoGetvalue();
    final HttpURLConnection conn = getConnect(getvalue.getUrl());
    final ObjectOutputStream output = new ObjectOutputStream(conn.getOutputStream());
    output.writeObject(entry);
    output.flush();
    output.close();
    final ObjectInputStream input = new ObjectInputStream(conn.getInputStream());
    final Object obj = input.readObject();
    input.close();
    if (obj instanceof IEntry) {
      return (IEntry) obj;
    }
    return null;
  }

  /**
   * Appends /service/mxservlet to the base URL; enabling output makes HttpURLConnection send a
   * POST, which getMessage needs in order to write its body.
   */
  private static HttpURLConnection getConnect(final String url) throws MalformedURLException, IOException {
    final HttpURLConnection conn = (HttpURLConnection) new URL(url + "/service/mxservlet")
        .openConnection();
    conn.setDoOutput(true);
    return conn;
  }
}
