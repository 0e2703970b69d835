package fendato.report.internal;

import fendato.report.PainterElement;
import fendato.report.Position;
import fendato.report.Hyperlink;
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

   public PainterElementDef(ReportSheet report, fendato.report.Painter painter) {
      this(report);
      setPainter(painter);
   }

   /**
    * A painter element of a size in inches.
    */
   public PainterElementDef(ReportSheet report, fendato.report.Painter painter, double width,
                            double height)
   {
      this(report, painter);
      setSize(new Size(width, height));
   }

   /**
    * The painter that paints the element's content.
    */
   public fendato.report.Painter getPainter() {
      return (fendato.report.Painter) getAttr("painter");
   }

   public void setPainter(fendato.report.Painter painter) {
      setAttr("painter", painter);
   }

   public Position getAnchor() {
      return (Position) getAttr("anchor");
   }

   public void setAnchor(Position anchor) {
      setAttr("anchor", anchor);
   }

   /**
    * The space around the painted box, in points.
    */
   public java.awt.Insets getMargin() {
      return (java.awt.Insets) getAttr("margin");
   }

   public void setMargin(java.awt.Insets margin) {
      setAttr("margin", margin);
   }

   /**
    * How the text flows around the element (a StyleConstants WRAP_ value).
    */
   public int getWrapping() {
      return getInt("wrapping", WRAP_NONE);
   }

   public void setWrapping(int wrapping) {
      setAttr("wrapping", Integer.valueOf(wrapping));
   }

   /**
    * How the painter fills the box (a PainterLayoutPropertyEditor option).
    */
   public int getLayout() {
      return getInt("layout", 0);
   }

   public void setLayout(int layout) {
      setAttr("layout", Integer.valueOf(layout));
   }

   /**
    * The hyperlink a click on the element follows, or null.
    */
   public Hyperlink getHyperlink() {
      return (Hyperlink) getAttr("hyperlink");
   }

   public void setHyperlink(Hyperlink link) {
      setAttr("hyperlink", link);
   }
}
