package fendato.report.internal;

import fendato.report.ReportSheet;

/**
 * An area break: the flow goes on in the next page area.
 */
public class AreaBreakElementDef extends BaseElement {
   public AreaBreakElementDef() {
   }

   public AreaBreakElementDef(ReportSheet report) {
      super(report);
   }
}
