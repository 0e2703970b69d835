/*
 * A form push button whose label is kept in the "text" attribute; the four-argument constructor
 * sets form and name through FieldElementDef first, then the label.
 */
package fendato.report.internal;

import fendato.report.ReportSheet;

/**
 * A push button of a form.
 */
public class ButtonElementDef extends FieldElementDef implements TextBased,
   fendato.report.ButtonElement
{
   public ButtonElementDef() {
   }

   public ButtonElementDef(ReportSheet report, String form, String name) {
      super(report, form, name);
   }

   public ButtonElementDef(ReportSheet report, String form, String name, String text) {
      this(report, form, name);
      setText(text);
   }

   public String getText() {
      return getString("text");
   }

   public void setText(String val) {
      setAttr("text", val);
   }
}
