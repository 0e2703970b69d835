package fendato.report.internal;

import fendato.report.ReportSheet;
import fendato.report.PainterElement;
import fendato.report.Position;
import java.awt.Insets;

/**
 * An element drawn by a painter in a box: its margin, the text wrapping around it, its
 * layout and anchor. The box size is the element's size.
 */
public class PainterElementDef extends BaseElement implements PainterElement {
   public PainterElementDef() {
   }

   public PainterElementDef(ReportSheet report) {
      super(report);
   }

   public Insets getMargin() {
      return (Insets) getAttr("margin");
   }

   public void setMargin(Insets val) {
      setAttr("margin", val);
   }

   public int getWrapping() {
      return getInt("wrapping", 0);
   }

   public void setWrapping(int val) {
      setAttr("wrapping", Integer.valueOf(val));
   }

   public int getLayout() {
      return getInt("layout", 0);
   }

   public void setLayout(int val) {
      setAttr("layout", Integer.valueOf(val));
   }

   public Position getAnchor() {
      return (Position) getAttr("anchor");
   }

   public void setAnchor(Position val) {
      setAttr("anchor", val);
   }
}
