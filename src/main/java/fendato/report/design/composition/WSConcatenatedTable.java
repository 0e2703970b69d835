/*
 * Draws a composite table whose subtables are stacked vertically, with a connector line in the
 * left margin between the first two. resetContent sizes each subtable in grid cells, converts
 * those sizes to pixel bounds through the context's row heights and column widths, and stores the
 * connector end points. paint and isClicked read those end points, so resetContent must run before
 * drawing or hit-testing gives useful results. Clicks on the line select it; right-click opens a
 * delete and properties menu, and double-click opens the concatenation type dialog. paint, the
 * delete action and editConnector index subtables[0] and subtables[1], so they need at least two
 * subtables.
 */
package fendato.report.design.composition;

import fendato.report.composition.WSContext;
import fendato.report.composition.event.DeleteJoinConnectorEvent;
import fendato.uql.asset.TableAssemblyOperator;
import fendato.uql.asset.internal.CompositeTableAssemblyInfo;
import fendato.uql.asset.internal.WSAssemblyInfo;
import fendato.util.Tool;
import fendato.util.gui.GuiTool;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

/**
 * Display concatenated table.
 */
public class WSConcatenatedTable extends WSCompositeTable {
   /**
    * Constructor.
    */
   public WSConcatenatedTable(WSAssemblyInfo info, WSContext context, 
      boolean ws) 
   {
      super(info, context, ws);

      // Every click inside the line's hit strip selects the connector and any other click clears
      // it. The repaint then switches the line between solid and dotted.
      this.addMouseListener(new MouseAdapter() {
	 public void mouseClicked(MouseEvent e) {
	    if(isClicked(e.getX(), e.getY())) {
	       selected = true;
	       
	       // right click
	       if(e.getModifiers() == MouseEvent.BUTTON3_MASK) {
		 // The modifiers must equal BUTTON3_MASK exactly, so a right-click with a modifier key
		 // held does not open the menu.
		 connectorMenu.show((Component) e.getSource(), e.getX(), e.getY());
	       }
	       
	       // double-click
	       if(e.getClickCount() == 2) {
		  editConnector();
	       }
	    }
	    else {
	       selected = false;
	    }
	    
	    repaint();
	 }
      });
      
      // popup menu
      connectorMenu = new JPopupMenu();
      JMenuItem delete = new JMenuItem(catalog.getString("Delete"));
      JMenuItem property = new JMenuItem(catalog.getString("Properties"));
      
      connectorMenu.add(delete);
      connectorMenu.add(property);
      
      delete.addActionListener(new ActionListener() {
	 public void actionPerformed(ActionEvent e) {
	    int result = GuiTool.showConfirmDialog(
	       WSConcatenatedTable.this,
	       catalog.getString("common.composition.connector.delete"),
	       catalog.getString("Delete"), JOptionPane.YES_NO_OPTION);

	    // Any answer but yes, including closing the dialog, leaves the connector in place.
	    if(result != JOptionPane.YES_OPTION) {
	       return;
	    }

	    CompositeTableAssemblyInfo info = 
	       (CompositeTableAssemblyInfo) getAssemblyInfo();
	    String cname = info.getName();
	    String name1 = subtables[0].getName();
	    String name2 = subtables[1].getName();
	    // Only the first operator between the first two subtables goes into the event; the context
	    // handles the removal.
	    TableAssemblyOperator ops = info.getOperator(name1, name2);
	    TableAssemblyOperator.Operator op = ops.getOperator(0);

	    context.fireAssetEvent(
	       new DeleteJoinConnectorEvent(cname, name1, name2, op));
	 }
      });
      
      property.addActionListener(new ActionListener() {
	 public void actionPerformed(ActionEvent e) {
	    editConnector();
	 }
      });
   }
   
   /**
    * Get the relative offset of the content.
    */
   public Point getContentPosition() {
      // Grid offset one column past the first subtable. For example, a first subtable three
      // columns wide gives (4, 2).
      return subtables.length == 0 ? new Point(1, 2) : 
	 new Point(subtables[0].getSize().width + 1, 2);
   }
   
