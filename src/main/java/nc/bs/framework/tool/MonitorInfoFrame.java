/*
 * One monitoring tab bound to a single server address and port. Each button press opens a new HTTP
 * connection to /service/mxservlet, writes one serialized object and reads one reply. Trace sends
 * Boolean.TRUE and disables itself, and Stop sends Boolean.FALSE and enables it again. Refresh
 * sends the entry selected in the shared list and shows the returned IEntry text. Settings hands a
 * fresh connection to the modal ConfigDlg.
 */
package nc.bs.framework.tool;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SpringLayout;

import nc.bs.framework.mx.Entry;
import nc.bs.framework.mx.IEntry;

public class MonitorInfoFrame extends JPanel implements ActionListener {
    private static final long serialVersionUID = 8423644440833512590L;
    private JButton connectButton = UICreater.createButton("跟踪", MonitorInfoFrame.this);
    private JButton disTraceButton = UICreater.createButton("终止", MonitorInfoFrame.this);
    private JButton settingButton = UICreater.createButton("设置", MonitorInfoFrame.this);
    private JButton refreshButton = UICreater.createButton("刷新", MonitorInfoFrame.this);
    private JTextArea monTextInfo;
    private JScrollPane scrollInfo;
    private JPanel topPal;
    private String ipStr;
    private String portStr;
    /**
     * The list owned by FollyFrame; Refresh reads its current selection.
     */
    private JList entryList;
    /**
     * Built on first use and reused, so settings typed into it persist between openings.
     */
    private ConfigDlg configDlg;
    /**
     * Entry last sent by Refresh, null before the first one. FollyFrame reads it through
     * getCurEntry to decide whether to append a header.
     */
    private Entry entry;

    public MonitorInfoFrame(String ipStr, String portStr, JList entryList) {
        super();
        this.ipStr = ipStr;
        this.portStr = portStr;
        this.entryList = entryList;
        this.setLayout(new BorderLayout());

        topPal = new JPanel(new SpringLayout());
        topPal.add(connectButton);
        topPal.add(disTraceButton);
        topPal.add(settingButton);
        topPal.add(refreshButton);
        SpringUtilities.makeCompactGrid(topPal, 1, 4, 10, 10, 10, 10);

        monTextInfo = new JTextArea();
        monTextInfo.setEditable(false);
        scrollInfo = new JScrollPane(monTextInfo);

        scrollInfo.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollInfo.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        this.add(topPal, BorderLayout.NORTH);

        this.add(scrollInfo, BorderLayout.CENTER);
    }

    public JTextArea getMonTextAre() {
        return monTextInfo;
    }

    public Entry getCurEntry() {
        return entry;
    }

    public void actionPerformed(ActionEvent e) {
        Object obj = e.getSource();
        try {

            if (obj == settingButton) {
                // A new connection is opened each time the dialog is shown, because one
                // HttpURLConnection carries only one request.
                getConfigDlg().setConn(getConnect());
                getConfigDlg().setVisible(true);
            }

            else if (obj == connectButton) {
                connectButton.setEnabled(false);
                getMessage(Boolean.TRUE);
            }
            else if (obj == disTraceButton) {
                getMessage(Boolean.FALSE);
                connectButton.setEnabled(true);
            }

            else if (obj == refreshButton) {
                entry = (Entry) entryList.getSelectedValue();
                IEntry message = getMessage(entry);
                // When reserve() is true, the reply is added below the earlier output. Otherwise
                // it replaces the text, and the selection is collapsed to position 0 so the caret
                // sits at the start.
                if (message.reserve()) {
                    monTextInfo.append(message.getMessage());
                }
                else {
                    monTextInfo.setText(message.getMessage());
                    monTextInfo.setSelectionStart(0);
                    monTextInfo.setSelectionEnd(0);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 将请求对象序列化发送到服务端，并读取返回结果；结果不是IEntry时返回null
     */
    private IEntry getMessage(Object obj) throws MalformedURLException, IOException, ClassNotFoundException {
        // The output stream is closed before the input stream is requested. Reading the reply is
        // what sends the request and waits for the answer.
        HttpURLConnection conn = getConnect();
        ObjectOutputStream output = new ObjectOutputStream(conn.getOutputStream());
        output.writeObject(obj);
        output.flush();
        output.close();

        ObjectInputStream input = new ObjectInputStream(conn.getInputStream());
        obj = input.readObject();

        // Replies of any other type, including Boolean acknowledgements, give null.
        if (obj instanceof IEntry) return (IEntry) obj;

        return null;
    }

    private HttpURLConnection getConnect() throws MalformedURLException, IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL("http", ipStr, Integer.parseInt(portStr),
            "/service/mxservlet").openConnection();
        // Needed before getOutputStream can be used. With output enabled, HttpURLConnection sends
        // the request as POST.
        conn.setDoOutput(true);
        return conn;
    }

    public ConfigDlg getConfigDlg() throws MalformedURLException, IOException {

        if (configDlg == null) {
            configDlg = new ConfigDlg();
            // Being modal, setVisible(true) in actionPerformed blocks until the dialog is closed.
            configDlg.setModal(true);
            configDlg.setLocationRelativeTo(this);
        }
        return configDlg;
    }

}
