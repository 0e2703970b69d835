/*
 * Stand-in for the Crystal Reports converter's confirm dialog (part of the Migrator stand-in).
 * The options are bits: 1 Yes and No, 2 Yes to All and No to All, 4 Cancel. After the modal
 * dialog closes, value is 1 Yes, 2 No, 3 Yes to All, 4 No to All, 5 Cancel (0 when closed).
 */
package fendato.report.io.crystal;

import java.awt.BorderLayout;
import java.awt.Frame;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class ConfirmDialogEx extends JDialog {
   public ConfirmDialogEx(Frame owner, String title, String msg, int options) {
      super(owner, title, true);
      JLabel label = new JLabel(msg);
      label.setBorder(new EmptyBorder(10, 10, 10, 10));
      getContentPane().add(label, BorderLayout.CENTER);
      JPanel buttons = new JPanel();
      String[] labels = {"Yes", "No", "Yes to All", "No to All", "Cancel"};
      int[] bits = {1, 1, 2, 2, 4};

      for(int i = 0; i < labels.length; i++) {
         if((options & bits[i]) != 0) {
            final int answer = i + 1;
            JButton button = new JButton(labels[i]);
            button.addActionListener(e -> {
               value = answer;
               dispose();
            });
            buttons.add(button);
         }
      }

      getContentPane().add(buttons, BorderLayout.SOUTH);
   }

   public int value = 0;
}
