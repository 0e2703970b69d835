package fendato.report.design.action;

import fendato.report.BeanSheet;
import fendato.report.ReportElement;
import fendato.report.TOC;
import fendato.report.internal.TOCElementDef;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseListener;

/**
 * Action to insert toc element.
 */
public class TOCAction extends ElementAction {
   /**
    * Create a insert toc action.
    */
   public TOCAction() {
      super("Table of Contents",
            "/fendato/report/design/images/toc.gif", 'T');
   }

   /**
    * Get the help ID.
    */
   public String getHelpID() {
      return "popup.button.toc";
   }

   /**
    * Create element.
    */
   @Override
   public ReportElement createElement() {
      // Clones the default so that editing the new element leaves the TOC.DEFAULT object itself
      // unchanged.
      return new TOCElementDef(getReport(),
                               (TOC) TOC.DEFAULT.clone());
   }

   /**
    * Perform the action.
    */
   @Override
   public void actionPerformed(ActionEvent e) {
      // temporarily remove mouse listeners in the component
      Component comp = (Component) e.getSource();
      // A null source gives an empty array, so both loops below are skipped.
      MouseListener[] listeners =
         (comp == null) ? new MouseListener[0] :
         comp.getListeners(MouseListener.class);

      // The listeners are taken off the source during the insert and put back by the loop that
      // follows it.
      for(int i = 0; i < listeners.length; i++) {
	comp.removeMouseListener(listeners[i]);
      }

      if(designview != null) {
         // Goes into a section only when the view currently targets one.
         designview.insertTOC(designview.isSectionTarget());
      }

      // reinstall listeners
      for(int i = 0; i < listeners.length; i++) {
         comp.addMouseListener(listeners[i]);
      }
   }

   /**
    * Check if the action is enabled.
    * @return true if the action is enabled, false
    * if the action is disabled.
    */
   @Override
   public boolean isEnabled() {
      // Disabled for bean sheets, while editing layout, and when the view target is 256 or 512.
      return designview != null && !(getReport() instanceof BeanSheet) &&
         !designview.isEditLayout() && designview.getTarget() != 256 &&
            designview.getTarget() != 512;
   }
}
