/*
 * Turns a ReportSheet into a Vector of StylePage objects, which print stores for the paging
 * getters. Measurements in inches are multiplied by 72 to give pixels. layout handles a
 * TabularSheet by splitting its rows across pages by their summed heights. Any other sheet's
 * visible elements are stacked down the printable box, and a new page starts when the next element
 * would overflow it, unless it is already the first on its page. Headers and footers go above and
 * below that box only after the body is placed, because getTarget picks them from the elements
 * already on each page. The zoom fit modes read the stored page size, orientation and the panel's
 * current size.
 */
package fendato.report;

import fendato.report.internal.BaseElement;
import fendato.report.internal.GridPaintable;
import fendato.report.internal.SectionPaintable;
import fendato.report.internal.ShapePaintable;
import fendato.report.internal.TableElementDef;
import fendato.report.internal.TablePaintable;
import fendato.report.internal.TextBased;
import fendato.report.lens.DefaultTableLens;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * Stand-in for the layout and painting engine's page view. It lays a report out into pages the
 * plain way (each element a box of its set size, or of the page's printable width and the
 * height its text needs, one under the other; a table's cells in a grid; the cells of a grid
 * report at the sheet's column widths and row heights; header and footer elements in the top
 * and bottom margins) and keeps the page settings (size, orientation, resolution, zoom, ruler)
 * of the view. Sizes are in pixels at 72 an inch.
 */
public class PreviewPane extends JPanel {
   public PreviewPane() {
      super(new BorderLayout());
   }

   /**
    * Lay a report out and keep its pages.
    */
   public void print(ReportSheet sheet) {
      this.report = sheet;
      stylepages = layout(sheet);
   }

   public ReportSheet getReport() {
      return report;
   }

   public int getPageCount() {
      return stylepages.size();
   }

   public StylePage getStylePage(int idx) {
      return (StylePage) stylepages.elementAt(idx);
   }

   public Enumeration getStylePages() {
      return stylepages.elements();
   }

   public void setPageWidth(double width) {
      pageSize = new Size(width, pageSize.height);
   }

   public double getPageWidth() {
      return pageSize.width;
   }

   public void setPageHeight(double height) {
      pageSize = new Size(pageSize.width, height);
   }

   public double getPageHeight() {
      return pageSize.height;
   }

   public void setPageSize(Size size) {
      pageSize = new Size(size);
   }

   public Size getPageSize() {
      return pageSize;
   }

   public void setOrientation(int orient) {
      this.orientation = orient;
   }

   public int getOrientation() {
      return orientation;
   }

   public void setPageResolution(int res) {
      this.resolution = res;
   }

   public int getPageResolution() {
      return resolution;
   }

   public void setShowRuler(boolean ruler) {
      this.ruler = ruler;
   }

   public boolean isShowRuler() {
      return ruler;
   }

   /**
    * Zoom the pages; -1 fits the page width to the view, -2 the whole page, -3 two pages side
    * by side.
    */
   public void zoom(double scale) {
      this.zoom = scale < 0 ? getFitZoom((int) -scale) : scale;
      revalidate();
      repaint();
   }

   private double getFitZoom(int mode) {
      Size page = orientation == StyleConstants.LANDSCAPE ? pageSize.rotate() : pageSize;
      double w = (getWidth() - 30) / (page.width * 72 * (mode == 3 ? 2 : 1));
      double h = (getHeight() - 30) / (page.height * 72);

      if(w <= 0 || h <= 0) {
         return 1;
      }

      return mode == 1 ? w : Math.min(w, h);
   }

   public double getZoom() {
      return zoom;
   }

   // ------------------------------------------------------------ the stand-in layout

