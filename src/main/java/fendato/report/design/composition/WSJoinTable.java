/*
 * Shows a join composite table in the worksheet grid: its sub-tables sit side by side, and a
 * connector line joins the columns used by each join condition. refresh and buildConnector turn
 * the operators stored in the CompositeTableAssemblyInfo into Connector objects. The connectors
 * are stacked into levels so that overlapping column spans do not collide, then given pixel
 * positions, and paintChildren draws each one with an operator glyph at its centre. Mouse releases
 * hit-test the connectors and set the shared selection curcon, which drives the highlighting, the
 * popup menu and the join dialog. resetContent keeps a bottom row free for connectors unless the
 * first two sub-tables' operation code is 257 or 129.
 */
package fendato.report.design.composition;

import fendato.report.composition.WSContext;
import fendato.report.composition.event.DeleteJoinConnectorEvent;
import fendato.uql.ColumnSelection;
import fendato.uql.asset.ColumnRef;
import fendato.uql.asset.TableAssemblyOperator;
import fendato.uql.asset.internal.ColumnInfo;
import fendato.uql.asset.internal.CompositeTableAssemblyInfo;
import fendato.uql.asset.internal.TableAssemblyInfo;
import fendato.uql.asset.internal.WSAssemblyInfo;
import fendato.util.ItemList;
import fendato.util.Tool;
import fendato.util.gui.GuiTool;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

/**
 * The table that joins 2 or more tables.
 */
public class WSJoinTable extends WSCompositeTable {
   /**
    * Create join table.
    * @param info the WSAssemblyInfo of this object.
    * @param context the WSContext this object in.
    * @param startup the startup flag.
    */
   public WSJoinTable(WSAssemblyInfo info, WSContext context, boolean startup) {
      super(info, context, startup);
      operators = new Vector();
      connectorMenu = new JPopupMenu();
      // The popup is built once and reused, and its actions act on whatever curcon holds when an
      // item is chosen.
      JMenuItem deleteItem = new JMenuItem(catalog.getString("Delete"));

      deleteItem.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            // Confirmation is asked only when the operator has exactly one condition left; with
            // two or more conditions the chosen one is deleted without asking.
            if(curcon.operator.getOperatorCount() == 1 && GuiTool.showConfirmDialog(
                  (GridPane) context, catalog.getString("common.composition.connector.delete"),
                  catalog.getString("Delete"), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
            {
               return;
            }

            // The event names this join table, both joined tables and the single selected
            // condition, so only that condition is targeted.
            DeleteJoinConnectorEvent evt2 = new DeleteJoinConnectorEvent(getName(), curcon.ltable.getName(),
               curcon.rtable.getName(), curcon.ope);

            context.getAnalyzerContext().fireAssetEvent(evt2);
         }
      });

      JMenuItem propertiesItem = new JMenuItem(catalog.getString("Properties"));

