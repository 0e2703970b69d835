package fendato.report.design;

import java.awt.Component;
import java.awt.Rectangle;

/**
 * A box a Resizer moves and resizes: the rectangle (changed in place), the component it is
 * drawn on, an optional bounding box and the size of its handles.
 */
public class ResizeBox {
   /**
    * @param comp the component the box is drawn on.
    * @param box the box, changed in place.
    * @param bound the box it must stay in, or null.
    * @param handle the size of the handles at its corners and edges.
    */
   public ResizeBox(Component comp, Rectangle box, Rectangle bound, int handle) {
      this.comp = comp;
      this.box = box;
      this.bound = bound;
      this.handle = handle;
   }

   public Component getComponent() {
      return comp;
   }

   public Rectangle getBox() {
      return box;
   }

   public Rectangle getBound() {
      return bound;
   }

   public void setBound(Rectangle bound) {
      this.bound = bound;
   }

   public int getHandleSize() {
      return handle;
   }

   private Component comp;
   private Rectangle box;
   private Rectangle bound;
   private int handle;
}
