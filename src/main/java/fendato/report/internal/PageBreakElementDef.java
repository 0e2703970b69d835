package fendato.report.internal;

import fendato.report.ReportSheet;

/**
 * A page break: the flow goes on at the top of the next page.
 */
public class PageBreakElementDef extends BaseElement {
   public PageBreakElementDef() {
   }

   public PageBreakElementDef(ReportSheet report) {
      super(report);
   }
}
