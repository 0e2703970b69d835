package fendato.report.internal;

import fendato.report.internal.binding.BindingAttr;
import fendato.report.internal.binding.SummaryAttr;
import fendato.report.internal.dataview.DataViewAttr;

/**
 * A bound element whose data may be grouped and summarized (table, section, chart), and bound
 * to a data view.
 */
public interface Groupable extends BindableElement, NonScalar {
   /**
    * Get the binding to a data view, or null if the element is bound otherwise.
    */
   public DataViewAttr getDataViewAttr();

   public void setDataViewAttr(DataViewAttr attr);

   /**
    * Check if the element may be changed (grouped, sorted, filtered) by its viewer.
    */
   public boolean isAdhocEnabled();

   public void setAdhocEnabled(boolean adhoc);

   /**
    * Get the summary of the binding, or null.
    */
   public default SummaryAttr getSummaryAttr() {
      BindingAttr attr = getBindingAttr();
      return attr == null ? null : attr.getSummaryAttr();
   }
}
