package fendato.report.internal;

import fendato.report.ReportSheet;
import fendato.report.TableDataDescriptor;
import fendato.report.TableDataPath;
import fendato.report.TableElement;
import fendato.report.TableLens;
import fendato.report.internal.binding.BindingAttr;
import fendato.report.lens.DefaultTableLens;
import fendato.report.style.TableStyle;

/**
 * A table element: its data (a table lens) and its style.
 */
public class TableElementDef extends BaseElement implements TableElement, TableGroupable, Tabular {
   public TableElementDef() {
      this(null);
   }

   public TableElementDef(ReportSheet report) {
      this(report, 3, 3);
   }

   /**
    * A table of rows and columns, the first row the column headers.
    */
   public TableElementDef(ReportSheet report, int rows, int cols) {
      super(report);
      DefaultTableLens lens = new DefaultTableLens(Math.max(rows, 1), Math.max(cols, 1));

      for(int c = 0; c < lens.getColCount(); c++) {
         lens.setObject(0, c, "Column " + (c + 1));
      }

      setTable(lens);
   }

   /**
    * The formats of the table's cells by data path (empty at first).
    */
   public fendato.report.internal.table.TableFormatAttr getFormatAttr() {
      Object attr = getAttr("format");

      if(attr == null) {
         setAttr("format", attr = new fendato.report.internal.table.TableFormatAttr());
      }

      return (fendato.report.internal.table.TableFormatAttr) attr;
   }

   public void setFormatAttr(fendato.report.internal.table.TableFormatAttr attr) {
      setAttr("format", attr);
   }

   /**
    * The hyperlinks of the table's cells by data path (empty at first).
    */
   public fendato.report.internal.table.TableHyperlinkAttr getHyperlinkAttr() {
      Object attr = getAttr("links");

      if(attr == null) {
         setAttr("links", attr = new fendato.report.internal.table.TableHyperlinkAttr());
      }

      return (fendato.report.internal.table.TableHyperlinkAttr) attr;
   }

   public void setHyperlinkAttr(fendato.report.internal.table.TableHyperlinkAttr attr) {
      setAttr("links", attr);
   }

   /**
    * The highlights of the table's cells by data path (empty at first).
    */
   public fendato.report.internal.table.TableHighlightAttr getHighlightAttr() {
      Object attr = getAttr("highlights");

      if(attr == null) {
         setAttr("highlights", attr = new fendato.report.internal.table.TableHighlightAttr());
      }

      return (fendato.report.internal.table.TableHighlightAttr) attr;
   }

   public void setHighlightAttr(fendato.report.internal.table.TableHighlightAttr attr) {
      setAttr("highlights", attr);
   }

   public fendato.report.Hyperlink getHyperlink(String column) {
      return getHyperlinkAttr().getHyperlink(
         new TableDataPath(-1, TableDataPath.DETAIL, new String[] {column}));
   }

   public void setHyperlink(String column, fendato.report.Hyperlink link) {
      getHyperlinkAttr().setHyperlink(
         new TableDataPath(-1, TableDataPath.DETAIL, new String[] {column}), link);
   }

   public TableLens getTable() {
      return (TableLens) getAttr("table");
   }

   /**
    * The table with the element's filters applied; the element keeps none, so its table.
    */
   public TableLens getFilterTable() {
      return getTable();
   }

   public void setTable(TableLens table) {
      setAttr("table", table);
   }

   /**
    * Get the table's binding to data, or null.
    */
   public BindingAttr getBindingAttr() {
      return (BindingAttr) getAttr("binding");
   }

   public void setBindingAttr(BindingAttr attr) {
      setAttr("binding", attr);
   }

   /**
    * The table's display infos (binding, cell formats).
    */
   public fendato.report.internal.info.TableElementInfo getElementInfo() {
      return new fendato.report.internal.info.TableElementInfo(this);
   }

   /**
    * Get the table's binding to a data view, or null.
    */
   public fendato.report.internal.dataview.DataViewAttr getDataViewAttr() {
      return (fendato.report.internal.dataview.DataViewAttr) getAttr("dataview");
   }

   public void setDataViewAttr(fendato.report.internal.dataview.DataViewAttr attr) {
      setAttr("dataview", attr);
   }

   public boolean isAdhocEnabled() {
      return getBoolean("adhoc", false);
   }

   public void setAdhocEnabled(boolean adhoc) {
      setAttr("adhoc", Boolean.valueOf(adhoc));
   }

