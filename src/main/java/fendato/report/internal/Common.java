package fendato.report.internal;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.Toolkit;

/**
 * Drawing of report lines (in the line styles of StyleConstants), boxes and points, and the
 * designer's cursors.
 */
public class Common {
   /**
    * The width of a line style in pixels: its low four bits.
    */
   public static int getLineWidth(int style) {
      return style & 0x0F;
   }

   private static Stroke getStroke(int style) {
      float w = Math.max(1, getLineWidth(style));
      int dash = (style >> 4) & 0x0F;

      if(dash == 0) {
         return new BasicStroke(w);
      }

      float len = dash == 1 ? w : w * (dash + 1);
      return new BasicStroke(w, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10,
                             new float[] {len, Math.max(w, 2)}, 0);
   }

   /**
    * Draw a line in a line style.
    */
   public static void drawLine(Graphics g, int x1, int y1, int x2, int y2, int style) {
      if(style == 0) {
         return;
      }

      Graphics2D g2 = (Graphics2D) g;
      Stroke old = g2.getStroke();
      g2.setStroke(getStroke(style));
      g2.drawLine(x1, y1, x2, y2);
      g2.setStroke(old);
   }

   public static void drawLine(Graphics g, double x1, double y1, double x2, double y2,
                               int style)
   {
      drawLine(g, (int) x1, (int) y1, (int) x2, (int) y2, style);
   }

   /**
    * Draw a horizontal line from x1 to x2 at y.
    * @param top the line style above it (for joins), not drawn.
    * @param bottom the line style below it (for joins), not drawn.
    */
   public static void drawHLine(Graphics g, int y, int x1, int x2, int style, int top,
                                int bottom)
   {
      drawLine(g, x1, y, x2, y, style);
   }

   /**
    * Draw a horizontal line at fractional coordinates (rounded to pixels).
    */
   public static void drawHLine(Graphics g, float y, float x1, float x2, int style, int top,
                                int bottom)
   {
      drawHLine(g, Math.round(y), Math.round(x1), Math.round(x2), style, top, bottom);
   }

   /**
    * Draw a vertical line from y1 to y2 at x.
    */
   public static void drawVLine(Graphics g, int x, int y1, int y2, int style, int left,
                                int right)
   {
      drawLine(g, x, y1, x, y2, style);
   }

   /**
    * Draw a box in a line style.
    */
   public static void drawRect(Graphics g, int x, int y, int w, int h, int style) {
      drawLine(g, x, y, x + w, y, style);
      drawLine(g, x + w, y, x + w, y + h, style);
      drawLine(g, x + w, y + h, x, y + h, style);
      drawLine(g, x, y + h, x, y, style);
   }

   public static void drawRect(Graphics g, double x, double y, double w, double h, int style) {
      drawRect(g, (int) x, (int) y, (int) w, (int) h, style);
   }

   /**
    * Draw a box with a shadow at its right and bottom.
    */
   public static void drawShadowBox(Graphics g, Rectangle box) {
      Color color = g.getColor();
      g.drawRect(box.x, box.y, box.width, box.height);
      g.setColor(Color.gray);
      g.fillRect(box.x + 3, box.y + box.height + 1, box.width, 3);
      g.fillRect(box.x + box.width + 1, box.y + 3, 3, box.height);
      g.setColor(color);
   }

   /**
    * Draw a point (a sample of a line style, as in a line style list).
    * @param x the left of the sample.
    * @param y the top of the sample.
    * @param len the length of the sample.
    * @param style the line style.
    * @param vertical true for a vertical sample.
    */
   public static void drawPoint(Graphics g, int x, int y, int len, int style,
                                boolean vertical)
   {
      int w = Math.max(1, getLineWidth(style));

      if(vertical) {
         drawLine(g, x + w / 2, y, x + w / 2, y + len, style);
      }
      else {
         drawLine(g, x, y + w / 2, x + len, y + w / 2, style);
      }
   }

   /**
    * A cursor made from an image resource, or the default cursor if there is none.
    */
   public static Cursor getCursor(String res) {
      java.net.URL url = Common.class.getResource(res);

      if(url == null) {
         return Cursor.getDefaultCursor();
      }

      Image img = Toolkit.getDefaultToolkit().getImage(url);

      try {
         return Toolkit.getDefaultToolkit().createCustomCursor(img, new Point(8, 8), res);
      }
      catch(Exception ex) {
         return Cursor.getDefaultCursor();
      }
   }

