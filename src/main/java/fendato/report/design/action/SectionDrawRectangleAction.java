package fendato.report.design.action;

import fendato.report.PageLayout;
import fendato.report.internal.SectionElementDef;
import fendato.util.GroupedThread;

import java.awt.event.ActionEvent;

/**
 * Action to create a section element with a rectangle in it.
 *
 */
public class SectionDrawRectangleAction extends DesignAction {
   public SectionDrawRectangleAction() {
	super("Draw Rectangle", "/fendato/report/design/images/rectangle.gif", 'R');
   }

   /**
    * Get context help item. This may be overriden by subclasses.
    * @return id of the context help item.
    */
   public String getHelpID() {
      return "popup.button.rectangle";
   }

   public void actionPerformed(ActionEvent event) {
      // Drawing runs on its own thread, so the action returns without waiting for drawShape to
      // finish.
      new GroupedThread() {
         public void run() {
	    designview.drawShape(new PageLayout.Rectangle(), true);
         }
      }.start();
   }

   public boolean isEnabled() {
      // Unlike the insert actions, this stays enabled while the layout is being edited.
      return designview != null &&
         designview.getCurrent() instanceof SectionElementDef;
   }
}
