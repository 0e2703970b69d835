/*
 * Renders a scaled-down picture of a partition graph's tables into a cached image, then draws a
 * rectangle over it marking the part of the graph visible in its viewport. The cached image is
 * rebuilt on the next paint after clearBuffer empties it. A resize, setGraph, an item event or a
 * change event from the graph each clear the cache. A press inside the marked rectangle records
 * the press point and the current scroll bar values. Later drags move the enclosing scroll pane's
 * bars by the pointer offset divided by the scale, so the view follows the mouse.
 */
package fendato.uql.erm.gui;

import fendato.util.Tool;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * GraphThumbnail displays the thumbnail of the entity graph in a smaller panel.
 * It also includes the little view panel to move the view position around.
 */
public class GraphThumbnail extends JComponent implements ChangeListener, ItemListener {
   public GraphThumbnail(PartitionGraph graph) {
      this.graph = graph;

      JScrollPane pane = null;

      // Walks up from the graph to the nearest enclosing JScrollPane, once only; if there is none
      // here, hbar and vbar stay null and dragging scrolls nothing, and setGraph does not look
      // them up again.
      for(Component parent = graph.getParent(); parent != null;
         parent = parent.getParent())
      {
         if(parent instanceof JScrollPane) {
            pane = (JScrollPane) parent;
            break;
         }
      }

      if(pane != null) {
         hbar = pane.getHorizontalScrollBar();
         vbar = pane.getVerticalScrollBar();
      }

      addMouseListener(mouseListener);
      addMouseMotionListener(mouseMotionListener);

      addComponentListener(new ComponentAdapter() {
         @Override
         public void componentResized(ComponentEvent e) {
            // A new size changes the scale, so the cached image must be drawn again.
            clearBuffer();
            repaint();
         }
      });
   }

   public Dimension getPreferredSize() {
      Dimension osize = graph.getSize();
      double scale = 1;

      // Fits the longer side into 200 pixels and keeps the aspect ratio; a 1000x400 graph gives
      // scale 0.2 and a 200x80 preferred size.
      if(osize.width > osize.height) {
         scale = 200.0 / osize.getWidth();
      }
      else {
         scale = 200.0 / osize.getHeight();
      }

      Dimension size = new Dimension();
      size.setSize(scale * osize.getWidth(), scale * osize.getHeight());

      return size;
   }

   public void paintComponent(Graphics g) {
      super.paintComponent(g);
      Dimension size = getSize();
      Dimension osize = graph.getSize();
      int w = (int) size.getWidth();
      int h = (int) size.getHeight();
      // Recomputed on every paint and read by the drag handler; the two scales differ when the
      // actual size has a different aspect ratio from the graph.
      xscale = w / osize.getWidth();
      yscale = h / osize.getHeight();

      // paint the buffer
      if(buffer == null) {
         buffer = Tool.createImage(w, h, true);
         Graphics2D bg = (Graphics2D) buffer.getGraphics();
         bg.setClip(0, 0, w, h);
         // Scaling the buffer's graphics lets paintGraph draw table bounds in graph coordinates
         // unchanged.
         bg.scale(xscale, yscale);

         paintGraph(bg);
         bg.dispose();
      }

      g.drawImage(buffer, 0, 0, null);

      // paint the view rect
      if(graph.getParent() instanceof JViewport) {
         Rectangle vrect = ((JViewport) graph.getParent()).getViewRect();
         Color ocolor = g.getColor();
         // viewRect is in thumbnail pixels and is only set here, so before the first paint it is
         // empty and no press can start a drag.
         viewRect = new Rectangle((int) (vrect.x * xscale),
                                  (int) (vrect.y * yscale),
                                  (int) (vrect.width * xscale),
                                  (int) (vrect.height * yscale));
         g.setColor(new Color(0, 50, 200));
         // The minus one keeps the outline inside the rectangle's right and bottom edges.
         g.drawRect(viewRect.x, viewRect.y, viewRect.width - 1,
                    viewRect.height - 1);
         g.setColor(ocolor);
      }
   }

   private void paintGraph(Graphics2D g) {
      // With the clip set to the buffer and the scale applied, these bounds come back in graph
      // coordinates, so the white fill covers the whole image.
      Rectangle clip = g.getClipBounds();
      g.setColor(Color.WHITE);
      g.fill(clip);

      // paint non-sel tables first
      LinkedList sellist = new LinkedList();

      for(int i = 0; i < graph.getComponentCount(); i++) {
         Component comp = graph.getComponent(i);

         if(comp instanceof PartitionTable) {
            if(((PartitionTable) comp).isSelected()) {
               sellist.add(comp);
               continue;
            }

            Rectangle table = comp.getBounds();
            g.setColor(PartitionTable.COLUMN_BG);
            g.fill(table);
            g.setColor(Color.BLACK);
            g.draw(table);
         }
      }

      for(Iterator iter = sellist.iterator(); iter.hasNext(); ) {
         Component comp = (Component) iter.next();

         if(comp instanceof PartitionTable) {
            Rectangle table = comp.getBounds();
            g.setColor(PartitionTable.SEL_TITLE_BG);
            g.fill(table);
            g.setColor(Color.BLACK);
            g.draw(table);
         }
      }
   }

   public void stateChanged(ChangeEvent e) {
      // Only graph changes alter the image; changes from other sources, such as viewport
      // scrolling, just repaint to move the view rectangle.
      if(e.getSource() instanceof PartitionGraph) {
         clearBuffer();
      }

      repaint();
   }

   public void itemStateChanged(ItemEvent e) {
      clearBuffer();
      repaint();
   }

   public void setGraph(PartitionGraph graph) {
      this.graph = graph;
      clearBuffer();
      repaint();
   }

   void clearBuffer() {
      buffer = null;
   }

   private MouseListener mouseListener = new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
         // Drags that start outside the view rectangle leave pressed null and are ignored.
         if(viewRect.contains(e.getX(), e.getY())) {
            pressed = new Point(e.getX(), e.getY());

            if(vbar != null) {
               vscroll = vbar.getValue();
            }

            if(hbar != null) {
               hscroll = hbar.getValue();
            }
         }
      }

      public void mouseReleased(MouseEvent e) {
         pressed = null;
      }
   };

   private MouseMotionListener mouseMotionListener
      = new MouseMotionAdapter() {
      @Override
      public void mouseDragged(MouseEvent e) {
         if(pressed != null) {
            if(hbar != null) {
               // Dividing the pointer offset by the scale turns thumbnail pixels into graph
               // pixels; with xscale 0.2, a 10-pixel drag sets hbar to hscroll plus 50.
               hbar.setValue(hscroll + (int) ((e.getX() - pressed.x) / xscale));
            }

            if(vbar != null) {
               vbar.setValue(vscroll + (int) ((e.getY() - pressed.y) / yscale));
            }
         }
      }
   };

   private PartitionGraph graph = null;
   private Image buffer = null;
   private Rectangle viewRect = new Rectangle();
   private JScrollBar vbar;
   private JScrollBar hbar;
   private double xscale = 1;  // buffer/real
   private double yscale = 1;  // buffer/real
   private Point pressed; // pressed point
   private int vscroll; // pressed vbar val
   private int hscroll; // pressed hbar val
}
