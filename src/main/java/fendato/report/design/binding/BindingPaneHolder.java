/*
 * Keeps an editable copy of a report element's binding settings and picks which set of binding
 * panes to show for it. The constructor stores the element's data view attribute or binding
 * attribute in the model field, or builds a new binding attribute, then chooses a pane-set type
 * from the model and the element kind. It adds the selected panes from a shared static table.
 * Changing the visible pane populates it. sync asks the current pane to write back and, on
 * success, checks the pane-set type again, rebuilding and notifying restructure listeners only
 * when it changed. The pane objects are static, so every holder shares them and rebinds them each
 * time panes are rebuilt.
 */
package fendato.report.design.binding;

import fendato.report.design.DesignFilterContext;
import fendato.report.internal.BindableElement;
import fendato.report.internal.BindableFieldElementDef;
import fendato.report.internal.ChartElementDef;
import fendato.report.internal.Groupable;
import fendato.report.internal.MapElementDef;
import fendato.report.internal.SectionElementDef;
import fendato.report.internal.TableElementDef;
import fendato.report.internal.binding.BindingAttr;
import fendato.report.internal.binding.MapBindingAttr;
import fendato.report.internal.dataview.DataViewAttr;

import java.util.HashMap;

/**
 * The holds a number of binding panes of various kinds.
 *
 */
public class BindingPaneHolder extends PaneHolder {
   /**
    * Data view attribute.
    */
   public static final int DATA_VIEW_ATTR = 1;
   /**
    * Binding attribute.
    */
   public static final int BINDING_ATTR = 2;
   /**
    * Source pane.
    */
   public static final int SOURCE = 1;
   /**
    * Condition pane.
    */
   public static final int CONDITION = 2;
   /**
    * Column pane.
    */
   public static final int COLUMN = 4;
   /**
    * Summary pane.
    */
   public static final int SUMMARY = 8;
   /**
    * Option pane.
    */
   public static final int OPTION = 16;
   /**
    * Custom summary pane.
    */
   public static final int CUSTOM_SUMMARY = 32;
   /**
    * Custom column pane.
    */
   public static final int CUSTOM_COLUMN = 64;
   /**
    * Custom condition pane.
    */
   public static final int CUSTOM_CONDITION = 128;
   /**
    * All panes.
    */
   public static final int ALL = (1 << 16) - 1;

   /**
    * Construct a binding pane panel.
    */
   public BindingPaneHolder(DesignFilterContext context, int selectedPanes) {
      // The order matters: context and elem must be set before the model is built from elem, and
      // both model and paneSelector must be set before resetPanesType reads them.
      this.context = context;
      this.paneSelector = selectedPanes;
      elem = context.getReportElement();
      initBindingModel();
      resetPanesType();
   }

   /**
    * Get the panel that is currently visible.
    */
   public BindingPane currentPane() {
      return getBindingPane(current);
   }

   /**
    * Get the specified BindingPane.
    */
   public BindingPane getBindingPane(int index) {
      // An out-of-range index, including a current value of -1 when nothing has been added, yields
      // null rather than an exception.
      return index < 0 || index >= size() ? null :
         (BindingPane) holder.get(index);
   }

   /**
    * Initialized after data remove.
    */
   public void ready() {
      // Panes are only populated once the base holder is ready, so the visible pane shows the
      // model's current state.
      super.ready();
      if(currentPane() != null) {
         currentPane().populate();
      }
   }

   /**
    * Get the binding model.
    */
   public Object getBindingModel() {
      return model;
   }

   /**
    * Get the binding model.
    */
   public Object getBindingModel(int type) {
      // DATA_VIEW_ATTR is accepted only for Groupable elements; any other combination throws.
      // Asking for the kind the model does not hold replaces the model with a new copy taken from
      // the element.
      if(type == DATA_VIEW_ATTR && elem instanceof Groupable) {
         return getDataViewAttr();
      }
      else if(type == BINDING_ATTR) {
         return getBindingAttr();
      }

      throw new RuntimeException("Unexcepted type: " + type + ", " + elem);
   }

