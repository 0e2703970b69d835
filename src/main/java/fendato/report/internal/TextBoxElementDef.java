package fendato.report.internal;

import fendato.report.ReportSheet;
import fendato.report.StyleConstants;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;

/**
 * A text in a box with a border and a shape.
 */
public class TextBoxElementDef extends PainterElementDef implements TextBased {
   public TextBoxElementDef() {
   }

   public TextBoxElementDef(ReportSheet report) {
      super(report);
   }

   public TextBoxElementDef(ReportSheet report, String text) {
      super(report);
      setText(text);
   }

   public String getText() {
      return getString("text");
   }

   public void setText(String val) {
      setAttr("text", val);
   }

   public int getBorder() {
      return getInt("border", StyleConstants.THIN_LINE);
   }

   public void setBorder(int val) {
      setAttr("border", Integer.valueOf(val));
   }

   public Color getBorderColor() {
      return (Color) getAttr("borderColor");
   }

   public void setBorderColor(Color val) {
      setAttr("borderColor", val);
   }

   public Insets getBorders() {
      return (Insets) getAttr("borders");
   }

   public void setBorders(Insets val) {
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

   public Dimension getCornerSize() {
      return (Dimension) getAttr("cornerSize");
   }

   public void setCornerSize(Dimension val) {
      setAttr("cornerSize", val);
   }

   public boolean isJustify() {
      return getBoolean("justify", false);
   }

   public void setJustify(boolean val) {
      setAttr("justify", Boolean.valueOf(val));
   }

   public int getTextAlignment() {
      return getInt("textAlignment", H_LEFT | V_TOP);
   }

   public void setTextAlignment(int val) {
      setAttr("textAlignment", Integer.valueOf(val));
   }
}