   /**
    * Get the width of a text in a font.
    */
   public static float stringWidth(String str, java.awt.Font font, java.awt.FontMetrics fm) {
      return str == null ? 0 : (fm != null ? fm.stringWidth(str) :
         (float) font.getStringBounds(str, new java.awt.font.FontRenderContext(
         null, true, true)).getWidth());
   }

   /**
    * Get the width of a text in a font.
    */
   public static float stringWidth(String str, java.awt.Font font) {
      return stringWidth(str, font, null);
   }

   /**
    * Get the height of a line of a font.
    */
   public static float getHeight(java.awt.Font font, java.awt.FontMetrics fm) {
      return fm != null ? fm.getHeight() : font.getSize2D() * 1.2f;
   }

   /**
    * Fill a box of a size at a point with a background color; no color paints nothing.
    */
   public static void drawBackground(Graphics g, Point pt, java.awt.Dimension size, Color clr) {
      if(clr != null) {
         Color old = g.getColor();
         g.setColor(clr);
         g.fillRect(pt.x, pt.y, size.width, size.height);
         g.setColor(old);
      }
   }

   /**
    * Draw a text with its baseline at (x, y).
    */
   public static void drawString(Graphics g, String str, float x, float y) {
      ((java.awt.Graphics2D) g).drawString(str, x, y);
   }
   /**
    * Check if the Java runtime is 1.4 or later (undecorated windows, hover selection).
    */
   public static boolean isJDK14() {
      return true;
   }

   /**
    * The names of the font families the machine has.
    */
   public static String[] getAllFonts() {
      return java.awt.GraphicsEnvironment.getLocalGraphicsEnvironment()
         .getAvailableFontFamilyNames();
   }

   /**
    * Print the generated pages of a report through the Java print service: on the named
    * printer, else the default one (after its print dialog where there is a screen), else, on a
    * machine without a printer, as PostScript into the file the designer setting print.file
    * names (by default report.ps in the temporary folder).
    * @param printer the printer's name, or null for the default printer.
    * @param attrs the print request's attributes, or null.
    */
   public static void print(fendato.report.ReportSheet report, java.util.Enumeration pages,
                            String printer, javax.print.attribute.PrintRequestAttributeSet attrs)
      throws Exception
   {
      final java.util.Vector list = new java.util.Vector();

      while(pages.hasMoreElements()) {
         list.addElement(pages.nextElement());
      }

      if(list.isEmpty()) {
         return;
      }

      java.awt.Dimension dim = ((fendato.report.StylePage) list.elementAt(0)).getPageDimension();
      java.awt.print.Paper paper = new java.awt.print.Paper();
      paper.setSize(dim.width, dim.height);
      paper.setImageableArea(0, 0, dim.width, dim.height);
      java.awt.print.PageFormat format = new java.awt.print.PageFormat();
      format.setPaper(paper);
      java.awt.print.PrinterJob job = java.awt.print.PrinterJob.getPrinterJob();
      String title = report == null ? null : report.getProperty("report.title");
      job.setJobName(title == null ? "Report" : title);
      job.setPrintable(new java.awt.print.Printable() {
         public int print(Graphics g, java.awt.print.PageFormat pf, int idx) {
            if(idx >= list.size()) {
               return NO_SUCH_PAGE;
            }

            ((fendato.report.StylePage) list.elementAt(idx)).paint(g);
            return PAGE_EXISTS;
         }
      }, format);

      attrs = attrs == null ? new javax.print.attribute.HashPrintRequestAttributeSet() : attrs;
      javax.print.PrintService service = null;

      for(javax.print.PrintService ps :
             javax.print.PrintServiceLookup.lookupPrintServices(null, null))
      {
         if(printer != null && printer.equals(ps.getName())) {
            service = ps;
         }
      }

      service = service != null || printer != null ? service :
         javax.print.PrintServiceLookup.lookupDefaultPrintService();

      if(service != null) {
         job.setPrintService(service);

         if(printer == null && !java.awt.GraphicsEnvironment.isHeadless() &&
            !job.printDialog(attrs))
         {
            return;
         }

         job.print(attrs);
         return;
      }

      String path = fendato.util.gui.DesignEnv.getProperty("print.file", new java.io.File(
         System.getProperty("java.io.tmpdir"), "report.ps").getPath());
      javax.print.StreamPrintServiceFactory[] factories =
         javax.print.StreamPrintServiceFactory.lookupStreamPrintServiceFactories(
            javax.print.DocFlavor.SERVICE_FORMATTED.PRINTABLE, "application/postscript");

      try(java.io.OutputStream out = new java.io.FileOutputStream(path)) {
         job.setPrintService(factories[0].getPrintService(out));
         job.print(attrs);
      }

      fendato.report.ReportLog.print("Printed to " + path);
   }
}
