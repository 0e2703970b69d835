package fendato.report.design.action;

import fendato.report.ReportElement;
import fendato.report.design.RunningTotalPane;
import fendato.report.internal.TextElementDef;
import fendato.report.lens.DefaultTextLens;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseListener;

/**
 * Action to create an element that displays running total.
 *
 */
public class RunningTotalAction extends ElementAction {
   public RunningTotalAction() {
	super("Running Total", "/fendato/report/design/images/total.gif", 'R');
   }

   /**
    * Get context help item. This may be overriden by subclasses.
    * @return id of the context help item.
    */
   public String getHelpID() {
      return "popup.button.total";
   }

   /**
    * Create the report element if action created.
    */
   public ReportElement createElement() {
      // A null name means no running total was chosen, and no element is created.
      String running = RunningTotalPane.show(designview, getReport());

      if(running != null) {
         TextElementDef elem = new TextElementDef(getReport(),
            new DefaultTextLens(""));
         // The chosen name becomes a quoted key into runningTotal, so the element's value comes
         // from that total.
         elem.setScript("value = runningTotal['" + running + "'];");
         elem.setText("@total");
         elem.setProperty("runningTotal", running);
         return elem; 
      }

      return null;
   }

   /**
    * Insert a running total, with the source's mouse listeners detached
    * while doing so.
    */
   public void actionPerformed(ActionEvent event) {
      // A null source gives an empty array, so both loops do nothing.
      Component comp = (Component) event.getSource();
      MouseListener listeners[] = comp == null ? new MouseListener[0] :
         comp.getListeners(MouseListener.class);

      // The source's mouse listeners are detached during the insert and then re-added in their
      // original order, so the source gets no mouse events while the insert runs.
      for(int i = 0; i < listeners.length; i++) {
         comp.removeMouseListener(listeners[i]);
      }

      if(designview != null) {
         designview.insertRunningTotal(designview.isSectionTarget());
      }

      for(int i = 0; i < listeners.length; i++) {
         comp.addMouseListener(listeners[i]);
      }
   }

   /**
    * Check if the action is enabled.
    */
   public boolean isEnabled() {
      // Disabled while the layout is being edited.
      return designview != null && !designview.isEditLayout();
   }
}
