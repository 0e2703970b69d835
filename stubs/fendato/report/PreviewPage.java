package fendato.report;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;

/**
 * Stand-in for the painting engine's preview page: paints a laid-out page at a zoom.
 */
public class PreviewPage extends JComponent {
   /**
    * A page whose laid-out page and zoom are given by a subclass.
    */
   protected PreviewPage() {
   }

   public PreviewPage(StylePage page, double zoom) {
      this.page = page;
      this.zoom = zoom;
   }

   public StylePage getStylePage() {
      return page;
   }

   public Dimension getPreferredSize() {
      Dimension d = page.getPageDimension();
      return new Dimension((int) (d.width * zoom), (int) (d.height * zoom));
   }

   public Dimension getMaximumSize() {
      return getPreferredSize();
   }

   public void paintComponent(Graphics g) {
      Graphics2D g2 = (Graphics2D) g.create();
      g2.scale(zoom, zoom);
      page.paint(g2);
      g2.setColor(Color.gray);
      g2.drawRect(0, 0, page.getPageDimension().width - 1, page.getPageDimension().height - 1);
      g2.dispose();
   }

   private StylePage page;
   private double zoom;

   /**
    * The piece of a section that shows a band on this page, or null.
    */
   public fendato.report.internal.SectionPaintable getSectionPaintable(SectionBand band) {
      StylePage page = getStylePage();

      for(int i = 0; page != null && i < page.getPaintableCount(); i++) {
         Paintable pt = page.getPaintable(i);

         if(pt instanceof fendato.report.internal.SectionPaintable &&
            ((fendato.report.internal.SectionPaintable) pt).getBand() == band)
         {
            return (fendato.report.internal.SectionPaintable) pt;
         }
      }

      return null;
   }
}
