/*
 * Main window of a monitoring tool. The user types a server address and port, and Connect adds a
 * MonitorInfoFrame tab for that server; every tab shares the single entry list on the left.
 * Picking an entry writes a fresh column header into the selected tab's text area. Switching tabs
 * appends a header only when the tab last refreshed a different entry. Close removes the selected
 * tab.
 */
package nc.bs.framework.tool;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.SpringLayout;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import nc.bs.framework.mx.Entry;

public class FollyFrame extends JFrame implements ActionListener, ListSelectionListener {

    private static final long serialVersionUID = -9129754847491622361L;
    private JTextFieldPanel serverIpTextField = new JTextFieldPanel("地址：", "127.0.0.1");
    private JTextFieldPanel serverPortTextField = new JTextFieldPanel("端口：", "80");
    private JButton conButton = UICreater.createButton("连接", FollyFrame.this);
    private JButton closeButton = UICreater.createButton("关闭", FollyFrame.this);
    /**
     * Created lazily by getEntryList and handed to every tab, so all tabs read the same selection.
     */
    private JList entryList;
    private JTabbedPane MoniterView;

    public FollyFrame() {
        initUI();
    }

    public static void main(String[] args) {
        FollyFrame frame = new FollyFrame();
        frame.setSize(1000, 600);
        frame.setVisible(true);
    }

    private void initUI() {
        this.setLayout(new BorderLayout());
        JPanel right = new JPanel(new BorderLayout());
        JPanel top = new JPanel(new SpringLayout());
        top.add(serverIpTextField);
        top.add(serverPortTextField);
        top.add(conButton);
        top.add(closeButton);
        // One row of four cells: address field, port field, Connect and Close.
        SpringUtilities.makeCompactGrid(top, 1, 4, 10, 10, 10, 10);

        JSplitPane center = new JSplitPane();
        center.setDividerSize(2);
        center.setDividerLocation(200);

        MoniterView = new JTabbedPane();

        JScrollPane left = new JScrollPane();
        left.setViewportView(getEntryList());

        // 切换标签页时，若所选条目与该页当前条目不同，追加表头
        MoniterView.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                // getSelectedIndex is -1 when no tab is open. In that case getSelTabCom would
                // return null, so nothing is written.
                if (MoniterView.getSelectedIndex() != -1) {
                    Entry entry = (Entry) getEntryList().getSelectedValue();
                    // Compares the list selection with the entry the tab last refreshed, which is
                    // null before its first refresh. The header is appended rather than set, so
                    // output already in the tab is kept.
                    if (getSelTabCom().getCurEntry() != entry) {
                        if (entry == Entry.JVM) {
                            getResultTextArea().append(
                                String.format("%-20s\t%-10s\t%-10s\t%-10s\t%-10s\r\n", "Time", "maxMem", "totalMem",
                                    "freeMem", "FMR"));
                        }
                        else if (entry == Entry.DBConnect) {
                            getResultTextArea().append(
                                String.format(
                                    "%-20s\t%-5s\t%-50s\t%-10s\t%-10s\t%-10s\t%-10s\t%-10s\t%-10s\r\n", "Time",
                                    "dsname", "driverClassName", "maxConn", "minConn", "usedXAConn", "usedNoXAConn",
                                    "xaPoolSize", "noXAPoolSize"));
                        }
                        else {
                            // Appending an empty string leaves the text unchanged for entries
                            // other than JVM and DBConnect.
                            getResultTextArea().append("");
                        }
                    }
                }
            }
        });

        right.add(top, BorderLayout.NORTH);
        right.add(MoniterView, BorderLayout.CENTER);
        center.setLeftComponent(left);
        center.setRightComponent(right);
        this.add(center, BorderLayout.CENTER);

        this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    }

    public void actionPerformed(ActionEvent e) {
        Object obj = e.getSource();
        try {
            if (obj == conButton) {
                MoniterView.addTab(serverIpTextField.getText() + ":" + serverPortTextField.getText(),
                    new MonitorInfoFrame(serverIpTextField.getText(), serverPortTextField.getText(), this.getEntryList()));
                // Selecting the new tab fires the change listener. The new tab's current entry is
                // still null while the list has a selection, so a header is appended straight
                // away.
                MoniterView.setSelectedIndex(MoniterView.getTabCount() - 1);
            }

            if (obj == closeButton) {
                if (MoniterView.getSelectedIndex() != -1) {
                    // Only the selected tab is removed. With no tabs open the index is -1 and
                    // nothing happens.
                    MoniterView.removeTabAt(MoniterView.getSelectedIndex());
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private JList getEntryList() {
        if (entryList == null) {
            // The list holds every Entry constant. The field is assigned before the listener is
            // added, so the getEntryList() call inside valueChanged returns this same list rather
            // than building a new one.
            entryList = new JList(Entry.values());
            entryList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            entryList.addListSelectionListener(this);
            // Selecting index 0 fires valueChanged during initUI. No tab exists yet, so the index
            // check there skips writing.
            entryList.setSelectedIndex(0);
        }
        return entryList;
    }

    /**
     * Unlike tab switching, a new list selection replaces the whole text of the selected tab with
     * the header for that entry.
     */
    public void valueChanged(ListSelectionEvent e) {
        if (e.getSource() == getEntryList()) {
            // Skips the intermediate events fired while a selection is still being dragged.
            if (!e.getValueIsAdjusting() && MoniterView.getSelectedIndex() != -1) {
                Entry entry = (Entry) getEntryList().getSelectedValue();
                if (entry == Entry.JVM) {
                    getResultTextArea().setText(
                        String.format("%-20s\t%-10s\t%-10s\t%-10s\t%-10s\r\n", "Time", "maxMem", "totalMem",
                            "freeMem", "FMR"));
                }
                else if (entry == Entry.DBConnect) {
                    getResultTextArea().setText(
                        String
                            .format("%-20s\t%-5s\t%-50s\t%-10s\t%-10s\t%-10s\t%-10s\t%-10s\t%-10s\r\n", "Time",
                                "dsname", "driverClassName", "maxConn", "minConn", "usedXAConn", "usedNoXAConn",
                                "xaPoolSize", "noXAPoolSize"));
                }
                else {
                    getResultTextArea().setText("");
                }
            }
        }
    }

    public JTextArea getResultTextArea() {
        return getSelTabCom().getMonTextAre();
    }

    /**
     * Callers check that a tab is selected first; with no tab this returns null.
     */
    public MonitorInfoFrame getSelTabCom() {
        return (MonitorInfoFrame) MoniterView.getSelectedComponent();
    }

}
