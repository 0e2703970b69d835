/*
 * Draws a grid cell as a string plus a row of image buttons packed against its right edge, and
 * forwards its mouse events to an enclosing worksheet object. Each paint rebuilds the button hit
 * rectangles that getButton reads, so hit-testing reflects only the most recent paint. A selected
 * cell gets an inner outline from paintBorder, and the bordered flag adds an outer one in paint.
 * setButtons and setSelected store their value and then schedule a repaint.
 */
package fendato.report.design.composition;

import fendato.report.ReportLog;
import fendato.report.internal.Common;
import fendato.util.Tool;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * CellComponent represents a viable cell in the grid.
 *
 */
class CellComponent extends JComponent {
   /**
    * Left alignment.
    */
   public static final int H_LEFT = 1;
   /**
    * Center alignment.
    */
   public static final int H_CENTER = 2;
   /**
    * Right alignment.
    */
   public static final int H_RIGHT = 4;

   /**
    * Create a grid cell.
    */
   public CellComponent() {
      // Empty text, left aligned, with every flag off.
      this("", false, false, false, false, H_LEFT);
   }

   public CellComponent(String data, int align) {
      this(data, false, false, false, false, align);
   }

   /**
    * Create a grid cell.
    * @param data what to display.
    * @param editable whether editable.
    * @param draggable whether draggable.
    * @param resizable whether resizable.
    * @param bordered whether bordered.
    * @param align int value, left, center, right align.
   */
   public CellComponent(String data, boolean editable, boolean draggable,
      boolean resizable, boolean bordered, int align) {
      this.data = data;
      this.editable = editable;
      this.draggable = draggable;
      this.resizable = resizable;
      this.bordered = bordered;
      this.align = align;

      // Not opaque, so nothing fills the background and whatever lies behind the cell shows
      // through.
      setOpaque(false);
   }

   /**
    * Returns the key of the button whose last painted rectangle contains the point, in cell
    * coordinates. Returns null when no button is hit or the cell has not been painted yet.
    */
   public String getButton(int x, int y) {
      Enumeration enumKey = buttonBounds.keys();
      Enumeration enumValue = buttonBounds.elements();

      for(; enumValue.hasMoreElements();) {
         Rectangle bounds = (Rectangle) enumValue.nextElement();
         String key = (String) enumKey.nextElement();

         if(bounds.contains(x, y)) {
            return key;
         }
      }

      return null;
   }

   /**
    * Paint the component.
    */
   public void paintComponent(Graphics g) {
      super.paintComponent(g);
      // Clearing first drops the rectangles of buttons removed since the previous paint.
      buttonBounds.clear();
      // The button list is taken from getButtons on every paint; the base version returns the list
      // set through setButtons.
      buttons = getButtons();

      // x is the right edge still free; each drawn button moves it left by its width plus a one
      // pixel gap.
      int x = getBounds().width;

      if(buttons != null) {
         // Walking the list backwards puts the last button at the far right, so buttons read left
         // to right in list order. Example: in a 100 pixel wide cell with two 16 pixel images, the
         // last is drawn at 84 and the first at 67, leaving x at 66.
         for(int i = buttons.size() - 1; i >= 0; i--) {
            Image image = Tool.getImage(this, (String) buttons.get(i));

            // A missing image is logged and skipped; it takes no space and gets no hit rectangle.
            if(image == null) {
               ReportLog.print("Image not found: " + buttons.get(i), ReportLog.ERROR);
                continue;
            }

            int twidth = image.getWidth(this);
            int theight = image.getHeight(this);
            // Centres the image vertically on the cell height.
            int y = (getBounds().height - theight) / 2;

            g.drawImage(image, x - twidth, y, this);
            buttonBounds.put(buttons.get(i), new Rectangle(x - twidth, y,
               twidth, theight));
            x -= twidth + 1;
         }
      }

      g.setColor(getTextColor());

      String text = data == null ? "" : data;
      int width = (int) Common.stringWidth(text,g.getFont(), g.getFontMetrics());

      Shape clip = g.getClip();

      // Clips the text to the area left of the buttons so a long value never paints over them.
      g.clipRect(0, 0, x, getBounds().height);

      // draw textual content of this cell.
     if(align == H_LEFT || isSelected()) {
        // Selected cells always draw left aligned with a 3 pixel inset. The baseline sits
        // bottomgap pixels above the bottom edge.
        g.drawString(text, 3, getBounds().height - bottomgap);
     }
     else if(align == H_CENTER) {
        // Centres within the space left of the buttons. With x at 66 and text 40 pixels wide, the
        // text starts at 13.
        g.drawString(text, (x - width) / 2, getBounds().height - bottomgap);
     }
     else {
        // Right aligned with a 3 pixel inset from the buttons. With x at 66 and text 40 pixels
        // wide, the text starts at 23.
        g.drawString(text, x - width - 3, getBounds().height - bottomgap);
     }

     // Restores the caller's clip, because the same Graphics is used for the rest of the paint.
     g.setClip(clip);
   }

