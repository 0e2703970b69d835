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
}
