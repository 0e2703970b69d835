package fendato.report.design.action;

import fendato.report.PageLayout;
import fendato.report.internal.SectionElementDef;
import fendato.util.GroupedThread;

import java.awt.event.ActionEvent;

/**
 * Action to create a section element with an oval in it.
 *
 */
public class SectionDrawOvalAction extends DesignAction {
   public SectionDrawOvalAction() {
	super("Draw Oval", "/fendato/report/design/images/oval.gif", 'O');
   }

   /**
    * Get context help item. This may be overriden by subclasses.
    * @return id of the context help item.
    */
   public String getHelpID() {
      return "popup.button.oval";
   }

   public void actionPerformed(ActionEvent event) {
      // Drawing runs on its own thread, so the action returns without waiting for drawShape to
      // finish.
      new GroupedThread() {
         public void run() {
	    designview.drawShape(new PageLayout.Oval(), true);
         }
      }.start();
   }

   public boolean isEnabled() {
      // Unlike the insert actions, this stays enabled while the layout is being edited.
      return designview != null &&
         designview.getCurrent() instanceof SectionElementDef;
   }
}
