package fendato.report.design.action;

import fendato.report.ReportElement;
import fendato.report.ReportLog;
import fendato.report.design.BeanSelectionPane;
import fendato.report.internal.BeanElementDef;
import fendato.util.gui.Common2D;
import fendato.util.gui.GuiTool;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.MouseListener;

/**
 * This class defines the bean action.
 */
public class BeanAction extends ElementAction  {
   /**
    * Creates a BeanAction.
    */
   public BeanAction() {
      super("Bean", "/fendato/report/design/images/bean.gif", 'B');
   }

   /**
    * Get the help ID for this action.
    * @return help ID to be displayed.
    */
   public String getHelpID() {
      return "popup.button.bean";
   }

   /**
    * Create a report element. May return <code>null</code>.
    */
   public ReportElement createElement() {
      // An empty selection, for example on cancel, creates no element.
      String[] param = BeanSelectionPane.show(
         Common2D.findFrame((java.awt.Component) designview), null, true);

      if(param.length > 0) {
         return new BeanElementDef(getReport(), param[0]);
      }

      return null;
   }

   /**
    * Invoked when an action occurs.
    */
   public void actionPerformed(ActionEvent e) {
      // Mouse listeners on the source are detached during the insert and refresh and put back
      // afterward.
      Component comp = (Component) e.getSource();
      // A null source gives an empty list, so neither loop touches comp.
      MouseListener[] listeners = comp == null ? new MouseListener[0] :
         comp.getListeners(MouseListener.class);

      for(int i = 0; i < listeners.length; i++) {
	 comp.removeMouseListener(listeners[i]);
      }

      if(designview != null) {
         designview.insertBean(designview.isSectionTarget());

         // A refresh failure is logged and shown rather than thrown, so the listeners are still
         // restored.
         try {
            designview.refresh();
         }
         catch(Exception ex) {
            Frame frame = Common2D.findFrame((java.awt.Component) e.getSource());
            ReportLog.print(ex, ReportLog.ERROR);
            GuiTool.showMessageDialog(frame, ex.toString());
         }
      }

      for(int i = 0; i < listeners.length; i++) {
	 comp.addMouseListener(listeners[i]);
      }
   }

   /**
    * Determine if this action is enabled.
    */
   public boolean isEnabled() {
      return designview != null && !designview.isEditLayout();
   }
}
