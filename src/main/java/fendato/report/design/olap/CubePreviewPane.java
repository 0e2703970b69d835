/*
 * Shows an OLAP cube preview, with a table paintable at index 0 and an optional chart paintable at
 * index 1, and turns mouse, key and drag-and-drop gestures on it into CubeActionEvents sent to the
 * CubeActionListener. The caller supplies the paintables, the OlapBindingState and three hotspot
 * maps from Shape to dimension or measure ref, and getRefAtPoint hit-tests mouse points against
 * those maps. The split lines rhLoc and chLoc, the green highlight edges and the drop indexes are
 * shared by painting, menus and drag handling. dragOver computes the highlight and the insertion
 * index, and drop later reads them to pick between drill-by, header insertion and measure add or
 * move. The binding state and the listener must be set before the user interacts, because most
 * action paths use them without a null check.
 */
package fendato.report.design.olap;

import fendato.report.Paintable;
import fendato.report.ReportLog;
import fendato.report.TableDataPath;
import fendato.report.TableLens;
import fendato.report.internal.Bounds;
import fendato.report.internal.TablePaintable;
import fendato.report.internal.binding.DimensionRef;
import fendato.report.internal.binding.MeasureRef;
import fendato.report.internal.olap.OlapBindingState;
import fendato.report.internal.olap.OlapRenderer;
import fendato.uql.erm.DataRef;
import fendato.uql.util.XUtil;
import fendato.util.Catalog;
import fendato.util.Tool;
import fendato.util.gui.Common2D;
import fendato.util.gui.GuiTool;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * CubePreviewPane, an enhanced table viewer that performs on-fly
 * analysis of data table.
 *
 */
class CubePreviewPane extends JPanel implements OlapRenderer {
   /**
    * Create an cube preview pane.
    */
   public CubePreviewPane() {
      // Field initializers, including the listener objects declared further down, run before this
      // constructor body, so initComponents can register them.
      initComponents();
   }

   /**
    * Paint the table/chart paintables, the drop hints and the highlight.
    * @param g the graphic object.
    */
   public void paint(Graphics g) {
      // The panel background and the toolbar are painted first, and the paintables, hints and
      // highlight are drawn over them.
      super.paint(g);
      Graphics2D g2 = (Graphics2D) g;

      if(paintables != null) {
         // The loop runs from the last element to the first, so the chart (index 1) is drawn
         // before the table (index 0) and the table ends up on top in the combined view.
         for(int i = paintables.length - 1; i >= 0; i--) {
            Paintable pi = paintables[i];

            // Index 0 is drawn only in TABLE_VIEW or CHART_TABLE_VIEW, and index 1 only in
            // CHART_VIEW or CHART_TABLE_VIEW. Any further elements are never painted.
            if(pi != null && (i == 0 && (view == TABLE_VIEW ||
               view == CHART_TABLE_VIEW) || i == 1 && (view == CHART_VIEW ||
               view == CHART_TABLE_VIEW)))
            {
               // Drawn paintables sit at the fixed (30, 30) origin, the same offset that
               // translatePoint removes from mouse points before they are tested against the
               // hotspot shapes.
               pi.setLocation(new Point(DEFAULT_RH_LOC, DEFAULT_CH_LOC));

               if(i == 1 && view == CHART_TABLE_VIEW) {
                  // In the combined view the chart is faded to 30% opacity behind the table. The
                  // composite is reset to opaque right after, so the table and the hints are not
                  // faded too.
                  g2.setComposite(AlphaComposite.getInstance(
                     AlphaComposite.SRC_OVER, 0.3f));
                  pi.paint(g2);
                  g2.setComposite(AlphaComposite.getInstance(
                     AlphaComposite.SRC_OVER, 1.0f));
               }
               else {
                  pi.paint(g2);
               }
            }
         }
      }

      // Drop hints, split lines and the highlight appear only in views that show the table.
      if(view == TABLE_VIEW || view == CHART_TABLE_VIEW) {
         Color color2 = g2.getColor();

         int off = 20;
         // Each hint becomes an empty string once its axis holds at least one ref, so drawString
         // then draws nothing.
         String topt = hasRowHeaders() ? "" : catalog.getString(
            "Drag row headers here");
         String leftt = hasColumnHeaders() ? "" : catalog.getString(
            "Drag column headers here");
         String context = hasMeasures() ? "" : catalog.getString(
            "Drag measures here");

         g.getFontMetrics();
         g2.setColor(Color.BLACK);
         g2.drawString(leftt, rhLoc + off, off);
         // The measure hint is centred vertically in the data area below chLoc. For example, a
         // height of 400 and chLoc 80 give y = (400 - 80) / 2 + 80 = 240.
         g2.drawString(context, rhLoc + off, (getSize().height - chLoc) / 2 + chLoc);
         // After a quarter-turn rotation, a user point (x, y) lands at device (-y, x). Drawing at
         // (chLoc + 10, -10) therefore starts the text at device (10, chLoc + 10) and runs it
         // downward in the left strip. The rotation is undone at once so the lines below use
         // normal coordinates.
         g2.rotate(Math.PI / 2);
         g2.drawString(topt, chLoc + 10, -10);
         g2.rotate(-Math.PI / 2);

         g2.setStroke(new BasicStroke(2.0f));
         // Two-pixel lines mark the split between the row-header strip and the data (x = rhLoc)
         // and between the column-header strip and the data (y = chLoc).
         g2.drawLine(rhLoc, 0, rhLoc, getSize().height);
         g2.drawLine(0, chLoc, getSize().width, chLoc);

         g2.setColor(Color.green);
         // A value of -1 marks an unused edge. The box sides fall back to the split line or the
         // panel edge: left to rhLoc, right to the width, top to chLoc, bottom to the height.
         int l = rhHLLoc == -1 ? rhLoc : rhHLLoc;
         int r = rhHLLoc2 == -1 ? getSize().width : rhHLLoc2;
         int d = chHLLoc == -1 ? chLoc : chHLLoc;
         int u = chHLLoc2 == -1 ? getSize().height : chHLLoc2;

         // A single chHLLoc is drawn as a horizontal insertion line. When chHLLoc2 is also set,
         // the two y values and the sides l and r close a box, which dragOver uses to mark a
         // drill-by target or a measure drop area.
         if(chHLLoc != -1) {
            g2.drawLine(r, chHLLoc, l, chHLLoc);
         }

         if(chHLLoc2 != -1) {
            g2.drawLine(r, chHLLoc2, l, chHLLoc2);
            g2.drawLine(l, chHLLoc, l, chHLLoc2);
            g2.drawLine(r, chHLLoc, r, chHLLoc2);
         }

         // The same rule applies to the row axis: rhHLLoc alone is a vertical insertion line, and
         // adding rhHLLoc2 closes a box between the two x values.
         if(rhHLLoc != -1) {
            g2.drawLine(rhHLLoc, u, rhHLLoc, d);
         }

         if(rhHLLoc2 != -1) {
            g2.drawLine(rhHLLoc2, u, rhHLLoc2, d);
            g2.drawLine(rhHLLoc, d, rhHLLoc2, d);
            g2.drawLine(rhHLLoc, u, rhHLLoc2, u);
         }

         g2.setColor(color2);
      }
   }

