package fendato.report.internal;

import fendato.report.Hyperlink;
import fendato.report.ReportSheet;
import fendato.report.TextElement;

/**
 * A text element.
 */
public class TextElementDef extends BaseElement implements TextElement, TextBased {
   public TextElementDef() {
   }

   public TextElementDef(ReportSheet report, String text) {
      super(report);
      setText(text);
   }

   public TextElementDef(ReportSheet report, fendato.report.TextLens lens) {
      this(report, lens.getText());
   }

   /**
    * The element's text as a text lens.
    */
   public fendato.report.TextLens getTextLens() {
      return new fendato.report.lens.DefaultTextLens(getText());
   }

   public String getText() {
      return getString("text");
   }

   public void setText(String text) {
      setAttr("text", text);
   }

   /**
    * The line style that fills the gaps of the tabs in the text.
    */
   public int getFillStyle() {
      return getInt("fillStyle", NONE);
   }

   public void setFillStyle(int style) {
      setAttr("fillStyle", Integer.valueOf(style));
   }

   /**
    * The tab stops, in inches.
    */
   public double[] getTabStops() {
      return (double[]) getAttr("tabStops");
   }

   public void setTabStops(double[] stops) {
      setAttr("tabStops", stops);
   }

   /**
    * The space (points) after the text.
    */
   public int getTextAdvance() {
      return getInt("textAdvance", 0);
   }

   public void setTextAdvance(int advance) {
      setAttr("textAdvance", Integer.valueOf(advance));
   }

   public boolean isJustify() {
      return getBoolean("justify", false);
   }

   public void setJustify(boolean justify) {
      setAttr("justify", Boolean.valueOf(justify));
   }

   /**
    * Check if a single line of the text is kept from being left alone on a page.
    */
   public boolean isOrphanControl() {
      return getBoolean("orphanControl", false);
   }

   public void setOrphanControl(boolean orphan) {
      setAttr("orphanControl", Boolean.valueOf(orphan));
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

   /**
    * The text's display infos (ID, user properties, look).
    */
   public fendato.report.internal.info.TextElementInfo getElementInfo() {
      return new fendato.report.internal.info.TextElementInfo(this);
   }

   public fendato.report.internal.binding.BindingAttr getBindingAttr() {
      return (fendato.report.internal.binding.BindingAttr) getAttr("binding");
   }

   public void setBindingAttr(fendato.report.internal.binding.BindingAttr attr) {
      setAttr("binding", attr);
   }
}
