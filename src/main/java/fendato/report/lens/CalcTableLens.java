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
    * Get the names of the cells as formulas refer to them: the name given to a cell, else its
    * column letter and row number (A1 is the first cell).
    */
   public String[] getCellNames() {
      String[] names = new String[getRowCount() * getColCount()];

      for(int r = 0; r < getRowCount(); r++) {
         for(int c = 0; c < getColCount(); c++) {
            String col = "";

            for(int n = c; n >= 0; n = n / 26 - 1) {
               col = (char) ('A' + n % 26) + col;
            }

            names[r * getColCount() + c] = getCellName(r, c) != null ? getCellName(r, c) :
               col + (r + 1);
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

   /**
    * The name given to a cell, or null.
    */
   public String getCellName(int r, int c) {
      return (String) get(r, c, "name");
   }

   public void setCellName(int r, int c, String name) {
      put(r, c, "name", name);
   }

   /**
    * How the cell expands with its values: 0 not, 1 horizontally, 2 vertically.
    */
   public int getExpansion(int r, int c) {
      Object val = get(r, c, "expansion");
      return val == null ? 0 : (Integer) val;
   }

   public void setExpansion(int r, int c, int expansion) {
      put(r, c, "expansion", expansion);
   }

   /**
    * The name of the cell whose values group the cell's rows, or null.
    */
   public String getRowGroup(int r, int c) {
      return (String) get(r, c, "rowGroup");
   }

   public void setRowGroup(int r, int c, String group) {
      put(r, c, "rowGroup", group);
   }

   /**
    * The name of the cell whose values group the cell's columns, or null.
    */
   public String getColGroup(int r, int c) {
      return (String) get(r, c, "colGroup");
   }

   public void setColGroup(int r, int c, String group) {
      put(r, c, "colGroup", group);
   }

   /**
    * What the cells show at design time: 0 their values, 1 their names, 2 their formulas.
    */
   public int getEditMode() {
      return editMode;
   }

   public void setEditMode(int mode) {
      this.editMode = mode;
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
   private int editMode = 0;
}