   /**
    * Lay a report out into pages.
    */
   public static Vector layout(ReportSheet sheet) {
      Size size = sheet.getPageSize();

      if(sheet.getOrientation() == StyleConstants.LANDSCAPE) {
         size = size.rotate();
      }

      Margin m = sheet.getMargin() == null ? new Margin(0, 0, 0, 0) : sheet.getMargin();
      Dimension dim = new Dimension((int) (size.width * 72), (int) (size.height * 72));
      Rectangle box = new Rectangle((int) (m.left * 72), (int) (m.top * 72),
                                    (int) ((size.width - m.left - m.right) * 72),
                                    (int) ((size.height - m.top - m.bottom) * 72));
      Vector pages = new Vector();
      StylePage page = new StylePage(dim);
      pages.addElement(page);

      if(sheet instanceof TabularSheet) {
         layoutGrid((TabularSheet) sheet, pages, dim, box);
      }
      else {
         int y = box.y;
         Vector elems = sheet.getElements();

         for(int i = 0; i < elems.size(); i++) {
            ReportElement elem = (ReportElement) elems.elementAt(i);

            if(!elem.isVisible()) {
               continue;
            }

            if(elem instanceof PageLayoutElement) {
               // first among its page's elements (the layout is the page's), with no box and
               // nothing painted
               page.insertPaintable(0, new ElementPaintable(elem, new Rectangle(box.x, y, 0, 0)) {
                  public void paint(Graphics g) {
                  }
               });
               page.setPageLayout(((PageLayoutElement) elem).getPageLayout());
               addShapes(page, page.getPageLayout());
               continue;
            }

            int h = getHeight(elem, box.width);

            if(y + h > box.y + box.height && y > box.y) {
               page = new StylePage(dim);
               pages.addElement(page);
               y = box.y;
            }

            y = layoutElement(page, elem, box.x, y, box.width, h);
         }
      }

      // header and footer elements on every page
      for(int p = 0; p < pages.size(); p++) {
         StylePage pg = (StylePage) pages.elementAt(p);
         Vector header = getTarget(sheet, pg, p, true);
         Vector footer = getTarget(sheet, pg, p, false);
         int y = Math.max(0, box.y - getHeight(header, box.width));

         for(int i = 0; i < header.size(); i++) {
            ReportElement elem = (ReportElement) header.elementAt(i);
            y = layoutElement(pg, elem, box.x, y, box.width, getHeight(elem, box.width));
         }

         y = box.y + box.height;

         for(int i = 0; i < footer.size(); i++) {
            ReportElement elem = (ReportElement) footer.elementAt(i);
            y = layoutElement(pg, elem, box.x, y, box.width, getHeight(elem, box.width));
         }
      }

      return pages;
   }

   /**
    * The header (footer) of a page: the one a designer edits, else the element header of an
    * element on the page, else the first, even or odd page's where it has elements, else the
    * page header.
    */
   private static Vector getTarget(ReportSheet sheet, StylePage page, int p, boolean header) {
      if((header ? sheet.getCurrentHeader() : sheet.getCurrentFooter()) != null) {
         return header ? sheet.getHeaderElements() : sheet.getFooterElements();
      }

      java.util.Hashtable map = header ? sheet.getElementHeaders() : sheet.getElementFooters();

      for(int i = 0; i < page.getPaintableCount(); i++) {
         ReportElement elem = page.getPaintable(i).getElement();

         if(elem != null && elem.getID() != null && map.get(elem.getID()) != null) {
            return (Vector) map.get(elem.getID());
         }
      }

      int base = header ? 256 : 512;

      if(p == 0 && sheet.getElements(base + 1).size() > 0) {
         return sheet.getElements(base + 1);
      }

      Vector vec = sheet.getElements(base + (p % 2 == 1 ? 2 : 3));
      return vec.size() > 0 ? vec : sheet.getElements(base);
   }

   private static void addShapes(StylePage page, PageLayout layout) {
      if(layout != null) {
         layout.print(page);
      }
   }

