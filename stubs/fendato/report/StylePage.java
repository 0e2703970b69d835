package fendato.report;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.Vector;

/**
 * Stand-in for the layout engine's laid-out page: a page of a size (in pixels, 72 a inch) that
 * holds the paintables the stand-in layout placed on it (each element's box and text) and the
 * shapes of its page layout, and paints them.
 */
public class StylePage implements java.io.Serializable {
   public StylePage(Dimension size) {
      this.size = size;
   }

   public Dimension getPageDimension() {
      return size;
   }

   public int getPaintableCount() {
      return paintables.size();
   }

   public Paintable getPaintable(int idx) {
      return (Paintable) paintables.elementAt(idx);
   }

   public void addPaintable(Paintable pt) {
      paintables.addElement(pt);
   }

   public void insertPaintable(int idx, Paintable pt) {
      paintables.insertElementAt(pt, idx);
   }

   public void removePaintable(int idx) {
      paintables.removeElementAt(idx);
   }

   /**
    * Add a shape to the page; a shape the page holds already is painted once.
    */
   public void addShape(PageLayout.Shape shape) {
      if(!shapes.contains(shape)) {
         shapes.addElement(shape);
      }
   }

   public int getShapeCount() {
      return shapes.size();
   }

   public PageLayout.Shape getShape(int idx) {
      return (PageLayout.Shape) shapes.elementAt(idx);
   }

   /**
    * The page layout in force on this page, or null.
    */
   public PageLayout getPageLayout() {
      return layout;
   }

   public void setPageLayout(PageLayout layout) {
      this.layout = layout;
   }

   /**
    * Paint the page: its shapes and paintables.
    */
   public void paint(Graphics g) {
      g.setColor(Color.white);
      g.fillRect(0, 0, size.width, size.height);

      for(int i = 0; i < shapes.size(); i++) {
         getShape(i).paint(g);
      }

      for(int i = 0; i < paintables.size(); i++) {
         getPaintable(i).paint(g);
      }
   }

   private Dimension size;
   private Vector paintables = new Vector();
   private Vector shapes = new Vector();
   private PageLayout layout;
}
