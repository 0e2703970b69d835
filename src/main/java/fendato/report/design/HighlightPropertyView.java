/*
 * Edits highlight groups for the selected report element in a property pane, for three kinds of
 * element: table elements, text-based elements and map elements. A table element keeps one group
 * per table data path inside a highlight attribute, while text and map elements each hold a single
 * group. populate reads the selection, fills the HighlightPane with fields, a value type or map
 * levels plus a clone of the current group, and caches the attribute, data path and group in
 * fields. update later compares the pane's group with the earlier group, writes it back only when
 * it differs, and fires a "highlight" property change whose old value is a clone taken before the
 * change.
 */
package fendato.report.design;

import fendato.report.MapElement;
import fendato.report.ReportElement;
import fendato.report.SectionBand;
import fendato.report.TableDataPath;
import fendato.report.TableFilter;
import fendato.report.TableLens;
import fendato.report.filter.HighlightGroup;
import fendato.report.internal.BaseElement;
import fendato.report.internal.MapElementDef;
import fendato.report.internal.SectionElementDef;
import fendato.report.internal.SectionPaintable;
import fendato.report.internal.TableElementDef;
import fendato.report.internal.TextBased;
import fendato.report.internal.binding.BindingAttr;
import fendato.report.internal.binding.CubeBindingAttr;
import fendato.report.internal.binding.Field;
import fendato.report.internal.binding.MapAttr;
import fendato.report.internal.binding.MapBindingAttr;
import fendato.report.internal.table.TableHighlightAttr;
import fendato.report.map.MapLayer;
import fendato.uql.ColumnSelection;
import fendato.uql.schema.StringType;

import java.awt.BorderLayout;
import java.awt.Point;
import java.beans.PropertyChangeEvent;
import java.util.Enumeration;

/**
 * HighlightPropertyView shows the highlight properties of a highlight
 * of a data path.
 *
 */
public class HighlightPropertyView extends AbstractPropertyView {
   /**
    * Constructor.
    */
   public HighlightPropertyView() {
      super();
      setLayout(new BorderLayout(0, 0));
      pane = new HighlightPane();
      add(pane, BorderLayout.CENTER);
   }

   /**
    * Populate view.
    */
   public void populate() {
      super.populate();

      // The element is cached here because update and removeProperty later act on this cached
      // element rather than on the current selection.
      elem = getSelectedElement();
      // Without a context the pane gets a null report.
      pane.setReport(context == null ? null : context.getReport());

      // populate highlight pane
      if(elem instanceof TableElementDef) {
         populateTableHighlight();
      }
      else if(elem instanceof TextBased) {
         populateTextBased();
      }
      else if(elem instanceof MapElementDef) {
         populateMapHighlight();
      }
   }

   /**
    * Populate the table highlight properties.
    */
   private void populateTableHighlight() {
      TableElementDef elem = (TableElementDef) this.elem;

      // hattr is read before the null-path check, so getPropertyDataPaths still lists the table's
      // paths when no data path is selected.
      tpath = getSelectedDataPath();
      hattr = elem == null  ? null : elem.getHighlightAttr();

      if(tpath == null) {
         return;
      }

      // not on the same table?
      if(!tpath.equals(getSelectedTableDataPath())) {
         pane.setEnabled(false);
         return;
      }
      else {
         pane.setEnabled(true);
      }

      TableLens table = elem.getTable();
      TableLens filterTable = elem.getFilterTable();
      Field[] flds;

      if(tpath.isRow()) {
         // Row paths use the selected row, and a negative index offers no fields.
         int trow = getSelectedTableRow();

         if(trow < 0) {
            flds = new Field[0];
         }
         else {
            // The row index is in the displayed table's coordinates, so it is mapped down the
            // filter chain to the filter table before asking which fields that row can test.
            int row = getBaseRowIndex(table, filterTable, trow);
            flds = TableHighlightAttr.getAvailableFields(filterTable, row);
         }
      }
      // cell?
      else {
         // Cell paths take the selected cell as a Point with x as the column and y as the row;
         // only the row is mapped to the filter table, and the column is passed unchanged.
         Point point = getSelectedTableCell();

         if(point != null) {
            int trow = point.y;
            int tcol = point.x;

            int row = getBaseRowIndex(table, filterTable, trow);
            flds = TableHighlightAttr.getAvailableFields(filterTable, row,
                                                         tcol);
         }
         else {
            flds = new Field[0];
         }
      }

      ColumnSelection columns = getColumnSelection(flds);
      // Tables bound to a cube get no source attribute in the pane.
      boolean isCube = (elem.getBindingAttr() instanceof CubeBindingAttr);

      pane.setColumnSelection(columns);
      pane.setHideFields(false);
      pane.setSourceAttr(isCube ? null : elem.getSourceAttr());
      pane.setAvailableLevels(null);
      hg = hattr == null || tpath == null ? null :
                     hattr.getHighlight(tpath);
      // The pane edits a clone, so the element's group stays untouched until update, and hg keeps
      // the original for the change check there.
      pane.setHighlightGroup(hg == null ? null : (HighlightGroup) hg.clone());

      if(hattr == null) {
         pane.setAllHighlights(null, null);
      }
      else {
         // Besides the selected path's group, the pane receives every group of the table together
         // with its data path.
         pane.setAllHighlights(hattr.getAllHighlights(),
                               hattr.getAllDataPaths());
      }

      pane.populate();
   }

