package fendato.report.design.composition;

import fendato.report.composition.WSContext;
import fendato.uql.asset.TableAssemblyOperator;
import fendato.uql.asset.internal.ComposedTableAssemblyInfo;
import fendato.uql.asset.internal.CompositeTableAssemblyInfo;
import fendato.uql.asset.internal.TableAssemblyInfo;
import fendato.uql.asset.internal.WSAssemblyInfo;
import fendato.uql.util.XEmbeddedTable;
import fendato.util.ItemList;
import fendato.util.Tool;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.Point;
import java.net.URL;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Composite table component.
 */
public abstract class WSCompositeTable extends WSDataTable {
   /**
    * Constructor.
    */
   public WSCompositeTable(WSAssemblyInfo info, WSContext context, 
                          boolean ws) {
      super(info, context, ws);
   }

   /**
    * Set assembly info.
    */
   public void setAssemblyInfo(WSAssemblyInfo info) {
      // restructured?
      if(isRestructured(info)) {
	 // On a restructure, the old subtable components leave this container before the array is
	 // replaced, so no stale children remain. The null guard covers the first call, when no
	 // subtables exist yet.
	 for(int i = 0; subtables != null && i < subtables.length; i++) {
	    // remove the old subtables from this container
	    remove(subtables[i]);
	 }

	 // info must be a ComposedTableAssemblyInfo, or the cast throws ClassCastException. One
	 // subtable component is created for each table info, in the same order.
	 TableAssemblyInfo[] tinfos = ((ComposedTableAssemblyInfo) info).
	    getTableAssemblyInfos();
	 subtables = new WSDataTable[tinfos.length];

	 for(int i = 0; i < tinfos.length; i++) {
	    subtables[i] =
	       (WSDataTable) context.createObject(tinfos[i], true, 1);
	 }

	 // set parent components
	 setParent();
      }

      // update the subtable infos
      TableAssemblyInfo[] tinfos = ((ComposedTableAssemblyInfo) info).
	 getTableAssemblyInfos();

      // Here subtables and tinfos always have the same length and order, either because the array
      // was just rebuilt or because isRestructured matched them by name. Index i therefore pairs
      // each component with its own info.
      for(int i = 0; i < subtables.length; i++) {
	 subtables[i].setAssemblyInfo(tinfos[i]);
      }

      // The subtables already hold their new infos when the superclass applies this one.
      super.setAssemblyInfo(info);
   }

   /**
    * A rebuild is needed on the first call, when the count changes, or when any name differs at
    * the same index. The same names in a new order also count as a restructure. Only identical
    * names in identical order keep the existing components.
    */
   protected boolean isRestructured(WSAssemblyInfo info) {
      TableAssemblyInfo[] tinfos = ((ComposedTableAssemblyInfo) info).
	 getTableAssemblyInfos();

      // first time?
      if(subtables == null) {
	 return true;
      }

      if(subtables.length != tinfos.length) {
	 return true;
      }

      for(int i = 0; i < subtables.length; i++) {
	 if(!subtables[i].getName().equals(tinfos[i].getName())) {
	    return true;
	 }
      }

      return false;
   }

   private boolean isConcatenation() {
      if(!(info instanceof CompositeTableAssemblyInfo)) {
	 return false;
      }

      TableAssemblyOperator ops = ((CompositeTableAssemblyInfo) info).
	 getOperator(subtables[0].getName(), subtables[1].getName());
      return ops.isConcatenation();
   }

   /**
    * Get subtable names.
    */
   public String[] getSubtableNames() {
      // Names come back in subtable order. Subtables must already be set, so setAssemblyInfo must
      // have run once.
      ArrayList<String> list = new ArrayList<>();

      for(int i = 0; i < subtables.length; i++) {
	 list.add(subtables[i].getName());
      }

      String[] arr = new String[list.size()];
      list.toArray(arr);
      return arr;
   }

   /**
    * Get subtable by name.
    */
   public WSDataTable getSubTable(String name) {
      // Returns the first subtable with this name, or null if none matches. name must be non-null.
      for(int i = 0; i < subtables.length; i++) {
	 if(name.equals(subtables[i].getName())) {
	    return subtables[i];
	 }
      }

      return null;
   }

   /**
    * Get the relative offset of the content.
    */
   public Point getContentPosition() {
      // The x offset is the sum of all subtable widths, for example 3 + 4 = 7, and y is always 2.
      int width = 0;

      for(int i = 0; i < subtables.length; i++) {
	 width += subtables[i].getSize().width;
      }

      return new Point(width, 2);
   }

   /**
    * Refresh the title label.
    */
   protected void refreshTitle() {
      // The existing title pane is emptied and refilled, so the same component stays in the layout
      // with current names and operators. Subtables are then tagged again with this table's name.
      super.refreshTitle();

      if(titlepane != null) {
	 titlepane.removeAll();
	 createTitlePane(titlepane);
      }

      setParent();
   }

   /**
    * Add the subtables that are not yet contained in this component.
    */
   protected void resetContent() {
      // Only subtables not already children are added, so repeated calls never add one twice.
      super.resetContent();

      for(int i = 0; subtables != null && i < subtables.length; i++) {
	 WSDataTable table = subtables[i];

	 if(!containsComponent(table)) {
	    add(table);
	 }
      }
   }

