/*
 * A base panel for editing an ordered, indentable list of conditions stored in hierarchyMD.
 * createClausesPane builds the list and its delete, delete all, indent, unindent, up and down
 * buttons. Each button handler applies one operation to the model at the list's selected index. It
 * then calls populateEditPane so the subclass refreshes its edit area, and valueChanged to notify
 * registered ChangeListeners. Subclasses supply the edit area and the insert and modify listeners.
 * hierarchyMD is not assigned in this class and must be set before any button is used.
 */
package fendato.uql.util.gui;

import fendato.uql.util.HierarchyListModel;
import fendato.util.Catalog;
import fendato.util.gui.CommandPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * AbstractConditionPane, a condition list to edit expression hierarchy,
 * gives a condition view and some operations for a set of conditions.
 *
 */
public abstract class AbstractConditionPane extends JPanel
{
	/**
	 * Has the side effect of assigning conditionLT and the six list buttons, which every handler
	 * below reads, so this method must run before they fire.
	 */
	protected JPanel createClausesPane()
	{
		JPanel _clausesPane = new JPanel(new BorderLayout(0, 2));

		JPanel controlPane = new CommandPanel(true);
		conditionLT = new JList();
		conditionLT.setCellRenderer(new ListViewRenderer());
		JScrollPane conditionPane = new JScrollPane(conditionLT);
		conditionPane.setPreferredSize(new Dimension(200, 150));
		removeB = new JButton(Catalog.getCatalog().getString("Delete"));
		clearB = new JButton(Catalog.getCatalog().getString("Delete All"));
		// Icon paths are absolute classpath resources, so they resolve the same way from any
		// subclass's package.
		indentB = new JButton(Catalog.getCatalog().getString("Indent"), 
			new ImageIcon(getClass().getResource(INDENT_GIF)));
		unindentB = new JButton(Catalog.getCatalog().getString("Unindent"), 
			new ImageIcon(getClass().getResource(UNINDENT_GIF)));
		moveupB = new JButton(Catalog.getCatalog().getString("Up"), 
			new ImageIcon(getClass().getResource(MOVEUP_GIF)));
		movedownB = new JButton(Catalog.getCatalog().getString("Down"), 
			new ImageIcon(getClass().getResource(MOVEDOWN_GIF)));
		
		_clausesPane.add(conditionPane, BorderLayout.CENTER);
		_clausesPane.add(controlPane, BorderLayout.EAST);
		controlPane.add(removeB);
		controlPane.add(clearB);
		controlPane.add(indentB);
		controlPane.add(unindentB);
		controlPane.add(moveupB);
		controlPane.add(movedownB);
		// Single selection means each operation targets exactly one index, or -1 when nothing is
		// selected.
		conditionLT.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		conditionLT.addListSelectionListener(getConditionListSelectionListener());
		// Clicks below the last row clear the selection, as handled by conditionMouseListener.
		conditionLT.addMouseListener(conditionMouseListener);
		// assign listeners
		removeB.addActionListener(getRemoveListener());
		clearB.addActionListener(getClearListener());
		indentB.addActionListener(getIndentListener());
		unindentB.addActionListener(getUnindentListener());
		moveupB.addActionListener(getMoveupListener());
		movedownB.addActionListener(getMovedownListener());

		_clausesPane.setBorder(BorderFactory.createTitledBorder(
			Catalog.getCatalog().getString("Clauses") ));
		
		// Component names stay fixed whatever the catalog translates the labels to.
		conditionLT.setName("Condition List");
		removeB.setName("Delete");
		clearB.setName("Delete All");
		indentB.setName("Indent");
		unindentB.setName("Unindent");
		moveupB.setName("Move Up");
		movedownB.setName("Move Down");
		
		return _clausesPane;
	}

	protected abstract void populateEditPane();

	public void addChangeListener(ChangeListener listener)
	{
		listeners.addElement(listener);
	}

	public void removeChangeListener(ChangeListener listener)
	{
		listeners.removeElement(listener);
	}

	protected void valueChanged()
	{
		// Listeners are notified in registration order, each with a new ChangeEvent whose source
		// is this pane. Since the Vector accepts duplicates, a listener added twice is notified
		// twice.
		Enumeration enuListeners = listeners.elements();
		while (enuListeners.hasMoreElements())
		{
			ChangeListener changeListener =
				(ChangeListener) enuListeners.nextElement();
			changeListener.stateChanged(new ChangeEvent(this));
		}
	}

	protected abstract ActionListener getInsertListener();
	protected abstract ActionListener getModifyListener();

