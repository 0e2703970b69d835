/*
 * Draws a dotted elbow line with an arrowhead between two grid objects, which are looked up by
 * name through the WSContext, and offers a Delete popup. Each paint checks visibility again:
 * isValid resolves both objects and requires one of them to be selected, unless the connector
 * itself is selected. drawRelationLine turns the objects' cell positions into pixel points, saves
 * the polygon around the line in area, and draws the line. checkSelection hit-tests against the
 * shown flag and area left by the last paint, so it only reacts after a paint. Delete fires a
 * DeleteDependencyEvent naming both ends.
 */
package fendato.report.design.composition;

import fendato.report.composition.WSContext;
import fendato.report.composition.event.DeleteDependencyEvent;
import fendato.util.Catalog;
import fendato.widget.util.Tool;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * DependencyConnector, the model of the dependency connector
 */
public class DependencyConnector {
  public DependencyConnector(String srcname, String destname, WSContext context) {
    this.srcname = srcname;
    this.destname = destname;
    this.context = context;

    JMenuItem item = new JMenuItem(catalog.getString("Delete", "Delete"));
    item.addActionListener(delDependency);
    popupmenu.add(item);
  }

  /**
   * Paint the dependency connector.
   */
  public void paint(Graphics g) {
    // The result is cached in shown so that mouse hit-testing matches what was last drawn.
    shown = isValid();

    if (!shown) {
      return;
    }

    if (selected) {
      g.setColor(Color.green.darker());
    }
    else {
      g.setColor(Color.black);
    }

    drawRelationLine(g);
  }

  /**
   * Check whether the dependency is valid or not by source and target objects.
   */
  private boolean isValid() {
    // A selected connector skips the lookup and reuses the source and dest found by an earlier
    // call.
    if (selected) {
      return true;
    }
    
    source = (WSObject) context.getObject(srcname);
    dest = (WSObject) context.getObject(destname);

    if (source == null || dest == null) {
      return false;
    }

    // Connectors are drawn only while at least one of their endpoints is selected.
    if (!source.isSelected() && !dest.isSelected()) {
      return false;
    }

    return true;
  }

  public void setSelected(boolean val) {
    // The grid is repainted only when the selection state actually changes.
    if (selected != val) {
      this.selected = val;
      context.repaintGrid();
    }
  }

  public boolean isSelected() {
    return selected;
  }

  /**
   * Check whether the dependency is selected or not.
   */
  public boolean checkSelection(MouseEvent e) {
    // Before the first visible paint, shown is false and area is empty, so no click can match.
    if (shown && area.contains(e.getX(), e.getY())) {
      // selected by the mouse
      setSelected(true);

      // The Delete menu appears only when the target is a WSCondition; the click still counts as a
      // selection either way.
      if (e.isPopupTrigger() && (dest instanceof WSCondition)) {
        popupmenu.show((Component) e.getSource(), e.getX(), e.getY());
      }
      
      return true;
    }

    return false;
  }

  /**
   * Draw the dependency relation line.
   */
  private void drawRelationLine(Graphics g) {
    Point p1 = source.getPosition();
    Point p2 = dest.getPosition();
    
    // Positions are grid cells, with x as the column and y as the row. When both x values are
    // nonzero, the line anchors at each object's own column and the arrow opens with da = 4.
    // Otherwise it anchors one object-width further right and da = -4.
    int sx = p1.x != 0 && p2.x != 0 ? 0 : source.getSize().width;
    int ex = p1.x != 0 && p2.x != 0 ? 0 : dest.getSize().width;
    int da = p1.x != 0 && p2.x != 0 ? 4 : -4;

    // adjust position
    Point start = new Point(p1.x + sx, p1.y);
    Point end = new Point(p2.x + ex, p2.y);

    // calculate connector position
    Point startCell = context.getCellPosition(start.y, start.x);
    Point endCell = context.getCellPosition(end.y, end.x);

    // The line leaves two thirds down the start row and enters one third down the end row, which
    // keeps its two horizontal runs apart.
    Point sp = new Point(startCell.x, startCell.y + context.getRowHeight(start.y) * 2 / 3);
    Point ep = new Point(endCell.x, endCell.y + context.getRowHeight(end.y) / 3);

    Point np = new Point();
    // The vertical run sits half a column width from the end point: to its left when both x values
    // are nonzero, to its right otherwise. The width comes from column end.x - 1, or column 0 when
    // end.x is 0.
    int cw = context.getColWidth(end.x == 0 ? end.x : end.x - 1) / 2;
    np.x = ep.x + (p1.x != 0 && p2.x != 0 ? -cw : cw);

    // contour
    area = new Polygon();
    area.addPoint(sp.x, sp.y - 3);
    area.addPoint(np.x + 3, sp.y - 3);
    area.addPoint(np.x + 3, ep.y + 3);
    area.addPoint(ep.x, ep.y + 3);
    area.addPoint(ep.x, ep.y - 3);
    area.addPoint(np.x - 3, ep.y - 3);
    area.addPoint(np.x - 3, sp.y + 3);
    area.addPoint(sp.x, sp.y + 3);

    // draw
    g.fillOval(sp.x, sp.y, 3, 3);
    Tool.drawDotLine(g, sp.x, sp.y, np.x, sp.y);
    Tool.drawDotLine(g, np.x, sp.y, np.x, ep.y);
    Tool.drawDotLine(g, np.x, ep.y, ep.x, ep.y);
    // Both arrowhead wings end at ep.x - da. With da = 4 they trail to the left, so the arrow
    // points right.
    g.drawLine(ep.x, ep.y, ep.x - da, ep.y - 4);
    g.drawLine(ep.x, ep.y, ep.x - da, ep.y + 4);
  }

  public String getSource() {
    return srcname;
  }

  public String getTarget() {
    return destname;
  }

  ActionListener delDependency = new ActionListener() {
    public void actionPerformed(ActionEvent e) {
      context.fireAssetEvent(new DeleteDependencyEvent(srcname, destname));
    }
  };

  /**
   * These are filled in by isValid and reused for drawing and for the WSCondition popup check.
   */
  private WSObject source, dest;
  private String srcname;
  private String destname;
  private WSContext context;
  private Polygon area = new Polygon();
  private boolean selected = false;
  private boolean shown = false;

  private JPopupMenu popupmenu = new JPopupMenu();
  Catalog catalog = Catalog.getCatalog();
}
