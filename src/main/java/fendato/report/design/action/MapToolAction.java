/*
 * Toolbar action that builds a map element for the current report and inserts it into the design
 * view, as a section insert when the view's target is a section; disabled without a view or in
 * layout editing.
 */
package fendato.report.design.action;

import fendato.report.ReportElement;
import fendato.report.internal.MapElementDef;

import java.awt.event.ActionEvent;

public class MapToolAction extends ElementAction {
   /**
    * Create an action object.
    */
   public MapToolAction() {
      super("Map", "/fendato/report/design/images/map.gif", 'M');
   }

   public ReportElement createElement() {
      return new MapElementDef(getReport());
   }

   public void actionPerformed(ActionEvent evt) {
      designview.insert(createElement(), designview.isSectionTarget());
   }

   public String getHelpID() {
      return "popup.button.map";
   }

   /**
    * Check if the component is enabled.
    */
   public boolean isEnabled() {
      return designview != null && !designview.isEditLayout();
   }
}
