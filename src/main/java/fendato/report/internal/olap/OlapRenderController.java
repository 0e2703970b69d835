/*
 * Shows a binding state's pivot on a renderer and maps its clickable cells. updateRenderer first
 * hands the renderer the state and display type, then, when a pivot exists, gives it to the cube's
 * table element, wraps it in a TablePaintable and builds three maps from cell rectangles to row
 * header refs, column header refs and measure refs. With no pivot it clears the paintables and
 * stops, so the area maps are not set on that path.
 */
package fendato.report.internal.olap;

import fendato.report.Paintable;
import fendato.report.internal.TablePaintable;
import fendato.report.internal.binding.DimensionRef;
import fendato.report.internal.binding.MeasureRef;
import fendato.report.lens.DefaultTableLens;
import fendato.uql.VariableTable;

import java.awt.Rectangle;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Renders the pivot of a binding state on a view: the pivot's table painted, and the areas of
 * its row headers' and column headers' member cells and of its measures (where a click or drop
 * on the view finds them).
 */
public class OlapRenderController {
   public void updateRenderer(OlapModelController controller, OlapRenderer renderer,
                              OlapBindingState state, Object options, VariableTable vars)
   {
      DefaultTableLens table = state.getTable();
      // Without element info the display type falls back to 1.
      int dtype = controller.getInfo() == null ? 1 : controller.getInfo().getDisplayType();
      renderer.setBindingState(state);
      renderer.setDisplayType(dtype);

      if(table == null) {
         renderer.setPaintables(null);
         return;
      }

      if(controller.getInfo() != null) {
         ((fendato.report.internal.TableElementDef)
            controller.getInfo().getElement().getTableElement()).setTable(table);
      }

      TablePaintable tp = new TablePaintable(table, controller.getInfo() == null ? null :
                                             controller.getInfo().getElement());
      // The paintable sits at the origin before its cell bounds are read for the areas below.
      tp.setLocation(new java.awt.Point(0, 0));
      renderer.setPaintables(new Paintable[] {tp});

      {
         List<DimensionRef> rows = state.getBindingAttr().getRowHeaders();
         List<DimensionRef> cols = state.getBindingAttr().getColumnHeaders();
         List<MeasureRef> ms = state.getBindingAttr().getMeasures();
         // Keys are Rectangles, so a cell rectangle equal to an earlier key replaces that entry.
         Map rareas = new HashMap(), careas = new HashMap(), mareas = new HashMap();
         int hrows = table.getHeaderRowCount(), hcols = table.getHeaderColCount();

         // each cell of a header's members (and totals) is a hotspot of the header
         for(int i = 0; i < rows.size() && i < hcols; i++) {
            // Row header i owns header column i, from the first body row down; null cells are
            // skipped. With two row headers and hrows 2, cells (2,0), (3,0) and so on map to
            // rows.get(0).
            for(int r = hrows; r < table.getRowCount(); r++) {
               if(table.getObject(r, i) != null) {
                  rareas.put(rect(tp, r, i), rows.get(i));
               }
            }
         }

         // Column header i owns header row i; the last header row, hrows - 1, is left out because
         // it holds the measure cells. With hrows 3, two column headers use rows 0 and 1.
         for(int i = 0; i < cols.size() && i < hrows - 1; i++) {
            for(int c = hcols; c < table.getColCount(); c++) {
               if(table.getObject(i, c) != null) {
                  careas.put(rect(tp, i, c), cols.get(i));
               }
            }
         }

         // Measure i is the cell on the last header row at column hcols + i; with hcols 2, measure
         // 0 is at column 2, and the loop stops at the table's column count.
         for(int i = 0; i < ms.size() && hcols + i < table.getColCount(); i++) {
            mareas.put(rect(tp, hrows - 1, hcols + i), ms.get(i));
         }

         renderer.setRowHeaderAreas(rareas);
         renderer.setColumnHeaderAreas(careas);
         renderer.setMeasureAreas(mareas);
      }
   }

   private static Rectangle rect(TablePaintable tp, int r, int c) {
      fendato.report.internal.Bounds b = tp.getCellBounds(r, c, true);
      // The int casts drop any fractional part of the cell bounds.
      return new Rectangle((int) b.x, (int) b.y, (int) b.width, (int) b.height);
   }
}
