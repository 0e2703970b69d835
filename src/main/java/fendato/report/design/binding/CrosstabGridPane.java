/*
 * Edits the line color and style of each of the sixteen crosstab border and grid-line types, using
 * a list of types and a clickable preview drawing. Choosing a type in the list or in the preview
 * loads that type's values into the color and style combos. Each combo change writes back into the
 * pane's own grid and repaints the preview. currType names the type the combos belong to; it is
 * held at -1 while the combos are loaded, so their events write nothing.
 */
package fendato.report.design.binding;

import fendato.report.design.LineCombo;
import fendato.report.filter.CrosstabGrid;
import fendato.report.internal.Common;
import fendato.util.Catalog;
import fendato.util.gui.Property2Panel;
import fendato.widget.ColorComboBox;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Crosstab grid pane.
 */
class CrosstabGridPane extends JPanel {
   /**
    * Places the preview in the center and, on the east, the type list above the color and style
    * editors. Each change in either combo goes through update, so the grid follows the combos at
    * once.
    */
   public CrosstabGridPane() {
      setLayout(new BorderLayout(5, 5));
      setBorder(new TitledBorder(Catalog.getCatalog().getString("Crosstab Grid")));
      add(pane, BorderLayout.CENTER);

      JScrollPane listScrollPane = new JScrollPane(typeLT);

      typeLT.setCellRenderer(new TypeStrsRenderer());
      listScrollPane.setPreferredSize(new Dimension(200, 160));

      JPanel lineTypePane = new JPanel();

      lineTypePane.setLayout(new BorderLayout(5, 5));
      add(lineTypePane, BorderLayout.EAST);
      lineTypePane.add(listScrollPane, BorderLayout.CENTER);

      JPanel pane2 = new JPanel();
      pane2.setLayout(new BorderLayout(5, 5));
      lineTypePane.add(pane2, BorderLayout.SOUTH);

      Property2Panel linepane = new Property2Panel();
      colorCB.setTransparentLabel(Catalog.getCatalog().getString("Default"));
      linepane.add(Catalog.getCatalog().getString("Line Options"),
                   new Object[][] {
                      {Catalog.getCatalog().getString("Color"), colorCB},
                      {Catalog.getCatalog().getString("Style"), styleCB}
                   });

      pane2.add(linepane, BorderLayout.CENTER);
      JPanel cp = new JPanel();
      typeLT.addListSelectionListener(typeListener);
      typeLT.setName("typeLT");
      colorCB.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            update();
            pane.repaint();
         }
      });
      styleCB.addItemListener(new ItemListener() {
         public void itemStateChanged(ItemEvent e) {
            update();
            pane.repaint();
         }
      });

      typeLT.setName("CrosstabGridType");
      colorCB.setName("CrosstabGridColor");
      styleCB.setName("CrosstabGridLineStyle");
      setEnabled();
   }

   /**
    * Set crosstab grid.
    */
   public void setGrid(CrosstabGrid grid) {
      // A null grid is replaced by a default CrosstabGrid. Otherwise the pane works on the object
      // returned by clone rather than on the argument.
      if(grid == null) {
         this.grid = new CrosstabGrid();
      }
      else {
         this.grid = (CrosstabGrid) grid.clone();
      }

      reset();
   }

   private void reset() {
      // currType goes to -1 before the combos are cleared, so the combo events this raises reach
      // update with no type and write nothing into the new grid.
      currType = -1;
      // The listener is detached around clearSelection so that clearing the list does not call
      // setType; it is attached again afterwards.
      typeLT.removeListSelectionListener(typeListener);
      colorCB.setSelectedColor(null);
      styleCB.setSelectedLineStyle(-1);
      typeLT.clearSelection();
      typeLT.addListSelectionListener(typeListener);
      setEnabled();
      pane.repaint();
   }

   /**
    * Gets this crosstab grid.
    * @return the crosstab grid of this pane.
    */
   public CrosstabGrid getGrid() {
      // Commits the combo values for the selected type, then returns the grid held by this pane,
      // the same object on each call until setGrid runs again.
      update();
      return grid;
   }

   void setEnabled() {
      colorCB.setEnabled(currType >= 0);
      styleCB.setEnabled(currType >= 0);
   }

   void setType(int index) {
      // Order matters. update first saves the combos into the type being left. currType is then -1
      // while the combos load the new values, because loading fires the combo listeners, which
      // would otherwise write those values into the old type. Only then does currType take the new
      // index.
      update();
      currType = -1;
      colorCB.setSelectedColor(grid.getBorderColor(index));
      styleCB.setSelectedLineStyle(grid.getBorder(index));
      currType = index;
      setEnabled();
      pane.repaint();
   }

   void update() {
      if(currType >= 0) {
         grid.setBorder(currType, styleCB.getSelectedLineStyle());
         grid.setBorderColor(currType, colorCB.getSelectedColor());
      }
   }

   /**
    * List keys, translated only for display by TypeStrsRenderer. The position of each key is the
    * type index passed to CrosstabGrid and the index into GridPane.lines, so the order must match
    * both.
    */
   static final String[] typestrs = {
      "COLUMN LABEL TOP BORDER", "COLUMN LABEL LEFT BORDER",
      "COLUMN LABEL RIGHT BORDER", "COLUMN LABEL BOTTOM BORDER",
      "COLUMN LABEL VERTICAL LINES", "COLUMN LABEL HORIZONTAL LINES",
      "ROW LABEL TOP BORDER", "ROW LABEL LEFT BORDER", "ROW LABEL RIGHT BORDER",
      "ROW LABEL BOTTOM BORDER", "ROW LABEL VERTICAL LINES",
      "ROW LABEL HORIZONTAL LINES", "CELLS RIGHT BORDER",
      "CELLS BOTTOM BORDER",
      "CELLS VERTICAL LINES", "CELLS HORIZONTAL LINES"
   };
   static final int GAP = 10;

   /**
    * One drawn segment of one type. Subclasses set its end points and a band 6 pixels thick,
    * centered on the line, which is used both for hit testing and for shading.
    */
   abstract class GridLine {
      public void paint(Graphics g) {
         Color old = g.getColor();
         // Values are read through getGrid, which calls update first, so each repaint also commits
         // the selected type's combo values.
         g.setColor(getGrid().getBorderColor(getType()));
         Common.drawLine(g, x1, y1, x2, y2, getGrid().getBorder(getType()));
         g.setColor(old);
      }

      public abstract void paintShade(Graphics g);

      public boolean contains(int x, int y) {
         return bounds.contains(x, y);
      }

      public int getType() {
         return type;
      }

      public void setType(int type) {
         this.type = type;
      }

      protected int x1;
      protected int y1;
      protected int x2;
      protected int y2;
      protected Rectangle bounds;
      private int type = -1;
   }

   class HorizontalGridLine extends GridLine {
      public HorizontalGridLine(int ti, int xi, int yi, Dimension size, int type){
         super();
         // The area inside GAP is split into 6 by 6 cells; ti is the row boundary and xi to yi the
         // column span. At 450 by 280, w = 430 / 6 = 71 and h = 260 / 6 = 43, so (0, 2, 6) runs
         // along y 10 from x 152 to 436.
         int w = (size.width - 2 * GAP) / 6;
         int h = (size.height - 2 * GAP) / 6;
         y1 = y2 = GAP + ti * h;
         x1 = GAP + xi * w;
         x2 = GAP + yi * w;
         // For that example the band is Rectangle(152, 7, 284, 6), 3 pixels above and below the
         // line.
         bounds = new Rectangle(x1, y1 - 3, x2 - x1, 6);
         setType(type);
      }

      public void paintShade(Graphics g){
         // Hatches the band every 3 pixels inside a clip, then restores the caller's clip so later
         // drawing is not cut off.
         Shape shape = g.getClip();
         g.clipRect(bounds.x, bounds.y, bounds.width, bounds.height);

         for(int x = x1; x < x2; x += 3) {
            g.drawLine(x, bounds.y, x - 3, bounds.y + bounds.height);
         }

         g.setClip(shape);
      }
   }

   class VerticalGridLine extends GridLine {
      public VerticalGridLine(int ti, int xi, int yi, Dimension size, int type){
         super();
         int w = (size.width - 2 * GAP) / 6;
         int h = (size.height - 2 * GAP) / 6;
         // The same cell grid turned on its side: ti is a column boundary, xi to yi a row span,
         // and the band lies 3 pixels either side of x.
         x1 = x2 = GAP + ti * w;
         y1 = GAP + xi * h;
         y2 = GAP + yi * h;
         bounds = new Rectangle(x1 - 3, y1, 6, y2 - y1);
         setType(type);
      }

      public void paintShade(Graphics g){
         Shape shape = g.getClip();
         g.clipRect(bounds.x, bounds.y, bounds.width, bounds.height);

         for(int y = y1; y < y2; y+=3) {
            g.drawLine(bounds.x, y, bounds.x + bounds.width, y - 3);
         }

         g.setClip(shape);
      }
   }

   /**
    * Preview of a crosstab on the 6 by 6 cell grid. lines[i] holds every segment of type i; the
    * line-set types, such as index 14, have three segments.
    */
   class GridPane extends Component {
      public GridPane() {
         // The size field is set before this body runs, so every segment position is fixed from
         // 450 by 280. Resizing changes only the filled background, not where lines are drawn or
         // hit.
         lines[0] = new GridLine[]{
            new HorizontalGridLine(0, 2, 6, size, 0)
         };
         lines[1] = new GridLine[] {
            new VerticalGridLine(2, 0, 2, size, 1)
         };
         lines[2] = new GridLine[] {
            new VerticalGridLine(6, 0, 2, size, 2)
         };
         lines[3] = new GridLine[] {
            new HorizontalGridLine(2, 2, 6, size, 3)
         };
         lines[4] = new GridLine[] {
            new VerticalGridLine(3, 1, 2, size, 4),
            new VerticalGridLine(4, 1, 2, size, 4),
            new VerticalGridLine(5, 0, 2, size, 4)
         };
         lines[5] = new GridLine[] {
            new HorizontalGridLine(1, 2, 5, size, 5),
         };
         lines[6] = new GridLine[] {
            new HorizontalGridLine(2, 0, 2, size, 6),
         };
         lines[7] = new GridLine[] {
            new VerticalGridLine(0, 2, 6, size, 7)
         };
         lines[8] = new GridLine[] {
            new VerticalGridLine(2, 2, 6, size, 8)
         };
         lines[9] = new GridLine[] {
            new HorizontalGridLine(6, 0, 2, size, 9)
         };
         lines[10] = new GridLine[] {
            new VerticalGridLine(1, 2, 5, size, 10)
         };
         lines[11] = new GridLine[] {
            new HorizontalGridLine(3, 1, 2, size, 11),
            new HorizontalGridLine(4, 1, 2, size, 11),
            new HorizontalGridLine(5, 0, 2, size, 11)
         };
         lines[12] = new GridLine[] {
            new VerticalGridLine(6, 2, 6, size, 12)
         };
         lines[13] = new GridLine[] {
            new HorizontalGridLine(6, 2, 6, size, 13)
         };
         lines[14] = new GridLine[] {
            new VerticalGridLine(3, 2, 6, size, 14),
            new VerticalGridLine(4, 2, 6, size, 14),
            new VerticalGridLine(5, 2, 6, size, 14)
         };
         lines[15] = new GridLine[] {
            new HorizontalGridLine(3, 2, 6, size, 15),
            new HorizontalGridLine(4, 2, 6, size, 15),
            new HorizontalGridLine(5, 2, 6, size, 15)
         };
         addMouseListener(selectListener);
      }

      public void paint(Graphics g) {
         Color old = g.getColor();
         Dimension size = getSize();
         g.setColor(new Color(235, 235, 235));
         g.fillRect(0, 0, size.width, size.height);
         g.setColor(Color.black);

         // All types are drawn first. The selected type is then hatched on top in black, so it
         // stays visible whatever its line color.
         for (int i = 0; i < lines.length; i++) {
            for (int j = 0; j < lines[i].length; j++) {
               lines[i][j].paint(g);
            }
         }

         if(currType >= 0) {
            for (int j = 0; j < lines[currType].length; j++) {
               lines[currType][j].paintShade(g);
            }
         }

         g.setColor(old);
      }

      public Dimension getPreferredSize() {
         return size;
      }

      MouseListener selectListener = new MouseAdapter() {
         // Hit tests use each segment's band. break leaves only the inner loop, so when the point
         // lies in bands of several types, each is selected in turn and the highest index stays.
         // Each selection fires typeListener, which loads that type.
         public void mouseClicked(MouseEvent evt){
            for (int i = 0; i < lines.length; i++) {
               for (int j = 0; j < lines[i].length; j++) {
                  if(lines[i][j].contains(evt.getX(), evt.getY())) {
                     typeLT.setSelectedIndex(i);
                     typeLT.ensureIndexIsVisible(i);
                     break;
                  }
               }
            }
         }
      };
      /**
       * Preferred size, and also the size from which every segment coordinate is computed.
       */
      Dimension size = new Dimension(450, 280);
      GridLine[][] lines = new GridLine[16][];
   }

   class TypeStrsRenderer extends DefaultListCellRenderer {
      public Component getListCellRendererComponent(JList list, Object value,
         int index, boolean isSelected, boolean cellHasFocus)
      {
         JLabel res = (JLabel)
            super.getListCellRendererComponent(list, value, index, isSelected,
            cellHasFocus);

         // Only the shown text is translated; the model keeps the keys, so list indexes remain
         // type indexes.
         if(value != null) {
            res.setText(Catalog.getCatalog().getString(value.toString()));
            res.setOpaque(true);
         }

         return res;
      }
   }

   ListSelectionListener typeListener = new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
         setType(typeLT.getSelectedIndex());
      }
   };

   /**
    * -1 when no type is selected; otherwise the typestrs index whose values the combos show.
    */
   int currType = -1;
   CrosstabGrid grid;
   GridPane pane = new GridPane();
   JList typeLT = new JList(typestrs);
   ColorComboBox colorCB = new ColorComboBox();
   LineCombo styleCB = new LineCombo(2);
}
