package fendato.report.internal;

import fendato.report.ReportSheet;
import fendato.report.StyleConstants;
import fendato.report.TextBoxElement;

/**
 * A text box element.
 */
public class TextBoxElementDef extends TextElementDef implements TextBoxElement {
   public TextBoxElementDef() {
   }

   public TextBoxElementDef(ReportSheet report) {
      super(report, "Text Box");
   }

   public TextBoxElementDef(ReportSheet report, fendato.report.TextLens lens) {
      super(report, lens);
   }

   /**
    * The space between the box's border and its text.
    */
   public java.awt.Insets getMargin() {
      return (java.awt.Insets) getAttr("margin");
   }

   public void setMargin(java.awt.Insets margin) {
      setAttr("margin", margin);
   }

   public int getBorder() {
      return getInt("border", StyleConstants.THIN_LINE);
   }

   public void setBorder(int border) {
      setAttr("border", Integer.valueOf(border));
   }
}