   private void initComponents() {
      setBackground(Color.white);
      setLayout(new FlowLayout(FlowLayout.LEFT));
      // view panel
      JToolBar tbar = new JToolBar();
      tbar.setBackground(Color.white);
      tbar.setFloatable(false);
      tbar.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
      // The view button toggles between the chart views through viewListener. Its icon and tooltip
      // are replaced by setView.
      viewButton = Common2D.createToolButton(this,
         "/fendato/report/design/images/table.gif");
      viewButton.setBorderPainted(false);
      viewButton.setBackground(Color.white);
      viewButton.addActionListener(viewListener);
      tbar.add(viewButton);
      add(tbar);
      addMouseListener(mouseListener);
      addMouseMotionListener(montionListener);
      addKeyListener(keyListener);
      // Constructing the DropTarget attaches dropListener to this panel, so dimension and measure
      // drops arrive there.
      new DropTarget(this, dropListener);
      // Drags starting on this panel go to dragGestureListener, which starts them only over a
      // header or measure hotspot.
      new DragSource().createDefaultDragGestureRecognizer(this,
         DnDConstants.ACTION_COPY_OR_MOVE, dragGestureListener);
      // The view starts as TABLE_VIEW, so the toggle button begins disabled.
      setEnabled();
   }

   /**
    * Set enable/disable. It determines if the cubePreviewPane is
    * available or not.
    */
   public void setEnabled() {
      // The toggle is off in TABLE_VIEW and while a query executes. setPaintables selects
      // TABLE_VIEW when fewer than two paintables are given, that is, when there is no chart to
      // switch to.
      viewButton.setEnabled(view != TABLE_VIEW && !executing);
   }

   /**
    * Get the visible area of the viewer.
    */
   public Dimension getVisibleSize() {
      Dimension size = getSize();
      // Takes the 30-pixel paintable origin off each side of the panel size.
      return new Dimension(size.width - 30, size.height - 30);
   }

   /**
    * Compute the size of the viewer.
    * @return the size of the viewer.
    */
   public Dimension getPreferredSize() {

      // The preferred size grows to fit each shown paintable plus its 30-pixel origin. For
      // example, a 500x300 table raises the size to at least 530x330. A chart view reads
      // paintables[1], so the array must have a second element in those views.
      Dimension psize = super.getPreferredSize();

      if(paintables != null) {
         int mx = psize.width;
         int my = psize.height;

         if(view == TABLE_VIEW || view == CHART_TABLE_VIEW) {
            mx = Math.max(mx, paintables[0].getBounds().width + 30);
            my = Math.max(my, paintables[0].getBounds().height + 30);
         }

         if(view == CHART_VIEW || view == CHART_TABLE_VIEW) {
            mx = Math.max(mx, paintables[1].getBounds().width + 30);
            my = Math.max(my, paintables[1].getBounds().height + 30);
         }

         psize = new Dimension(mx, my);
      }

      return psize;
   }

   /**
    * Set the Paintables that are used to paintAll when OLAP table displayed.
    * @param paintables the Paintables.
    *
    */
   public void setPaintables(Paintable[] paintables) {
      this.paintables = paintables;

      // Two or more paintables turn the plain table view into the combined view, while a
      // chart-only view chosen earlier is kept. A null array or a single paintable forces
      // TABLE_VIEW.
      if(paintables != null && paintables.length > 1) {
         if(view == TABLE_VIEW) {
            setView(CHART_TABLE_VIEW);
         }
      }
      else {
         setView(TABLE_VIEW);
      }

      // The split lines are reset to the origin before they are recomputed from the new table's
      // header sizes.
      rhLoc = DEFAULT_RH_LOC; // init rhLoc & chLoc.
      chLoc = DEFAULT_CH_LOC;

      for(int i = 0; paintables != null && i < paintables.length; i++) {
         paintables[i].setLocation(new Point(rhLoc, chLoc));
      }

      // set header location
      if(paintables != null && paintables.length > 0 &&
         paintables[0] instanceof TablePaintable) {
         // Header rows stack downward from the origin and header columns stack to the right. For
         // example, two header rows of 20 px give chLoc 30 + 40 = 70, and one 100 px header column
         // gives rhLoc 130. These split lines bound the hotspot quadrants in getRefAtPoint and
         // dragOver.
         int x = rhLoc;
         int y = chLoc;

         TablePaintable tp = (TablePaintable) paintables[0];
         TableLens table = tp.getTable();
         int rhdc = table.getHeaderRowCount();
         int chdc = table.getHeaderColCount();

         for(int i = 0; i < rhdc; i++) {
            y += (int) tp.getRowHeight(i);
         }

         for(int i = 0; i < chdc; i++) {
            x += (int) tp.getColWidth(i);
         }

         chLoc = y;
         rhLoc = x;
      }

      // invalidate marks the layout stale so getPreferredSize is asked again on the next
      // validation for the new paintable sizes.
      invalidate();
      setEnabled();
   }

   private boolean hasRowHeaders() {
      // Each of these three checks is true only when the state exists and its enumeration for that
      // axis yields at least one element. paint uses them to hide the drop hints.
      return state != null && state.getRowHeaders() != null &&
         state.getRowHeaders().hasMoreElements();
   }

   private boolean hasMeasures() {
      return state != null && state.getMeasures() != null &&
         state.getMeasures().hasMoreElements();
   }

   private boolean hasColumnHeaders() {
      return state != null && state.getColumnHeaders() != null &&
         state.getColumnHeaders().hasMoreElements();
   }

   private boolean isGroupTotalAvaliable() {
      // A group total needs at least two dimensions on the axis chosen by the percentage
      // direction. Direction 2 selects the row headers, and any other value selects the column
      // headers. The first element is consumed, and the result is whether a second one follows.
      // The state must not be null here.
      final int direction = state.getPercentageDirection();
      final Enumeration dims;
      boolean result = false;

      if(direction == 2) {
         dims = state.getRowHeaders();
      }
      else {
         dims= state.getColumnHeaders();
      }

      if(dims.hasMoreElements()) {
         dims.nextElement();
         result = dims.hasMoreElements();
      }

      return result;
   }
   /**
    * Set listener.
    */
   public void setCubeActionListener(CubeActionListener listener) {
      // Every menu, drag and drop action is forwarded to this listener, and the private helpers
      // call it directly, so it must be set before the user acts.
      this.listener = listener;
   }

   /**
    * Clear listener.
    */
   public void clearCubeActionListener() {
      listener = null;
   }

   /**
    * Get action listener.
    */
   public CubeActionListener getCubeActionListener() {
      return listener;
   }

   public void setDisplayType(int type) {
   }

   /**
    * Set row header areas.
    * It is the hotspots for showing menu and do drag/drop.
    */
   public void setRowHeaderAreas(Map rareas) {
      // Keys are Shapes in the table paintable's coordinates and values are the refs. Mouse points
      // are shifted by -30 through translatePoint before containment is tested. The same applies
      // to the column and measure maps.
      this.rareas = rareas;
   }

   /**
    * Set column header areas.
    * It is the hotspots for showing menu and do drag/drop.
    */
   public void setColumnHeaderAreas(Map careas) {
      this.careas = careas;
   }

   /**
    * Set measure areas.
    * It is the hotspots for showing menu and do drag/drop.
    */
   public void setMeasureAreas(Map mareas) {
      this.mareas = mareas;
   }

   /**
    * Set binding state.
    */
   public void setBindingState(OlapBindingState state) {
      // The state feeds the drop hints, the menu checkmarks, the group-total and peer checks, and
      // the measure index computed on drop.
      this.state = state;
   }

   /**
    * Set view.
    */
   public void setView(int view) {
      // Setting the same view again returns early, without touching the icon or repainting.
      if(this.view == view) {
         return;
      }

      this.view = view;

      String tt;

      // The button shows where a click leads. In chart-only view it shows the table icon and "To
      // Table", and in every other view the chart icon and "To Chart".
      if(view == CHART_VIEW) {
         viewButton.setIcon(new ImageIcon(
            Tool.getImage(this, TABLE_ICON)));
         tt = "To Table";
         viewButton.setToolTipText(catalog.getString(tt));
      }
      else {
         viewButton.setIcon(new ImageIcon(
            Tool.getImage(this, CHART_ICON)));
         tt = "To Chart";
         viewButton.setToolTipText(catalog.getString(tt));
      }

      refresh();
   }

