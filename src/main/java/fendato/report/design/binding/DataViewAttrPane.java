package fendato.report.design.binding;

import fendato.report.internal.dataview.DataView;
import fendato.report.internal.dataview.DataViewAttr;

/**
 * DataViewAttrPane is the base class for a binding pane
 * that works with a DataViewAttr binding model.
 *
 */
abstract class DataViewAttrPane extends BindingPane {
   /**
    * Constructor.
    */
   protected DataViewAttrPane() {
   }

   /**
    * Verify the data of the pane. This method is called usually when
    * to commit or before take action.
    * @return true if data is verified; false otherwise.
    */
   @Override
   public boolean verify(boolean search) {
      // This base accepts any state and ignores the search flag, so a subclass that needs checks
      // must override it.
      return true;
   }

   /**
    * Get the data view attribute binding model.
    */
   protected DataViewAttr getDataViewAttr() {
      // Binding model slot 1 must hold a DataViewAttr, or this cast throws ClassCastException.
      return (DataViewAttr) holder.getBindingModel(BindingPaneHolder.DATA_VIEW_ATTR);
   }

   /**
    * Get the data view referenced by the data view attribute.
    */
   protected DataView getDataView() {
      DataViewAttr dvattr = getDataViewAttr();
      // The view is looked up by name in the report at each call.
      return context.getReport().getDataView(dvattr.getDataViewName());
   }

   /**
    * Synchronize all the fields' cell binding panels with the new data view.
    * @param dvattr the data view attribute to sync with.
    * @param dataview the data view to sync with.
    */
   protected abstract void sync(DataViewAttr dvattr, DataView dataview);
}
