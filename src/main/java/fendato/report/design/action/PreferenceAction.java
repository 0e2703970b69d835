/*
 * Opens the preferences dialog, owned by the frame that holds the event source, then repaints the
 * design view if one is attached.
 */
package fendato.report.design.action;

import fendato.report.design.DefaultProperty;
import fendato.util.Tool;
import fendato.util.gui.Common2D;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;

/**
 * Preference Action.
 */
public class PreferenceAction extends DesignAction {
   public PreferenceAction() {
      super("Preferences", null, 'P');
      setDialog(true);
   }

   @Override
   public void actionPerformed(ActionEvent evt) {
      Component comp = (Component) evt.getSource();
      Frame frame = Common2D.findFrame(comp);
      Tool.show(new DefaultProperty(frame));

      // Without a design view, only the dialog is shown.
      if(designview != null) {
         ((Component) designview).repaint();
      }
   }
}
