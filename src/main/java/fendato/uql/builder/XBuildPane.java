package fendato.uql.builder;

import javax.swing.*;

/**
 * Shared pieces of the data modeler's panes.
 */
public class XBuildPane {
   /**
    * A tool bar button of the action: its icon, else its name; the name is the tip.
    */
   public static JButton createToolButton(AbstractAction action) {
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