   /**
    * Sets the index.
    */
   protected void setIndex(int idx) {
      super.setIndex(idx);
      currentPane().populate();
   }

   /**
    * Syncs labels and order fields for binding model.
    */
   protected boolean sync() {
      // With no visible pane there is nothing to write back, so the sync counts as successful.
      boolean success = currentPane() == null ? true :
         currentPane().update();

      if(success) {
         // A pane's update may have swapped the model kind through getBindingModel, so the pane
         // set is re-evaluated after a successful write-back.
         resetPanesType();
      }

      return success;
   }

   /**
    * Initialize binding model.
    */
   private void initBindingModel() {
      // A Groupable's data view attribute takes precedence over a binding attribute. Either one is
      // cloned, so edits go to the clone rather than to the element's own object until written
      // back.
      if(elem instanceof Groupable &&
         ((Groupable) elem).getDataViewAttr() != null)
      {
         model = ((Groupable) elem).getDataViewAttr().clone();
      }
      else if(elem.getBindingAttr() != null) {
         model = elem.getBindingAttr().clone();
      }
      else {
         BindingAttr attr = null;

         // Map elements need the map-specific attribute subclass; every other element gets a plain
         // one keyed by its class.
         if(elem instanceof MapElementDef) {
            attr = new MapBindingAttr();
         }
         else {
            attr = new BindingAttr(elem.getClass());
         }

         // 3 for grouped or field elements, 1 otherwise
         attr.setType((elem instanceof Groupable ||
            elem instanceof BindableFieldElementDef) ? 3 : 1);
         model = attr;
      }
   }

   /**
    * Reset panes type.
    */
   private void resetPanesType() {
      // The checks run in priority order. A data view model wins, a field element comes before the
      // Groupable test, and any non-Groupable element gets the aggregate panes. For example, a
      // Groupable table bound by a plain BindingAttr gets TABLE_PANES.
      int type = -1;

      if(model instanceof DataViewAttr) {
         type = DATA_VIEW_PANES;
      }
      else if(elem instanceof BindableFieldElementDef) {
         type = FIELD_PANES;
      }
      else if(!(elem instanceof Groupable)) {
         type = AGGREGATE_PANES;
      }
      else if(elem instanceof TableElementDef) {
         type = TABLE_PANES;
      }
      else if(elem instanceof SectionElementDef) {
         type = SECTION_PANES;
      }
      else if(elem instanceof ChartElementDef) {
         type = CHART_PANES;
      }
      else if(elem instanceof MapElementDef) {
         type = MAP_PANES;
      }
      else {
         throw new RuntimeException("Unexcepted element: " + elem);
      }

      // panesType starts at -1, so the first call always builds panes; later calls skip the
      // rebuild and notifications when the type is unchanged.
      if(type == panesType) {
         return;
      }

      panesType = type;
      restructurePanes();

      for(int i = 0; i < listeners.size(); i++) {
         ((RestructureListener) listeners.get(i)).restructured(this);
      }
   }

   /**
    * Restructure panes.
    */
   private void restructurePanes() {
      // reset clears the previously added panes before the new set is added.
      Integer key = new Integer(panesType);
      reset();

      BindingPane[] panes = (BindingPane[]) protomap.get(key);

      for(int i = 0; i < panes.length; i++) {
         // Bit i of the selector keeps the i-th entry of the array, whatever pane sits there. For
         // example, a selector of 3 on TABLE_PANES keeps src and col. ALL keeps every entry.
         if((paneSelector & (1 << i)) != 0) {
            // The pane instances are static and shared, so each one is pointed at this holder and
            // context again before it is added.
            panes[i].setBindingPaneHolder(this);
            panes[i].setContext(context);
            add(panes[i]);
         }
      }

      // super.ready is called, not this.ready, so rebuilding does not populate a pane.
      super.ready();
   }