   /**
    * Populate the textbased element's properties.
    */
   private void populateTextBased() {
      TextBased elem = (TextBased) this.elem;
      // The parent is read through BaseElement, so a TextBased element must also be a BaseElement
      // here.
      Object container = ((BaseElement) this.elem).getParent();

      if(container instanceof SectionBand) {
         SectionBand sband = (SectionBand) container;
         // A text element inside a section band counts as bound when the band maps the element's
         // ID to a non-empty binding name.
         String name = sband.getBinding(elem.getID());
         SectionPaintable gridPa =
            context.getCurrentPage().getSectionPaintable(sband);

         // not a binding section element?
         if(name == null || name.equals("") || gridPa == null) {
            pane.setHideFields(true);
            pane.setTypeNode(new StringType());
         }
         else {
            SectionElementDef secele = (SectionElementDef) gridPa.getElement();
            TableLens table = secele.getFilterTable();

            if(table != null) {
               // Fields are taken at the row index equal to the header row count, the first row
               // after the headers; with one header row that is row 1.
               Field[] flds = TableHighlightAttr.getAvailableFields(
                  table, table.getHeaderRowCount());

               ColumnSelection columns = getColumnSelection(flds);
               pane.setColumnSelection(columns);
            }

            // If the section's filter table is null, the pane keeps whatever column selection it
            // already had.
            pane.setSourceAttr(secele.getSourceAttr());
            pane.setHideFields(false);
         }
      }
      else {
         pane.setHideFields(true);
         pane.setTypeNode(new StringType());
      }

      pane.setAllHighlights(null, null);
      pane.setAvailableLevels(null);
      // Clearing hattr makes getPropertyDataPaths return null and keeps removeProperty off the
      // table branch for this element.
      hattr = null;
      hg = elem == null ? null : elem.getHighlightGroup();
      pane.setHighlightGroup(hg == null ? null : (HighlightGroup) hg.clone());
      pane.populate();
   }

   /**
    * Populate the map highlight properties.
    */
   private void populateMapHighlight() {
      MapElementDef elem = (MapElementDef) this.elem;
      MapBindingAttr mbind = (MapBindingAttr) elem.getBindingAttr();
      MapAttr mattr = mbind.getMapAttr();

      pane.setHideFields(false);
      // Map highlights test the map binding's columns, with the aggregate column's type as the
      // value type.
      pane.setColumnSelection(mbind.getColumnSelectionAttr().getColumnSelection());
      pane.setSourceAttr(mbind.getSourceAttr());
      pane.setTypeNode(mattr.getAggregateColumn().getTypeNode());
      pane.setAllHighlights(null, null);
      // The array length comes from the geography column count and is filled with layer names in
      // the order getLayers returns them.
      String[] levels = new String[mattr.getGeographyColumnCount()];
      Enumeration en = mattr.getLayers();

      for(int i = 0; en.hasMoreElements(); i++) {
         MapLayer layer = (MapLayer) en.nextElement();
         levels[i] = layer.getName();
      }

      pane.setAvailableLevels(levels);
      hattr = null;
      hg = elem.getHighlightGroup();
      pane.setHighlightGroup(hg == null ? null : (HighlightGroup) hg.clone());
      pane.populate();
   }

