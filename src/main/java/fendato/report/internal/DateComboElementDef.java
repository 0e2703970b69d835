/*
 * Keeps a form field's date and its time-prompt flag as the attributes "date" and "promptTime".
 * The date constructor chains to the form constructor before it sets the date.
 */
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

   /**
    * True if the time is asked with the date.
    */
   public boolean isPromptTime() {
      // An unset attribute reads as false, so a new combo asks only for the date.
      return getBoolean("promptTime", false);
   }

   public void setPromptTime(boolean prompt) {
      setAttr("promptTime", Boolean.valueOf(prompt));
   }
}
