/*
 * Displays a tree of tables and their columns copied from a given root, and lets the user drag a
 * node out of it. The constructor rebuilds the top level so table names can carry a schema prefix,
 * then registers the tree as its own drag gesture and drag source listener. When a gesture is
 * recognised, a table node is offered as a braced name string and any deeper node as an
 * XNodeTransferable; the other drag source callbacks do nothing.
 */
package fendato.uql.erm.gui;

import fendato.uql.XNode;
import fendato.uql.schema.XTypeNode;
import fendato.uql.util.gui.XNodeTree;

import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;

/**
 * The DataSourceTree shows a tree of data source table and column names.
 */
public class DataSourceTree extends XNodeTree implements DragSourceListener, 
	DragGestureListener {
	/**
	 * Constructor
	 */
	public DataSourceTree(XNode root) { 
		super();
		setClosedIcon("/fendato/uql/jdbc/gui/images/table.gif");
		setOpenIcon("/fendato/uql/jdbc/gui/images/table.gif");
		setLeafIcon("/fendato/uql/jdbc/gui/images/column.gif");
		
		// copy the nodes
		XNode newRoot = new XNode(root.getName());
		
		// Only the root and the table level are new nodes; the original column node objects are
		// added under the copies rather than copied.
		for(int i = 0; i < root.getChildCount(); i++) {
			XNode node = root.getChild(i);
			XNode child = new XNode(node.getName());
			newRoot.addChild(child);
			
			if(node.getAttribute("schema") != null) {
				// A table whose schema attribute is sales and whose name is orders is shown as
				// sales.orders.
				child.setName(node.getAttribute("schema") + "." + child.getName());
			}
			
			for(int j = 0; j < node.getChildCount(); j++) {
				child.addChild(node.getChild(j));
			}
		}
			
		setRoot(newRoot); 
		
		// Move gestures on this tree are reported to dragGestureRecognized.
		dragSource = new DragSource();
		dragSource.createDefaultDragGestureRecognizer(this, 
			DnDConstants.ACTION_MOVE, this);
	}

	public void dragGestureRecognized(DragGestureEvent dge) {
		XNode node = getSelectedNode();
		
		// Nothing is selected, or the root is selected, so no drag starts.
		if(node == null || node.getParent() == null) {
			return;
		}
		
		Transferable transferable = null;
		
		// A table node becomes the string {name}, e.g. {sales.orders}; anything deeper is cast to
		// XTypeNode, so column nodes must be XTypeNode instances or the cast throws
		// ClassCastException.
		if(node.getParent().equals(getRoot())) {
			transferable = new StringSelection("{" + node.getName() + "}");
		}
		else {
			transferable = new XNodeTransferable((XTypeNode) node);
		}

		dragSource.startDrag(dge, DragSource.DefaultMoveDrop, transferable, this);
	}
	
	public void dragEnter(DragSourceDragEvent dsde) {
	}
		
	public void dragOver(DragSourceDragEvent dsde) {
	}

	public void dropActionChanged(DragSourceDragEvent dsde) {
	}

	public void dragExit(DragSourceEvent dse) {
	}

	public void dragDropEnd(DragSourceDropEvent dsde) {
	}

	private DragSource dragSource;
}
