package fendato.report.design.action;

import fendato.report.ReportElement;
import fendato.report.internal.EmptyPainter;
import fendato.report.internal.PainterElementDef;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseListener;

/**
 * PainterAction is an action to insert a painter into a report.
 */
public class PainterAction extends ElementAction {
   /**
    * Constructor.
    */
   public PainterAction() {
      super("Painter", "/fendato/report/design/images/painter.gif", 'P');
   }

   /**
    * Get the help event id.
    * @return the help event id.
    */
   @Override
   public String getHelpID() {
      return "popup.button.painter";
   }

   /**
    * Create an element for this action.
    * @return painter element.
    */
   @Override
   public ReportElement createElement() {
      return new PainterElementDef(getReport(), new EmptyPainter());
   }

   /**
    * Invoked when the action occurs.
    * @param evt the action event.
    */
   @Override
   public void actionPerformed(ActionEvent evt) {
      Component comp = (Component) evt.getSource();
      // A null source gives an empty array, so both listener loops below do nothing.
      MouseListener[] mls = (comp == null) ? new MouseListener[] {} :
         comp.getListeners(MouseListener.class);

      // remove mouse listeners of the source while inserting
      for(int i = 0; i < mls.length; i++) {
         comp.removeMouseListener(mls[i]);
      }

      if(designview != null) {
         // Insertion runs while the source has no mouse listeners. They are restored afterwards
         // whether or not a design view exists.
         designview.insertPainter(designview.isSectionTarget());
      }

      // add back all listeners
      for(int i = 0; i < mls.length; i++) {
         // Listeners are re-added in the order getListeners returned them.
         comp.addMouseListener(mls[i]);
      }
   }

   /**
    * Test if this action is enabled in the current design env.
    * @return true if enabled.
    */
   @Override
   public boolean isEnabled() {
      return designview != null && !designview.isEditLayout();
   }
}