   /**
    * Get binding attribute.
    */
   private BindingAttr getBindingAttr() {
      // Reuses the model if it already holds a binding attribute. Otherwise it applies the same
      // fallback as initBindingModel and makes the result the model.
      if(model instanceof BindingAttr) {
         return (BindingAttr) model;
      }

      BindingAttr attr = elem.getBindingAttr();

      if(attr == null) {
         if(elem instanceof MapElementDef) {
            attr = new MapBindingAttr();
         }
         else {
            attr = new BindingAttr(elem.getClass());
         }

         // 3 for grouped or field elements, 1 otherwise
         attr.setType((elem instanceof Groupable ||
            elem instanceof BindableFieldElementDef) ? 3 : 1);
      }
      else {
         attr = (BindingAttr) attr.clone();
      }

      model = attr;
      return attr;
   }

   /**
    * Get data view attribute.
    */
   private DataViewAttr getDataViewAttr() {
      if(model instanceof DataViewAttr) {
         return (DataViewAttr) model;
      }

      // The cast relies on getBindingModel admitting only Groupable elements for this kind.
      Groupable group = (Groupable) elem;
      DataViewAttr attr = group.getDataViewAttr();
      attr = attr == null ? new DataViewAttr() : (DataViewAttr) attr.clone();
      model = attr;
      return attr;
   }

   private static final int DATA_VIEW_PANES = 1;
   private static final int AGGREGATE_PANES = 2;
   private static final int TABLE_PANES = 3;
   private static final int CHART_PANES = 4;
   private static final int SECTION_PANES = 5;
   private static final int FIELD_PANES = 6;
   private static final int MAP_PANES = 7;

   /**
    * Holds either a DataViewAttr or a BindingAttr; which one decides whether the data view panes
    * are used.
    */
   private Object model;
   private BindableElement elem;
   private DesignFilterContext context;
   private int panesType = -1;
   private int paneSelector = ALL;

   // map from panesType to array of binding panes
   private static HashMap protomap = new HashMap() {
      // The map pane array is built on the first request and stored, so later requests get the
      // same array. It reuses the shared source, column and condition panes and adds its own map
      // and feature panes.
      public synchronized Object get(Object key) {
         Object value = super.get(key);

         // add mapFeatureBinding pane when binding map
         if(value == null && key.equals(new Integer(MAP_PANES))) {
            FeatureResolutionPane feature = new FeatureResolutionPane();
            MapPane map = new MapPane();

            BindingPane[] arr = new BindingPane[] {
               src, col, cond, map, feature
            };

            super.put(new Integer(MAP_PANES), arr);

            return arr;
         }

         return value;
      }
   };

   /**
    * Static fields initialize in textual order, but the static block below runs after all of them,
    * so the tables it fills never hold null panes.
    */
   private static SourcePane src = new SourcePane();
   private static ColumnSelectionPane col = new ColumnSelectionPane();
   private static ConditionFilterPane cond = new ConditionFilterPane();
   private static TableSummaryPane table = new TableSummaryPane();
   private static ChartPane chart = new ChartPane();
   private static FeatureResolutionPane feature = null;
   private static GroupPane sec = new GroupPane();
   private static AggregatePane aggr = new AggregatePane();
   private static TableOptionPane topt = new TableOptionPane();
   private static SectionOptionPane sopt = new SectionOptionPane();
   private static CustomColumnSelectionPane ccol =
      new CustomColumnSelectionPane();
   private static CustomConditionSelectionPane ccond =
      new CustomConditionSelectionPane();
   private static CustomTableSummaryPane ctable =
      new CustomTableSummaryPane();

   static {
      // Array order sets which selector bit picks each pane; source is always first, so bit 0
      // selects it.
      protomap.put(new Integer(AGGREGATE_PANES), new BindingPane[] {
         src, aggr
      });
      protomap.put(new Integer(TABLE_PANES), new BindingPane[] {
         src, col, cond, table, topt
      });
      protomap.put(new Integer(CHART_PANES), new BindingPane[] {
         src, col, cond, chart
      });
      protomap.put(new Integer(SECTION_PANES), new BindingPane[] {
         src, col, cond, sec, sopt
      });
      protomap.put(new Integer(DATA_VIEW_PANES), new BindingPane[] {
         src, ctable, ccol, ccond
      });
      protomap.put(new Integer(FIELD_PANES), new BindingPane[] {
         src, col, cond
      });
   }
}
