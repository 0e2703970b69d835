package fendato.report.internal;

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

   public String getText() {
      return getString("text");
   }

   public void setText(String text) {
      setAttr("text", text);
   }
}