   private void clearHL() {
      // Resetting to -1 means no highlight edge and no insertion index. paint skips edges at -1,
      // and drop falls back to index -1.
      rhHLLoc2 = chHLLoc2 = rhHLLoc = chHLLoc = chidx = rhidx = -1;
   }

   private Point translatePoint(Point pt) {
      // Converts panel coordinates into paintable coordinates by removing the 30-pixel origin. For
      // example, (45, 70) becomes (15, 40).
      return new Point(pt.x - 30, pt.y - 30);
   }

   /**
    * Get measure ref at point.
    */
   private MeasureRef getMeasureRefAtPoint(Point p) {
      p = translatePoint(p);
      int offset = view == CHART_VIEW ? 1 : 0;
      MeasureRef ref = null;

      // Unlike getRefAtPoint, this ignores the split lines and scans every measure shape, so
      // mousePressed can still find a measure outside the data quadrant. The first containing key
      // in the map's iteration order wins, and chart-only view never matches.
      if(view != CHART_VIEW && mareas != null) {
         Set shapeSet = mareas.keySet();
         Iterator itor = shapeSet.iterator();

         while(itor.hasNext()) {
            Shape shape = (Shape) itor.next();

            if(shape.contains(p)) {
               ref = (MeasureRef) mareas.get(shape);
               break;
            }
         }
      }

      return ref;
   }