   /**
    * Update the size of each part based on the size and position of
    * join panel. If components are overlapping, they should be resized
    * so not overlapping.
    */
   protected void resetContent() {
      super.resetContent();
      
      if(subtables != null && subtables.length > 0) {
	 int x = getPosition().x + 1;
	 int contentOffset = getPosition().y + 1;
	 // The height less one row is split evenly. For example, height 10 with two subtables gives 9
	 // rows: defaultOffset 4 and remain 1, so the first subtable gets 5 rows and the second gets
	 // 4.
	 int defaultOffset = (getSize().height - 1) / subtables.length;
	 int remain = (getSize().height - 1) % subtables.length;
	 // Pixel width of the component's first column, used as every subtable's left edge so the
	 // connector has room.
	 int col = context.getColWidth(getPosition().x);
	 int contentActOffset = context.getRowHeight(getPosition().y);

	 // go thru all the tables
	 for(int i = 0; i < subtables.length; i++) {
	    WSDataTable table = subtables[i];
	    
	    Dimension size = new Dimension(table.getSize().width,
	       i < remain ? defaultOffset + 1 : defaultOffset);
	    table.setSize(size);
	    Point pos = new Point(x, contentOffset);
	    table.setPosition(pos);
	    
	    // set the new table size
	    int w = getWidth(x, x + table.getSize().width);
	    int h = getHeight(contentOffset, contentOffset + 
			      table.getSize().height);
	    
	    table.setBounds(col, contentActOffset, w + 1, h + 1);
	    // Both the grid row and the pixel offset advance, so the next subtable starts right below
	    // this one.
	    contentOffset += table.getSize().height;
	    contentActOffset += h;
	 }
	 
	 // set line start and end point
	 startPoint.x = col / 2;
	 int top = context.getRowHeight(getPosition().y);
	 int height = context.getRowHeight(getPosition().y + 1);
	 startPoint.y = top + height / 2;
	 endPoint.x = startPoint.x;
	 // The end point lies in the middle of the second subtable's first row. It is found by adding
	 // the first subtable's real height to the top row's height, so it depends on subtables[1].
	 height = subtables[0].getRealSize().height;
	 top += height;
	 height = context.getRowHeight(subtables[1].getPosition().y);
	 endPoint.y = top + height / 2;
      }
      
      revalidate();
   }
   
   /**
    * Paint this component.
    */
   public void paint(Graphics g) {
      super.paint(g);
      
      // draw operator
      int operator = ((CompositeTableAssemblyInfo) info).
	 getOperator(subtables[0].getName(), subtables[1].getName()).
	 getOperator(0).getOperation();
      
      String res = getOperatorRes(operator);
      Image image = Tool.getImage(this, res);
      // The operator icon is centred on the line, halfway between the two end points.
      int oheight = (endPoint.y + startPoint.y - 
	 image.getHeight(this)) / 2;
      g.drawImage(image, startPoint.x - image.getWidth(this) / 2, oheight,
		  this);

      // draw connection line
      if(selected) {
	 g.drawLine(startPoint.x, startPoint.y, endPoint.x, endPoint.y);
      }
      else {
	 fendato.widget.util.Tool.drawDotLine(g, startPoint.x, startPoint.y, 
			  endPoint.x, endPoint.y);
      }

      // Both dots use startPoint.x because the line is vertical.
      g.fillOval(startPoint.x - 2, startPoint.y - 2, 4, 4);
      g.fillOval(startPoint.x - 2, endPoint.y - 2, 4, 4);
   }
   
   /**
    * Edit table connector.
    */
   private void editConnector() {
      CompositeTableAssemblyInfo info = 
	 (CompositeTableAssemblyInfo) getAssemblyInfo();
      String cname = info.getName();
      // The dialog names come in assembly-info order, while the operator is looked up by subtable
      // names. These agree once setAssemblyInfo has rebuilt the subtables from the same info.
      String name1 = info.getTableAssemblyInfos()[0].getName();
      String name2 = info.getTableAssemblyInfos()[1].getName();
      TableAssemblyOperator ops = info.getOperator(subtables[0].getName(), 
	 subtables[1].getName());
      TableAssemblyOperator.Operator op = ops.getOperator(0);
      context.showConcatenationTypeDialog(name1, name2, cname, op);
   }
   
   /**
    * Get the operator resource id.
    */
   private String getOperatorRes(int operator) {
      String PATH = "/fendato/report/design/composition/images/";

      switch(operator) {
      case 1536:
	 return PATH + "union.gif";
      case 2560:
	 return PATH + "intersect.gif";
      case 4608:
	 return PATH + "minus.gif";
      }

      return null;
   }

   /**
    * Check if a coordinate is on the line.
    */
   private boolean isClicked(int x, int y) {
      // The hit area is nine pixels wide around the line and runs from start to end y, both
      // inclusive.
      if(x >= startPoint.x - 4 && x <= startPoint.x + 4
	 && y >= startPoint.y && y <= endPoint.y) {
	 return true;
      }
      else {
	 return false;
      }
   }

   /**
    * Pixel coordinates within this component, updated only by resetContent.
    */
   private Point startPoint = new Point(),
      endPoint = new Point();
   private boolean selected;
   private JPopupMenu connectorMenu;
}
