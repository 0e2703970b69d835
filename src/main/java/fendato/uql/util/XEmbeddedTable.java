package fendato.uql.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A table of values held in memory; each column has the class of its values.
 * A table made from headers holds them in row 0.
 */
public class XEmbeddedTable implements Serializable, Cloneable {
   public XEmbeddedTable(String[] headers) {
      this.types = new Class[headers.length];
      Arrays.fill(types, String.class);
      rows.add(headers.clone());
   }

   public XEmbeddedTable(Class[] types, Object[][] data) {
      this.types = types.clone();

      for(int i = 0; i < data.length; i++) {
         rows.add(data[i].clone());
      }
   }

   /**
    * Get the number of rows, the header row included.
    */
   public int getRowCount() {
      return rows.size();
   }

   public int getColCount() {
      return types.length;
   }

   public Object getObject(int r, int c) {
      return ((Object[]) rows.get(r))[c];
   }

   public void setObject(int r, int c, Object val) {
      ((Object[]) rows.get(r))[c] = val;
   }

   public Object[] getRow(int r) {
      return (Object[]) rows.get(r);
   }

   public void addRow(Object[] row) {
      rows.add(row.clone());
   }

   public Class getColType(int c) {
      return types[c];
   }

   public void setColType(int c, Class type) {
      types[c] = type;
   }

   /**
    * Insert an empty row before the row at the index.
    */
   public void insertRow(int r) {
      rows.add(r, new Object[types.length]);
   }

   public void removeRow(int r) {
      rows.remove(r);
   }

   /**
    * Insert a string column named by the header before the column at the
    * index.
    */
   public void insertCol(int c, String header) {
      Class[] ntypes = new Class[types.length + 1];
      System.arraycopy(types, 0, ntypes, 0, c);
      ntypes[c] = String.class;
      System.arraycopy(types, c, ntypes, c + 1, types.length - c);
      types = ntypes;

      for(int r = 0; r < rows.size(); r++) {
         Object[] row = (Object[]) rows.get(r);
         Object[] nrow = new Object[row.length + 1];
         System.arraycopy(row, 0, nrow, 0, c);
         nrow[c] = r == 0 ? header : null;
         System.arraycopy(row, c, nrow, c + 1, row.length - c);
         rows.set(r, nrow);
      }
   }

   public void removeCol(int c) {
      Class[] ntypes = new Class[types.length - 1];
      System.arraycopy(types, 0, ntypes, 0, c);
      System.arraycopy(types, c + 1, ntypes, c, ntypes.length - c);
      types = ntypes;

      for(int r = 0; r < rows.size(); r++) {
         Object[] row = (Object[]) rows.get(r);
         Object[] nrow = new Object[row.length - 1];
         System.arraycopy(row, 0, nrow, 0, c);
         System.arraycopy(row, c + 1, nrow, c, nrow.length - c);
         rows.set(r, nrow);
      }
   }

   /**
    * Get the index of the column with the header, -1 if none.
    */
   public int findColumn(String header) {
      Object[] hrow = getRow(0);

      for(int i = 0; i < hrow.length; i++) {
         if(header.equals(hrow[i])) {
            return i;
         }
      }

      return -1;
   }

   public Object clone() {
      Object[][] data = new Object[rows.size()][];

      for(int i = 0; i < data.length; i++) {
         data[i] = getRow(i);
      }

      return new XEmbeddedTable(types, data);
   }

   public String toString() {
      StringBuilder sb = new StringBuilder();

      for(int i = 0; i < rows.size(); i++) {
         sb.append(Arrays.asList(getRow(i))).append('\n');
      }

      return sb.toString();
   }

   private Class[] types;
   private List rows = new ArrayList();
}
