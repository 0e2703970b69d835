package fendato.report.internal;

import fendato.report.ReportSheet;

/**
 * A page break.
 */
public class PageBreakElementDef extends BaseElement {
   public PageBreakElementDef() {
   }

   public PageBreakElementDef(ReportSheet report) {
      super(report);
   }
}
