package fendato.widget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPopupMenu;
import javax.swing.plaf.basic.BasicArrowButton;

/**
 * A small button that shows a menu below itself when pressed.
 */
public abstract class AbstractMenuButton extends JButton {
   public AbstractMenuButton() {
      setIcon(new javax.swing.ImageIcon(new java.awt.image.BufferedImage(7, 4,
         java.awt.image.BufferedImage.TYPE_INT_ARGB) {
         {
            java.awt.Graphics g = getGraphics();
            g.setColor(java.awt.Color.black);
            g.fillPolygon(new int[] {0, 7, 3}, new int[] {0, 0, 4}, 3);
            g.dispose();
         }
      }));
      addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            JPopupMenu menu = getPopupMenu();

            if(menu != null) {
               menu.show(AbstractMenuButton.this, 0, getHeight());
            }
         }
      });
   }

   /**
    * Get the menu shown by the button.
    */
   public abstract JPopupMenu getPopupMenu();
}
