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