   /**
    * Get the all the data paths.
    */
   public Enumeration getPropertyDataPaths() {
      // Null unless the last populate was for a table element that has a highlight attribute.
      return hattr != null ? hattr.getAllDataPaths() : null;
   }

   /**
    * Remove the property of the specified data path.
    */
   public void removeProperty(TableDataPath dpath) {
      // Cloned before any change so the event can carry the prior state as its old value.
      ReportElement old = (ReportElement) elem.clone();
      boolean changed = false;

      // A non-null path clears that path's group in the table attribute and stores the attribute
      // back; a null path clears the single group of a text or map element; any other case changes
      // nothing and fires no event.
      if(dpath != null && hattr != null) {
         hattr.setHighlight(dpath, null);
         ((TableElementDef) elem).setHighlightAttr(hattr);
         changed = true;
      }
      else if(dpath == null && (elem instanceof TextBased)) {
         ((TextBased) elem).setHighlightGroup(null);
         changed = true;
      }
      else if(dpath == null && (elem instanceof MapElement)) {
         ((MapElement) elem).setHighlightGroup(null);
         changed = true;
      }

      if(changed) {
         firePropertyChangeEvent(new PropertyChangeEvent(elem, "highlight",
                                                         old, elem));
      }
   }

   /**
    * Get column selection.
    */
   private ColumnSelection getColumnSelection(Field[] flds) {
      // Null input yields null, which the pane takes as its column selection, while an empty array
      // yields an empty selection.
      if(flds == null) {
         return null;
      }

      ColumnSelection cols = new ColumnSelection();

      for(int j = 0; j < flds.length; j++) {
         cols.addAttribute(flds[j]);
      }

      return cols;
   }

   /**
    * Change the enabled state of the component.
    * This will also set the enabled state of all the contained
    * components.
    */
   public void setEnabled(boolean enabled) {
      super.setEnabled(enabled);
      // The contained pane is switched as well, since disabling this view alone would not disable
      // it.
      pane.setEnabled(enabled);
   }

   /**
    * Check if support editing this property view.
    */
   public boolean supportsEditing() {
      if(!super.supportsEditing()) {
         return false;
      }

      // This checks the current selection rather than the element cached by populate.
      BaseElement elem = (BaseElement) getSelectedElement();

      if(elem instanceof TableElementDef) {
         TableElementDef objelem = (TableElementDef) elem;
         TableDataPath dpath = getSelectedDataPath();

         // A table is editable only at a selected data path where its table supports highlighting.
         return dpath != null && TableHighlightAttr.supportsHighlight(
            objelem.getTable(), dpath);
      }
      else if(elem instanceof TextBased) {
         return true;
      }
      else if(elem instanceof MapElementDef) {
         // A map needs a map binding with a non-null aggregate column, because
         // populateMapHighlight reads that column's type.
         BindingAttr bind = ((MapElementDef) elem).getBindingAttr();

         if(!(bind instanceof MapBindingAttr)) {
            return false;
         }

         MapBindingAttr mbind = (MapBindingAttr) bind;

         return mbind.getMapAttr().getAggregateColumn() != null;
      }

      return false;
   }

   /**
    * Check if the property has been defined.
    */
   public boolean isPropertyDefined() {
      // Counts the highlights held by the pane, including edits not yet written back by update.
      return pane.getHighlightCount() > 0;
   }

   /**
    * Update property pane. This will updates the
    * propery defined by the pane to the component.
    */
   public boolean update() {
      // Dispatches on the element cached by populate and returns false for any other element type.
      if(elem instanceof TableElementDef) {
         return updateTableHighlight();
      }
      else if(elem instanceof TextBased) {
         return updateTextBased();
      }
      else if(elem instanceof MapElementDef) {
         return updateMapHighlight();
      }

      return false;
   }

