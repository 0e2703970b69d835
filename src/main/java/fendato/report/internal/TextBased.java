package fendato.report.internal;

import fendato.report.ReportElement;

/**
 * An element whose contents are a text.
 */
public interface TextBased extends ReportElement {
   public fendato.report.Hyperlink getHyperlink();

   public void setHyperlink(fendato.report.Hyperlink link);

   public fendato.report.filter.HighlightGroup getHighlightGroup();

   public void setHighlightGroup(fendato.report.filter.HighlightGroup group);

   public String getText();
   public void setText(String text);

   /**
    * Check whether the text's lines are justified (the element's "justify" attribute).
    */
   public default boolean isJustify() {
      return this instanceof BaseElement &&
         Boolean.TRUE.equals(((BaseElement) this).getAttr("justify"));
   }
   /**
    * Get the ID the text is looked up by in the localization bundle, or null.
    */
   public default String getTextID() {
      return this instanceof fendato.report.internal.BaseElement ?
         (String) ((fendato.report.internal.BaseElement) this).getAttr("textID") : null;
   }

   public default void setTextID(String id) {
      if(this instanceof fendato.report.internal.BaseElement) {
         ((fendato.report.internal.BaseElement) this).setAttr("textID", id == null || id.length() == 0 ? null : id);
      }
   }
}
