package fendato.report.internal;

import fendato.report.ReportElement;
import fendato.report.internal.binding.BindingAttr;

/**
 * An element bound to data: its binding names the data source and the columns it shows.
 */
public interface BindableElement extends ReportElement {
   /**
    * Get the binding, or null if the element is not bound.
    */
   public BindingAttr getBindingAttr();

   /**
    * Set the binding.
    */
   public void setBindingAttr(BindingAttr attr);

   /**
    * Get the source of the binding, or null if the element is not bound.
    */
   public default fendato.report.internal.binding.SourceAttr getSourceAttr() {
      BindingAttr attr = getBindingAttr();
      return attr == null ? null : attr.getSourceAttr();
   }
}
