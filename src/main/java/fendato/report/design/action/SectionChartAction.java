/*
 * Inserts a chart into the current section element through the design view, enabled only when a
 * section definition is selected outside layout editing.
 */
package fendato.report.design.action;

import fendato.report.internal.SectionElementDef;

import java.awt.event.ActionEvent;

/**
 * Action to create a section element with a chart inside.
 *
 */
public class SectionChartAction extends DesignAction {
   public SectionChartAction() {
	super("Chart", "/fendato/report/design/images/chart.gif", 'C');
   }

   public void actionPerformed(ActionEvent event) {
      designview.insertChart(5, true);
   }

   public boolean isEnabled() {
      return designview != null && !designview.isEditLayout() &&
         designview.getCurrent() instanceof SectionElementDef;
   }
}
