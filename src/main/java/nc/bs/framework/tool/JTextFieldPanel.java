/*
 * Panel with a label on the left and a text field filling the rest, both filled in from the
 * constructor arguments.
 */
package nc.bs.framework.tool;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class JTextFieldPanel extends JPanel {

    private static final long serialVersionUID = 5164531005052203475L;
    private JTextField textField = new JTextField();
    private JLabel label = new JLabel();

    public JTextFieldPanel(String lbl, String txt) {

        this.setLayout(new BorderLayout());
        this.getLabel().setText(lbl);
        this.getTextField().setText(txt);
        this.add(label, BorderLayout.WEST);
        this.add(textField, BorderLayout.CENTER);
    }

    /**
     * Starts with an empty text field.
     */
    public JTextFieldPanel(String lbl) {
        this(lbl, "");
    }

    public JLabel getLabel() {
        return label;
    }

    public void setLabel(JLabel label) {
        this.label = label;
    }

    public JTextField getTextField() {
        return textField;
    }

    public void setTextField(JTextField textField) {
        this.textField = textField;
    }

    public String getText() {
        return this.getTextField().getText();
    };

    /**
     * String conversion yields the typed text rather than a component description.
     */
    public String toString() {
        return this.getTextField().getText();
    };

}