   /**
    * Update the table highlight properties.
    */
   private boolean updateTableHighlight() {
      TableElementDef elem = (TableElementDef) this.elem;
      ReportElement old = (ReportElement) this.elem.clone();
      // lhg is the group read by populateTableHighlight, taken before the pane was given its
      // clone.
      HighlightGroup lhg = hg;

      // hg is replaced by the pane's group even when the method then returns false because there
      // is no attribute.
      hg = pane.getHighlightGroup();

      if(hattr == null) {
         return false;
      }

      // value not changed? do not change
      if((hg == null ? hg != lhg : !hg.equals(lhg))) {
         // A change is a null new group with a non-null old one, or a non-null new group not equal
         // to the old; two nulls count as unchanged.
         hattr.setHighlight(tpath, hg);
         elem.setHighlightAttr(hattr);

         // Without a context the element is still updated but no event is fired.
         if(context != null) {
            firePropertyChangeEvent(new PropertyChangeEvent(elem, "highlight",
                                                            old, this.elem));
         }
      }

      // Returns true whether or not anything changed.
      return true;
   }

   /**
    * Update the textbased element's highlight properties.
    */
   private boolean updateTextBased() {
      TextBased elem = (TextBased) this.elem;
      ReportElement old = (ReportElement) this.elem.clone();
      // Compared with the element's current group rather than with the cached hg.
      HighlightGroup tlhg = elem.getHighlightGroup();

      hg = pane.getHighlightGroup();

      // value not changed? do not change
      if((hg == null ? hg != tlhg : !hg.equals(tlhg))) {
         elem.setHighlightGroup(hg);

         if(context != null) {
            firePropertyChangeEvent(new PropertyChangeEvent(this.elem, "highlight",
                                                            old, this.elem));
         }
      }

      return true;
   }

   /**
    * Update the map highlight properties.
    */
   private boolean updateMapHighlight() {
      MapElementDef elem = (MapElementDef) this.elem;
      // lhg is the group cached by populateMapHighlight.
      HighlightGroup lhg = hg;

      hg = pane.getHighlightGroup();

      // value not changed? do not change
      if((hg == null ? hg != lhg : !hg.equals(lhg))) {
         // The element is cloned before setHighlightGroup, so the event carries the old group.
         ReportElement old = (ReportElement) this.elem.clone();
         elem.setHighlightGroup(hg);

         if(context != null) {
            firePropertyChangeEvent(new PropertyChangeEvent(elem, "highlight",
                                                            old, this.elem));
         }
      }

      return true;
   }

   /**
    * Map a row of a table lens to the row of one of its underlying tables.
    * @param ltable the table lens the row belongs to.
    * @param otable the underlying table lens to map the row into.
    * @param orow the row index in ltable.
    * @return the row index in otable.
    */
   private int getBaseRowIndex(TableLens ltable, TableLens otable, int orow) {
      // Each TableFilter maps the row to its base table's index and the walk moves down one level,
      // stopping at otable or at the first lens that is not a filter; e.g. a filter directly over
      // otable that maps row 5 to 3 yields 3.
      while(ltable != otable && ltable instanceof TableFilter) {
         orow = ((TableFilter) ltable).getBaseRowIndex(orow);

         ltable = ((TableFilter) ltable).getTable();
      }

      // A negative mapped index is clamped to the first row.
      if(orow < 0) {
         orow = 0;
      }

      return orow;
   }

   private ReportElement elem;
   private HighlightPane pane;
   /**
    * The table highlight attribute from the last table populate; it is null after a text or map
    * populate.
    */
   private TableHighlightAttr hattr;
   /**
    * The data path whose group is edited, set by populateTableHighlight.
    */
   private TableDataPath tpath;
   /**
    * Holds the element's group from populate, then the pane's group after update, and it is the
    * baseline for the next table or map change check.
    */
   private HighlightGroup hg;
}