   /**
    * Highlight the measure and show the delete measure menu.
    */
   private void showDeleteMeasure(MeasureRef ref, Point p, boolean popup) {
      // The loop does not break, so when several shapes contain the point, the last one in
      // iteration order sets the highlight box.
      clearHL();
      TablePaintable tp = (TablePaintable) paintables[0];
      Point cpt = translatePoint(p);
      Rectangle rect = null;

      Set shapeSet = mareas.keySet();
      Iterator itor = shapeSet.iterator();

      while(itor.hasNext()) {
         Shape shape = (Shape) itor.next();
         Rectangle bounds = shape.getBounds();

         if(shape.contains(cpt)) {
            rect = shape.getBounds();
         }
      }

      final MeasureRef mref = ref;

      // The shape bounds are shifted back into panel coordinates by adding the 30-pixel origin,
      // which gives a closed box on both axes.
      if(rect != null) {
         rhHLLoc = rect.x + 30;
         rhHLLoc2 = rect.x + rect.width + 30;
         chHLLoc = rect.y + 30;
         chHLLoc2 = rect.y + rect.height + 30;
      }

      refresh();

      // A press that is not a popup trigger only highlights the measure. No menu is built.
      if(!popup) {
         return;
      }

      JMenuItem item = new JMenuItem(catalog.getString("Delete Measure"));
      item.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            deleteMeasure(mref);
         }
      });
      // A new menu is built on each call. menuListener clears the highlight when the menu hides.
      menu = new JPopupMenu();
      menu.addPopupMenuListener(menuListener);
      menu.add(item);
      menu.show(this, p.x, p.y);
   }

   /**
    * Get the ref at a point. If widen is true, a header is also matched
    * when the point only falls within its column (row headers) or its
    * row (column headers).
    */
   public DataRef getRefAtPoint(Point p, boolean widen) {
      // The row-header, column-header and measure maps are tested in that order, and the first
      // match is returned. The quadrant tests use the untranslated point p, while shapes are
      // tested with the translated point cpt.
      Point cpt = translatePoint(p);

      int offset = view == CHART_VIEW ? 1 : 0;

      // Row-header shapes are only considered when the point is left of or on the vertical split.
      if(rareas != null && p.x <= rhLoc) {
         for(Iterator itor = rareas.keySet().iterator(); itor.hasNext();) {
            Shape shape = (Shape) itor.next();
            Rectangle bounds = shape.getBounds();

            // With widen set, a row header also matches when the point lies anywhere within its
            // horizontal span. For example, a shape spanning x 0..100 matches cpt (50, 500) even
            // though the shape ends higher up. Widening is off in chart-only view.
            if(shape.contains(cpt) || widen && view != CHART_VIEW &&
               bounds.x <= cpt.x && bounds.x + bounds.width >= cpt.x)
            {
               return (DataRef) rareas.get(shape);
            }
         }
      }

      // Column headers are only considered at or above the horizontal split, and widening uses
      // their vertical span instead.
      if(careas != null && p.y <= chLoc) {
         for(Iterator itor = careas.keySet().iterator(); itor.hasNext();) {
            Shape shape = (Shape) itor.next();
            Rectangle bounds = shape.getBounds();

            if(shape.contains(cpt) || widen && view != CHART_VIEW &&
               bounds.y <= cpt.y && bounds.y + bounds.height >= cpt.y)
            {
               return (DataRef) careas.get(shape);
            }
         }
      }

      // Measures match only inside the data quadrant, and only by exact containment.
      if(mareas != null && p.x >= rhLoc && p.y >= chLoc) {
         Set shapeSet = mareas.keySet();
         Iterator itor = shapeSet.iterator();

         while(itor.hasNext()) {
            Shape shape = (Shape) itor.next();

            if(shape.contains(cpt)) {
               return (DataRef) mareas.get(shape);
            }
         }
      }

      return null;
   }

   private void closeMenu() {
      // Runs when any popup closes, whether an item was chosen or the menu was cancelled. It
      // removes the highlight and repaints.
      clearHL();
      refresh();
   }

   /**
    * Show the popup drill down menu.
    */
   private Rectangle showMenu(DataRef dataRef, Point p, boolean popup) {
      // Returns the bounds of the hotspot under p in paintable coordinates, or null. The popup is
      // filled and shown only when popup is true.
      Rectangle rect = null;
      menu = new JPopupMenu();
      menu.addPopupMenuListener(menuListener);

      // In chart-only view the menu offers only a switch to the combined view, and no bounds are
      // returned.
      if(view == CHART_VIEW) {
         JMenuItem item = new JMenuItem(catalog.getString(
            "Switch To Table Edit View"));
         item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               setView(CHART_TABLE_VIEW);
               refresh();
            }
         });

         menu.add(item);
      }
      else {
         clearHL();
         TablePaintable tp = (TablePaintable) paintables[0];
         Point cpt = translatePoint(p);

         // For a dimension the row-header shapes are searched first, then the column-header
         // shapes. Within a map, the last containing shape wins.
         if(dataRef instanceof DimensionRef) {
            Set shapeSet = rareas.keySet();
            Iterator itor = shapeSet.iterator();

            while(itor.hasNext()) {
               Shape shape = (Shape) itor.next();
               Rectangle bounds = shape.getBounds();

               if(shape.contains(cpt)) {
                  rect = shape.getBounds();
               }
            }

            if(rect == null) {
               shapeSet = careas.keySet();
               itor = shapeSet.iterator();

               while(itor.hasNext()) {
                  Shape shape = (Shape) itor.next();
                  Rectangle bounds = shape.getBounds();

                  if(shape.contains(cpt)) {
                     rect = shape.getBounds();
                  }
               }
            }

            // A press that is not a popup trigger returns before any item is added, so
            // mousePressed only highlights the hotspot.
            if(!popup) {
               return rect;
            }

            final DimensionRef dref = (DimensionRef) dataRef;
            JMenuItem drillDownItem = new JMenuItem(catalog.getString(
               "Drill Down"));
            drillDownItem.addActionListener(new ActionListener() {
               public void actionPerformed(ActionEvent e) {
                  drillDown(dref, p);
               }
            });
            menu.add(drillDownItem);
            // Drill Down is enabled only while the state reports a valid preview. Drill Up appears
            // only when the dimension's scope is not 0.
            drillDownItem.setEnabled(state != null && state.isPreviewValid());

            if(dref.getScope() != 0) {
               JMenuItem drillUpItem = new JMenuItem(catalog.getString(
                  "Drill Up"));
               drillUpItem.addActionListener(new ActionListener() {
                  public void actionPerformed(ActionEvent e) {
                     drillUp(dref);
                  }
               });

               menu.add(drillUpItem);
            }

            // The Sort radio items mirror dref.getOrder(): 1 is Ascending, 2 is Descending, and
            // any other value is Original. Choosing them sends order 4, 1 or 2 through sort.
            JMenuItem sort = new JMenu(catalog.getString("Sort"));
            JMenuItem og = new JRadioButtonMenuItem(catalog.
               getString("Original"), dref.getOrder() != 1 && dref.getOrder() != 2);

            og.addActionListener(new ActionListener() {
               public void actionPerformed(ActionEvent e) {
                  sort(dref, 4);
               }
            });
            sort.add(og);

            JMenuItem asc = new JRadioButtonMenuItem(catalog.
               getString("Ascending"),
               dref.getOrder() == 1);
            asc.addActionListener(new ActionListener() {
               public void actionPerformed(ActionEvent e) {
                  sort(dref, 1);
               }
            });
            sort.add(asc);

            JMenuItem desc = new JRadioButtonMenuItem(catalog.
               getString("Descending"),
               dref.getOrder() == 2);
            desc.addActionListener(new ActionListener() {
               public void actionPerformed(ActionEvent e) {
                  sort(dref, 2);
               }
            });
            sort.add(desc);
            menu.add(sort);

            // the dimension can only be summarized when another dimension
            // follows it on the same axis
            Enumeration en;
            boolean hasPeer = false;

            // The peer search looks through the row headers first, then the column headers. For
            // example, with row headers [Region, Product], Region has a peer and Product does not.
            en = state.getRowHeaders();

            while(en.hasMoreElements()) {
               Object curr = en.nextElement();

               if(dref.equals(curr)) {
                  hasPeer = en.hasMoreElements();
                  break;
               }
            }

            if(!hasPeer) {
               en = state.getColumnHeaders();

               while(en.hasMoreElements()) {
                  Object curr = en.nextElement();

                  if(dref.equals(curr)) {
                     hasPeer = en.hasMoreElements();
                     break;
                  }
               }
            }

            // The checkmark is read from the state when the menu is built. The action reads the
            // state again at click time and sends the opposite value.
            final JMenuItem gt = new JCheckBoxMenuItem(catalog.
               getString("Summarize Dimension"), state.isShowGroupTotal(dref));
            gt.addActionListener(new ActionListener() {
               public void actionPerformed(ActionEvent e) {
                  showGroupTotal(dref, !state.isShowGroupTotal(dref));
               }
            });

            gt.setEnabled(hasPeer);

            menu.add(gt);
            JMenuItem item = new JMenuItem(catalog.getString(
               "Delete Dimension"));
            item.addActionListener(new ActionListener() {
               public void actionPerformed(ActionEvent e) {
                  // deleteDimension picks row or column removal from the state, so one item serves
                  // both axes.
                  deleteDimension(dref);
               }
            });
            menu.add(item);
         }
         else if(dataRef instanceof MeasureRef) {
            Set shapeSet = mareas.keySet();
            Iterator itor = shapeSet.iterator();

            while(itor.hasNext()) {
               Shape shape = (Shape) itor.next();
               Rectangle bounds = shape.getBounds();

               if(shape.contains(cpt)) {
                  rect = shape.getBounds();
               }
            }

            if(!popup) {
               return rect;
            }

            final MeasureRef mref = (MeasureRef) dataRef;
            // Drill Through passes the pressed point on, so drillThrough can locate the data cell
            // and collect the header dimensions that frame it.
            JMenuItem drillThroughItem = new JMenuItem(catalog.getString(
               "Drill Through"));
            drillThroughItem.addActionListener(new ActionListener() {
               public void actionPerformed(ActionEvent e) {
                  drillThrough(mref, p);
               }
            });
            menu.add(drillThroughItem);

            // The 80/20 radio codes are Top 80 = 1, Top 20 = 2, Bottom 80 = 3 and Bottom 20 = 4,
            // read from getEightyTwenty. None is checked when the analysis is not applied and
            // sends 0.
            final JMenuItem eightyTwenty = new JMenu(catalog.getString(
               "80/20 Analysis"));
            JMenuItem none = new JRadioButtonMenuItem(catalog.
               getString("None"), !state.isEightyTwentyApplied(mref));
            none.addActionListener(new ActionListener() {
               public void actionPerformed(ActionEvent e) {
                  applyEightyTwenty(mref, 0);
               }
            });
            eightyTwenty.add(none);
            JMenuItem top20 = new JRadioButtonMenuItem(catalog.
               getString("Top 20"),
               (state.getEightyTwenty(mref) == 2));
            top20.addActionListener(new ActionListener() {
               public void actionPerformed(ActionEvent e) {
                  applyEightyTwenty(mref, 2);
               }
            });
            eightyTwenty.add(top20);
            JMenuItem top80 = new JRadioButtonMenuItem(catalog.
               getString("Top 80"),
               (state.getEightyTwenty(mref) == 1));
            top80.addActionListener(new ActionListener() {
               public void actionPerformed(ActionEvent e) {
                  applyEightyTwenty(mref, 1);
               }
            });
            eightyTwenty.add(top80);
            JMenuItem bottom20 = new JRadioButtonMenuItem(catalog.
               getString("Bottom 20"),
               (state.getEightyTwenty(mref) == 4));
            bottom20.addActionListener(new ActionListener() {
               public void actionPerformed(ActionEvent e) {
                  applyEightyTwenty(mref, 4);
               }
            });
            eightyTwenty.add(bottom20);
            JMenuItem bottom80 = new JRadioButtonMenuItem(catalog.
               getString("Bottom 80"),
               (state.getEightyTwenty(mref) == 3));
            bottom80.addActionListener(new ActionListener() {
               public void actionPerformed(ActionEvent e) {
                  applyEightyTwenty(mref, 3);
               }
            });
            eightyTwenty.add(bottom80);
            menu.add(eightyTwenty);

            // The Percent Of Total radio codes are 1 for group total and 2 for grand total. None
            // is checked for any other value and sends 0 with apply false, while the other two
            // send apply true.
            final JMenu pt = new JMenu(catalog.getString("Percent Of Total"));
            JMenuItem ptNone = new JRadioButtonMenuItem(catalog.
               getString("None"),
               (state.getPercentOfTotal(mref) != 1 &&
               state.getPercentOfTotal(mref) != 2));
            ptNone.addActionListener(new ActionListener() {
               public void actionPerformed(ActionEvent e) {
                  setPercentOfTotal(mref, 0, false);
               }
            });
            pt.add(ptNone);
            final JMenuItem ptGroupTotal =
               new JRadioButtonMenuItem(catalog.getString("Group Total"),
               state.getPercentOfTotal(mref) == 1);

            ptGroupTotal.addActionListener(new ActionListener() {
               public void actionPerformed(ActionEvent e) {
                  setPercentOfTotal(mref, 1, true);
               }
            });
            // Group Total is enabled only when the percentage axis holds at least two dimensions.
            ptGroupTotal.setEnabled(isGroupTotalAvaliable());
            pt.add(ptGroupTotal);

            // support 'grand total'.
            JMenuItem ptGrandTotal =
               new JRadioButtonMenuItem(catalog.getString("Grand Total"),
               state.getPercentOfTotal(mref) == 2);
            ptGrandTotal.addActionListener(new ActionListener() {
               public void actionPerformed(ActionEvent e) {
                  setPercentOfTotal(mref, 2, true);
               }
            });

            pt.add(ptGrandTotal);
            menu.add(pt);

            // The Format selection comes from the format stored for the pressed cell's data path.
            // Null checks Default, "PercentFormat" checks Percent and "CurrencyFormat" checks
            // Currency. The actions send the short names "Default", "Percent" and "Currency".
            final JMenu fmt = new JMenu(catalog.getString("Format"));
            JMenuItem dft = new JRadioButtonMenuItem(catalog.
               getString("Default"), getTableDataPathFormat(p) == null);
            dft.addActionListener(new ActionListener() {
               public void actionPerformed(ActionEvent e) {
                  measureFormatted(mref, "Default", p);
               }
            });
            fmt.add(dft);
            JMenuItem per = new JRadioButtonMenuItem(catalog.
               getString("Percent"),
               "PercentFormat".equals(getTableDataPathFormat(p)));
            per.addActionListener(new ActionListener() {
               public void actionPerformed(ActionEvent e) {
                  measureFormatted(mref, "Percent", p);
               }
            });
            fmt.add(per);
            JMenuItem cur = new JRadioButtonMenuItem(catalog.
               getString("Currency"),
               "CurrencyFormat".equals(getTableDataPathFormat(p)));
            cur.addActionListener(new ActionListener() {
               public void actionPerformed(ActionEvent e) {
                  measureFormatted(mref, "Currency", p);
               }
            });
            fmt.add(cur);
            menu.add(fmt);

            JMenuItem mitem = new JMenuItem(catalog.
               getString("Delete Measure"));
            mitem.addActionListener(new ActionListener() {
               public void actionPerformed(ActionEvent e) {
                  deleteMeasure(mref);
               }
            });
            menu.add(mitem);
         }
      }

      // A menu left without items, such as when the press hit no ref outside chart view, is not
      // shown.
      if(popup && menu.getSubElements().length != 0) {
         menu.show(this, p.x, p.y);
      }

      return rect;
   }

   /**
    * Drill down.
    */
   private void drillDown(DimensionRef ref, Point p) {
      // locate returns the cell with x as the column and y as the row. The event value swaps these
      // to (row, column). A point that misses every cell sends no event.
      CubeActionEvent event = new CubeActionEvent(ref);
      TablePaintable tp = (TablePaintable) paintables[0];
      Point cell = tp.locate(p.x, p.y);

      if(cell != null) {
         event.setValue(new Point(cell.y, cell.x));
         listener.drillDown(event);
      }
   }

   /**
    * Drill up.
    */
   private void drillUp(DimensionRef ref) {
      listener.drillUp(new CubeActionEvent(ref));
   }

   /**
    * Drill by.
    */
   private void drillBy(DimensionRef ref, DimensionRef dref) {
      // The drop target ref is the event's subject, and the dropped dimension travels as a
      // one-element dimension array.
      CubeActionEvent event = new CubeActionEvent(ref);
      event.setDimensions(new DimensionRef[] {dref});
      listener.drillBy(event);
   }

   /**
    * Apply sort.
    */
   private void sort(DataRef ref, int order) {
      // The order code from the Sort menu travels as the event's integer value.
      listener.sortApplied(new CubeActionEvent(ref, order));
   }

   /**
    * Drill through.
    */
   private void drillThrough(MeasureRef ref, Point p) {
      CubeActionEvent event = new CubeActionEvent(ref);
      DimensionRef[] drefs = null;

      List list = new ArrayList();

      // In chart-only view, or when there are no paintables, the event is sent with an empty
      // dimension array.
      if(paintables != null && view != CHART_VIEW) {
         TablePaintable tp = (TablePaintable) paintables[0];
         Point cell = tp.locate(p.x, p.y);

         // A point that misses the table sends no drill-through event at all.
         if(cell == null) {
            return;
         }

         int col = cell.x;
         int row = cell.y;
         // Each header row i gives the header cell (i, col) above the pressed cell, and each
         // header column j gives (row, j) to its left. For example, a press on row 5, column 3
         // with two header rows and one header column looks up cells (0,3), (1,3) and (5,0). Each
         // ref found gets that cell as its filter.
         int c = tp.getTable().getHeaderRowCount();

         // the point is moved just inside the cell, otherwise the
         // dimension lookup may match the areas surrounding the cell
         for(int i = 0; i < c; i++) {
            Bounds pt = tp.getCellBounds(i, col, false);
            DimensionRef dref = (DimensionRef)
               getRefAtPoint(new Point((int) pt.x + 1, (int) pt.y + 1), false);

            if(dref != null) {
               dref.setFilter(new Point(i, col));
               list.add(dref);
            }
         }

         c = tp.getTable().getHeaderColCount();

         for(int j = 0; j < c; j++) {
            Bounds pt = tp.getCellBounds(row, j, false);
            DimensionRef dref = (DimensionRef)
               getRefAtPoint(new Point((int) pt.x + 1, (int) pt.y + 1), false);

            if(dref != null) {
               dref.setFilter(new Point(row, j));

               list.add(dref);
            }
         }
      }

      drefs = (DimensionRef[]) list.toArray(new DimensionRef[list.size()]);
      event.setDimensions(drefs);
      listener.drillThrough(event);
   }

   /**
    * Apply group total.
    */
   private void showGroupTotal(DimensionRef ref, boolean gt) {
      // The apply flag carries the new checkbox value, and the state decides whether the row or
      // the column listener method receives it.
      CubeActionEvent event = new CubeActionEvent(ref);
      event.setApply(gt);

      if(state.isDimensionRowHeader(ref)) {
         listener.showRowGroupTotalApplied(event);
      }
      else {
         listener.showColumnGroupTotalApplied(event);
      }
   }

   /**
    * Delete dimension.
    */
   private void deleteDimension(DimensionRef ref) {
      if(state.isDimensionRowHeader(ref)) {
         listener.rowHeaderRemoved(new CubeActionEvent(ref));
      }
      else {
         listener.columnHeaderRemoved(new CubeActionEvent(ref));
      }
   }

   /**
    * Delete measure.
    */
   private void deleteMeasure(MeasureRef ref) {
      listener.measureRemoved(new CubeActionEvent(ref));
   }

   /**
    * Measure Formated.
    */
   private void measureFormatted(MeasureRef ref, String fmt, Point p) {
      // The value is the short format name, and the secondary value is the pressed cell's data
      // path, which is null when the point misses every cell.
      CubeActionEvent event = new CubeActionEvent(ref);
      event.setValue(fmt);
      event.setSecondaryValue(getTableDataPath(p));
      listener.measureFormatted(event);
   }

   private String getTableDataPathFormat(Point p) {
      // Returns null when the point misses every cell or when the state holds no format for that
      // path, and the menu treats null as Default.
      TableDataPath path = getTableDataPath(p);

      if(path != null) {
         return state.getDataPathFormat(path);
      }

      return null;
   }

   private TableDataPath getTableDataPath(Point p) {
      // The cell's y is the row and x is the column, so they are passed to getCellDataPath in
      // (row, column) order. This needs a TablePaintable at index 0.
      TablePaintable pt = (TablePaintable) paintables[0];
      Point cell = pt.locate(p.x, p.y);

      return cell != null
         ? pt.getTable().getDescriptor().getCellDataPath(cell.y, cell.x)
         : null;
   }

   /**
    * Add dim header.
    */
   private void addRowHeader(DimensionRef ref, int idx) {
      // The index is the insertion position that dragOver left in rhidx or chidx, or -1 when none
      // was computed.
      listener.rowHeaderAdded(new CubeActionEvent(ref, idx));
   }

   /**
    * Add dim header.
    */
   private void addColumnHeader(DimensionRef ref, int idx) {
      listener.columnHeaderAdded(new CubeActionEvent(ref, idx));
   }

   /**
    * Add measure.
    */
   private void addMeasure(MeasureRef ref, int idx) {
      listener.measureAdded(new CubeActionEvent(ref, idx));
   }

   /**
    * Move measure.
    */
   private void moveMeasure(MeasureRef ref, int idx) {
      // drop uses this instead of addMeasure when the dropped measure is already selected. The
      // index has the same meaning as in addMeasure.
      listener.measureMoved(new CubeActionEvent(ref, idx));
   }

   /**
    * Apply (or disapply) 80/20 analysis.
    */
   private void applyEightyTwenty(MeasureRef ref, int twenty) {
      listener.eightyTwentyApplied(new CubeActionEvent(ref, twenty));
   }

   /**
    * Apply percent of total.
    */
   private void setPercentOfTotal(MeasureRef ref, int type, boolean apply) {
      CubeActionEvent event = new CubeActionEvent(ref, type);
      event.setApply(apply);
      listener.percentOfTotalApplied(event);
   }

   /**
    * Refresh.
    */
   void refresh() {
      // setEnabled updates the toggle, validate lays out the panel again, and repaint redraws
      // paintables, hints and highlight.
      setEnabled();
      validate();
      repaint();
   }

   /**
    * Set executing state.
    */
   void setExecuting(boolean state) {
      // While executing, the pane shows a wait cursor and the look-and-feel panel background.
      // updateCursor leaves the cursor alone, drags do not start, and the toggle is disabled
      // through refresh.
      executing = state;

      if(executing) {
         setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
         Color color = (Color)
            UIManager.getLookAndFeelDefaults().get("Panel.background");
         setBackground(color);
         viewButton.setBackground(color);
      }
      else {
         setCursor(Cursor.getDefaultCursor());
         setBackground(Color.white);
         viewButton.setBackground(Color.white);
      }

      refresh();
   }

   private void updateCursor(Cursor ncursor, boolean requestFocus) {
      // Cursor changes are ignored while executing so the wait cursor stays. Focus is requested
      // when the drill cursor appears, because keyListener switches between the drill cursors and
      // key events reach only the focused component.
      if(!executing) {
         if(requestFocus) {
            requestFocus();
         }

         if(!ncursor.equals(getCursor())) {
            setCursor(ncursor);
         }
      }
   }

   // popup menu listener
   private PopupMenuListener menuListener = new PopupMenuListener() {
      public void popupMenuCanceled(PopupMenuEvent e) {
      }

      public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
         closeMenu();
      }

      public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
      }
   };
   // view button listener
   private ActionListener viewListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         // Combined view goes to chart-only view and chart-only view goes back to combined. Any
         // other view, which is only TABLE_VIEW while the button is disabled, goes to combined.
         if(view == CHART_TABLE_VIEW) {
            setView(CHART_VIEW);
         }
         else if(view == CHART_VIEW) {
            setView(CHART_TABLE_VIEW);
         }
         else {
            setView(CHART_TABLE_VIEW);
         }
      }
   };
   // drop target listener
   private DropTargetListener dropListener = new DropTargetListener() {
      public void dragEnter(DropTargetDragEvent event) {
         // Only dimension or measure drags are accepted, as moves. A chart-only view is switched
         // to combined so the header strips are there to drop on.
         if(!event.isDataFlavorSupported(DimensionTransferable.dimensionFlavor) &&
            !event.isDataFlavorSupported(MeasureTransferable.measureFlavor)) {
            event.rejectDrag();
         }
         else {
            if(view == CHART_VIEW) {
               setView(CHART_TABLE_VIEW);
               refresh();
            }

            event.acceptDrag(DnDConstants.ACTION_MOVE);
         }
      }

      public void dragExit(DropTargetEvent event) {
         clearHL();
         refresh();
      }

      public void dragOver(DropTargetDragEvent event) {
         // The old edges are kept so the pane repaints only when the highlight actually changes
         // between dragOver events.
         int ochHLLoc = chHLLoc;
         int orhHLLoc = rhHLLoc;
         int ochHLLoc2 = chHLLoc2;
         int orhHLLoc2 = rhHLLoc2;

         // clearHL also resets chidx and rhidx, so a stale insertion index never survives a move
         // into another quadrant.
         clearHL();
         Point p = event.getLocation();

         if(event.isDataFlavorSupported(DimensionTransferable.dimensionFlavor)) {
            // A dimension over the column-header strip walks the header rows upward from chLoc.
            // When p.y falls inside row cnt, a line at that row's bottom edge marks insertion
            // index cnt + 1. If the pointer is more than 6 px from that edge, the row's top is
            // added to make a drill-by box.
            if(p.x >= rhLoc && p.y <= chLoc) {
               chHLLoc = chLoc;

               if(paintables != null) {
                  TablePaintable tp = (TablePaintable) paintables[0];
                  // For example, with chLoc 70 and two 20 px rows at 30..50 and 50..70, p.y 60
                  // gives row 1, a line at 70, index 2 and a box from 50 to 70. p.y 67 gives only
                  // the line, since it is within 6 px of the edge.
                  int x = chLoc;
                  int cnt = tp.getTable().getHeaderRowCount();
                  cnt--;

                  for(; state.getColumnHeaders().hasMoreElements() &&
                     cnt >= 0; cnt--)
                  {
                     x -= (int) tp.getRowHeight(cnt);

                     if(x > p.y) {
                        continue;
                     }

                     chHLLoc = x + (int) tp.getRowHeight(cnt);
                     chidx = cnt + 1;

                     if(Math.abs(chHLLoc - p.y) > 6) {
                        chHLLoc2 = x;
                     }

                     break;
                  }

                  // A pointer at or above the top reached by the walk moves the line there and
                  // sets index 0. With no column headers the loop does not run, so the line stays
                  // at chLoc with index 0.
                  if(p.y <= x) {
                     chHLLoc = x;
                     chHLLoc2 = -1;
                     chidx = 0;
                  }
               }
            }
            else if(p.x <= rhLoc && p.y >= chLoc) {
               // The row-header strip works the same way along x, walking header columns leftward
               // from rhLoc.
               rhHLLoc = rhLoc;

               if(paintables != null) {
                  TablePaintable tp = (TablePaintable) paintables[0];
                  int x = rhLoc;
                  Enumeration measures = state.getMeasures();
                  // With more than one measure and a valid preview, the last header column is
                  // taken to be the measure column. The walk starts at its left edge and skips it,
                  // so a dimension cannot be inserted to its right.
                  boolean multiMeasure = measures.hasMoreElements() &&
                     state.isPreviewValid();

                  if(multiMeasure) {
                     measures.nextElement();

                     if((multiMeasure = measures.hasMoreElements())) {
                        rhHLLoc -= tp.getColWidth(tp.getTable().
                           getHeaderColCount() - 1);
                        x = rhHLLoc;
                     }
                  }

                  int cnt = tp.getTable().getHeaderColCount() - 1 -
                     (multiMeasure ? 1 : 0);

                  for(; state.getRowHeaders().hasMoreElements() &&
                     cnt >= 0; cnt--)
                  {
                     x -= (int) tp.getColWidth(cnt);

                     if(x > p.x) {
                        continue;
                     }

                     rhHLLoc = x + (int) tp.getColWidth(cnt);
                     rhidx = cnt + 1;

                     // The drill-by box is drawn only when the pointer is more than 6 px from the
                     // right edge and not past it. Otherwise only the insertion line is drawn.
                     if(Math.abs(rhHLLoc - p.x) > 6 && p.x <= rhHLLoc) {
                        rhHLLoc2 = x;
                     }

                     break;
                  }

                  if(p.x <= x) {
                     rhHLLoc = x;
                     rhHLLoc2 = -1;
                     rhidx = 0;
                  }
               }
            }
         }
         else if(event.isDataFlavorSupported(MeasureTransferable.measureFlavor)) {
            try {
               // The transferable is fetched through XUtil.call on getTransferable. When that
               // returns null, data stays a one-element array holding null.
               Object tobj = XUtil.call(event, "java.awt.dnd.DropTargetDragEvent",
                  "getTransferable", new Class[0], new Object[0]);
               Object[] data = new Object[1];

               if(tobj != null) {
                  Transferable trans = (Transferable) tobj;
                  data = (Object[])
                     trans.getTransferData(MeasureTransferable.measureFlavor);
               }

               MeasureRef ref = (MeasureRef) data[0];

               // A measure that is not yet in the cube highlights the whole band from chLoc to the
               // bottom of the panel. Moving a selected measure shows no highlight.
               if(!state.isMeasureSelected(ref)) {
                  chHLLoc = chLoc;
                  chHLLoc2 = (int) getBounds().getHeight();
               }
            }
            catch(Exception e) {
               // A failure while reading the drag data is logged, and the highlight stays cleared.
               ReportLog.print(e, ReportLog.ERROR);
            }
         }

         if(ochHLLoc != chHLLoc || orhHLLoc != rhHLLoc ||
            ochHLLoc2 != chHLLoc2 || orhHLLoc2 != rhHLLoc2)
         {
            refresh();
         }
      }

      public void dropActionChanged(DropTargetDragEvent event) {
      }

      public void drop(DropTargetDropEvent event) {
         Transferable trans = event.getTransferable();
         final Point p = event.getLocation();

         // The split lines and box edges are captured now, before the deferred work runs. A second
         // box edge other than -1 marks a drill-by drop. The insertion indexes chidx and rhidx are
         // read later, when that work runs.
         final int ochLoc = chLoc;
         final int orhLoc = rhLoc;
         final int orhHLLoc2 = rhHLLoc2;
         final int ochHLLoc2 = chHLLoc2;

         if(trans == null || (!trans.isDataFlavorSupported(DimensionTransferable.dimensionFlavor) &&
            !trans.isDataFlavorSupported(MeasureTransferable.measureFlavor)))
         {
            event.rejectDrop();
            return;
         }

         // dropComplete reports success only when the dropped ref is not already in the cube. This
         // pane's dragSourceListener removes a ref from the cube on a successful drop, so a ref
         // moved within the pane is not deleted by that path.
         boolean rm = true;

         try {
            if(trans.isDataFlavorSupported(DimensionTransferable.dimensionFlavor)) {
               Object[] data = (Object[]) trans.getTransferData(DimensionTransferable.dimensionFlavor);
               DimensionRef ref = (DimensionRef) data[0];
               DataRef dref = getRefAtPoint(p, true);

               // Dropping a dimension onto its own hotspot (matched with widening) is rejected and
               // clears the highlight.
               if(ref.equals(dref)) {
                  event.rejectDrop();
                  clearHL();
                  refresh();
                  return;
               }

               if(state != null && state.isDimensionSelected(ref)) {
                  rm = false;
               }
            }
            else if(trans.isDataFlavorSupported(MeasureTransferable.measureFlavor)) {
               Object[] data = (Object[]) trans.getTransferData(MeasureTransferable.measureFlavor);
               MeasureRef ref = (MeasureRef) data[0];
               DataRef dref = getRefAtPoint(p, true);

               if(ref.equals(dref)) {
                  event.rejectDrop();
                  return;
               }

               if(state != null && state.isMeasureSelected(ref)) {
                  rm = false;
               }
            }
         }
         catch(Exception e) {
            // Errors while reading the data are logged, and dropComplete is still reported with
            // the flag as computed so far.
            ReportLog.print(e, ReportLog.ERROR);
         }

         event.getDropTargetContext().dropComplete(rm);

         final Transferable ftrans = trans;

         // The cube change runs on the event queue after this drop handler returns, using the
         // captured point and edges.
         SwingUtilities.invokeLater(new Runnable() {
            public void run() {
               try {
                  if(ftrans.isDataFlavorSupported(DimensionTransferable.dimensionFlavor)) {
                     Object[] data = (Object[]) ftrans.getTransferData(
                        DimensionTransferable.dimensionFlavor);
                     DimensionRef ref = (DimensionRef) data[0];
                     DataRef dref = getRefAtPoint(p, true);
                     // A drop onto a dimension that dragOver marked with a box drills by the
                     // dropped dimension. Otherwise a point strictly right of and above the
                     // captured splits inserts a column header at chidx, and a point strictly left
                     // of and below them inserts a row header at rhidx. Any other spot changes
                     // nothing.
                     boolean drill = dref != null && dref instanceof DimensionRef &&
                        (orhHLLoc2 != -1 || ochHLLoc2 != -1);

                     if(drill) {
                        drillBy((DimensionRef) dref, ref);
                     }
                     else if(p.x > orhLoc && p.y < ochLoc) {
                        addColumnHeader(ref, chidx);
                     }
                     else if(p.x < orhLoc && p.y > ochLoc) {
                        addRowHeader(ref, rhidx);
                     }
                  }
                  else if(ftrans.isDataFlavorSupported(MeasureTransferable.measureFlavor)) {
                     Object[] data = (Object[]) ftrans.getTransferData(MeasureTransferable.measureFlavor);
                     MeasureRef ref = (MeasureRef) data[0];
                     int idx = -1;

                     // The measure index stays -1 when there are no paintables, and the cast
                     // expects a TablePaintable at index 0.
                     if(paintables != null) {
                        TablePaintable pt = (TablePaintable) paintables[0];
                        Point cell = pt.locate(p.x, p.y);

                        if(cell != null) {
                           TableLens table0 = pt.getTable();
                           int mcnt = state.getMeasureCount();
                           int hh = table0.getHeaderRowCount();
                           // Measures repeat every mcnt data rows, so the index is the data row
                           // modulo the measure count. Example: 2 header rows and 3 measures, a
                           // drop on row 7 gives ix 5 and index 2. Index -1 is passed when the
                           // drop misses every cell, lands on a header row or there are no
                           // measures.
                           int ix = cell.y - hh;

                           if(mcnt > 0) {
                              int cidx = ix % mcnt;

                              if(ix >= 0) {
                                 idx = cidx;
                              }
                           }
                        }
                     }

                     // A measure not yet in the cube is added at the index, and a selected one is
                     // moved there. With no state the drop always adds.
                     if(state == null || !state.isMeasureSelected(ref)) {
                        addMeasure(ref, idx);
                     }
                     else {
                        moveMeasure(ref, idx);
                     }
                  }
               }
               catch(Exception e) {
                  ReportLog.print(e, ReportLog.ERROR);
               }

               // The highlight is cleared after the deferred work, including when that work
               // throws.
               clearHL();
               refresh();
            }
         });
      }
   };
   private DragSourceListener dragSourceListener = new DragSourceListener() {
      public void dragDropEnd(DragSourceDropEvent event) {
         // When a drag started here ends in a successful drop, the ref is removed from its old
         // place. The axis is chosen by the state for dimensions.
         if(event.getDropSuccess()) {
            Transferable trans;

            try {
               trans = event.getDragSourceContext().getTransferable();

               if(trans.isDataFlavorSupported(DimensionTransferable.dimensionFlavor)) {
                  Object[] data = (Object[]) trans.getTransferData(DimensionTransferable.dimensionFlavor);
                  DimensionRef ref = (DimensionRef) data[0];
                  deleteDimension(ref);
               }
               else if(trans.isDataFlavorSupported(MeasureTransferable.measureFlavor)) {
                  Object[] data = (Object[]) trans.getTransferData(MeasureTransferable.measureFlavor);
                  MeasureRef ref = (MeasureRef) data[0];
                  deleteMeasure(ref);
               }
            }
            catch(Exception e) {
               ReportLog.print(e, ReportLog.ERROR);
            }
         }
      }

      public void dragEnter(DragSourceDragEvent event) {
      }

      public void dragExit(DragSourceEvent event) {
      }

      public void dragOver(DragSourceDragEvent event) {
      }

      public void dropActionChanged(DragSourceDragEvent event) {
      }
   };
   private DragGestureListener dragGestureListener = new DragGestureListener() {
      public void dragGestureRecognized(DragGestureEvent event) {
         // Drags start only while idle and outside chart-only view, from a hotspot found without
         // widening. Refs that are neither dimensions nor measures are not dragged.
         if(!executing && view != CHART_VIEW) {
            DataRef ref = getRefAtPoint(event.getDragOrigin(), false);

            if(ref != null) {
               Transferable trans;

               if(ref instanceof DimensionRef) {
                  trans = new DimensionTransferable((DimensionRef) ref);
               }
               else if(ref instanceof MeasureRef) {
                  trans = new MeasureTransferable((MeasureRef) ref);
               }
               else {
                  return;
               }

               event.getDragSource().startDrag(
                  event, DragSource.DefaultMoveDrop,
                  trans, dragSourceListener);
            }
         }
      }
   };
   // mouse montion listener, for set cursor
   private MouseMotionListener montionListener
      = new MouseMotionListener() {
      public void mouseDragged(MouseEvent event) {
      }

      public void mouseMoved(MouseEvent e) {
         // Over a dimension hotspot the drill-down cursor appears and focus is requested for the
         // Ctrl switch. In chart-only view, or without a valid preview, the cursor is left as it
         // is.
         if(state != null && state.isPreviewValid() && view != CHART_VIEW) {
            Point p = e.getPoint();
            DataRef ref = getRefAtPoint(p, false);

            if(ref != null && ref instanceof DimensionRef) {
               updateCursor(drillDownCursor, true);
            }
            else {
               updateCursor(Cursor.getDefaultCursor(), false);
            }
         }
      }
   };
   // mouse listener
   private MouseListener mouseListener = new MouseListener() {
      public void mouseClicked(MouseEvent event) {
      }

      public void mouseEntered(MouseEvent event) {
      }

      public void mouseExited(MouseEvent event) {
         updateCursor(Cursor.getDefaultCursor(), false);
      }

      public void mousePressed(MouseEvent e) {
         // The data path is only looked up when a hotspot ref was found. Otherwise path stays
         // null, and the branches below treat a null path as no table cell.
         clearHL();
         Point p = e.getPoint();
         DataRef ref = getRefAtPoint(p, false);
         TableDataPath path = null;

         if(ref != null) {
            path = getTableDataPath(p);
         }

         // A single press that misses every quadrant-bound hotspot but lies inside some measure
         // shape gets the measure highlight and, on a popup trigger, a Delete Measure menu.
         if(e.getClickCount() < 2 && ref == null &&
            (ref = getMeasureRefAtPoint(p)) != null) {
            showDeleteMeasure((MeasureRef) ref, p, e.isPopupTrigger());
            return;
         }

         // A single press in chart-only view, or on a hotspot over a non-detail cell, opens the
         // full menu. The returned bounds are shifted back by the 30-pixel origin to form the
         // highlight box.
         if(e.getClickCount() < 2 && (view == CHART_VIEW ||
            path != null && path.getType() != TableDataPath.DETAIL)) {
            Rectangle rect = showMenu(ref, p, e.isPopupTrigger());

            if(rect != null) {
               rhHLLoc = rect.x + 30;
               rhHLLoc2 = rect.x + rect.width + 30;
               chHLLoc = rect.y + 30;
               chHLLoc2 = rect.y + rect.height + 30;
            }

            refresh();
         }
         else if(view != CHART_VIEW && ref != null &&
            ref instanceof DimensionRef && e.getClickCount() >= 2) {
            // Double-clicking a dimension over a detail cell shows a message instead of drilling.
            if(path != null && path.getType() == TableDataPath.DETAIL) {
               GuiTool.showMessageDialog(
                  CubePreviewPane.this,
                  catalog.getString("viewer.olap.common.drillTotal"),
                  catalog.getString("Invalid Dimension"),
                  JOptionPane.INFORMATION_MESSAGE);
               return;
            }

            int mask = InputEvent.CTRL_MASK;

            // Ctrl with a double-click drills up, and a plain double-click drills down at the
            // pressed cell.
            if((e.getModifiers() & mask) == mask) {
               // up
               drillUp((DimensionRef) ref);
            }
            else {
               drillDown((DimensionRef) ref, p);
            }

            refresh();
         }
      }

      public void mouseReleased(MouseEvent e) {
         // On platforms that raise the popup trigger on release rather than press, the press logic
         // runs again here so the menu still opens.
         if(e.isPopupTrigger()) {
            mousePressed(e);
         }
      }
   };
   private KeyListener keyListener = new KeyAdapter() {
      public void keyPressed(KeyEvent e) {
         // ctrl-down change drill down cursor to drill up cursor
         int mask = InputEvent.CTRL_MASK;

         // Holding Ctrl over a dimension turns the drill-down cursor into the drill-up cursor,
         // matching the double-click rule in mousePressed.
         if((e.getModifiers() & mask) == mask
            && getCursor().equals(drillDownCursor)) {
            updateCursor(drillUpCursor, false);
         }
      }

      public void keyReleased(KeyEvent e) {
         // change drill up cursor to drill down cursor
         if(getCursor().equals(drillUpCursor)) {
            updateCursor(drillDownCursor, false);
         }
         else {
            updateCursor(Cursor.getDefaultCursor(), false);
         }
      }
   };
   /**
    * Both defaults are the 30-pixel origin where paintables are placed and which translatePoint
    * and the highlight code add or remove.
    */
   private static final int DEFAULT_RH_LOC = 30;
   private static final int DEFAULT_CH_LOC = 30;
   /**
    * rhLoc is the x of the split between row headers and data, and chLoc is the y of the split
    * between column headers and data. setPaintables recomputes both from the table's header sizes.
    */
   int rhLoc = DEFAULT_RH_LOC;
   int chLoc = DEFAULT_CH_LOC;
   /**
    * These are the highlight edges: the rh pair holds x values and the ch pair holds y values. -1
    * means unused, and setting both values of a pair forms a box.
    */
   int rhHLLoc = -1;
   int chHLLoc = -1;
   int rhHLLoc2 = -1;
   int chHLLoc2 = -1;
   /**
    * dragOver sets these insertion indexes and drop reads them, with -1 when none was computed.
    */
   int rhidx = -1;
   int chidx = -1;
   /**
    * Both drill cursors have their hotspot at the image's top-left corner. They are built with the
    * static image directory, which is set before any instance exists.
    */
   Cursor drillDownCursor = Toolkit.getDefaultToolkit().createCustomCursor(
      Tool.getImage(this, imgdir + "drill_down_arrow.gif"),
      new Point(0, 0), "Drill Down");
   Cursor drillUpCursor = Toolkit.getDefaultToolkit().createCustomCursor(
      Tool.getImage(this, imgdir + "drill_up_arrow.gif"),
      new Point(0, 0), "Drill Up");
   /**
    * The view is one of TABLE_VIEW, CHART_VIEW or CHART_TABLE_VIEW, and paint, the menus, hit
    * testing and dragging all branch on it.
    */
   private int view = TABLE_VIEW;
   private Paintable[] paintables;
   private OlapBindingState state;
   private JButton viewButton;
   private Catalog catalog = Catalog.getCatalog();
   // hotspots for drag and menu
   Map rareas = null;
   /**
    * setColumnHeaderAreas and setMeasureAreas fill these two maps, from Shape in paintable
    * coordinates to ref, alongside the row-header map above.
    */
   Map careas = null;
   Map mareas = null;

   private static final String imgdir =
      "/fendato/report/design/olap/images/";
   private static final String TABLE_ICON =
      "/fendato/report/design/images/table.gif";
   private static final String CHART_ICON =
      "/fendato/report/design/images/chart.gif";
   static final int TABLE_VIEW = 1;
   static final int CHART_VIEW = 2;
   static final int CHART_TABLE_VIEW = 3;

   /**
    * Set through setCubeActionListener. Every action path sends its event here.
    */
   private CubeActionListener listener;
   private JPopupMenu menu;
   private boolean executing = false;
}
