package fendato.widget;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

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
      // the menu shows on a press; the action listeners are the subclass's
      addMouseListener(new MouseAdapter() {
         public void mousePressed(MouseEvent e) {
            JPopupMenu menu = getPopupMenu();

            if(menu != null && isEnabled()) {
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
