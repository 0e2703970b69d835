package fendato.report.internal;

import fendato.report.Margin;
import fendato.report.ReportSheet;
import fendato.report.Size;
import fendato.report.StyleConstants;
import fendato.report.TabularSheet;

import java.awt.Point;

/**
 * Functions on reports and their elements.
 */
public class Util {
   /**
    * The name of a line style, e.g. "Thin Line"; a style with no name is shown as its number.
    */
   public static String getLineStyleName(int style) {
      int[] styles = {StyleConstants.NONE, StyleConstants.THIN_LINE, StyleConstants.MEDIUM_LINE,
         StyleConstants.THICK_LINE, StyleConstants.DOT_LINE, StyleConstants.DASH_LINE,
         StyleConstants.MEDIUM_DASH, StyleConstants.LARGE_DASH, StyleConstants.DOUBLE_LINE,
         StyleConstants.THIN_THIN_LINE};
      String[] names = {"None", "Thin Line", "Medium Line", "Thick Line", "Dot Line",
         "Dash Line", "Medium Dash", "Large Dash", "Double Line", "Thin Thin Line"};

      for(int i = 0; i < styles.length; i++) {
         if(styles[i] == style) {
            return fendato.util.Catalog.getString(names[i]);
         }
      }

      return Integer.toString(style);
   }

   /**
    * The largest size (inches) an element drawn by a painter may have where it lies: the
    * printable part of the page, or its grid cell; a given size is cut to it.
    */
   public static Size getMaximumPainterSize(ReportSheet sheet, BaseElement elem, Size size) {
      Size page = sheet.getPageSize();

      if(sheet.getOrientation() == StyleConstants.LANDSCAPE) {
         page = page.rotate();
      }

      Margin m = sheet.getMargin() == null ? new Margin(0, 0, 0, 0) : sheet.getMargin();
      double w = page.width - m.left - m.right;
      double h = page.height - m.top - m.bottom;

      if(sheet instanceof TabularSheet && elem != null) {
         TabularSheet tsheet = (TabularSheet) sheet;
         Point cell = tsheet.getElementCell(elem);

         if(cell != null) {
            w = tsheet.getColWidthPoints(cell.x) / 72;
         }
      }

      if(size == null) {
         return new Size(w, h);
      }

      return new Size(Math.min(size.width, w), Math.min(size.height, h));
   }
}
