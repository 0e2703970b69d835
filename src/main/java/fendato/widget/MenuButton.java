package fendato.widget;

import javax.swing.Icon;
import javax.swing.JPopupMenu;

/**
 * A button showing an icon that drops down its menu when pressed.
 */
public class MenuButton extends AbstractMenuButton {
   public MenuButton(Icon icon) {
      setIcon(icon);
   }

   public JPopupMenu getMenu() {
      return menu;
   }

   public JPopupMenu getPopupMenu() {
      return menu;
   }

   private JPopupMenu menu = new JPopupMenu();
}