   private static int layoutElement(StylePage page, ReportElement elem, int x, int y,
                                    int width, int h)
   {
      Size esize = elem instanceof BaseElement ? ((BaseElement) elem).getSize() : null;
      int w = esize != null ? (int) (esize.width * 72) : width;
      Rectangle box = new Rectangle(x, y, w, h);
      TablePaintable table = getTablePaintable(elem);

      if(table != null) {
         table.setLocation(new java.awt.Point(x, y));
         page.addPaintable(table);
         return y + h;
      }

      if(elem instanceof SectionElement) {
         // each band (header, content, footer) at its height, its elements at their places
         Vector bands = new Vector(), names = new Vector();

         if(((SectionElement) elem).getSection() != null) {
            ((SectionElement) elem).getSection().visit(new fendato.report.SectionLens.Visitor() {
               public void visit(SectionBand band, Object info) {
                  bands.addElement(band);
                  names.addElement(info);
               }
            });
         }

         int by = y;

         for(int i = 0; i < bands.size(); i++) {
            SectionBand band = (SectionBand) bands.elementAt(i);
            int bh = Math.max(20, getBandHeight(band, width));
            page.addPaintable(new SectionPaintable(elem, band, names.elementAt(i) + "",
                                                   new Rectangle(x, by, width, bh)));

            for(int j = 0; j < band.getElementCount(); j++) {
               Rectangle cbox = band.getBounds(j);
               page.addPaintable(new ElementPaintable(band.getElement(j), new Rectangle(
                  x + cbox.x, by + cbox.y, cbox.width, cbox.height)));
            }

            by += bh;
         }

         return by;
      }

      page.addPaintable(new ElementPaintable(elem, box));
      return y + h;
   }

   private static int getBandHeight(SectionBand band, int width) {
      int h = (int) (band.getHeight() * 72);

      for(int j = 0; j < band.getElementCount(); j++) {
         Rectangle box = band.getBounds(j);
         h = Math.max(h, box.y + box.height);
      }

      return h;
   }

   private static int getHeight(Vector elems, int width) {
      int h = 0;

      for(int i = 0; i < elems.size(); i++) {
         h += getHeight((ReportElement) elems.elementAt(i), width);
      }

      return h;
   }

   /**
    * A table element's cells laid out in a grid, or null for another element.
    */
   private static TablePaintable getTablePaintable(ReportElement elem) {
      return elem instanceof TableElementDef &&
         ((TableElementDef) elem).getTable() instanceof DefaultTableLens ?
         new TablePaintable((DefaultTableLens) ((TableElementDef) elem).getTable(), elem) : null;
   }

   /**
    * The height of an element: a table's grid, else its set size, else the lines of its text.
    */
   static int getHeight(ReportElement elem, int width) {
      if(getTablePaintable(elem) != null) {
         return getTablePaintable(elem).getBounds().height;
      }

      Size esize = elem instanceof BaseElement ? ((BaseElement) elem).getSize() : null;

      if(esize != null) {
         return Math.max(1, (int) (esize.height * 72));
      }

      if(elem instanceof SectionElement) {
         return 60;
      }

      String text = getText(elem);
      Font font = elem.getFont();
      int fsize = font == null ? 10 : font.getSize();
      int perLine = Math.max(1, (int) (width / (fsize * 0.55)));
      int lines = 0;
      String[] parts = text.split("\n", -1);

      for(int i = 0; i < parts.length; i++) {
         lines += Math.max(1, (parts[i].length() + perLine - 1) / perLine);
      }

      return (int) Math.ceil(lines * fsize * 1.3) + 2;
   }

   static String getText(ReportElement elem) {
      String text = elem instanceof TextBased ? ((TextBased) elem).getText() : null;
      return text != null ? text : "[" + elem.getType() + (elem.getID() == null ? "" :
                                                          " " + elem.getID()) + "]";
   }

