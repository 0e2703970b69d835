/*
 * Opens the worksheet selected in the asset tree. If a non-preview worksheet context already holds
 * that entry, it is selected instead of opened again. Otherwise the entry is locked when it
 * supports locking, and an OpenWorksheetEvent is fired. isEnabled offers the action only for a
 * selected non-folder node whose entry is a worksheet.
 */
package fendato.report.design.composition.action;

import fendato.report.composition.AnalyzerContext;
import fendato.report.composition.AssetTreeModel;
import fendato.report.composition.WSContext;
import fendato.report.composition.event.OpenWorksheetEvent;
import fendato.report.design.composition.CompositionUtil;
import fendato.uql.asset.AssetEntry;
import fendato.util.team.LockRequest;
import fendato.util.team.LockServant;
import fendato.util.team.TeamUtil;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.Collection;

import javax.swing.tree.TreePath;

public class OpenWorksheetAction extends AnalyzerAction {
   public OpenWorksheetAction(AnalyzerContext context) {
      super("Open",
	    "/fendato/report/design/composition/images/open.gif", ' ');
      this.context = context;
   }

   public void actionPerformed(ActionEvent e) {
      TreePath selectedPath = context.getSelectionPath();

      if(selectedPath == null) {
	 return;
      }

      AssetTreeModel.Node selectedNode = (AssetTreeModel.Node)
	 selectedPath.getLastPathComponent();
      // The node may be null, so the entry is guarded as well. Nothing happens unless the entry is
      // a worksheet.
      AssetEntry entry = selectedNode == null ? null : selectedNode.getEntry();

      if(entry != null && entry.isWorksheet()) {
         // select the worksheet if it is already open
         for(WSContext wsContext :
                (Collection<WSContext>) context.getWSContexts())
         {
            // Preview panes are skipped, so a preview of the same entry does not count as the
            // worksheet already being open.
            if(!wsContext.isPreviewPane() && entry.equals(wsContext.getEntry())) {
               context.setSelectedWorksheet(entry);
               return;
            }
         }

         // The result of doLock is not checked, so the OpenWorksheetEvent is fired whatever the
         // lock outcome.
         if(CompositionUtil.supportsLock(entry)) {
            LockRequest lockRequest = new LockRequest("asset",
               entry.getLockPath(), TeamUtil.getAddrUser()[0], TeamUtil.getAddrUser()[1], 0L, false);
            lockServant.reset();
            lockServant.addLockRequest(lockRequest);
            TeamUtil.doLock(lockServant, (Component) context, true);
         }

         context.fireAssetEvent(new OpenWorksheetEvent(entry));
      }
   }

   /**
    * Test if this action enabled.
    */
   public boolean isEnabled() {
      TreePath selectedPath = context.getSelectionPath();

      if(selectedPath == null) {
	 return false;
      }

      AssetTreeModel.Node selectedNode = (AssetTreeModel.Node)
	 selectedPath.getLastPathComponent();

      if(selectedNode == null || selectedNode.isFolder()) {
	 return false;
      }

      AssetEntry entry = selectedNode.getEntry();
      return entry != null && entry.isWorksheet();
   }

   private AnalyzerContext context = null;
   /**
    * One servant is shared by every open this action performs, and it is reset before each new
    * lock request.
    */
   private LockServant lockServant = new LockServant();
}
