package fendato.report;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

/**
 * A grid report: its elements lie in the cells of a grid of rows and columns. Cells can be
 * merged (a span), and each cell keeps its borders, border color and background. Column widths
 * are points ("72"), a percentage of the page ("50%") or a proportion of what is left ("2*").
 */
public class TabularSheet extends ReportSheet {
   public TabularSheet() {
      this(1, 1);
   }

   public TabularSheet(int rows, int cols) {
      for(int c = 0; c < cols; c++) {
         widths.addElement("1*");
      }

      insertRows(0, rows);
   }

   public String getReportType() {
      return "Tabular";
   }

   public int getRowCount() {
      return cells.size();
   }

   public int getColCount() {
      return widths.size();
   }

   private Cell cell(int r, int c) {
      return (Cell) ((Vector) cells.elementAt(r)).elementAt(c);
   }

   // ------------------------------------------------------------ cell elements

   public int getElementCount(int r, int c) {
      return cell(r, c).elems.size();
   }

   public ReportElement getElement(int r, int c, int idx) {
      return (ReportElement) cell(r, c).elems.elementAt(idx);
   }

   public int getElementIndex(int r, int c, ReportElement elem) {
      Vector v = cell(r, c).elems;

      for(int i = 0; i < v.size(); i++) {
         if(v.elementAt(i) == elem) {
            return i;
         }
      }

      return -1;
   }

   public void addElement(int r, int c, ReportElement elem) {
      elem.setReport(this);
      cell(r, c).elems.addElement(elem);
      elements.addElement(elem);
   }

   public void insertElement(int r, int c, int idx, ReportElement elem) {
      elem.setReport(this);
      Vector v = cell(r, c).elems;
      v.insertElementAt(elem, Math.max(0, Math.min(idx, v.size())));
      elements.addElement(elem);
   }

   public void removeElement(int r, int c, int idx) {
      Object elem = cell(r, c).elems.elementAt(idx);
      cell(r, c).elems.removeElementAt(idx);
      elements.remove(elem);
   }

   /**
    * The cell (x column, y row) an element lies in, or null.
    */
   public Point getElementCell(ReportElement elem) {
      for(int r = 0; r < getRowCount(); r++) {
         for(int c = 0; c < getColCount(); c++) {
            if(getElementIndex(r, c, elem) >= 0) {
               return new Point(c, r);
            }
         }
      }

      return null;
   }

   public void addElement(ReportElement elem) {
      addElement(getRowCount() - 1, 0, elem);
   }

   public void insertElement(int idx, ReportElement elem) {
      addElement(elem);
   }

   public void removeElement(int idx) {
      ReportElement elem = getElement(idx);
      Point cell = getElementCell(elem);

      if(cell != null) {
         removeElement(cell.y, cell.x, getElementIndex(cell.y, cell.x, elem));
      }
      else {
         elements.removeElementAt(idx);
      }
   }

   // ------------------------------------------------------------ rows and columns

   public void insertRows(int row, int n) {
      for(int i = 0; i < n; i++) {
         Vector rowv = new Vector();

         for(int c = 0; c < getColCount(); c++) {
            rowv.addElement(new Cell());
         }

         cells.insertElementAt(rowv, row);
         rowinfo.insertElementAt(new RowInfo(), row);
      }
   }

   public void removeRows(int row, int n) {
      for(int i = 0; i < n && row < getRowCount(); i++) {
         for(int c = 0; c < getColCount(); c++) {
            elements.removeAll(cell(row, c).elems);
         }

         cells.removeElementAt(row);
         rowinfo.removeElementAt(row);
      }
   }

   public void insertCols(int col, int n) {
      for(int i = 0; i < n; i++) {
         widths.insertElementAt("1*", col);

         for(int r = 0; r < getRowCount(); r++) {
            ((Vector) cells.elementAt(r)).insertElementAt(new Cell(), col);
         }
      }
   }

   public void removeCols(int col, int n) {
      for(int i = 0; i < n && col < getColCount(); i++) {
         for(int r = 0; r < getRowCount(); r++) {
            elements.removeAll(cell(r, col).elems);
            ((Vector) cells.elementAt(r)).removeElementAt(col);
         }

         widths.removeElementAt(col);
      }
   }

   /**
    * Merge the cells of a region into one span (rows by cols from row, col); a single cell
    * region takes the span off.
    */
   public void mergeCells(int row, int col, int rows, int cols) {
      for(int r = row; r < row + rows && r < getRowCount(); r++) {
         for(int c = col; c < col + cols && c < getColCount(); c++) {
            cell(r, c).span = rows == 1 && cols == 1 ? null :
               new Rectangle(col - c, row - r, cols, rows);
         }
      }
   }

