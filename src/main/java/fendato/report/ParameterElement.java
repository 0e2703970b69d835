package fendato.report;

import fendato.report.internal.binding.BindingAttr;

/**
 * An element of a parameter sheet that asks one parameter; its choices may be bound to data.
 */
public interface ParameterElement extends ReportElement {
   /**
    * Get the binding of the choices, or null.
    */
   public BindingAttr getBindingAttr();
}