   /**
    * Get the title pane of this component.
    */
   protected Component getTitlePane() {
      // The pane is built lazily once. Later changes go through refreshTitle, which refills it in
      // place.
      if(titlepane == null) {
	 titlepane = createTitlePane(new JPanel());
	 String tip = getTitleToolTip();

	 if(tip != null) {
	    titlepane.setToolTipText(tip);
	 }

	 titlepane.setOpaque(false);
      }

      return titlepane;
   }

   /**
    * Create the title pane of this component.
    * @param panel the title panel to be created
    */
   private JComponent createTitlePane(JComponent panel) {
      panel.setLayout(new FlowLayout(FlowLayout.LEFT, 1, 0));
      JLabel l = new JLabel(getName() + ": ");
      setTitleFont(l);
      panel.add(l);

      if(info instanceof CompositeTableAssemblyInfo) {
	 CompositeTableAssemblyInfo cinfo =
	    (CompositeTableAssemblyInfo) info;

	 for(int i = 0; i < subtables.length; i++) {
	    l = new JLabel(subtables[i].getName());
	    setTitleFont(l);
	    panel.add(l);

	    // Icons go only between neighbours, so n subtables get n - 1 icons.
	    if(i < subtables.length - 1) {
	       String name1 = subtables[i].getName();
	       String name2 = subtables[i + 1].getName();
	       TableAssemblyOperator ops =
		  cinfo.getOperator(name1, name2);

	       // Falls back to the operator keyed by the right-hand table alone. If neither lookup
	       // finds one, no icon is placed for this pair.
	       if(ops == null) {
		  ops = cinfo.getOperator(name2);
	       }

	       if(ops != null) {
		  // Only the first operator of the pair chooses the icon.
		  Image image = getOpImage(ops.getOperator(0).getOperation());
		  panel.add(new JLabel(new ImageIcon(image)));
	       }
	    }
	 }
      }
      else {
	 for(int i = 0; i < subtables.length; i++) {
	    l = new JLabel(subtables[i].getName());
	    setTitleFont(l);
	    panel.add(l);

	    if(i < subtables.length - 1) {
	       // Non-composite infos always get the plus icon between neighbours, whatever the info
	       // holds.
	       Image image = getInfoImage(info);
	       panel.add(new JLabel(new ImageIcon(image)));
	    }
	 }
      }

      return panel;
   }

   /**
    * Get the title icon of this component.
    */
   protected ImageIcon getTitleIcon() {
      URL url = getClass().getResource(
	 "/fendato/report/design/composition/images/object_composite_table.gif");
      return new ImageIcon(url);
   }

   private Image getInfoImage(WSAssemblyInfo info) {
      return Tool.getImage(this , "/fendato/report/design/composition/images/plus.gif");
   }

   /**
    * Get the image shown between two subtables for an operation code.
    */
   private Image getOpImage(int op) {
      // Codes not listed below keep plus.gif, the same as 129.
      String res = "plus.gif";

      switch(op) {
      case 1:
      case 3:
      case 7:
      case 11:
      case 15:
      case 17:
      case 33:
      case 35:
      case 65:
      case 67:
      case 257:
	 res = "multiply.gif";
	 break;
      case 129:
	 res = "plus.gif";
	 break;
      case 1536:
	 res = "or.gif";
	 break;
      case 2560:
	 res = "and.gif";
	 break;
      case 4608:
	 res = "subtract.gif";
	 break;
      }

      return Tool.getImage(this , "/fendato/report/design/composition/images/" + res);
   }

   /**
    * Set the subtable data.
    */
   public void setSubTableData(String name, XEmbeddedTable data, int startRow, 
			       int endRow, boolean ignoreRepeat, int colscount)
   {
      // The named subtable must exist. Otherwise getSubTable returns null and this call throws
      // NullPointerException.
      getSubTable(name).setData(data, startRow, endRow, ignoreRepeat, 
				colscount);
   }

   /**
    * Set the subtable column info.
    */
   public void setSubTableColumnInfo(String name, ItemList hheads) {
      getSubTable(name).setColumnInfo(hheads);
   }

   /**
    * Refresh.
    */
   public void refresh() {
      super.refresh();

      // The subtables refresh after this table does.
      for(int i = 0; subtables != null && i < subtables.length; i++) {
	 subtables[i].refresh();
      }
   }

   /**
    * Set the parent component of the subtables.
    */
   private void setParent() {
      for(int i = 0; subtables != null && i < subtables.length; i++) {
	 subtables[i].setParentTable(getName());
      }
   }

   /**
    * Get the heights of rows in a range specified.
    * @param start start index.
    * @param end end index (exclusive).
    * @return total height.
    */
   protected int getHeight(int start, int end) {
      int hheight = 0;

      for(int i = start; i < end; i++) {
	 hheight += context.getRowHeight(i);
      }

      return hheight;
   }

   /**
    * Get the widths of columns in a range specified.
    * @param start start index.
    * @param end end index (exclusive).
    * @return total width.
    */
   protected int getWidth(int start, int end) {
      int width = 0;

      for(int i = start; i < end; i++) {
	 width += context.getColWidth(i);
      }

      return width;
   }

   /**
    * Utility method for determining whether a component contains another.
    */
   public boolean containsComponent(Component c) {
      // Matches by identity, not equals.
      for(int i = 0; i < this.getComponentCount(); i++) {
	 if(this.getComponent(i) == c) {
	    return true;
	 }
      }

      return false;
   }

   protected WSDataTable[] subtables;
   protected JComponent titlepane;
}