   /**
    * The span of a cell: x and y are the (negative or zero) offsets to its first cell, width
    * and height its columns and rows. Null where the cell is not merged.
    */
   public Rectangle getCellSpan(int r, int c) {
      Rectangle span = cell(r, c).span;
      return span == null ? null : new Rectangle(span);
   }

   public void setCellSpan(int r, int c, Rectangle span) {
      cell(r, c).span = span;
   }

   /**
    * Make a cell the first of a span of rows by cols.
    */
   public void setCellSpan(int r, int c, int rows, int cols) {
      mergeCells(r, c, rows, cols);
   }

   public String getColWidth(int col) {
      return (String) widths.elementAt(col);
   }

   public void setColWidth(int col, String width) {
      widths.setElementAt(width, col);
   }

   /**
    * The width of a column in points on the page: points as they are; percentages of, and
    * proportions of what the other columns leave of, the printable width.
    */
   public float getColWidthPoints(int col) {
      Size size = getPageSize();
      Margin m = getMargin();
      float total = (float) ((size.width - m.left - m.right) * 72);
      float fixed = 0, parts = 0;

      for(int c = 0; c < getColCount(); c++) {
         String w = getColWidth(c);

         if(w.endsWith("*")) {
            parts += parse(w.substring(0, w.length() - 1), 1);
         }
         else if(w.endsWith("%")) {
            fixed += total * parse(w.substring(0, w.length() - 1), 0) / 100;
         }
         else {
            fixed += parse(w, 0);
         }
      }

      String w = getColWidth(col);

      if(w.endsWith("*")) {
         return parts == 0 ? 0 : Math.max(0, total - fixed) *
            parse(w.substring(0, w.length() - 1), 1) / parts;
      }
      else if(w.endsWith("%")) {
         return total * parse(w.substring(0, w.length() - 1), 0) / 100;
      }

      return parse(w, 0);
   }

   private static float parse(String s, float def) {
      try {
         return s.length() == 0 ? def : Float.parseFloat(s);
      }
      catch(NumberFormatException ex) {
         return def;
      }
   }

   public int getMinRowHeight(int row) {
      return ((RowInfo) rowinfo.elementAt(row)).minHeight;
   }

   /**
    * Set the minimum height of a row in points; -1 makes the row fill the last page.
    */
   public void setMinRowHeight(int row, int h) {
      ((RowInfo) rowinfo.elementAt(row)).minHeight = h;
   }

   public Integer getRowOrientation(int row) {
      return ((RowInfo) rowinfo.elementAt(row)).orientation;
   }

   public void setRowOrientation(int row, Integer orient) {
      ((RowInfo) rowinfo.elementAt(row)).orientation = orient;
   }

   public Margin getRowMargin(int row) {
      return ((RowInfo) rowinfo.elementAt(row)).margin;
   }

   public void setRowMargin(int row, Margin margin) {
      ((RowInfo) rowinfo.elementAt(row)).margin = margin;
   }

   // ------------------------------------------------------------ cell format

   public Insets getCellBorders(int r, int c) {
      return cell(r, c).borders;
   }

   public void setCellBorders(int r, int c, Insets borders) {
      cell(r, c).borders = borders;
   }

   public Color getCellBorderColor(int r, int c) {
      return cell(r, c).borderColor;
   }

   public void setCellBorderColor(int r, int c, Color color) {
      cell(r, c).borderColor = color;
   }

   /**
    * The background of a cell: a Color, an image or null.
    */
   public Object getCellBackground(int r, int c) {
      return cell(r, c).background;
   }

   public void setCellBackground(int r, int c, Object bg) {
      cell(r, c).background = bg;
   }

   /**
    * The background image's size of a cell (null for its own size).
    */
   public Dimension getCellBackgroundSize(int r, int c) {
      return cell(r, c).bgsize;
   }

   public void setCellBackgroundSize(int r, int c, Dimension size) {
      cell(r, c).bgsize = size;
   }

   /**
    * How a cell's background image is laid out: 0 tiled, 1 centered.
    */
   public int getCellBackgroundLayout(int r, int c) {
      return cell(r, c).bglayout;
   }

   public void setCellBackgroundLayout(int r, int c, int layout) {
      cell(r, c).bglayout = layout;
   }

