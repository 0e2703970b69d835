package fendato.widget;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;

/**
 * A toggle button with a drop-down menu: a press on the arrow at its right shows the menu, a
 * press elsewhere toggles the button and fires its action.
 */
public class ToggleMenuButton extends JToggleButton {
   public ToggleMenuButton(Icon icon) {
      super(icon);
   }

   /**
    * The menu the arrow shows.
    */
   public JPopupMenu getMenu() {
      return menu;
   }

   public void setMenu(JPopupMenu menu) {
      this.menu = menu;
   }

   /**
    * A press on the arrow shows the menu and does not toggle the button.
    */
   protected void processMouseEvent(MouseEvent e) {
      if(e.getX() >= getWidth() - ARROW && menu.getComponentCount() > 0 &&
         e.getID() != MouseEvent.MOUSE_ENTERED && e.getID() != MouseEvent.MOUSE_EXITED)
      {
         if(e.getID() == MouseEvent.MOUSE_PRESSED) {
            menu.show(this, 0, getHeight());
         }

         return;
      }

      super.processMouseEvent(e);
   }

   protected void paintComponent(Graphics g) {
      super.paintComponent(g);
      int x = getWidth() - ARROW + 2, y = getHeight() / 2 - 1;
      g.setColor(isEnabled() ? Color.black : Color.gray);
      g.fillPolygon(new int[] {x, x + 5, x + 2}, new int[] {y, y, y + 3}, 3);
   }

   private static final int ARROW = 10;
   private JPopupMenu menu = new JPopupMenu();
}
