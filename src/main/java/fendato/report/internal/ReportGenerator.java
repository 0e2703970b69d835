package fendato.report.internal;

import fendato.report.PreviewPane;
import fendato.report.ReportSheet;
import fendato.report.Size;
import fendato.report.StyleConstants;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Generates the pages of a report (through the layout engine) for printing and exporting.
 */
public class ReportGenerator {
   /**
    * Generate the pages of a report.
    */
   public static Enumeration generate(ReportSheet report) {
      return generate(report, true, false);
   }

   /**
    * Generate the pages of a report.
    * @param paginate false to lay the whole report out on one page.
    * @param export true when the pages are generated for an export.
    */
   public static Enumeration generate(ReportSheet report, boolean paginate, boolean export) {
      Size size = report.getPageSize();
      Vector pages;

      if(paginate || size == null) {
         pages = PreviewPane.layout(report);
      }
      else {
         // one page as long as the report needs: a page far longer than any content
         boolean landscape = report.getOrientation() == StyleConstants.LANDSCAPE;
         double width = landscape ? size.height : size.width;
         report.setPageSize(landscape ? new Size(LONG_PAGE, width) : new Size(width, LONG_PAGE));

         try {
            pages = PreviewPane.layout(report);
         }
         finally {
            report.setPageSize(size);
         }
      }

      return new IndexedEnumeration(pages);
   }

   /**
    * The page length (in inches) of an unpaginated report.
    */
   private static final double LONG_PAGE = 10000;
}
