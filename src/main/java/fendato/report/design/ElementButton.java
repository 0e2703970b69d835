/*
 * Provides a toolbar button that fires a design action when clicked, and can also be dragged to
 * drop that action elsewhere. Each button records its action in a static table under an id built
 * from the action's class name. The drag carries that id as a string, and getAction turns it back
 * into the action. A custom cursor made from the button icon is shown while dragging.
 */
package fendato.report.design;

import fendato.report.design.action.DesignAction;
import fendato.report.design.action.ElementAction;
import fendato.util.Catalog;
import fendato.util.Tool;
import fendato.util.gui.Common2D;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.datatransfer.StringSelection;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Hashtable;

import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 * A toolbar button
 * Element Button
 */
class ElementButton extends JButton implements DragSourceListener,
   DragGestureListener {
   public ElementButton(DesignAction act) {
      super(new ImageIcon(Tool.getImage(Designer.class, act.getIconResource())));

      this.action = act;
      // Buttons whose actions share a class produce the same id, so the later button replaces the
      // earlier entry in the shared table.
      this.actionId = "{ACTION:" + act.getClass().getName() + "}";
      actionmap.put(actionId, act);

      Image img = ((ImageIcon) getIcon()).getImage();
      // Image.getWidth and getHeight return -1 while the size is unknown, so the size must be
      // loaded before the cursor is laid out.
      Tool.waitForImage(img);
      int iwidth = img.getWidth(null), iheight = img.getHeight(null);
      // The icon is centered in the cursor; for example, a 32x32 cursor and a 16x16 icon place the
      // icon at (8,8).
      Dimension dim = Tool.getToolkit().getBestCursorSize(iwidth, iheight);
      BufferedImage cursorimg = new BufferedImage(
         dim.width, dim.height, BufferedImage.TYPE_INT_RGB);
      Graphics g = cursorimg.getGraphics();

      g.setColor(Color.white);
      g.fillRect(0, 0, dim.width, dim.height);
      g.setColor(Color.gray);
      g.drawRect(0, 0, dim.width - 1, dim.height - 1);
      // Marks the top-left corner with a short diagonal, because that corner is the cursor
      // hotspot.
      g.drawLine(0, 0, 5, 5);
      g.setColor(Color.white);
      g.drawLine(4, 0, 6, 0);
      g.drawLine(0, 4, 0, 6);
      g.drawImage(img, (dim.width - iwidth) / 2, (dim.height - iheight) / 2,
                  null);
      g.dispose();

      cursor = Tool.getToolkit().createCustomCursor(
         cursorimg, new Point(0, 0), actionId);

      setAlignmentY(0.5f);
      setPreferredSize(new Dimension(25, 25));
      setMinimumSize(new Dimension(25, 25));
      setMaximumSize(new Dimension(25, 25));
      setBorderPainted(false);
      setRequestFocusEnabled(false);
      setMargin(new Insets(1, 1, 1, 1));
      addMouseListener(Common2D.armListener);
      setToolTipText(Catalog.getCatalog().getString(act.getLabel()));
      addActionListener(act);
      new DragSource().createDefaultDragGestureRecognizer(this,
         DnDConstants.ACTION_MOVE, this);
   }

   /**
    * Returns null for an unknown id and throws ClassCastException if the stored action is not an
    * ElementAction.
    */
   public static ElementAction getAction(String id) {
      return (ElementAction) actionmap.get(id);
   }

   public void dragEnter(DragSourceDragEvent dsde) {
   }

   public void dragOver(DragSourceDragEvent dsde) {
   }

   public void dropActionChanged(DragSourceDragEvent dsde) {
   }

   public void dragExit(DragSourceEvent dsde) {
   }

   public void dragDropEnd(DragSourceDropEvent dsde) {
      try {
         // The pointer leaves the button during a drag without a normal exit, so a synthetic
         // mouse-exited event resets state held by the mouse listeners; any failure is ignored.
         processMouseEvent(new MouseEvent(this, MouseEvent.MOUSE_EXITED, 0,
                                          0, 0, 0, 1, false));
      } catch(Throwable ex) {
      }
   }

   public void dragGestureRecognized(DragGestureEvent event) {
      if(isEnabled()) {
         // Disabled buttons never start a drag; the transferable carries only the id string, not
         // the action itself.
         event.startDrag(cursor, new StringSelection(actionId), this);
      }
   }

   private static Hashtable actionmap = new Hashtable();
   private String actionId;
   private DesignAction action;
   private Cursor cursor;
}
