/*
 * Asks for a folder name, locks the selected asset entry if it supports locking, and then fires an
 * AddFolderEvent for the selected folder, or for the parent of a selected non-folder. The action
 * passes itself as the WSObserver of that event. The lock held in lockServant is released only
 * when notify receives "__OVER__", so it lasts from the action until the event reports it is over.
 * A failed lock ends the action without firing anything.
 */
package fendato.report.design.composition.action;

import fendato.report.composition.AnalyzerContext;
import fendato.report.composition.AssetTreeModel;
import fendato.report.composition.WSObserver;
import fendato.report.composition.event.AddFolderEvent;
import fendato.report.composition.event.RefreshTreeEvent;
import fendato.report.design.composition.AssetTree;
import fendato.report.design.composition.CompositionUtil;
import fendato.util.Catalog;
import fendato.util.gui.Common2D;
import fendato.util.gui.GuiTool;
import fendato.util.team.LockRequest;
import fendato.util.team.LockServant;
import fendato.util.team.TeamUtil;

import java.awt.Component;
import java.awt.event.ActionEvent;

/**
 * Create a new folder in the asset tree, locking the selected entry first
 * and unlocking it when the operation is over.
 */
public class NewFolderAction extends AnalyzerAction implements WSObserver {
   public NewFolderAction(AnalyzerContext context, AssetTree tree) {
      super("New Folder", "", ' ');
      this.context = context;
      this.tree = tree;
   }

   public void actionPerformed(ActionEvent e) {
      String name;

      // Loops until the name passes validation. Cancel (null) exits, a blank name shows a message
      // and asks again, and a name that fails isValidName asks again.
      while(true) {
         name = GuiTool.showInputDialog(Common2D.findFrame(tree),
            catalog.getString("Folder Name") + ":");

         if(name == null) {
	    return;
	 }

	 name = name.trim();

	 if(name.length() == 0) {
	    GuiTool.showMessageDialog(Common2D.findFrame(tree), msg);
	    continue;
	 }

	 if(context.isValidName(name, false)) {
	    break;
	 }
      }

      // The name is asked for before the selection is checked, so when nothing is selected the
      // entered name is discarded.
      if(tree.getSelectionPath() == null) {
	 return;
      }

      AssetTreeModel.Node node = (AssetTreeModel.Node)
	 tree.getSelectionPath().getLastPathComponent();

      if(CompositionUtil.supportsLock(node.getEntry())) {
	 lockServant.reset();

	 LockRequest lockRequest = new LockRequest("asset",
	    node.getEntry().getLockPath(), addruser[0], addruser[1], 0L, false);
	 lockServant.addLockRequest(lockRequest);

	 // A non-null result means the lock was not taken. The servant is reset and no folder event is
	 // fired.
	 if(TeamUtil.doLock(lockServant, (Component) context, false) != null) { // failed
	    lockServant.reset();
	    return;
	 }
      }

      // A non-folder selection is replaced by its parent, so the new folder goes into the folder
      // that contains it.
      if(!node.isFolder()) {
	 node = node.getParent();
      }

      // Captures the expanded nodes under the target entry and passes them with the AddFolderEvent
      // for the tree refresh.
      RefreshTreeEvent rtEvent =
	 new RefreshTreeEvent(tree.getExpandedNodes(node.getEntry()));
      context.fireAssetEvent(new AddFolderEvent(name, node.getEntry(), rtEvent),
			     this);
   }

   /**
    * Callback for the event fired above. Only the "__OVER__" id releases the lock taken in
    * actionPerformed; any other id is ignored.
    */
   public void notify(String id, Object info) {
      if(id.equals("__OVER__")) {
	 lockServant.doUnlock();
      }
   }

   /**
    * Test if this action enabled.
    */
   public boolean isEnabled() {
      return true;
   }

   private Catalog catalog = Catalog.getCatalog();
   private String msg = catalog.getString("common.xBuildPane.nameNotEmpty");
   private AnalyzerContext context = null;
   private AssetTree tree = null;
   /**
    * Address and user pair; index 0 and index 1 fill every lock request this action builds.
    */
   private String[] addruser = TeamUtil.getAddrUser();
   private LockServant lockServant = new LockServant();
}
