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
      return binding;
   }

   public void setBindingAttr(BindingAttr binding) {
      this.binding = binding;
   }

   public boolean isMerged() {
      return merged;
   }

   public void setMerged(boolean merged) {
      this.merged = merged;
   }

   public Object clone() {
      BindableFieldElementDef elem = (BindableFieldElementDef) super.clone();
      elem.binding = binding == null ? null : (BindingAttr) binding.clone();
      return elem;
   }

   private BindingAttr binding;
   private boolean merged;
}
