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

   public int getBorder() {
      return getInt("border", StyleConstants.THIN_LINE);
   }

   public void setBorder(int border) {
      setAttr("border", Integer.valueOf(border));
   }
}
