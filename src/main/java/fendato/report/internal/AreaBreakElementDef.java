package fendato.report.internal;

import fendato.report.ReportSheet;

/**
 * A break to the next page area.
 */
public class AreaBreakElementDef extends BaseElement {
   public AreaBreakElementDef() {
   }

   public AreaBreakElementDef(ReportSheet report) {
      super(report);
   }
}
