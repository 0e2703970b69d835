/*
 * Holds the editable grid behind embedded table, chart and form data, built on Swing's
 * DefaultTableModel. setDimension resizes the live row vectors in place and renames the columns 1
 * to n. The setData overloads call it to size the grid before copying from a TableLens, from a
 * ChartLens with labels in row 0 and column 0, or from a FormLens as label and field pairs.
 * getChart reads the chart layout back, and getData returns a copy in which blank strings become
 * null. The type field, which defaults to 1, affects only whether the top-left cell is editable.
 */
package fendato.report.design;

import fendato.report.ChartLens;
import fendato.report.FormLens;
import fendato.report.TableLens;
import fendato.report.internal.ChartLens2;
import fendato.report.lens.DefaultChartLens;

import java.util.Vector;

import javax.swing.table.DefaultTableModel;

/**
 * Wrapper class for the table model storage.
 */
class TableData extends DefaultTableModel {
   /**
    * Create a general table data with 6 rows by 6 columns. 6 rows by 6
    * columns is just a default value to receive the default table model.
    */
   public TableData() {
      super(6, 6);
   }

   /**
    * Create a table data with the specified type.
    */
   public TableData(int type) {
      // The 6 by 6 size is only a starting grid; the setData methods resize it.
      super(6, 6);
      this.type = type;
   }

   /**
    * Create a table data with the specified number of rows and columns.
    */
   public TableData(int rows, int cols) {
      super(rows, cols);
   }

   /**
    * Set the table dimension. If the dimension is greater than the
    * table model dimension, the new rows and columns will be empty.
    */
   public void setDimension(int rows, int cols) {
      // getDataVector is the model's live storage, so setSize trims it or pads it with null rows.
      // For example, growing from 3x2 to 5x4 gives rows 3 and 4 new empty vectors, and every row
      // is then padded with nulls to 4 cells.
      Vector data = getDataVector();

      data.setSize(rows);

      for(int r = 0; r < data.size(); r++) {
         Vector v = (Vector) data.elementAt(r);

         if(v == null) {
            v = new Vector();
            data.setElementAt(v, r);
         }

         v.setSize(cols);
      }

      // update column header
      Vector cols2 = new Vector();

      for(int c = 0; c < cols; c++) {
         cols2.addElement(Integer.toString(c + 1));
      }

      // Replacing the data vector together with the column names fires a structure change, so a
      // bound JTable rebuilds its columns.
      setDataVector(data, cols2);
   }

   /**
    * Get the table data.
    */
   public TableData getData() {
      try {
         // The copy is built with the two-argument constructor, so its type is the default 1 and
         // not this model's type.
         TableData derived = new TableData(getRowCount(), getColumnCount());

         for(int r = 0; r < getRowCount(); r++) {
            for(int c = 0; c < getColumnCount(); c++) {
               Object value = getValueAt(r, c);

               // Whitespace-only strings become null, so blank cells read as empty rather than as
               // text.
               if(value instanceof String &&
                  ((String) value).trim().length() == 0)
               {
                  value = null;
               }

               derived.setValueAt(value, r, c);
            }
         }

         // update column header
         Vector cols = new Vector();

         for(int c = 0; c < derived.getColumnCount(); c++) {
            cols.addElement(derived.getColumnName(c));
         }

         // Turns the names the copy currently reports into explicit column identifiers.
         derived.setColumnIdentifiers(cols);
         return derived;
      }
      catch(Exception ex) {
         // If the copy fails, the original model is returned, so callers may receive this live
         // instance.
         return this;
      }
   }

   /**
    * Row 0 holds category labels and column 0 holds dataset labels, so a 4x3 grid gives a chart of
    * 3 datasets with 2 values each.
    */
   public ChartLens getChart() {
      DefaultChartLens chart = new DefaultChartLens(getRowCount() - 1,
         getColumnCount() - 1);

      for(int r = 1; r < getRowCount(); r++) {
         Object obj = getValueAt(r, 0);
         String title = (obj == null) ? "" : obj.toString();

         chart.setDatasetLabel(r - 1, title);
      }

      for(int c = 1; c < getColumnCount(); c++) {
         Object obj = getValueAt(0, c);
         String title = (obj == null) ? "" : obj.toString();

         chart.setLabel(c - 1, title);
      }

      for(int r = 1; r < getRowCount(); r++) {
         for(int c = 1; c < getColumnCount(); c++) {
            Object obj = getValueAt(r, c);
            
            // Null cells are left unset in the chart.
            if(obj == null) {
               continue;
            }
            
            try {
               if(obj instanceof Number) {
                  Number n = (Number) obj;

                  chart.setData(r - 1, c - 1, n);
               }
               else {
                  // Non-numeric cells are parsed as text; a cell such as "abc" throws, and the
                  // catch stores null for it.
                  chart.setData(r - 1, c - 1, Double.valueOf(obj.toString()));
               }
            }
            catch(Exception ex) {
               chart.setData(r - 1, c - 1, null);
            }
         }
      }

      return chart;
   }

   public void setData(TableLens table) {
      setDimension(table.getRowCount(), table.getColCount());

      for(int r = 0; r < table.getRowCount(); r++) {
         for(int c = 0; c < table.getColCount(); c++) {
            setValueAt(table.getObject(r, c), r, c);
         }
      }
   }

   public void setData(ChartLens lens) {
      // One extra row and one extra column hold the labels; for example, 2 datasets of 3 values
      // give a 3x4 grid.
      setDimension(lens.getDatasetCount() + 1, lens.getDatasetSize() + 1);

      // corner
      setValueAt(null, 0, 0);

      // first column
      for(int r = 0; r < lens.getDatasetCount(); r++) {
         // dataset label
         if(lens instanceof ChartLens2) {
            // A ChartLens2 supplies the dataset object rather than its label string.
            setValueAt(((ChartLens2) lens).getDatasetObject(r), r + 1, 0);
         }
         else {
            setValueAt(lens.getDatasetLabel(r), r + 1, 0);
         }

         // data
         for(int c = 0; c < lens.getDatasetSize(); c++) {
            // The category labels in row 0 are filled only on the first dataset pass, so with no
            // datasets row 0 stays empty.
            if(r == 0) {
               setValueAt(lens.getLabelObject(c), 0, c + 1);
            }

            setValueAt(lens.getData(r, c), r + 1, c + 1);
         }
      }
   }

   public void setData(FormLens form) {
      // Uses two columns, the label in column 0 and the field in column 1.
      setDimension(form.getFieldCount(), 2);

      for(int r = 0; r < form.getFieldCount(); r++) {
         setValueAt(form.getLabel(r), r, 0);
         setValueAt(form.getField(r), r, 1);
      }
   }

   @Override
   public boolean isCellEditable(int row, int col) {
      // Only when type is 2 is the top-left cell read-only; every other cell is always editable.
      if(row == 0 && col == 0 && type == 2) {
         return false;
      }

      return true;
   }

   public void setType(int type) {
      this.type = type;
   }

   public int getType() {
      return type;
   }

   private int type = 1;
}
