/*
 * Shows a logical model as a tree: the root is an XLogicalModel, its children are entities and
 * their leaves are attributes. The tree is a drop target for schema tables, schema columns and
 * attribute references, and a drag source for selected attributes. Dropped tables and columns
 * become new attributes that point at a table and column. Dropped references move existing
 * attributes between entities or within one entity. While a drag is over the tree, dragOver sets
 * insertHighlight, insertLocation and the selection, and the cell renderer reads these to draw an
 * insertion line or dashed borders.
 */
package fendato.uql.erm.gui;

import fendato.report.ReportLog;
import fendato.uql.XNode;
import fendato.uql.erm.AttributeRef;
import fendato.uql.erm.XAttribute;
import fendato.uql.erm.XEntity;
import fendato.uql.erm.XLogicalModel;
import fendato.uql.schema.XTypeNode;
import fendato.uql.util.gui.XNodeTransferable;
import fendato.uql.util.gui.XTypeNodeTransferable;
import fendato.util.Catalog;
import fendato.util.gui.GuiTool;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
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
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * A drop that would give an entity a second attribute for the same table and column is skipped,
 * and all skipped items are reported together in one warning dialog.
 */
public class LogicalModelTree extends JTree
	implements DropTargetListener, DragSourceListener, DragGestureListener
{
	public LogicalModelTree() {
		super();
		
		// Menu labels and dialog texts are looked up by key in this catalog.
		catalog = Catalog.getCatalog();

		setCellRenderer(new LogicalModelTreeCellRenderer());
		setEditable(false);
		setRootVisible(false);
		setShowsRootHandles(true);

		// Outgoing drags are recognised for move only and are handed to dragGestureRecognized.
		dragSource = new DragSource();
		dragSource.createDefaultDragGestureRecognizer(this,
			DnDConstants.ACTION_MOVE,
			this);

		// The target is registered for copy or move, but dragEnter accepts each supported drag as
		// a move.
		dropTarget = new DropTarget(this, 
			DnDConstants.ACTION_COPY_OR_MOVE, this);

		// The popup is on from construction; setPopupEnabled adds or removes this same listener.
		addMouseListener(rightClickListener);

		entityMenu = new JPopupMenu();
		JMenuItem item = new JMenuItem(catalog.getString("Sort Attributes"));
		// Acts on the current selection, which the popup listener sets to the clicked entity
		// before it shows this menu.
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				TreePath path = getSelectionPath();

				if(path != null) {
					Object object = path.getLastPathComponent();

					// Sorting is only offered for entities, so any other selected node is ignored.
					if(object != null && object instanceof XEntity) {
						XEntity entity = (XEntity) object;
						entity.sortAttributes();
					}
				}
			}
		});
		entityMenu.add(item);
	}

	public void setPopupEnabled(boolean enabled) {
		if(enabled) {
			addMouseListener(rightClickListener);
		}
		else {
			removeMouseListener(rightClickListener);
		}
	}
	
	/**
	 * Only the table, column and attribute flavors are accepted; any other drag is rejected here.
	 */
	public void dragEnter(DropTargetDragEvent e) {
		if(!e.isDataFlavorSupported(XTypeNodeTransferable.xtypenodeFlavor) && 
			!e.isDataFlavorSupported(XNodeTransferable.xnodeFlavor) &&
			!e.isDataFlavorSupported(XAttributeTransferable.xattributeFlavor))
		{
			e.rejectDrag();
		}
		else {
			e.acceptDrag(DnDConstants.ACTION_MOVE);
		}
	}

	/**
	 * Moves the selection to the node that would receive the drop. Over an entity, items go to its
	 * end, so no insertion line is shown. Over an attribute, the pointer location is kept so the
	 * renderer can draw a line above or below that row. Over empty space, tables clear the
	 * selection because they will become new entities, while columns and attributes select the
	 * last entity, which drop falls back to.
	 */
	public void dragOver(DropTargetDragEvent e) {
		Point location = e.getLocation();
		TreePath path = getPathForLocation(location.x, location.y);

		if(path != null) {
			Object object = path.getLastPathComponent();
			// With no node under the pointer the earlier highlight state stays as it was.
			if(object == null) {
				return;
			}
			
			if(object instanceof XEntity) {
				if(e.isDataFlavorSupported(XNodeTransferable.xnodeFlavor)) {
					insertHighlight = false;
					insertLocation = null;
					setSelectionPath(path);
				}
				else if(e.isDataFlavorSupported(XTypeNodeTransferable.xtypenodeFlavor)) {
					insertHighlight = false;
					insertLocation = null;
					setSelectionPath(path);
				}
				else if(e.isDataFlavorSupported(XAttributeTransferable.xattributeFlavor)) {
					insertHighlight = false;
					insertLocation = null;
					setSelectionPath(path);
				}
			}
			else if(object instanceof XAttribute) {
				if(e.isDataFlavorSupported(XNodeTransferable.xnodeFlavor)) {
					insertHighlight = true;
					insertLocation = e.getLocation();
					setSelectionPath(path);
				}
				else if(e.isDataFlavorSupported(XTypeNodeTransferable.xtypenodeFlavor)) {
					insertHighlight = true;
					insertLocation = e.getLocation();
					setSelectionPath(path);
				}
				else if(e.isDataFlavorSupported(XAttributeTransferable.xattributeFlavor)) {
					insertHighlight = true;
					insertLocation = e.getLocation();
					setSelectionPath(path);
				}
			}
		}
		else {
			if(e.isDataFlavorSupported(XNodeTransferable.xnodeFlavor)) {
				insertHighlight = false;
				insertLocation = null;
				setSelectionPath(null);
			}
			else if(e.isDataFlavorSupported(XTypeNodeTransferable.xtypenodeFlavor)) {
				insertHighlight = false;
				insertLocation = null;
				setSelectionPath(getLastEntityPath());
			}
			else if(e.isDataFlavorSupported(XAttributeTransferable.xattributeFlavor)) {
				insertHighlight = false;
				insertLocation = null;
				setSelectionPath(getLastEntityPath());
			}
		}
	}

	public void dropActionChanged(DropTargetDragEvent e) {
	}

	/**
	 * Leaving the tree removes the insertion marker and the drop selection.
	 */
	public void dragExit(DropTargetEvent e) {
		insertHighlight = false;
		insertLocation = null;
		setSelectionPath(null);
	}

	/**
	 * Drag feedback is cleared before any work so the next repaint shows plain rows.
	 */
	public void drop(DropTargetDropEvent e) {
		dragSelection = null;
		insertHighlight = false;
		insertLocation = null;

		try {
			XLogicalModel model = (XLogicalModel) getModel().getRoot();
			Transferable t = e.getTransferable();
			Point location = e.getLocation();
			TreePath path = getPathForLocation(location.x, location.y);

			if(t.isDataFlavorSupported(XNodeTransferable.xnodeFlavor)) {
				// The table flavor carries a list of XNode tables whose children are the columns.
				LinkedList list = 
					(LinkedList) t.getTransferData(XNodeTransferable.xnodeFlavor);
					
				XEntity entity;

				if(path != null) {
					Object object = path.getLastPathComponent();
					if(object instanceof XEntity) {
						entity = (XEntity) object;
						addTablesToEntity(entity, list, 
							entity.getAttributeCount());
					}
					else if(object instanceof XAttribute) {
						TreePath ent = path;
						XAttribute attr = (XAttribute) object;
						// An attribute's parent entity is the second-to-last path element; for the
						// path [model, entity, attribute] that is element 1.
						entity = (XEntity) ent.getPath()[ent.getPath().length - 2];
						Rectangle rect = getPathBounds(path);
						int index = 0;

						// A drop on the upper half of a row inserts before that attribute, on the
						// lower half after it; for an attribute at index 2, a drop below the
						// centre inserts at 3.
						if(location.y <= rect.getCenterY()) {
							index = entity.getAttributeIndex(attr.getName());
							addTablesToEntity(entity, list, index);
						}
						else {
							index = entity.getAttributeIndex(attr.getName()) + 1;
							addTablesToEntity(entity, list, index); 
						}
					}
				}
				else {
					// With no node under the pointer, each table becomes its own entity with a
					// unique name. subList passes that one table alone, and an entity is added to
					// the model only if it received at least one attribute, so a table without
					// columns creates nothing.
					Iterator iterator = list.iterator();
					int i = 0;

					while(iterator.hasNext()) {
						XNode node = (XNode) iterator.next();
						entity = new XEntity(getUniqueEntityName(node.getName()));
						addTablesToEntity(entity, list.subList(i, i + 1), 0);
						
						if(entity.getAttributeCount() > 0) {
							((XLogicalModel) getModel().getRoot()).addEntity(entity);
						}

						i++;
					}
				}
			}
			else if(t.isDataFlavorSupported(XTypeNodeTransferable.xtypenodeFlavor)) {
				LinkedList list = 
					(LinkedList) t.getTransferData(XTypeNodeTransferable.xtypenodeFlavor);
				XEntity entity;
				
				// Columns dropped on empty space go to the last entity; if the model has no
				// entity, a warning dialog is shown instead.
				if(path == null) {
					path = getLastEntityPath();
				}

				if(path != null) {
					Object object = path.getLastPathComponent();
					if(object instanceof XEntity) {
						entity = (XEntity) object;
						addColumnsToEntity(entity, list, 
							entity.getAttributeCount());
					}
					else if(object instanceof XAttribute) {
						TreePath ent = path;
						XAttribute attr = (XAttribute) object;
						entity = (XEntity) ent.getPath()[ent.getPath().length - 2];
						Rectangle rect = getPathBounds(path);
						int index = 0;

						if(location.y <= rect.getCenterY()) {
							index = entity.getAttributeIndex(attr.getName());
							addColumnsToEntity(entity, list, index);
						}
						else {
							index = entity.getAttributeIndex(attr.getName()) + 1;
							addColumnsToEntity(entity, list, index); 
						}
					}
				}
				else {
					GuiTool.showMessageDialog(this,
						catalog.getString("designer.qb.dataModel.noEntity"), 
						catalog.getString("Warning"), JOptionPane.WARNING_MESSAGE);
				}
			}
			else if(e.isDataFlavorSupported(XAttributeTransferable.xattributeFlavor)) {
				LinkedList list = (LinkedList) t.getTransferData(
					XAttributeTransferable.xattributeFlavor);
				XEntity entity;
				
				// Attributes dropped on empty space also go to the last entity.
				if(path == null) {
					path = getLastEntityPath();
				}

				Object object = path.getLastPathComponent();
				if(object instanceof XEntity) {
					entity = (XEntity) object;
					moveAttributesToEntity(entity, list, 
						entity.getAttributeCount());
				}
				else if(object instanceof XAttribute) {
					TreePath ent = path;
					XAttribute attr = (XAttribute) object;
					entity = (XEntity) ent.getPath()[ent.getPath().length - 2];
					Rectangle rect = getPathBounds(path);
					int index = 0;

					if(location.y <= rect.getCenterY()) {
						index = entity.getAttributeIndex(attr.getName());
						moveAttributesToEntity(entity, list, index);
					}
					else {
						index = entity.getAttributeIndex(attr.getName()) + 1;
						moveAttributesToEntity(entity, list, index); 
					}
				}
			}
		}
		catch(Exception exc) {
			// Any failure while reading the transfer data or changing the model is logged, and the
			// drop is rejected.
			ReportLog.print(exc, ReportLog.ERROR);
			e.rejectDrop();
		}
	}

	public void dragEnter (DragSourceDragEvent e) {
	}

	public void dragOver (DragSourceDragEvent e) {
	}

	public void dropActionChanged (DragSourceDragEvent e) {
	}

	public void dragExit (DragSourceEvent e) {
	}

	/**
	 * The dragged rows lose their dashed border once the drag ends.
	 */
	public void dragDropEnd (DragSourceDropEvent e) {
		dragSelection = null;
		repaint();
	}

	/**
	 * A drag starts only when every selected path ends in an attribute; a selection that includes
	 * an entity starts no drag at all. Each attribute is sent as a pair of entity and attribute
	 * names, which moveAttributesToEntity looks up again in the model at drop time. The selected
	 * row numbers are stored in dragSelection only after startDrag succeeds, and the renderer
	 * draws dashed borders on those rows.
	 */
	public void dragGestureRecognized(DragGestureEvent e) { 
		dragSelection = null;
		TreePath[] selection = getSelectionPaths();

		if(selection == null || selection.length <= 0) {
			return;
		}

		AttributeRef[] refs = new AttributeRef[selection.length];
		int[] sel = new int[selection.length];

		for(int i = 0; i < selection.length; i++) {
			if(!(selection[i].getLastPathComponent() instanceof XAttribute)) {
				return;
			}

			XEntity entity = (XEntity) selection[i].getPath()[
				selection[i].getPath().length - 2];
			XAttribute attribute = 
				(XAttribute) selection[i].getLastPathComponent();
			refs[i] = new AttributeRef(entity.getName(), attribute.getName());
			sel[i] = getRowForPath(selection[i]);
		}

		XAttributeTransferable attrs = new XAttributeTransferable(refs);
		Cursor cursor = DragSource.DefaultMoveDrop;

		try {
			e.startDrag(cursor, attrs, this);
			dragSelection = sel;
		}
		catch(Exception exc) {
			ReportLog.print(exc, ReportLog.ERROR);
		}
	}

	/////////////////////////////////////////////////////////////////////////////
	// Private helper methods
	//

	private TreePath getLastEntityPath() {
		// Returns a two-element path from the root to its last child, or null when the model has
		// no entities.
		TreeModel model = getModel();
		Object root = model.getRoot();
		int count = model.getChildCount(root);

		if(count == 0) {
			return null;
		}

		Object obj = model.getChild(root, count - 1);
		return new TreePath(new Object[]{root, obj});
	}

	/**
	 * Appends a counter to the suggested name, not to the previous try, until the model has no
	 * entity with that name; if "Orders" and "Orders1" exist, the result is "Orders2".
	 */
	private String getUniqueEntityName(String suggest) {
		XLogicalModel model = (XLogicalModel) getModel().getRoot();
		int i = 1;

		String current = suggest;

		while(model.getEntity(current) != null) {
			current = suggest + i;
			i++;
		}

		return current;
	}

	/**
	 * Same scheme as getUniqueEntityName, but checks only attribute names inside the given entity.
	 */
	private String getUniqueAttributeName(String suggest, XEntity entity) {
		int i = 1;

		String current = suggest;

		while(entity.getAttribute(current) != null) {
			current = suggest + i;
			i++;
		}

		return current;
	}

	/**
	 * Index is advanced only after a successful add, so a table's columns keep their order and
	 * stay together; skipped columns are listed as table.column.
	 */
	private void addTablesToEntity(XEntity entity, List tables, int index) {
		Iterator iterator = tables.iterator();
		ArrayList skipped = new ArrayList();

		while(iterator.hasNext()) {
			XNode table = (XNode) iterator.next();
			
			for(int i = 0; i < table.getChildCount(); i++) {
				// Table children are expected to be XTypeNode columns; the cast fails otherwise
				// and drop rejects the transfer.
				XTypeNode col = (XTypeNode) table.getChild(i);
				
				if(addColumnToEntity(entity, col, index)) {
					index++;
				}
				else {
					skipped.add(table.getName() + "." + col.getName());
				}
			}
		}
		
		alertSkipped(skipped);
	}

	private void addColumnsToEntity(XEntity entity, List columns, int index) {
		Iterator iterator = columns.iterator();
		ArrayList skipped = new ArrayList();

		while(iterator.hasNext()) {
			XTypeNode col = (XTypeNode) iterator.next();

			if(addColumnToEntity(entity, col, index)) {
				index++;
			}
			else {
				// The table name comes from the column's parent node.
				skipped.add(col.getParent().getName() + "." + col.getName());
			}
		}
		
		alertSkipped(skipped);
	}

	/**
	 * Returns false without changes if the entity already has an attribute for this table and
	 * column. Otherwise it creates an attribute named after the column, made unique within the
	 * entity, copies the column type and inserts it at index.
	 */
	private boolean addColumnToEntity(XEntity entity, XTypeNode col, int index) {
		String tname = col.getParent().getName();

		Enumeration enumeration = entity.getAttributes();
		while(enumeration.hasMoreElements()) {
			XAttribute attr = (XAttribute) enumeration.nextElement();

			if(tname.equals(attr.getTable()) && col.getName().equals(attr.getColumn())) {
				return false;
			}
		}
		
		XAttribute attr = new XAttribute(getUniqueAttributeName(col.getName(), 
			entity), tname, col.getName());
		attr.setDataType(col.getType());
		entity.addAttribute(index, attr);
		return true;
	}

	/**
	 * Each referenced attribute is first removed from its source entity and then checked against
	 * the target. Because of this order, moving an attribute within its own entity never counts as
	 * a duplicate. If the target already holds the same table and column, the attribute is put
	 * back at its old index and reported as skipped.
	 */
	private void moveAttributesToEntity(XEntity entity, List attributes, 
		int index) 
	{
		XLogicalModel model = (XLogicalModel) getModel().getRoot();
		Iterator iterator = attributes.iterator();
		ArrayList skipped = new ArrayList();

		while(iterator.hasNext()) {
			AttributeRef ref = (AttributeRef) iterator.next();
			XEntity entity2 = model.getEntity(ref.getEntity());
			XAttribute attr = entity2.getAttribute(ref.getAttribute());
			boolean add = true;

			int ind = entity2.getAttributeIndex(attr.getName());
			entity2.removeAttribute(attr.getName());

			Enumeration enumeration = entity.getAttributes();

			while(enumeration.hasMoreElements()) {
				XAttribute attr2 = (XAttribute) enumeration.nextElement();
				String table1 = attr.getTable();
				String table2 = attr2.getTable();
				String col1 = attr.getColumn();
				String col2 = attr2.getColumn();

				// Attributes without a table or column never count as duplicates.
				if(table1 != null && table2 != null && table1.equals(table2) 
					&& col1 != null && col2 != null && col1.equals(col2)) 
				{
					entity2.addAttribute(ind, attr);
					skipped.add(attr.getTable() + "." + attr.getColumn());
					add = false;
					break;
				}
			}

			if(add) {
				// Removing from the target entity itself can shrink it below index. For example,
				// dropping at the end (index 3) of a three-attribute entity that holds the moved
				// item leaves two attributes, so index becomes 2.
				index = Math.min(index, entity.getAttributeCount());
				entity.addAttribute(index++, attr);
			}
		}
		
		alertSkipped(skipped);
	}

	/**
	 *  Alert that columns in a list were not added
	 */
	private void alertSkipped(List columns) {
		// Nothing is shown for an empty list; otherwise one HTML dialog lists each skipped
		// table.column on its own line.
		if(columns.size() > 0) {
			StringBuffer sb = new StringBuffer();

			sb.append("<html><b>");
			sb.append(catalog.getString(
				"designer.qb.others.followingColAlreadyReferenced"));
			sb.append(":&nbsp;</b><p>");

			for(int i = 0; i < columns.size(); i++) {
				sb.append(columns.get(i));
				sb.append("<p>");
			}

			sb.append("</html>");

			GuiTool.showMessageDialog(this, sb.toString(),
				catalog.getString("Duplicate Column"), JOptionPane.WARNING_MESSAGE);
		}
	}

	//////////////////////////////////////////////////////////
	// PopupMenu methods
	//

	private MouseListener rightClickListener = new MouseAdapter() {
		// The clicked row is selected before the menu opens so the sort action acts on it; rows
		// that are not entities select but show no menu.
		public void mousePressed(MouseEvent evt) {
			if(evt.isPopupTrigger()) {
				TreePath path = getPathForLocation(evt.getX(), evt.getY());

				if(path != null) {
					setSelectionPath(path);
					
					if(path.getLastPathComponent() instanceof XEntity) {
						entityMenu.show((Component) evt.getSource(), 
							evt.getX(), evt.getY());
					}
				}
			}
		}

		// Some platforms signal the popup trigger on release instead of press, so both events lead
		// to the same handling.
		public void mouseReleased(MouseEvent evt) {
			if(evt.isPopupTrigger()) {
				mousePressed(evt);
			}
		}
	};

	//////////////////////////////////////////////////////////
	// Inner classes
	//

	private class LogicalModelTreeCellRenderer
		extends DefaultTreeCellRenderer
	{
		/**
		 * Entities use one icon whether open or closed, and attributes, as leaves, use another.
		 */
		public LogicalModelTreeCellRenderer() {
			super();

			ImageIcon blueIcon = new ImageIcon(getClass().getResource(
				"/fendato/uql/builder/images/entity.gif"));
			setClosedIcon(blueIcon);
			setOpenIcon(blueIcon);
			setLeafIcon(new ImageIcon(getClass().getResource(
				"/fendato/uql/builder/images/attribute.gif")));
			setTextSelectionColor(Color.black);
			setBackgroundSelectionColor(new Color(195, 210, 240));

			defBorder = getBorder();
			selBorder = new DragBorder();

			// The fallback border has the same 2-pixel top and bottom insets as InsertBorder and
			// DragBorder, so changing borders does not change the row height.
			if(defBorder == null) {
				defBorder = BorderFactory.createEmptyBorder(2, 0, 2, 0);
				setBorder(defBorder);
			}
		}

		/**
		 * Entities and attributes are shown by their names. While an insertion line is active, the
		 * selection background is suppressed so only the line marks the target. The insertion
		 * border goes on the selected row only when insertHighlight is set and a location is
		 * known. Every other row gets the dashed border if its row number is in dragSelection, and
		 * the default border otherwise.
		 */
		public Component getTreeCellRendererComponent(JTree tree,
			Object value, boolean sel, boolean expanded, boolean leaf, 
			int row, boolean hasFocus)
		{
			if(value instanceof XEntity) {
				XEntity entity = (XEntity) value;
				value = entity.getName();
			}
			else if (value instanceof XAttribute) {
				XAttribute attribute = (XAttribute) value;
				value = attribute.getName();
			}

			Component comp = 
				super.getTreeCellRendererComponent(tree, value, 
				(insertHighlight) ? false : sel, 
				expanded, leaf, row, hasFocus);

			if(!sel || !insertHighlight || insertLocation == null) {
				boolean sel2 = false;

				for(int i = 0; dragSelection != null && i < dragSelection.length; i++) {
					if(dragSelection[i] == row) {
						sel2 = true;
						break;
					}
				}

				if(sel2) {
					((JComponent) comp).setBorder(selBorder);
				}
				else {
					((JComponent) comp).setBorder(defBorder);
				}
			}
			else {
				// The line's position is worked out from the selected row's bounds, the same way
				// drop decides between before and after.
				TreePath path = getSelectionPath();

				if(path != null) {
					Rectangle rect = getPathBounds(path);
					int type = SwingConstants.SOUTH;

					if(insertLocation.y <= rect.getCenterY()) {
						// any direction other than SOUTH draws the line at the top
						type = 3;
					}

					((JComponent) comp).setBorder(new InsertBorder(type));
				}
			}

			return comp;
		}

		private Border defBorder = null;
		private Border selBorder = null;
	}

	/**
	 * Draws two 1-pixel horizontal lines in the selection colour, at the top of the cell or at the
	 * bottom for SOUTH, and then restores the previous colour.
	 */
	private class InsertBorder implements Border {
		public InsertBorder(int direction) {
			this.direction = direction;
		}

		public void paintBorder(Component c, Graphics g, int x, int y, 
			int width, int height)
		{
			Color c2 = g.getColor();
			int y1 = y;
			int y2 = y + 1;

			if(c instanceof DefaultTreeCellRenderer) {
				g.setColor(((DefaultTreeCellRenderer) c).getBackgroundSelectionColor());
			}
			else {
				g.setColor(c.getBackground().darker());
			}

			if(direction == SwingConstants.SOUTH) {
				// With y 0 and height 20, the SOUTH lines fall on rows 18 and 19.
				y1 = y + height - 2;
				y2 = y + height - 1;
			}

			g.drawLine(x, y1, x + width, y1);
			g.drawLine(x, y2, x + width, y2);
			g.setColor(c2);
		}

		public Insets getBorderInsets(Component c) {
			return insets;
		}

		public boolean isBorderOpaque() {
			return false;
		}

		private int direction;
		private Insets insets = new Insets(2, 0, 2, 0);
	}

	/**
	 * Outlines the whole cell with a 1-pixel dashed line (dash length 2) and restores both colour
	 * and stroke after painting.
	 */
	private class DragBorder implements Border {
		public DragBorder() {
		}

		public void paintBorder(Component c, Graphics g, int x, int y, 
			int width, int height)
		{
			Color c2 = g.getColor();
			float[] style = {2};
			Stroke str = null;

			if(c instanceof DefaultTreeCellRenderer) {
				g.setColor(((DefaultTreeCellRenderer) c).getBackgroundSelectionColor());
			}
			else {
				g.setColor(c.getBackground().darker());
			}

			if(g instanceof Graphics2D) {
				str = ((Graphics2D) g).getStroke();
				((Graphics2D) g).setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, 
					BasicStroke.JOIN_MITER, 2f, style, 0f));
			}

			g.drawRect(x, y, width - 1, height - 1);
			g.setColor(c2);

			if(g instanceof Graphics2D) {
				((Graphics2D) g).setStroke(str);
			}
		}

		public Insets getBorderInsets(Component c) {
			return insets;
		}

		public boolean isBorderOpaque() {
			return false;
		}

		private Insets insets = new Insets(2, 0, 2, 0);
	}

	private Catalog catalog;
	private DragSource dragSource;
	private DropTarget dropTarget;
	private JPopupMenu entityMenu;

	/**
	 * Set by dragOver when the pointer is over an attribute, and cleared on exit and on drop.
	 */
	private boolean insertHighlight = false;
	private Point insertLocation = null;
	/**
	 * Row numbers of the attributes in the current outgoing drag, or null when no drag is running.
	 */
	private int[] dragSelection = null;
}
