package fendato.report.internal.olap;

import fendato.report.Paintable;

/**
 * A view the pivot of a cube is rendered on.
 */
public interface OlapRenderer {
   /**
    * Show the painted pivot (a table, or a chart: display type 2).
    */
   public void setPaintables(Paintable[] paintables);

   public void setDisplayType(int type);

   public void setBindingState(OlapBindingState state);

   /**
    * The areas (shapes in the pivot) of the row headers, column headers and measures, each to
    * its dimension or measure ref.
    */
   public void setRowHeaderAreas(java.util.Map areas);

   public void setColumnHeaderAreas(java.util.Map areas);

   public void setMeasureAreas(java.util.Map areas);
}
