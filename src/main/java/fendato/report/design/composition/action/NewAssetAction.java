/*
 * Prompts for an asset name and fires an AddAssetEvent for objName under the given tree node,
 * passing this action as the observer. The event carries a RefreshTreeEvent that holds the tree's
 * expanded nodes below the parent entry. If notify later reports a "__result__" of false, the
 * prompt reopens with the last name, because name is cleared only by actionPerformed.
 */
package fendato.report.design.composition.action;

import fendato.report.composition.AnalyzerContext;
import fendato.report.composition.AssetTreeModel;
import fendato.report.composition.WSObserver;
import fendato.report.composition.event.AddAssetEvent;
import fendato.report.composition.event.RefreshTreeEvent;
import fendato.report.design.composition.AssetTree;
import fendato.util.Catalog;
import fendato.util.gui.Common2D;
import fendato.util.gui.GuiTool;

import java.awt.event.ActionEvent;

/**
 * Create a new asset.
 */

public class NewAssetAction extends AnalyzerAction
   implements WSObserver
{
   public NewAssetAction(AnalyzerContext context, AssetTree tree, String objName,
                         AssetTreeModel.Node parentNode) {
      super("New Asset", "", ' ');

      this.context = context;
      this.tree = tree;
      this.objName = objName;
      this.parentNode = parentNode;
   }

   /**
    * Perform the action.
    */
   public void actionPerformed(ActionEvent evt) {
      // Clearing name gives a fresh invocation an empty prompt, while retries through notify keep
      // the rejected text.
      name = null;
      newAsset();
   }

   public void newAsset() {
      while(true) {
         // The dialog is parented to the frame that contains the asset tree.
         name = GuiTool.showInputDialog(Common2D.findFrame(tree),
            catalog.getString("Asset Name") + ":", name);

         // Cancel returns null and ends the loop without firing anything.
         if(name == null) {
            break;
         }

         // An empty name shows the localized "name not empty" message and reopens the prompt.
         if(name.length() == 0) {
            String msg = catalog.getString("common.xBuildPane." +
                                           "nameNotEmpty");
            GuiTool.showMessageDialog(Common2D.findFrame(tree), msg);
            continue;
         }

         // A name that fails isValidName reopens the prompt with no message from this method.
         if(context.isValidName(name, false)) {
            // The expanded nodes are captured before the add event fires and travel inside it.
            RefreshTreeEvent evt =
               new RefreshTreeEvent(tree.getExpandedNodes(parentNode.getEntry()));
            AddAssetEvent aevt = new AddAssetEvent(objName, parentNode.getEntry(), name, evt);

            context.fireAssetEvent(aevt, this);
            break;
         }
      }
   }

   /**
    * Notify the observer that a property of the observable has changed.
    */
   public void notify(String name, Object val) {
      // Only a "__result__" of false triggers a retry. The value must be a Boolean, and true
      // leaves things as they are.
      if("__result__".equals(name) && !((Boolean) val).booleanValue()) {
         newAsset();
      }
   }

   /**
    * Check if the action is enabled.
    */
   @Override
   public boolean isEnabled() {
      return true;
   }

   private String name = null;
   private String objName = null;
   private AnalyzerContext context = null;
   private AssetTree tree = null;
   private AssetTreeModel.Node parentNode = null;
   private Catalog catalog = Catalog.getCatalog();
}
