/*
 * Modal settings dialog that tells a server how to filter its SQL output, either by client address
 * or by run time. On OK it builds a SQLP and sets a timeout only when that box is ticked and a
 * filter only when that one is ticked. It sends the SQLP as a serialized object over the
 * connection the caller supplied through setConn, reads one reply object, and closes. Close just
 * disposes of the dialog.
 */
package nc.bs.framework.tool;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

import nc.bs.framework.mx.SQLP;

public class ConfigDlg extends JDialog implements ActionListener {

    private static final long serialVersionUID = -7935038673831508543L;
    private JButton okButton = UICreater.createButton("确定", ConfigDlg.this);
    private JButton closeButton = UICreater.createButton("关闭", ConfigDlg.this);
    private JCheckBox ipCheckBock = UICreater.crateCheckBox("根据指定客户端地址输出SQL", ConfigDlg.this);
    private JTextFieldPanel ipsTextField = new JTextFieldPanel("客户端地址：", "127.0.0.1");
    private JTextFieldPanel timeoutTextField = new JTextFieldPanel("超时时间：", "500");
    private JCheckBox timeoutCheckBock = UICreater.crateCheckBox("根据SQL运行时间输出SQL", ConfigDlg.this);
    /**
     * Supplied by the caller before OK is pressed. An HttpURLConnection carries only one request,
     * so each OK needs a fresh one.
     */
    private HttpURLConnection conn;

    public static void main(String[] args) {
        ConfigDlg dlg = new ConfigDlg();
        dlg.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dlg.setVisible(true);
    }

    public ConfigDlg() {
        this.setSize(400, 230);
        initUI();
    }

    private void initUI() {
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setLayout(new BorderLayout());

        JPanel outsetPanel = new JPanel(new SpringLayout());
        outsetPanel.setBorder(BorderFactory.createTitledBorder("输出设置"));

        outsetPanel.add(ipCheckBock);

        outsetPanel.add(ipsTextField);

        outsetPanel.add(timeoutCheckBock);

        outsetPanel.add(timeoutTextField);

        // Lays out the four controls as 4 rows by 1 column, with a 10-pixel left offset and
        // 10-pixel vertical gaps.
        SpringUtilities.makeCompactGrid(outsetPanel, 4, 1, 10, 0, 10, 10);

        add(outsetPanel, BorderLayout.NORTH);

        JPanel buttonPanel = new JPanel();
        buttonPanel.add(okButton);
        buttonPanel.add(closeButton);

        add(buttonPanel, BorderLayout.SOUTH);
    }

    public void actionPerformed(ActionEvent e) {
        Object obj = e.getSource();
        if (obj == closeButton) {
            ConfigDlg.this.dispose();
        }
        if (obj == okButton) {
            try {
                HttpURLConnection conn = getConn();
                ObjectOutputStream output = new ObjectOutputStream(conn.getOutputStream());

                SQLP sqlp = new SQLP();

                if (timeoutCheckBock.isSelected()) {
                    // A non-integer timeout makes parseInt throw NumberFormatException. The catch
                    // below prints it, and the dialog stays open.
                    sqlp.setTimeout(Integer.parseInt(timeoutTextField.getText()));
                }

                if (ipCheckBock.isSelected()) {
                    sqlp.setFilter(ipsTextField.getText());
                }

                output.writeObject(sqlp);
                output.flush();
                output.close();

                // Asking for the input stream is what completes the HTTP exchange. The reply
                // object is read and discarded, and the dialog closes only after a reply has
                // arrived.
                ObjectInputStream input = new ObjectInputStream(conn.getInputStream());
                input.readObject();
                ConfigDlg.this.dispose();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public HttpURLConnection getConn() {
        return conn;
    }

    public void setConn(HttpURLConnection conn) {
        this.conn = conn;
    }
}
