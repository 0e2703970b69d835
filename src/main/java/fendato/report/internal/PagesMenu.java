/*
 * A popup grid of up to maxRows by maxCols cells that opens under a component. Moving the mouse
 * over the grid calls select, which limits the row and column counts to the grid and updates the
 * label. The grid repaints from those counts. Releasing the mouse selects again and then sends the
 * picked size to the action listeners. The grid's painting and fireActionEvent both read the rows
 * and cols that select last stored.
 */
package fendato.report.internal;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JWindow;

/**
 * A size picker: a grid of cells under a button, where moving the mouse marks a number of rows
 * and columns and a click picks them (for a table's or a form's size, or page columns).
 */
public class PagesMenu extends JWindow {
   public PagesMenu(Frame frame, int rows, int cols, String iconRes) {
      super(frame);
      this.maxRows = rows;
      this.maxCols = cols;
      java.net.URL url = iconRes == null ? null : PagesMenu.class.getResource(iconRes);
      icon = url == null ? null : new ImageIcon(url).getImage();
      // Each cell is CELL pixels wide and high, and the extra 2 pixels leave room for the outlines
      // drawn at a one-pixel offset; for example, 5 columns give 5 * 18 + 2 = 92 pixels.
      grid.setPreferredSize(new Dimension(cols * CELL + 2, rows * CELL + 2));
      grid.addMouseMotionListener(new MouseAdapter() {
         public void mouseMoved(MouseEvent e) {
            // A pixel position becomes a count: y 40 gives 40 / 18 + 1 = 3 rows, so pointing
            // anywhere in a cell marks that cell and every cell above and to the left of it.
            select(e.getY() / CELL + 1, e.getX() / CELL + 1);
         }
      });
      grid.addMouseListener(new MouseAdapter() {
         public void mouseReleased(MouseEvent e) {
            // Selecting again on release means the size sent to the listeners matches where the
            // button went up, even if no move event came first.
            select(e.getY() / CELL + 1, e.getX() / CELL + 1);
            fireActionEvent();
         }
      });
      grid.setBorder(BorderFactory.createLineBorder(Color.gray));
      getContentPane().add(grid, "Center");
      getContentPane().add(label, "South");
      // Starting at 1 x 1 gives the label its text before pack sizes the window.
      select(1, 1);
      pack();
   }

   /**
    * Show the picker under a component.
    */
   public void show(Component src) {
      Point loc = src.getLocationOnScreen();
      setLocation(loc.x, loc.y + src.getHeight());
      setVisible(true);
   }

   /**
    * Mark a number of rows and columns.
    */
   public void select(int rows, int cols) {
      // The counts are limited to the range 1 to the maximum, so a position past the grid's edge
      // still gives a valid size; with maxCols 8, a column count of 28 becomes 8.
      this.rows = Math.max(1, Math.min(maxRows, rows));
      this.cols = Math.max(1, Math.min(maxCols, cols));
      label.setText(this.rows + " x " + this.cols);
      grid.repaint();
   }

   public int getRows() {
      return rows;
   }

   public int getCols() {
      return cols;
   }

   public void addActionListener(ActionListener listener) {
      listeners.addElement(listener);
   }

   public void removeActionListener(ActionListener listener) {
      listeners.removeElement(listener);
   }

   /**
    * Tell the listeners that a size is picked; the picker is the event's source.
    */
   public void fireActionEvent() {
      ActionEvent evt = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, rows + "x" + cols);
      // The listeners are called from a copy of the list, so a listener that adds or removes
      // listeners during the event does not change the loop.
      Vector all = (Vector) listeners.clone();

      for(int i = 0; i < all.size(); i++) {
         ((ActionListener) all.elementAt(i)).actionPerformed(evt);
      }
   }

   private JComponent grid = new JComponent() {
      protected void paintComponent(Graphics g) {
         g.setColor(Color.white);
         g.fillRect(0, 0, getWidth(), getHeight());

         for(int r = 0; r < maxRows; r++) {
            for(int c = 0; c < maxCols; c++) {
               int x = c * CELL + 1, y = r * CELL + 1;

               // Picked cells are filled before the icon and the outline are drawn, so both stay
               // visible over the highlight.
               if(r < rows && c < cols) {
                  g.setColor(new Color(0xB0C8F0));
                  g.fillRect(x, y, CELL, CELL);
               }

               if(icon != null) {
                  g.drawImage(icon, x + 2, y + 2, CELL - 4, CELL - 4, null);
               }

               g.setColor(Color.gray);
               g.drawRect(x, y, CELL, CELL);
            }
         }
      }
   };

   private static final int CELL = 18;
   private JLabel label = new JLabel("", JLabel.CENTER);
   private Image icon;
   private int maxRows, maxCols;
   private int rows, cols;
   private Vector listeners = new Vector();
}
