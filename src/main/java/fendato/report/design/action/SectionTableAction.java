/*
 * Inserts a table into the current section element through the design view, enabled only when a
 * section definition is selected and layout editing is off.
 */
package fendato.report.design.action;

import fendato.report.internal.SectionElementDef;

import java.awt.event.ActionEvent;

/**
 * Action to create a section element with a table in it.
 *
 */
public class SectionTableAction extends DesignAction {
   public SectionTableAction() {
	super("Table", "/fendato/report/design/images/table.gif", 'a');
   }

   public void actionPerformed(ActionEvent event) {
      designview.insertTable(5, 5, true);
   }

   public boolean isEnabled() {
      return designview != null && !designview.isEditLayout() &&
         designview.getCurrent() instanceof SectionElementDef;
   }
}
