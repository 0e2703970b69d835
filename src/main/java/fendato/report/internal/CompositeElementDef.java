package fendato.report.internal;

import fendato.report.ReportSheet;

/**
 * A container of elements.
 */
public class CompositeElementDef extends BaseElement {
   public CompositeElementDef() {
   }

   public CompositeElementDef(ReportSheet report) {
      super(report);
   }
}
