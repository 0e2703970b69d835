package fendato.report;

import java.util.Vector;

/**
 * A table laid out by hand: regions (header, group, detail ... rows) of cells over the same
 * columns, each cell bound to a text (type 1) or a column (type 2) of the data.
 */
public class FreehandLayout implements java.io.Serializable, Cloneable {
   /**
    * The binding of a cell: a type and a value (the text or the column name).
    */
   public static class CellBinding implements java.io.Serializable, Cloneable {
      public static final int BIND_TEXT = 1;
      public static final int BIND_COLUMN = 2;

      public CellBinding() {
      }

      public CellBinding(int type, String value) {
         this.type = type;
         this.value = value;
      }

      public void setType(int type) {
         this.type = type;
      }

      public void setValue(String value) {
         this.value = value;
      }

      public boolean equals(Object obj) {
         return obj instanceof CellBinding && ((CellBinding) obj).type == type &&
            java.util.Objects.equals(((CellBinding) obj).value, value);
      }

      public int hashCode() {
         return type + java.util.Objects.hashCode(value);
      }

      public int getType() {
         return type;
      }

      public String getValue() {
         return value;
      }

      private int type;
      private String value;
   }

   /**
    * A region: rows of cell bindings.
    */
   public class Region implements java.io.Serializable {
      public Region(int rows) {
         this.rows = rows;
      }

      public int getRowCount() {
         return rows;
      }

      public CellBinding getCellBinding(int r, int c) {
         Vector row = r < cells.size() ? (Vector) cells.elementAt(r) : null;
         return row == null || c >= row.size() ? null : (CellBinding) row.elementAt(c);
      }

      public void setCellBinding(int r, int c, CellBinding bind) {
         while(cells.size() <= r) {
            cells.addElement(new Vector());
         }

         Vector row = (Vector) cells.elementAt(r);

         while(row.size() <= c) {
            row.addElement(null);
         }

         row.setElementAt(bind, c);
      }

      void removeColumn(int c) {
         for(int r = 0; r < cells.size(); r++) {
            Vector row = (Vector) cells.elementAt(r);

            if(c < row.size()) {
               row.removeElementAt(c);
            }
         }
      }

      private int rows;
      private Vector cells = new Vector();
   }

   public FreehandLayout(int type, int cols) {
      this.type = type;
      this.cols = cols;
   }

   /**
    * Get the kind of layout: 1 made from the binding (dropped when it changes), else by hand.
    */
   public int getType() {
      return type;
   }

   public int getColCount() {
      return cols;
   }

   public java.util.Enumeration getRegions() {
      return regions.elements();
   }

   public Region addRegion(int rows) {
      Region region = new Region(rows);
      regions.addElement(region);
      return region;
   }

   public void removeColumn(int c) {
      for(int i = 0; i < regions.size(); i++) {
         ((Region) regions.elementAt(i)).removeColumn(c);
      }

      cols--;
   }

   public Object clone() {
      try {
         FreehandLayout layout = (FreehandLayout) super.clone();
         layout.regions = new Vector();

         // the regions' cells are set in place: a copy keeps its own
         for(int i = 0; i < regions.size(); i++) {
            Region region = (Region) regions.elementAt(i);
            Region copy = layout.addRegion(region.rows);

            for(int r = 0; r < region.cells.size(); r++) {
               copy.cells.addElement(((Vector) region.cells.elementAt(r)).clone());
            }
         }

         return layout;
      }
      catch(CloneNotSupportedException ex) {
         return null;
      }
   }

   private int type;
   private int cols;
   private Vector regions = new Vector();
}
