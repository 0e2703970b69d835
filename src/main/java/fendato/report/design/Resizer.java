package fendato.report.design;

import fendato.report.ReportElement;
import fendato.report.Size;
import fendato.report.internal.BaseElement;

import java.awt.Cursor;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

/**
 * Moves or resizes a box with the mouse: a press on one of its handles (corners and edges)
 * resizes that side, a press inside moves it; the drags that follow change the box in place,
 * within its bounding box and outside the invalid areas.
 */
public class Resizer {
   public static final Cursor defaultCursor = Cursor.getDefaultCursor();
   public static final Cursor invalidCursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);

   /**
    * @param box the box to change.
    * @param bbox the box it must stay in, or null.
    * @param insets the page margins.
    * @param pane the pane (for its zoom).
    */
   public Resizer(ResizeBox box, Rectangle bbox, Insets insets, DesignPane pane) {
      this.rbox = box;
      this.bbox = bbox;
      this.insets = insets;
      this.pane = pane;
   }

   public void setBBox(Rectangle bbox) {
      this.bbox = bbox;
   }

   public void setInvalidAreas(Rectangle[] areas) {
      this.invalids = areas;
   }

   /**
    * True once a press (or the first drag) started the change.
    */
   public boolean isStarted() {
      return started;
   }

   /**
    * Handle a mouse event: a press (or the first drag) starts, drags change the box.
    */
   public void processMouseEvent(MouseEvent e) {
      int x = pane == null ? e.getX() : pane.realX(e.getX());
      int y = pane == null ? e.getY() : pane.realY(e.getY());
      Rectangle box = rbox.getBox();

      if(!started) {
         started = true;
         start = new Rectangle(box);
         sx = x;
         sy = y;
         side = getSide(box, x, y);

         // a new box (as a press drew it) grows from its bottom-right corner
         if(side == 0 && !box.contains(x, y) || box.width <= 1 && box.height <= 1) {
            side = RIGHT | BOTTOM;
         }

         return;
      }

      int dx = x - sx, dy = y - sy;
      Rectangle nbox = new Rectangle(start);

      if(side == 0) {
         nbox.translate(dx, dy);
      }
      else {
         if((side & LEFT) != 0) {
            nbox.x += dx;
            nbox.width -= dx;
         }

         if((side & RIGHT) != 0) {
            nbox.width += dx;
         }

         if((side & TOP) != 0) {
            nbox.y += dy;
            nbox.height -= dy;
         }

         if((side & BOTTOM) != 0) {
            nbox.height += dy;
         }
      }

      Rectangle bound = bbox != null ? bbox : rbox.getBound();

      if(bound != null) {
         Rectangle norm = getNormalized(nbox);

         if(!bound.contains(norm)) {
            return;
         }
      }

      if(invalids != null && !isValid(invalids, getNormalized(nbox))) {
         return;
      }

      box.setBounds(nbox);

      if(rbox.getComponent() != null) {
         rbox.getComponent().repaint();
      }
   }

   private static final int LEFT = 1, RIGHT = 2, TOP = 4, BOTTOM = 8;

   /**
    * The sides a point is on the handles of (0 for none).
    */
   private int getSide(Rectangle box, int x, int y) {
      return getSide(box, x, y, rbox.getHandleSize() / 2);
   }

   private static int getSide(Rectangle box, int x, int y, int h) {
      Rectangle b = getNormalized(box);
      int side = 0;

      if(y < b.y - h || y > b.y + b.height + h || x < b.x - h || x > b.x + b.width + h) {
         return 0;
      }

      if(Math.abs(x - b.x) <= h) {
         side |= LEFT;
      }
      else if(Math.abs(x - b.x - b.width) <= h) {
         side |= RIGHT;
      }

      if(Math.abs(y - b.y) <= h) {
         side |= TOP;
      }
      else if(Math.abs(y - b.y - b.height) <= h) {
         side |= BOTTOM;
      }

      return side;
   }

   /**
    * True if a point is at a handle of a box.
    */
   public static boolean atHandle(Rectangle box, int x, int y) {
      return getSide(box, x, y, 4) != 0;
   }

   /**
    * The cursor for a point over a box: a resize cursor at its handles, the move cursor inside.
    */
   public static Cursor getCursor(Rectangle box, int x, int y) {
      switch(getSide(box, x, y, 4)) {
      case LEFT | TOP: return Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR);
      case RIGHT | TOP: return Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR);
      case LEFT | BOTTOM: return Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR);
      case RIGHT | BOTTOM: return Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR);
      case LEFT: return Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR);
      case RIGHT: return Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);
      case TOP: return Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR);
      case BOTTOM: return Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR);
      default:
         return getNormalized(box).contains(x, y) ?
            Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR) : defaultCursor;
      }
   }

   /**
    * A box with a positive width and height (a box dragged up or left has negative ones).
    */
   public static Rectangle getNormalized(Rectangle box) {
      Rectangle b = new Rectangle(box);

      if(b.width < 0) {
         b.x += b.width;
         b.width = -b.width;
      }

      if(b.height < 0) {
         b.y += b.height;
         b.height = -b.height;
      }

      return b;
   }

   /**
    * True if a point is in none of the invalid areas.
    */
   public static boolean isValid(Rectangle[] invalids, int x, int y) {
      for(int i = 0; invalids != null && i < invalids.length; i++) {
         if(invalids[i].contains(x, y)) {
            return false;
         }
      }

      return true;
   }

   private static boolean isValid(Rectangle[] invalids, Rectangle box) {
      for(int i = 0; i < invalids.length; i++) {
         if(invalids[i].intersects(box)) {
            return false;
         }
      }

      return true;
   }

   /**
    * The nearest grid line (every 18 pixels, a quarter inch) to a length.
    */
   public static int snapToGrid(int v) {
      return Math.round(v / 18f) * 18;
   }

   /**
    * Round an element's height to whole lines of its font (the vertical unit of text).
    */
   public static void adjustVUnit(ReportElement elem) {
      if(!(elem instanceof BaseElement) || ((BaseElement) elem).getSize() == null) {
         return;
      }

      BaseElement base = (BaseElement) elem;
      Size size = base.getSize();
      double unit = elem.getFont().getSize() * 1.3 / 72;
      double h = Math.max(1, Math.round(size.height / unit)) * unit;
      base.setSize(new Size(size.width, h));
   }

   private ResizeBox rbox;
   private Rectangle bbox;
   private Insets insets;
   private DesignPane pane;
   private Rectangle[] invalids;
   private boolean started = false;
   private Rectangle start;
   private int sx, sy, side;
}
