package fendato.report.design.composition;

import fendato.report.composition.WSContext;
import fendato.report.design.composition.action.AnalyzerAction;
import fendato.report.design.composition.action.EditConditionAction;
import fendato.uql.asset.internal.ConditionAssemblyInfo;
import fendato.uql.asset.internal.WSAssemblyInfo;

import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;

/**
 * WSCondition, the GUI representation of a condition assembly
 * in the report designer.
 */
public class WSCondition extends WSObject {
   /**
    * Constructor.
    */
   public WSCondition(WSAssemblyInfo info, WSContext context, boolean ws) {
      super(info, context, ws);
      // The title menu is the inherited menu plus an edit-condition item.
      this.titleMenu = getPopupMenu();
   }

   /**
    * Get the object type.
    * @return object type.
    */
   public int getType() {
      // Fixed type code for this class. WSDateRange returns 5.
      return 1;
   }

   protected JPopupMenu getPopupMenu() {
      JPopupMenu titleMenu = super.getPopupMenu();
      titleMenu.add(new EditConditionAction(context, getName())
      	.createMenuItem());
      return titleMenu;
   }

   /**
    * Get the title icon of this component.
    */
   protected ImageIcon getTitleIcon() {
      URL url = getClass().getResource(
	"/fendato/report/design/composition/images/object_condition.gif");
      return new ImageIcon(url);
   }

   /**
    * Get the analyzer actions.
    */
   protected AnalyzerAction[] getActions() {
      AnalyzerAction aa = getAutoUpdateAction();
      // The auto-update action is appended only when present, so no slot is null. The edit action
      // is always first.
      AnalyzerAction[] aas = new AnalyzerAction[aa != null ? 2 : 1];
      aas[0] = new EditConditionAction(context, getName());
      if(aa != null) {
         aas[1] = aa;
      }

      return aas;
   }

   /**
    * Get the status string that is displayed in the status bar.
    * @return the status string.
    */
   protected String getStatus() {
      // Shows the info text, then the attached source in brackets. info must be a
      // ConditionAssemblyInfo.
      return info.toString() + "[" +
	 ((ConditionAssemblyInfo) info).getAttachedSource() + "]";
   }
}
