package fendato.report.internal;

import fendato.report.ReportSheet;
import java.util.Date;

/**
 * A date combo of a form.
 */
public class DateComboElementDef extends FieldElementDef {
   public DateComboElementDef() {
   }

   public DateComboElementDef(ReportSheet report, String form, String name) {
      super(report, form, name);
   }

   public DateComboElementDef(ReportSheet report, String form, String name, java.util.Date date) {
      this(report, form, name);
      setDate(date);
   }

   public Date getDate() {
      return (Date) getAttr("date");
   }

   public void setDate(Date val) {
      setAttr("date", val);
   }
}
