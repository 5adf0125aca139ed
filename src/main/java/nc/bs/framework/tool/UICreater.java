/*
 * Static helpers that build a Swing check box or button with the given label and register one
 * ActionListener on it, so callers get a wired control in a single call.
 */
package nc.bs.framework.tool;

import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;

public class UICreater {

  public static JCheckBox crateCheckBox(String text, ActionListener listener) {
    JCheckBox checkbox = new JCheckBox(text);
    checkbox.addActionListener(listener);

    return checkbox;
  }

  public static JButton createButton(String text, ActionListener listener) {
    JButton button = new JButton(text);
    button.addActionListener(listener);

    return button;
  }
}