   /**
    * Get the text color.
    */
   protected Color getTextColor() {
      return Color.black;
   }

   /**
    * Paint the border.
    */
   public void paint(Graphics g) {
      // super.paint paints the content, calls paintBorder and paints the children, so the outer
      // outline goes on top of all of them.
      super.paint(g);

      if(!isBordered()) {
         return;
      }

      Dimension size = getSize();

      g.setColor(Color.black);
      g.drawRect(0, 0, size.width - 1, size.height - 1);
   }

   /**
    * Replaces Swing border painting. When the cell is selected it draws a rectangle one pixel
    * inside the edge, so it sits inside the outer outline of a bordered cell.
    */
   public void paintBorder(Graphics g) {
      if(selected) {
         Dimension size = getSize();

         g.setColor(Color.black);
         g.drawRect(1, 1, size.width - 3, size.height - 3);
      }
   }

   /**
    * Set what to display.
    */
   public void setData(String data) {
      this.data = data;
   }

   /**
    * Get what the cell is displaying.
    */
   public String getData() {
      return data;
   }

   /**
    * Check whether the cell is bordered.
    */
   protected boolean isBordered() {
      return bordered;
   }

   /**
    * Set horizontal alignment.
    */
   public void setAlignment(int align) {
      this.align = align;
   }

   /**
    * Get horizontal alignment.
    */
   public int getAlignment() {
      return align;
   }

   /**
    * Set cell buttons.
    */
   public void setButtons(List buttons) {
      this.buttons = buttons;
      // repaint(100) asks for a repaint within 100 milliseconds.
      repaint(100);
   }

   /**
    * Never returns null, so paintComponent's loop always has a list. Subclasses can override it to
    * supply buttons computed at paint time.
    */
   protected List getButtons() {
      return buttons != null ? buttons : new ArrayList();
   }

   /**
    * Set cell menu.
    */
   public void setMenu(JPopupMenu menu) {
      this.menu = menu;
   }

   /**
    * Get cell menu.
    */
   protected JPopupMenu getMenu() {
      // Gives a new empty menu when none has been set, so callers need no null check.
      return menu != null ? menu : new JPopupMenu();
   }

   public void setSelected(boolean b) {
      this.selected = b;
      repaint(100);
   }

   public boolean isSelected() {
      return selected;
   }

   protected void processMouseEvent(MouseEvent evt) {
      super.processMouseEvent(evt);
      // The cell handles each mouse and motion event itself first, then a copy is forwarded to the
      // ancestor.
      delegateMouseEvent(evt);
   }

   protected void processMouseMotionEvent(MouseEvent evt) {
      super.processMouseMotionEvent(evt);
      delegateMouseEvent(evt);
   }

   /**
    * Consumed events and enter or exit events are not forwarded.
    */
   protected boolean isDelegatableMouseEvent(MouseEvent e) {
      if(e.isConsumed()) {
         return false;
      }

      int id = e.getID();

      return id != MouseEvent.MOUSE_ENTERED &&
         id != MouseEvent.MOUSE_EXITED;
   }

   /**
    * Walks up the parent chain to the first WSObject that is not embedded, converts the point into
    * its coordinates and posts a copy of the event on the system event queue. The ancestor
    * receives the copy later on the event thread. With no such ancestor the event is dropped.
    */
   protected void delegateMouseEvent(MouseEvent evt) {
      if(!isDelegatableMouseEvent(evt)) {
         return;
      }

      Component parent = this;

      while((parent = parent.getParent()) != null) {
         if(parent instanceof WSObject && !((WSObject) parent).isEmbedded()) {
            break;
         }
      }

      if(parent == null) {
         return;
      }

      Point pt = SwingUtilities.convertPoint(this, evt.getX(), evt.getY(),
         parent);
      MouseEvent evt2 = new MouseEvent(
         parent, evt.getID(), evt.getWhen(), evt.getModifiers(),
         pt.x, pt.y, evt.getClickCount(), evt.isPopupTrigger());
      Tool.getToolkit().getSystemEventQueue().postEvent(evt2);
   }
 
   private boolean editable = false;
   private boolean draggable = false;
   private boolean resizable = false;
   private boolean bordered = false;
   private boolean selected = false;
   private int align;
   private List buttons;
   private JPopupMenu menu;
   /**
    * Distance in pixels from the bottom of the cell to the text baseline.
    */
   private int bottomgap = 5;
   private String data;
   /**
    * Maps each button key to the rectangle it was drawn in during the last paint.
    */
   private Hashtable buttonBounds = new Hashtable();
}
