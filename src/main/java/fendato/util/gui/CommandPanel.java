package fendato.util.gui;

import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
 * The row of command buttons (OK, Cancel ...) of a dialog: buttons right-aligned, of one size.
 */
public class CommandPanel extends JPanel {
   /**
    * Put a help button at the left end of the row.
    */
   public void setHelpButton(javax.swing.JButton help) {
      add(help, 0);
   }

   public CommandPanel() {
      this(false);
   }

   /**
    * @param center true to center the buttons.
    */
   public CommandPanel(boolean center) {
      setLayout(new FlowLayout(center ? FlowLayout.CENTER : FlowLayout.RIGHT, 5, 5));
      setBorder(new EmptyBorder(5, 5, 5, 5));
   }

   /**
    * @param orient SwingConstants.VERTICAL for a column of buttons.
    */
   public CommandPanel(int orient) {
      if(orient == SwingConstants.VERTICAL) {
         setLayout(new GridLayout(0, 1, 5, 5));
         setBorder(new EmptyBorder(5, 5, 5, 5));
      }
      else {
         setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 5));
      }
   }
}