   /**
    * True if a cell fills the rest of the page.
    */
   public boolean isFitPage(int r, int c) {
      return cell(r, c).fitPage;
   }

   public void setFitPage(int r, int c, boolean fit) {
      cell(r, c).fitPage = fit;
   }

   /**
    * True if a cell's contents repeat on every page the cell continues on.
    */
   public boolean isCellRepeat(int r, int c) {
      return cell(r, c).repeat;
   }

   public void setCellRepeat(int r, int c, boolean repeat) {
      cell(r, c).repeat = repeat;
   }

   /**
    * The height of a row in points: its minimum height, else the default.
    */
   public int getRowHeight(int row) {
      int h = getMinRowHeight(row);
      return h > 0 ? h : 20;
   }

   /**
    * Split a cell into n columns: n - 1 columns are put after it, which the cells above and
    * below join.
    */
   public void splitCols(int row, int col, int n) {
      if(n < 2) {
         return;
      }

      insertCols(col + 1, n - 1);

      for(int r = 0; r < getRowCount(); r++) {
         Rectangle span = getCellSpan(r, col);

         if(r == row || span != null && r >= row + span.y && r < row + span.y + span.height &&
            row >= r + span.y && row < r + span.y + span.height)
         {
            continue;
         }

         if(span == null) {
            mergeCells(r, col, 1, n);
         }
         else if(span.x == 0 && span.y == 0) {
            mergeCells(r, col, span.height, span.width + n - 1);
         }
      }
   }

   /**
    * Split a cell into n rows: n - 1 rows are put after it, which the cells beside join.
    */
   public void splitRows(int row, int col, int n) {
      if(n < 2) {
         return;
      }

      insertRows(row + 1, n - 1);

      for(int c = 0; c < getColCount(); c++) {
         Rectangle span = getCellSpan(row, c);

         if(c == col || span != null && col >= c + span.x && col < c + span.x + span.width) {
            continue;
         }

         if(span == null) {
            mergeCells(row, c, n, 1);
         }
         else if(span.x == 0 && span.y == 0) {
            mergeCells(row, c, span.height + n - 1, span.width);
         }
      }
   }

   // ------------------------------------------------------------ shapes

   public int getShapeCount() {
      return shapes.size();
   }

   public PageLayout.Shape getShape(int idx) {
      return (PageLayout.Shape) shapes.elementAt(idx);
   }

   public void addShape(PageLayout.Shape shape) {
      shapes.addElement(shape);
   }

   public void removeShape(int idx) {
      shapes.removeElementAt(idx);
   }

   public Object clone() {
      TabularSheet sheet = (TabularSheet) super.clone();
      sheet.elements = new Vector();
      sheet.cells = new Vector();
      sheet.rowinfo = new Vector();
      sheet.widths = (Vector) widths.clone();
      sheet.shapes = (Vector) shapes.clone();

      for(int r = 0; r < getRowCount(); r++) {
         Vector row = new Vector();

         for(int c = 0; c < getColCount(); c++) {
            Cell cell = cell(r, c).copy();

            for(int i = 0; i < cell.elems.size(); i++) {
               ReportElement elem = (ReportElement) ((ReportElement) cell.elems.elementAt(i)).clone();
               elem.setReport(sheet);
               cell.elems.setElementAt(elem, i);
               sheet.elements.addElement(elem);
            }

            row.addElement(cell);
         }

         sheet.cells.addElement(row);
         sheet.rowinfo.addElement(((RowInfo) rowinfo.elementAt(r)).copy());
      }

      return sheet;
   }

   private static class Cell implements Cloneable {
      Cell copy() {
         try {
            Cell cell = (Cell) clone();
            cell.elems = (Vector) elems.clone();
            return cell;
         }
         catch(CloneNotSupportedException ex) {
            return null;
         }
      }

      Vector elems = new Vector();
      Rectangle span;
      Insets borders;
      Color borderColor;
      Object background;
      Dimension bgsize;
      int bglayout;
      boolean fitPage, repeat;
   }

   private static class RowInfo implements Cloneable {
      RowInfo copy() {
         try {
            return (RowInfo) clone();
         }
         catch(CloneNotSupportedException ex) {
            return null;
         }
      }

      int minHeight = 20;
      Integer orientation;
      Margin margin;
   }

   private Vector cells = new Vector();  // rows of Cell
   private Vector rowinfo = new Vector();
   private Vector widths = new Vector(); // String
   private Vector shapes = new Vector();
}