      propertiesItem.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            editConnector(curcon);
         }
      });

      connectorMenu.add(deleteItem);
      connectorMenu.add(propertiesItem);

      addMouseListener(new MouseListener() {
         public void mouseClicked(MouseEvent e) {}
         public void mouseEntered(MouseEvent e) {}
         public void mouseExited(MouseEvent e) {}
         public void mousePressed(MouseEvent e) {}

         public void mouseReleased(MouseEvent e) {
            // The first connector whose hit box contains the point becomes curcon; if none
            // matches, curcon keeps whatever value it has after the context clears selections.
            context.clearSelectedConnectors();

            for(int i = 0; i < connectors.size(); i++) {
               Connector connector = (Connector) connectors.get(i);

               if(connector.contains(e.getPoint())) {
                  curcon = connector;
                  repaint();
                  break;
               }
            }

            // The modifiers must equal the button-3 mask exactly, so a right click while a
            // modifier key is held does not open the menu.
            if(curcon != null && e.getModifiers() == InputEvent.BUTTON3_MASK) {
               connectorMenu.show((Component) e.getSource(), e.getX(), e.getY());
            }

            if(curcon != null && e.getClickCount() == 2) {
               editConnector(curcon);
            }
         }
      });
   }

   /**
    * Clear the connect selection for this join table.
    */
   public void clearSelectedConnector() {
      this.curcon = null;
      repaint();
   }

   /**
    * Paint children objects.
    */
   public void paintChildren(Graphics g) {
      super.paintChildren(g);

      // Connectors with operation code 257 are skipped here, so they appear only while selected,
      // through the second paint below.
      for(int i = 0; i < connectors.size(); i++) {
         Connector con = (Connector) connectors.get(i);

         if(con.op != 257) {
            paintConnector(g, con);
         }
      }

      // The selected connector is painted last, so its blue line and glyph sit on top of any
      // overlapping black ones.
      if(curcon != null) {
         paintConnector(g, curcon);
      }

      // Despite its name, left ends up as the largest right edge of any sub-table; a vertical line
      // is drawn there from the lowest sub-table bottom to the component's height.
      int left = 0, bottom = 0;

      for(int i = 0; i < subtables.length; i++) {
         Rectangle bounds = subtables[i].getBounds();
         left = Math.max(left, bounds.x + bounds.width);
         bottom = Math.max(bottom, bounds.y + bounds.height);
      }

      if(left > 0 && bottom > 0) {
         g.setColor(Color.black);
         g.drawLine(left - 1, bottom, left - 1, getBounds().height);
      }
   }

   /**
    * Paint connector.
    */
   private void paintConnector(Graphics g, Connector con) {
      if(curcon == con) {
         g.setColor(Color.blue);
      }
      else {
         g.setColor(Color.black);
      }

      // Each end gets a 3x3 dot, and the line runs at con.y between the two x positions.
      g.fillOval(con.x1, con.y - 2, 3, 3);
      g.drawLine(con.x1, con.y, con.x2, con.y);
      g.fillOval(con.x2, con.y - 2, 3, 3);

      // For example, x1 = 10 and x2 = 50 put the operator glyph at x = 30.
      int center = (con.x1 + con.x2) / 2;

      drawOp(g, con.ope.getOperation(), center,  con.y);
   }

   /**
    * Called when this table need to refresh the join connectors.
    */
   public void refresh() {
      super.refresh();

      CompositeTableAssemblyInfo info = (CompositeTableAssemblyInfo) this.info;
      connectors.clear();
      operators.clear();
      // Only the operator between the first two sub-tables is examined, so at least two sub-tables
      // are assumed; a missing operator leaves opType at -1.
      TableAssemblyOperator op = info.getOperator(subtables[0].getName(), subtables[1].getName());
      int opType = -1;

      if(op != null) {
         opType = op.getOperator(0).getOperation();
      }

      WSDataTable t1 = subtables[0];
      WSDataTable t2 = subtables[1];

      // Code 129 leaves the table with no connectors at all.
      if(opType == 129) {
         return;
      }
      else if(opType == 257) {
         // The single connector spans from the centre of the first table to the centre of the
         // second; widths 100 and 60 give x positions 50 and 130.
         Dimension d1 = t1.getRealSize();
         Dimension d2 = t2.getRealSize();
         int center1 = d1.width / 2;
         int center2 = d1.width + d2.width / 2;
         // The line sits 3 pixels above the bottom of the table's first row.
         int gapY = context.getRowHeight(getPosition().y) - 3;
         Connector con = new Connector(opType);
         con.setRealPosition(center1, center2, gapY);
         con.setAttrubite(t1, t2, op.getOperator(0), op);
         connectors.add(con);
      }
      else {
         checkConnectorReady();
      }
   }

   /**
    * Called when the column info of a sub table changed.
    * @param table the name of the table whose column changed.
    * @param column the column info.
    */
   public void setSubTableColumnInfo(String table, ItemList column) {
      super.setSubTableColumnInfo(table, column);
      checkConnectorReady();
   }

   /**
    * Called when reset content.
    */
   protected void resetContent() {
      super.resetContent();
      int start = getPosition().x;
      // barY is the height of the first grid row, so sub-tables are placed below it.
      int barY = context.getRowHeight(getPosition().y);
      // By default the sub-tables stop one row short of the bottom, leaving the last row for
      // connectors.
      int barHeight = getHeight(getPosition().y + 1,
         getPosition().y + getSize().height - 1);

      int bloffset = 0;
      CompositeTableAssemblyInfo info = (CompositeTableAssemblyInfo) this.info;

      for(int i = 0; subtables != null && i < subtables.length; i++) {
         WSDataTable ws = subtables[i];
         // Every sub-table's height is decided by the operator between the first two sub-tables,
         // not by its own neighbour.
         TableAssemblyOperator op = info.getOperator(subtables[0].getName(),
            subtables[1].getName());
         int opType = -1;

         if(op != null) {
            opType = op.getOperator(0).getOperation();
         }

         if(opType == 257 || opType == 129) {
            // no join connector row
            barHeight = getHeight(getPosition().y + 1,
               getPosition().y + getSize().height);
            ws.setSize(new Dimension(ws.getSize().width, getSize().height - 1));
         }
         else {
            ws.setSize(new Dimension(ws.getSize().width, getSize().height - 2));
         }

         // Grid position and pixel bounds are kept in step: start counts grid columns, while
         // bloffset adds up the widths that getWidth returns for the columns placed so far.
         ws.setPosition(new Point(start, getPosition().y + 1));
         int desw = getWidth(start, ws.getSize().width + start);
         ws.setBounds(bloffset, barY, desw + 1, barHeight + 1);
         start += ws.getSize().width;
         bloffset += desw;
      }

      revalidate();
   }

   /**
    * Build the connectors if all elements for each connector are ready.
    */
   protected void checkConnectorReady() {
      // Each entry is a sub-table index stored as a String; building waits while that sub-table or
      // the one after it has no column info yet.
      for(int i = 0; i < operators.size(); i++) {
         int index1 = Integer.parseInt((String) operators.get(i));

         if(subtables[index1].getColumnInfo().size() == 0 ||
            subtables[index1 + 1].getColumnInfo().size() == 0)
         {
            return;
         }
      }

      buildConnector();
   }

   /**
    * Build the connector.
    */
   protected void buildConnector() {
      connectors.clear();
      operators.clear();
      // The selection is dropped because the old Connector objects are discarded.
      curcon = null;

      CompositeTableAssemblyInfo info = (CompositeTableAssemblyInfo) this.info;

      for(int i = 0; i < subtables.length; i++) {
         for(int j = i + 1; j < subtables.length; j++) {
            WSDataTable t1 = subtables[i];
            WSDataTable t2 = subtables[j];

            TableAssemblyOperator op = info.getOperator(
               t1.getName(), t2.getName());

            if(op == null) {
               continue;
            }

            for(int k = 0; k < op.getOperatorCount(); k++) {
               TableAssemblyOperator.Operator ope = op.getOperator(k);
               ColumnRef c1 = (ColumnRef) ope.getLeftAttribute();
               ColumnRef c2 = (ColumnRef) ope.getRightAttribute();

               // The index returned is a column offset inside the sub-table, which becomes a
               // composite column index once getSubtableStart is added.
               int mid1 = indexOfColumn(t1.getColumnInfo(), c1);
               int mid2 = indexOfColumn(t2.getColumnInfo(), c2);

               // When a column cannot be found, a code 257 condition gets one centre-to-centre
               // connector and the method returns at once, so no further connectors or level
               // layout are built.
               if(mid1 == -1 || mid2 == -1) {
                  if(ope.getOperation() == 257) {
                     Dimension d1 = t1.getRealSize();
                     Dimension d2 = t2.getRealSize();
                     int center1 = d1.width / 2;
                     int center2 = d1.width + d2.width / 2;
                     int gapY = context.getRowHeight(getPosition().y) - 3;
                     Connector con = new Connector(ope.getOperation());
                     con.setRealPosition(center1, center2, gapY);
                     con.setAttrubite(t1, t2, ope, op);
                     connectors.add(con);
                     repaint();
                     return;
                  }
                  else {
                     continue;
                  }
               }
               else {
                  // For an iconized table every connector anchors at its first column, whatever
                  // column it refers to.
                  if(t1.isIconized()) {
                     mid1 = 0;
                  }

                  if(t2.isIconized()) {
                     mid2 = 0;
                  }

                  int index1 = getSubtableStart(i) + mid1;
                  int index2 = getSubtableStart(j) + mid2;

                  // The connector starts at level 0 and is given its real level by the stacking
                  // pass below.
                  Connector con = new Connector(0, index1, index2);
                  con.setAttrubite(t1, t2, ope, op);
                  connectors.add(con);
               }
            }
         }

         // This layout pass sits inside the outer loop, so levels and positions are recomputed
         // after each sub-table's pairs are added.
         if(connectors.size() > 0) {
            int levels = 1;
            Connector connector = (Connector) connectors.get(0);
            connector.level = levels;

            // put each connector on the first level where it overlaps none placed before it
            for(int j = 1; j < connectors.size(); j++) {
               connector = (Connector) connectors.get(j);
               boolean newlevel = true;

               // Worked example: spans [0,3], [2,5] and [4,6] give levels 1, 2 and 1, because
               // [4,6] overlaps only [2,5], which is on level 2.
               for(int k = 1; k <= levels; k++) {
                  boolean occup = false;

                  for(int m = 0; m < j; m++) {
                     Connector con2 = (Connector) connectors.get(m);

                     if(con2.level != k) {
                        continue;
                     }

                     if(connector.left <= con2.right && connector.right >= con2.left) {
                        occup = true;
                        break;
                     }
                  }

                  if(!occup) {
                     newlevel = false;
                     connector.level = k;
                     break;
                  }
               }

               if(newlevel) {
                  levels++;
                  connector.level = levels;
               }
            }

            // The last row's height is split into levels + 1 equal gaps, so with 2 levels and a
            // 30-pixel row the connectors are drawn 10 and 20 pixels down into that row.
            int levelgap = context.getRowHeight(getPosition().y +
               getSize().height - 1) / (levels + 1);

            for(int j = 0; j < connectors.size(); j++) {
               connector = (Connector) connectors.get(j);

               Point pos = getPosition();
               // Each end is placed at the horizontal centre of its grid column, measured from the
               // table's left edge.
               connector.setRealPosition(getWidth(pos.x, pos.x + connector.left) +
                  context.getColWidth(pos.x + connector.left) / 2,
                  getWidth(pos.x, pos.x + connector.right) +
                  context.getColWidth(pos.x + connector.right) / 2,
                  levelgap * connector.level +
                  getHeight(pos.y, pos.y + getSize().height - 1));
            }
         }
      }

      repaint();
   }

   /**
    * Get start index of subtable.
    */
   protected int getSubtableStart(int index) {
      int val = 0;

      // The sum of the widths of all earlier sub-tables; for index 0 it is 0.
      for(int i = 0; i < index; i++) {
         val += subtables[i].getSize().width;
      }

      return val;
   }

   /**
    * Edit connector.
    */
   private void editConnector(Connector con) {
      // Connectors with code 257 have no editable columns, so nothing happens for them.
      if(con.op != 257) {
         String table1 = con.ltable.getName();
         String table2 = con.rtable.getName();
         ColumnSelection columns1 = null;
         // A table whose info is not a TableAssemblyInfo passes a null column selection to the
         // dialog.
         WSAssemblyInfo info = ((WSObject) context.getObject(table1)).info;

         if(info instanceof TableAssemblyInfo) {
            columns1 = ((TableAssemblyInfo) info).getPublicColumnSelection();
         }

         ColumnSelection columns2 = null;
         info = ((WSObject) context.getObject(table2)).info;

         if(info instanceof TableAssemblyInfo) {
            columns2 = ((TableAssemblyInfo) info).getPublicColumnSelection();
         }

         JoinTypeDialog dialog = new JoinTypeDialog(context, table1,
            table2, getName(), columns1, columns2, con.ope);

         Tool.show(dialog);
      }
   }

   /**
    * Search the index of col in list.
    */
   private int indexOfColumn(ItemList list, ColumnRef col) {
      // index adds up column widths, not list positions; with widths 1, 2 and 1 the third column
      // is found at 3. It returns -1 when there is no match.
      int index = 0;

      for(int i = 0; i < list.size(); i++) {
         ColumnInfo info = (ColumnInfo) list.getItem(i);

         if(info.getColumnRef().equals(col)) {
            return index;
         }

         index += info.getColumnRef().getWidth();
      }

      return -1;
   }

   /**
    * Define join operator to draw two tables connector.
    */
   class Connector {
      /**
       * This op is set only by the one-argument constructor; connectors made from column positions
       * keep 0.
       */
      private int op;
      private int level;
      /**
       * left and right are composite column indexes used for level layout; x1, x2 and y are the
       * pixel positions used for painting and hit tests.
       */
      private int left;
      private int right;
      private int y;
      private int x1;
      private int x2;
      private WSDataTable ltable;
      private WSDataTable rtable;
      /**
       * ope is the single condition this line draws, and operator is the whole operator holding
       * it, which is used to count the conditions before a delete.
       */
      private TableAssemblyOperator.Operator ope;
      private TableAssemblyOperator operator;

      /**
       * Create a connector for the specified operation.
       */
      public Connector(int op) {
         this.op = op;
      }

      /**
       * Create connector.
       * @param level the height level for this connector.
       * @param left the left position of this connector.
       * @param right the right position of this connector.
       */
      public Connector(int level, int left, int right) {
         this.level = level;
         this.left = left;
         this.right = right;
      }

      /**
       * Test if specified point is on the connector.
       */
      public boolean contains(Point pt) {
         // The hit box is strict: x must lie strictly between the ends, and y within 2 pixels of
         // the line. A connector with x1 >= x2 can never be hit.
         if(pt.x > x1 && pt.x < x2 && pt.y > y - 3 && pt.y < y + 3) {
            return true;
         }

         return false;
      }

      /**
       * Set the real position for the connector.
       */
      public void setRealPosition(int x1, int x2, int y) {
         this.x1 = x1;
         this.x2 = x2;
         this.y = y;
      }

      /**
       * Set the attribute elements for this connector.
       */
      public void setAttrubite(WSDataTable lt, WSDataTable rt,
         TableAssemblyOperator.Operator ope, TableAssemblyOperator op)
      {
         this.ltable = lt;
         this.rtable = rt;
         this.ope = ope;
         this.operator = op;
      }

      /**
       * Check if the connector is visible.
       */
      public boolean isVisible() {
         return !ltable.isIconized() && !rtable.isIconized();
      }
   }

   private void drawOp(Graphics g, int op, int x, int y) {
      // Codes with no matching case draw no glyph; each case first clears a box under the glyph so
      // the connector line does not show through it.
      switch(op) {
      case 1:
      case 3:
         g.clearRect(x - 3, y, 6, 10);
         drawEqual(g, x - 2, y);
         break;
      case 7:
         g.clearRect(x - 7, y, 13, 10);
         drawPlus(g, x - 6, y);
         drawEqual(g, x, y);
         break;
      case 11:
         g.clearRect(x - 7, y, 13, 10);
         drawEqual(g, x - 6, y);
         drawPlus(g, x, y);
         break;
      // Draws plus, equals, plus across 19 pixels centred on x.
      case 15:
         g.clearRect(x - 10, y, 19, 10);
         drawPlus(g, x - 9, y);
         drawEqual(g, x - 3, y);
         drawPlus(g, x + 3, y);
         break;
      // Draws less-than followed by greater-than.
      case 17:
         g.clearRect(x - 6, y, 12, 10);
         drawLess(g, x - 5, y);
         drawGreater(g, x, y);
         break;
      case 33:
         g.clearRect(x - 3, y, 6, 10);
         drawGreater(g, x - 2, y);
         break;
      case 35:
         g.clearRect(x - 6, y, 12, 10);
         drawGreater(g, x - 5, y);
         drawEqual(g, x, y);
         break;
      case 65:
         g.clearRect(x - 3, y, 6, 10);
         drawLess(g, x - 2, y);
         break;
      case 67:
         g.clearRect(x - 6, y, 12, 10);
         drawLess(g, x - 5, y);
         drawEqual(g, x, y);
         break;
      }
   }

  /**
   * Draw equal sign.
   */
   private void drawEqual(Graphics g, int x, int y) {
      // Two 6-pixel horizontal strokes, one pixel above and one below y.
      g.drawLine(x, y - 1, x + 5, y - 1);
      g.drawLine(x, y + 1, x + 5, y + 1);
   }

  /**
   * Draw plus sign.
   */
   private void drawPlus(Graphics g, int x, int y) {
      g.drawLine(x, y, x + 5, y);
      // The vertical stroke runs at x + 3, from y - 3 to y + 3.
      g.drawLine(x + 3, y, x + 3, y + 3);
      g.drawLine(x + 3, y, x + 3, y - 3);
   }

   private void drawLess(Graphics g, int x, int y) {
      // A chevron with its point at (x, y), opening to the right over 3 pixels.
      g.drawLine(x + 3, y - 3, x, y);
      g.drawLine(x, y, x + 3, y + 3);
   }

   private void drawGreater(Graphics g, int x, int y) {
      // A chevron with its point at (x + 3, y), opening to the left.
      g.drawLine(x, y - 3, x + 3, y);
      g.drawLine(x + 3, y, x, y + 3);
   }

   /**
    * Holds Connector objects in build order; that order decides the level stacking.
    */
   private Vector connectors = new Vector(); // all connectors
   /**
    * The selection is shared by painting, the popup actions and double-click editing.
    */
   private Connector curcon; // current selected connector.
   private Vector operators; // index of table, operator between index and index+1, String
   private JPopupMenu connectorMenu; // connector menu
}
