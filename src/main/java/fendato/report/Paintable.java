package fendato.report;

import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * A piece of a laid-out page that paints itself and knows the element it was laid out from.
 */
public interface Paintable extends java.io.Serializable {
   /**
    * Paint the piece on the page.
    */
   public void paint(Graphics g);

   /**
    * The piece's box on the page, in pixels.
    */
   public Rectangle getBounds();

   /**
    * Move the painted area to a place; a paintable the layout placed for good keeps its place.
    */
   public default void setLocation(java.awt.Point loc) {
   }

   /**
    * The element the piece was laid out from.
    */
   public ReportElement getElement();
}