	protected ListSelectionListener getConditionListSelectionListener()
	{
		return new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent event)
			{
				populateEditPane();
				// The qualified call is needed because an unqualified valueChanged would resolve
				// to this listener's own method and recurse.
				AbstractConditionPane.this.valueChanged();
			}
		};
	}

	protected ActionListener getRemoveListener()
	{
		return new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				// When nothing is selected, this is -1, and it is passed to the model unchanged.
				int selectedItem = conditionLT.getSelectedIndex();
				hierarchyMD.removeConditionItem(selectedItem);
				populateEditPane();
				valueChanged();
			}
		};
	}

	protected ActionListener getClearListener()
	{
		return new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				hierarchyMD.removeAllItems();
				populateEditPane();
				valueChanged();
			}
		};
	}
	
	protected ActionListener getIndentListener()
	{
		return new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				int selectedItem = conditionLT.getSelectedIndex();
				hierarchyMD.indent(selectedItem);
				populateEditPane();
				valueChanged();
			}
		};
	}
	
	protected ActionListener getUnindentListener()
	{
		return new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				int selectedItem = conditionLT.getSelectedIndex();
				hierarchyMD.unindent(selectedItem);
				populateEditPane();
				valueChanged();
			}
		};
	}
	
	protected ActionListener getMoveupListener()
	{
		return new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				int selectedItem = conditionLT.getSelectedIndex();
				// moveUp returns the item's new index, so reselecting it keeps the moved condition
				// selected. When the index changes, the selection listener also fires, so
				// populateEditPane and valueChanged run twice.
				conditionLT.setSelectedIndex(hierarchyMD.moveUp(selectedItem));
				populateEditPane();
				valueChanged();
			}
		};
	}
	
	protected ActionListener getMovedownListener()
	{
		return new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				int selectedItem = conditionLT.getSelectedIndex();
				conditionLT.setSelectedIndex(hierarchyMD.moveDown(selectedItem));
				populateEditPane();
				valueChanged();
			}
		};
	}

	private class ListViewRenderer
		extends JLabel
		implements ListCellRenderer
	{
		public Component getListCellRendererComponent(
			JList list,
			Object value,
			int index,
			boolean isSelected,
			boolean cellHasFocus)
		{
			setOpaque(true);
			setText(value.toString());
			setFont(TEXT_FONT);
			if (isSelected)
			{
				setBackground(SELECTED_BG);
				setForeground(SELECTED_CR);
			}
			else
			{
				setForeground(COMMON_CR);
				// Unselected rows alternate colours: row 0 is white, row 1 is the light blue
				// COMMON_JUN_BG, row 2 is white again.
				if (index % 2 == 0)
					setBackground(COMMON_CON_BG);
				else
					setBackground(COMMON_JUN_BG);
			}
			return this;
		}
	}
	
	private MouseListener conditionMouseListener = 
	new MouseAdapter() 
	{
		public void mouseClicked(MouseEvent event)
		{
			// locationToIndex returns the nearest row even for points past the last cell, so the
			// cell bounds are checked before the index is accepted.
			int index = conditionLT.locationToIndex(new Point(event.getX(), event.getY()));
			if (index >= 0)
			{
				Rectangle r = conditionLT.getCellBounds(index, index);
				if (r == null || !r.contains(event.getX(), event.getY()))
					index = -1;
			}
			if (index < 0)
				conditionLT.clearSelection();
		}
	};
	
	/**
	 * A localized message kept for subclasses to show when no field is chosen.
	 */
	protected static final String selMsg = 
		Catalog.getCatalog().getString("Field is not selected");
	
	protected static final String INDENT_GIF = "/fendato/report/design/images/rightarrow.gif";
	protected static final String UNINDENT_GIF = "/fendato/report/design/images/leftarrow.gif";
	protected static final String MOVEUP_GIF = "/fendato/report/design/images/uparrow.gif";
	protected static final String MOVEDOWN_GIF = "/fendato/report/design/images/downarrow.gif";
	
	protected static final Font TEXT_FONT = new Font("Serif", Font.PLAIN, 12);
	protected static final Color SELECTED_BG = new Color(64, 128, 128);
	protected static final Color SELECTED_CR = Color.white;
	protected static final Color COMMON_CR = Color.black;
	protected static final Color COMMON_CON_BG = Color.white;
	protected static final Color COMMON_JUN_BG = new Color(0xdd, 0xdd, 0xff);
	/**
	 * aoiB, modifyB, andRB and orRB are not created in this class.
	 */
	protected JButton aoiB, removeB, clearB, modifyB, indentB,
		unindentB, moveupB, movedownB;
	protected JRadioButton andRB;
	protected JRadioButton orRB;
	protected JList conditionLT;
	/**
	 * The model behind every list operation here; it is public and is not assigned in this class.
	 */
	public HierarchyListModel hierarchyMD;
	private Vector listeners = new Vector();
}