   /**
    * Get the layout made by hand, or null.
    */
   public fendato.report.FreehandLayout getFreehandLayout() {
      return (fendato.report.FreehandLayout) getAttr("freehand");
   }

   public void setFreehandLayout(fendato.report.FreehandLayout layout) {
      setAttr("freehand", layout);
   }

   /**
    * Get the table as laid out (its cells as the layout places them): the table itself.
    */
   public TableLens getLayoutTable() {
      return getTable();
   }

   /**
    * Get the table as shown: the table itself.
    */
   public TableLens getVisibleTable() {
      return getTable();
   }

   /**
    * Get the data of the table: the table itself.
    */
   public TableLens getBaseTable() {
      return getTable();
   }

   public TableStyle getStyle() {
      return (TableStyle) getAttr("style");
   }

   public void setStyle(TableStyle style) {
      setAttr("style", style);
   }

   /**
    * The data paths of the table's cells: header rows and detail rows, cells by column.
    */
   public TableDataDescriptor getDataDescriptor() {
      final TableLens table = getTable();

      if(table instanceof DefaultTableLens) {
         return ((DefaultTableLens) table).getDescriptor();
      }

      return new TableDataDescriptor() {
         public TableDataPath getCellDataPath(int r, int c) {
            return new TableDataPath(-1, getRowType(r), new String[] {"Column [" + c + "]"});
         }

         public TableDataPath getRowDataPath(int r) {
            return new TableDataPath(-1, getRowType(r));
         }

         public TableDataPath getColDataPath(int c) {
            TableDataPath path = new TableDataPath(-1, TableDataPath.DETAIL,
                                                   new String[] {"Column [" + c + "]"});
            path.setCol(true);
            return path;
         }

         private int getRowType(int r) {
            return table != null && r < table.getHeaderRowCount() ?
               TableDataPath.HEADER : TableDataPath.DETAIL;
         }
      };
   }

   /**
    * The table's width in inches, or 0 to fit its columns.
    */
   public double getTableWidth() {
      return getDouble("tableWidth", 0);
   }

   public void setTableWidth(double width) {
      setAttr("tableWidth", Double.valueOf(width));
   }

   /**
    * How the columns are sized (a TableLayoutPropertyEditor option).
    */
   public int getLayout() {
      return getInt("layout", 0);
   }

   public void setLayout(int layout) {
      setAttr("layout", Integer.valueOf(layout));
   }

   /**
    * The space (points) after the table.
    */
   public int getTableAdvance() {
      return getInt("tableAdvance", 0);
   }

   public void setTableAdvance(int advance) {
      setAttr("tableAdvance", Integer.valueOf(advance));
   }

   public boolean isOrphanControl() {
      return getBoolean("orphanControl", false);
   }

   public void setOrphanControl(boolean orphan) {
      setAttr("orphanControl", Boolean.valueOf(orphan));
   }

   /**
    * The widths (points) of the columns set by hand (-1 for a column that fits its text), or
    * null for none.
    */
   public int[] getFixedWidths() {
      int[] widths = (int[]) getAttr("fixedWidths");
      return widths == null ? null : widths.clone();
   }

   public void setFixedWidths(int[] widths) {
      setAttr("fixedWidths", widths == null ? null : widths.clone());
   }

   /**
    * The width (points) of a column: its fixed width, else as the layout gives it.
    */
   public float getColWidth(int col) {
      int[] widths = getFixedWidths();

      if(widths != null && col < widths.length && widths[col] >= 0) {
         return widths[col];
      }

      return getTable() instanceof DefaultTableLens ? new TablePaintable(
         (DefaultTableLens) getTable(), null).getColWidth(col) : 0;
   }

   public Object clone() {
      TableElementDef elem = (TableElementDef) super.clone();
      // the cell formats, links and highlights are changed in place: a copy keeps its own
      elem.setFormatAttr((fendato.report.internal.table.TableFormatAttr) getFormatAttr().clone());
      elem.setHyperlinkAttr(
         (fendato.report.internal.table.TableHyperlinkAttr) getHyperlinkAttr().clone());
      elem.setHighlightAttr(
         (fendato.report.internal.table.TableHighlightAttr) getHighlightAttr().clone());

      if(getFreehandLayout() != null) {
         elem.setFreehandLayout((fendato.report.FreehandLayout) getFreehandLayout().clone());
      }

      if(getTable() instanceof DefaultTableLens) {
         elem.setTable((TableLens) ((DefaultTableLens) getTable()).clone());
      }

      return elem;
   }
}
