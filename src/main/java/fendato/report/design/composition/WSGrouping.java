package fendato.report.design.composition;

import fendato.report.composition.WSContext;
import fendato.report.design.composition.action.AnalyzerAction;
import fendato.report.design.composition.action.EditGroupingAction;
import fendato.uql.asset.internal.WSAssemblyInfo;

import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;

/**
 * WSGrouping is an object which represents an group on a worksheet.
 *
 */
public class WSGrouping extends WSObject {
   /**
    * Create a grouping object from a grouping assembly.
    */
   public WSGrouping(WSAssemblyInfo info, WSContext context, boolean design) {
      super(info, context, design);
      // The title menu is built once, when the object is created.
      titleMenu = getPopupMenu();
   }

   /**
    * Get the type of this assembly.
    */
   public int getType() {
      return 2;
   }

   /**
    * Get the pop up menu.
    */
   protected JPopupMenu getPopupMenu() {
      JPopupMenu popup = super.getPopupMenu();
      popup.add(new EditGroupingAction(context, getName()).createMenuItem());
      return popup;
   }

   /**
    * Get the title icon of this object.
    */
   protected ImageIcon getTitleIcon() {
      return new ImageIcon(
         getClass().getResource("/fendato/report/design/composition/images/object_grouping.gif"));
   }

   /**
    * Get all the actioins applying to this assembly.
    */
   protected AnalyzerAction[] getActions() {
      AnalyzerAction action = getAutoUpdateAction();
      // The array is sized so that it never holds a null slot. The edit action is always first,
      // and the auto-update action is added only when present.
      AnalyzerAction[] actions =
         new AnalyzerAction[action == null ? 1 : 2];
      actions[0] = new EditGroupingAction(context, getName());

      if(action != null) {
         actions[1] = action;
      }

      return actions;
   }
}
