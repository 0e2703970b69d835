package fendato.report.internal;

import fendato.report.PainterElement;
import fendato.report.Position;
import fendato.report.ReportSheet;
import fendato.report.Size;

/**
 * An element drawn by a painter in a box of a set size, anchored or in the flow.
 */
public class PainterElementDef extends BaseElement implements PainterElement {
   public PainterElementDef() {
   }

   public PainterElementDef(ReportSheet report) {
      super(report);
      setSize(new Size(2, 1));
   }

   public Position getAnchor() {
      return (Position) getAttr("anchor");
   }

   public void setAnchor(Position anchor) {
      setAttr("anchor", anchor);
   }
}
