package fendato.report.internal;

import fendato.report.ReportSheet;
import fendato.report.internal.binding.BindingAttr;

/**
 * A form field whose choices come from data: its binding names the source and the column, and
 * merged tells if the bound choices are added to the ones set by hand.
 */
public class BindableFieldElementDef extends FieldElementDef implements BindableElement {
   public BindableFieldElementDef() {
   }

   public BindableFieldElementDef(ReportSheet report) {
      super(report);
   }

   public BindableFieldElementDef(ReportSheet report, String form, String name) {
      super(report, form, name);
   }

   public BindingAttr getBindingAttr() {
      return (BindingAttr) getAttr("binding");
   }

   public void setBindingAttr(BindingAttr binding) {
      setAttr("binding", binding);
   }

   public boolean isMerged() {
      return Boolean.TRUE.equals(getAttr("merged"));
   }

   public void setMerged(boolean merged) {
      setAttr("merged", merged);
   }

   public Object clone() {
      BindableFieldElementDef elem = (BindableFieldElementDef) super.clone();
      elem.setBindingAttr(getBindingAttr() == null ? null :
         (BindingAttr) getBindingAttr().clone());
      return elem;
   }
}
