package fendato.uql.builder;

import javax.swing.*;

/**
 * Shared pieces of the data modeler's panes.
 */
public class XBuildPane {
   /**
    * A tool bar button of the action: its icon (or the image at its icon's path), else its name;
    * the name is the tip.
    */
   public static JButton createToolButton(AbstractAction action) {
      Object icon = action.getValue(Action.SMALL_ICON);

      // an image path is found from the action's class, as a resource
      if(icon instanceof String) {
         java.net.URL url = action.getClass().getResource((String) icon);
         action.putValue(Action.SMALL_ICON, url == null ? null : new ImageIcon(url));
      }

      JButton button = new JButton(action);
      Object name = action.getValue(Action.NAME);

      if(action.getValue(Action.SMALL_ICON) != null) {
         button.setText(null);
      }

      button.setToolTipText(name == null ? null : name.toString());
      button.setFocusable(false);
      button.setMargin(new java.awt.Insets(1, 1, 1, 1));
      return button;
   }
}
