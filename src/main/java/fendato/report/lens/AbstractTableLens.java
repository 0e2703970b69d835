package fendato.report.lens;

import fendato.report.TableLens;
import java.awt.Dimension;

/**
 * A table lens with no header rows or columns and no spanned cells; subclasses give the rows,
 * columns and cells.
 */
public abstract class AbstractTableLens implements TableLens {
   public int getHeaderRowCount() {
      return 0;
   }

   public int getHeaderColCount() {
      return 0;
   }

   public Dimension getSpan(int r, int c) {
      return null;
   }
}
