/*
 * Starts in-place editing of the asset tree's selected path, where the entry's name is changed.
 * The action is always enabled.
 */
package fendato.report.design.composition.action;

import fendato.report.design.composition.AssetTree;

import java.awt.event.ActionEvent;

/**
 * Rename an entry.
 */
public class RenameEntryAction extends AnalyzerAction {
   public RenameEntryAction(AssetTree tree) {
      super("Rename", "", ' ');
      this.tree = tree;
   }

   public void actionPerformed(ActionEvent e) {
      tree.startEditingAtPath(tree.getSelectionPath());
   }

   /**
    * Test if this action is enabled.
    */
   public boolean isEnabled() {
      return true;
   }

   private AssetTree tree = null;
}
