package fendato.report.design.composition;

import fendato.report.composition.WSContext;
import fendato.report.design.composition.action.AnalyzerAction;
import fendato.report.design.composition.action.EditDateRangeAction;
import fendato.uql.asset.internal.WSAssemblyInfo;

import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;

/**
 * WSDateRange, the GUI representation of a date range assembly
 * in the report designer.
 */
public class WSDateRange extends WSObject {
   /**
    * Constructor.
    */
   public WSDateRange(WSAssemblyInfo info, WSContext context, boolean ws) {
      super(info, context, ws);
      // The title menu is the inherited menu plus an edit-date-range item.
      this.titleMenu = getPopupMenu();
   }

   /**
    * Get the object type.
    * @return object type.
    */
   public int getType() {
      // Fixed type code for this class. WSCondition returns 1.
      return 5;
   }

   protected JPopupMenu getPopupMenu() {
      JPopupMenu titleMenu = super.getPopupMenu();
      titleMenu.add(new EditDateRangeAction(context, getName())
      	.createMenuItem());
      return titleMenu;
   }

   /**
    * Get the title icon of this component.
    */
   protected ImageIcon getTitleIcon() {
      URL url = getClass().getResource(
	"/fendato/report/design/composition/images/object_daterange.gif");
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
      aas[0] = new EditDateRangeAction(context, getName());
      if(aa != null) {
         aas[1] = aa;
      }

      return aas;
   }
}
