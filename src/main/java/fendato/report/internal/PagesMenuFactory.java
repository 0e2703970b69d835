package fendato.report.internal;

import java.awt.Frame;

/**
 * Creates the size pickers of the designer's toolbar.
 */
public class PagesMenuFactory {
   /**
    * Create a picker of up to rows x cols cells, each showing an image resource.
    */
   public static PagesMenu createPagesMenu(Frame frame, int rows, int cols, String iconRes) {
      return new PagesMenu(frame, rows, cols, iconRes);
   }
}