   private static void layoutGrid(TabularSheet sheet, Vector pages, Dimension dim,
                                  Rectangle box)
   {
      int[] heights = new int[sheet.getRowCount()];
      int width = 0;

      for(int c = 0; c < sheet.getColCount(); c++) {
         width += (int) sheet.getColWidthPoints(c);
      }

      for(int r = 0; r < heights.length; r++) {
         int h = sheet.getMinRowHeight(r) > 0 ? sheet.getMinRowHeight(r) : 20;

         for(int c = 0; c < sheet.getColCount(); c++) {
            Rectangle span = sheet.getCellSpan(r, c);

            if(span != null && span.height > 1) {
               continue;
            }

            int ch = 0;
            int cw = (int) sheet.getColWidthPoints(c);

            for(int i = 0; i < sheet.getElementCount(r, c); i++) {
               ch += getHeight(sheet.getElement(r, c, i), cw);
            }

            h = Math.max(h, ch);
         }

         heights[r] = h;
      }

      int top = 0;

      while(top < heights.length || top == 0) {
         StylePage page = (StylePage) pages.lastElement();
         int n = 0, h = 0;

         while(top + n < heights.length && (n == 0 || h + heights[top + n] <= box.height)) {
            h += heights[top + n];
            n++;
         }

         int[] ph = new int[n];
         System.arraycopy(heights, top, ph, 0, n);
         GridPaintable grid = new GridPaintable(sheet, top, ph, box.x, box.y);
         page.addPaintable(grid);

         if(top == 0) {
            for(int i = 0; i < sheet.getShapeCount(); i++) {
               page.addPaintable(new ShapePaintable(sheet.getShape(i)));
            }
         }

         for(int r = top; r < top + n; r++) {
            for(int c = 0; c < sheet.getColCount(); c++) {
               Rectangle cell = grid.getCellBounds(r, c);
               Rectangle span = sheet.getCellSpan(r, c);

               if(cell == null || span != null && (span.x != 0 || span.y != 0)) {
                  continue;
               }

               int y = cell.y;

               for(int i = 0; i < sheet.getElementCount(r, c); i++) {
                  ReportElement elem = sheet.getElement(r, c, i);
                  int eh = getHeight(elem, cell.width);
                  page.addPaintable(new ElementPaintable(
                     elem, new Rectangle(cell.x, y, cell.width, eh)));
                  y += eh;
               }
            }
         }

         top += n;

         if(top >= heights.length) {
            break;
         }

         pages.addElement(new StylePage(dim));
      }
   }

   /**
    * The laid-out box of an element, painted as its box, its background and its text.
    */
   public static class ElementPaintable implements Paintable {
      public ElementPaintable(ReportElement elem, Rectangle box) {
         this.elem = elem;
         this.box = box;
      }

      public ReportElement getElement() {
         return elem;
      }

      public Rectangle getBounds() {
         return new Rectangle(box);
      }

      public void paint(Graphics g) {
         Graphics g2 = g.create(box.x, box.y, box.width + 1, box.height + 1);

         if(elem.getBackground() != null) {
            g2.setColor(elem.getBackground());
            g2.fillRect(0, 0, box.width, box.height);
         }

         g2.setColor(new Color(0xDDDDDD));
         g2.drawRect(0, 0, box.width, box.height);
         g2.setColor(elem.getForeground() == null ? Color.black : elem.getForeground());
         Font font = elem.getFont();
         g2.setFont(font);
         int fsize = font.getSize();
         int perLine = Math.max(1, (int) (box.width / (fsize * 0.55)));
         String[] parts = getText(elem).split("\n", -1);
         int y = fsize + 1;

         for(int i = 0; i < parts.length; i++) {
            String line = parts[i];

            do {
               String seg = line.substring(0, Math.min(perLine, line.length()));
               g2.drawString(seg, 2, y);
               y += (int) (fsize * 1.3);
               line = line.substring(seg.length());
            }
            while(line.length() > 0);
         }

         g2.dispose();
      }

      private ReportElement elem;
      private Rectangle box;
   }

   protected ReportSheet report;
   protected Vector stylepages = new Vector();
   private Size pageSize = new Size(8.5, 11);
   private int orientation = StyleConstants.PORTRAIT;
   private int resolution = 72;
   private boolean ruler = false;
   private double zoom = 1;
}
