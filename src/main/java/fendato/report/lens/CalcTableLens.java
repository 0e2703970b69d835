package fendato.report.lens;

/**
 * A table whose cells are typed in by hand (embedded data), the first row the headers.
 */
public class CalcTableLens extends DefaultTableLens {
   public CalcTableLens() {
   }

   public CalcTableLens(int rows, int cols) {
      super(rows, cols);
      setHeaderRowCount(1);
   }

   /**
    * Get the names of the cells as formulas refer to them: column letter and row number
    * (A1 is the first cell).
    */
   public String[] getCellNames() {
      String[] names = new String[getRowCount() * getColCount()];

      for(int r = 0; r < getRowCount(); r++) {
         for(int c = 0; c < getColCount(); c++) {
            String col = "";

            for(int n = c; n >= 0; n = n / 26 - 1) {
               col = (char) ('A' + n % 26) + col;
            }

            names[r * getColCount() + c] = col + (r + 1);
         }
      }

      return names;
   }

   /**
    * Whether the cell is merged with its neighbours of the same value.
    */
   public boolean isMergeCells(int r, int c) {
      return Boolean.TRUE.equals(get(r, c, "merge"));
   }

   public void setMergeCells(int r, int c, boolean merge) {
      put(r, c, "merge", merge);
   }

   /**
    * The row group within which the cell is merged, or null.
    */
   public String getMergeRowGroup(int r, int c) {
      return (String) get(r, c, "mergeRow");
   }

   public void setMergeRowGroup(int r, int c, String group) {
      put(r, c, "mergeRow", group);
   }

   /**
    * The column group within which the cell is merged, or null.
    */
   public String getMergeColGroup(int r, int c) {
      return (String) get(r, c, "mergeCol");
   }

   public void setMergeColGroup(int r, int c, String group) {
      put(r, c, "mergeCol", group);
   }

   /**
    * Whether a page break follows the cell's row.
    */
   public boolean isPageAfter(int r, int c) {
      return Boolean.TRUE.equals(get(r, c, "pageAfter"));
   }

   public void setPageAfter(int r, int c, boolean after) {
      put(r, c, "pageAfter", after);
   }

   public Object clone() {
      CalcTableLens lens = (CalcTableLens) super.clone();
      lens.cellAttrs = new java.util.HashMap<>(cellAttrs);
      return lens;
   }

   private Object get(int r, int c, String name) {
      return cellAttrs.get(r + "," + c + "," + name);
   }

   private void put(int r, int c, String name, Object val) {
      cellAttrs.put(r + "," + c + "," + name, val);
   }

   private java.util.HashMap<String, Object> cellAttrs = new java.util.HashMap<>();
}
