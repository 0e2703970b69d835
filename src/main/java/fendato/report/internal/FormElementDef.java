package fendato.report.internal;

import fendato.report.ReportSheet;

/**
 * A form: holds the fields laid out in its table layout.
 */
public class FormElementDef extends BaseElement {
   public FormElementDef() {
   }

   public FormElementDef(ReportSheet report) {
      super(report);
   }

   public int getLayout() {
      return getInt("layout", 0);
   }

   public void setLayout(int val) {
      setAttr("layout", Integer.valueOf(val));
   }
}
