/*
 * Extends the text element with a framed box drawn around its text. Every property is kept as a
 * named attribute of the base element: the setters box ints and booleans, and the object getters
 * cast and return what is stored, with no copy made here. Defaults come only from the values
 * passed to getInt and getBoolean.
 */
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

   /**
    * Starts the text as "Text Box" through the text element's constructor.
    */
   public TextBoxElementDef(ReportSheet report) {
      super(report, "Text Box");
   }

   /**
    * Takes its contents from a text lens rather than a fixed string.
    */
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

   /**
    * A thin line is the default, the same default the separator's style uses.
    */
   public int getBorder() {
      return getInt("border", StyleConstants.THIN_LINE);
   }

   public void setBorder(int border) {
      setAttr("border", Integer.valueOf(border));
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

   public fendato.report.Position getAnchor() {
      return (fendato.report.Position) getAttr("anchor");
   }

   public void setAnchor(fendato.report.Position val) {
      setAttr("anchor", val);
   }

   public java.awt.Color getBorderColor() {
      return (java.awt.Color) getAttr("borderColor");
   }

   public void setBorderColor(java.awt.Color val) {
      setAttr("borderColor", val);
   }

   /**
    * The borders per side are held in one Insets value, apart from the single style that getBorder
    * reads.
    */
   public java.awt.Insets getBorders() {
      return (java.awt.Insets) getAttr("borders");
   }

   public void setBorders(java.awt.Insets val) {
      setAttr("borders", val);
   }

   public boolean isShadow() {
      return getBoolean("shadow", false);
   }

   public void setShadow(boolean val) {
      setAttr("shadow", Boolean.valueOf(val));
   }

   public int getShape() {
      return getInt("shape", 0);
   }

   public void setShape(int val) {
      setAttr("shape", Integer.valueOf(val));
   }

   public java.awt.Dimension getCornerSize() {
      return (java.awt.Dimension) getAttr("cornerSize");
   }

   public void setCornerSize(java.awt.Dimension val) {
      setAttr("cornerSize", val);
   }

   /**
    * The default ORs the H_LEFT and V_TOP flags together, so one int carries both the horizontal
    * and the vertical alignment.
    */
   public int getTextAlignment() {
      return getInt("textAlignment", H_LEFT | V_TOP);
   }

   public void setTextAlignment(int val) {
      setAttr("textAlignment", Integer.valueOf(val));
   }
}
