package fendato.report.design.action;

import fendato.report.LibManager;
import fendato.report.ReportLog;
import fendato.report.design.StyleDesigner;
import fendato.report.style.XTableStyle;
import fendato.util.gui.Common2D;
import fendato.util.gui.GuiTool;
import fendato.util.team.LockRepository;
import fendato.util.team.LockRequest;
import fendato.util.team.LockServant;
import fendato.util.team.TeamUtil;

import java.awt.Component;
import java.awt.event.ActionEvent;

/**
 * Create/edit style action.
 *
 */
public class CreateStyleAction extends DesignAction {
   /**
    * Constructor.
    */
   public CreateStyleAction() {
      super("Create Table Style", null, 'C');
      setDialog(true);
   }

   /**
    * Called when a button control is clicked.
    * @param evt the action-performed event.
    */
   @Override
   public void actionPerformed(ActionEvent evt) {
      Component comp = (Component) evt.getSource();
      newStyle(comp);
   }

   /**
    * Get the new style.
    */
   protected XTableStyle newStyle(final Component comp) {
      // A null result leaves the library and the view untouched, and null is returned.
      XTableStyle style = StyleDesigner.show(Common2D.findFrame(comp), null);

      if(style != null) {
         LockServant ls = null;

         try {
            ls = new LockServant();

            LockRepository.Center.getRepository("table_style");

            LockRequest re = new LockRequest("table_style", style.getName(),
               TeamUtil.getAddrUser()[0], TeamUtil.getAddrUser()[1]);
            ls.addLockRequest(re);

            // A non-null result means the lock could not be taken. The style is then not saved,
            // and null is returned.
            if(TeamUtil.doLock(ls, comp, false) != null) {
               ls.reset();
               return null;
            }

            LibManager mgr = LibManager.getManager();
            // The manager is refreshed before the style is added, so save() writes the refreshed
            // library plus this style.
            mgr.refresh(false);
            mgr.setTableStyle(style.getName(), style);
            mgr.save();

            ls.doUnlock(true);
            ls.reset();
         }
         catch(Exception ex) {
            // Errors are logged and shown, and the style lock released. The style was not
            // saved, so the view is left unchanged and null is returned.
            ReportLog.print(ex, ReportLog.ERROR);
            ls.doUnlock(true);
            ls.reset();
            GuiTool.showMessageDialog(Common2D.findFrame(comp), ex.toString());
            return null;
         }

         if(designview != null) {
            designview.setChanged(true);
         }
      }

      return style;
   }
}
