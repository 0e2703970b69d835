package fendato.report.design.binding;

import fendato.report.ReportLog;
import fendato.report.internal.binding.Field;
import fendato.report.internal.binding.MapAttr;
import fendato.report.map.MapFeature;
import fendato.report.map.MapLayer;
import fendato.report.map.MapLayerManager;
import fendato.uql.erm.DataRef;
import fendato.util.Catalog;
import fendato.util.gui.GuiTool;
import fendato.util.gui.SimpleTitledBorder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * GeographyPane displays the geography parameters and
 * geographical columns.
 *
 */
public class GeographyPane extends JPanel {
	/**
	 * Constructor, default.
	 */
	public GeographyPane(Catalog catalog) {
		this.catalog = catalog;
		initComponents();
	}

	/**
	 * Set the MapAttr whose information is to be displayed.
	 * @param mapAttr MapAttr object to display
	 */
	public void setMapAttr(MapAttr mapAttr) {
		// Until this is called, mapAttr is null, both models show no rows and the buttons stay
		// disabled.
		this.mapAttr = mapAttr;

		// set the map attribute for the models
		((ParameterTableModel)parametersTable.getModel()).setMapAttr(mapAttr);
		((ColumnTableModel)columnsTable.getModel()).setMapAttr(mapAttr);
		setEnabled();
	}

	/**
	 * Initialize the GUI components for this UI.
	 */
	private void initComponents() {
		// main panel
		setLayout(new GridLayout(2, 1, 0, 4));
		// GridLayout gives the parameters panel and the columns panel equal heights, 4 pixels
		// apart.
		add(createParametersPanel());
		add(createColumnsPanel());
	}

	/**
	 * Create geography parameters panel.
	 * @return geography parameters panel
	 */
	private JComponent createParametersPanel() {
		JPanel panel = new JPanel();

		// panel
		panel.setLayout(new BorderLayout(0,0));
		panel.setBorder(new SimpleTitledBorder(
			catalog.getString("Map Binding Parameters")));
		panel.add(createParametersToolbar(), BorderLayout.NORTH);

		// table
		parametersTable = new JTable();
		parametersTable.setModel(
			new ParameterTableModel(catalog));
		parametersTable.getSelectionModel().setSelectionMode(
			ListSelectionModel.SINGLE_SELECTION);
		parametersTable.setDefaultRenderer(MapLayer.class,
			new DefaultTableCellRenderer());
		parametersTable.setDefaultRenderer(MapFeature.class,
			new DefaultTableCellRenderer());
		parametersTable.setDefaultEditor(MapLayer.class,
			new LayerCellEditor());
		parametersTable.setDefaultEditor(MapFeature.class,
			new FeatureCellEditor());
		parametersTable.getSelectionModel().addListSelectionListener(
			new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent ev) {
					setEnabled();
				}
			}
		);

		// scroll panel
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setPreferredSize(
			new Dimension(200,125));
		scrollPane.setViewportView(parametersTable);
		panel.add(scrollPane, BorderLayout.CENTER);

		return panel;
	}

	/**
	 * Create geography parameters panel toolbar.
	 * @return geography parameters panel toolbar
	 */
	private JComponent createParametersToolbar() {
		JPanel panel = new JPanel();
		JToolBar toolbar;

		// panel
		panel.setLayout(new FlowLayout(FlowLayout.RIGHT));

		// toolbar
		toolbar = new JToolBar();
		toolbar.setFloatable(false);
		toolbar.setBorderPainted(false);
		panel.add(toolbar);

		// add button
		addParameterButton = new JButton();
		addParameterButton.setIcon(new ImageIcon(getClass().getResource(
			"/fendato/report/design/images/add.gif")));
		addParameterButton.setToolTipText(
			catalog.getString("Add Map Parameter"));
		// Stays disabled until setEnabled runs after a MapAttr is set.
		addParameterButton.setEnabled(false);
		addParameterButton.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent ev) {
					addParameter();
				}
			}
		);
		toolbar.add(addParameterButton);

		// remove button
		removeParameterButton = new JButton();
		removeParameterButton.setIcon(new ImageIcon(getClass().getResource(
			"/fendato/report/design/images/remove.gif")));
		removeParameterButton.setToolTipText(
			catalog.getString("Remove Map Parameter"));
		removeParameterButton.setEnabled(false);
		removeParameterButton.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent ev) {
					removeParameter();
				}
			}
		);
		toolbar.add(removeParameterButton);

		return panel;
	}

	/**
	 * Create geography columns panel.
	 * @return geography columns panel
	 */
	private JComponent createColumnsPanel() {
		JPanel panel = new JPanel();

		// panel
		panel.setLayout(new BorderLayout(0,4));
		panel.setBorder(new SimpleTitledBorder(
			catalog.getString("Geography Columns")));

		// table
		columnsTable = new JTable();
		columnsTable.setModel(
			new ColumnTableModel(catalog));
		columnsTable.getSelectionModel().setSelectionMode(
			ListSelectionModel.SINGLE_SELECTION);
		columnsTable.setDefaultRenderer(Field.class,
			new DefaultTableCellRenderer());
		columnsTable.setDefaultEditor(MapLayer.class,
			new LayerCellEditor());
		// Both the table and its scroll pane accept drops. An empty or short table does not fill
		// the viewport, so drops below the rows land on the scroll pane.
		new DropTarget(columnsTable,
			DnDConstants.ACTION_MOVE, dropListener);
		new DragSource().createDefaultDragGestureRecognizer(columnsTable,
			DnDConstants.ACTION_MOVE, dragListener);

		// scroll pane
		JScrollPane scrollPane = new JScrollPane() {
			@Override
			public void paint(Graphics g) {
				// paint a hint when there are no columns yet
				super.paint(g);
				if(columnsTable.getModel().getRowCount() == 0) {
					g.setColor(Color.GRAY);
					g.setFont(columnsTable.getFont());
					FontMetrics fm = g.getFontMetrics();
					Rectangle rect = getBounds();
					String mstr = catalog.getString("Drop columns here");
					int strWidth = fm.stringWidth(mstr);
					// The hint is centred horizontally, e.g. width 200 and text width 120 put it
					// at x = 40. The baseline is set at half the height plus the descent.
					g.drawString(mstr,
						(rect.width-strWidth)/2,
						rect.height/2 + fm.getDescent());
				}
			}
		};
		scrollPane.setPreferredSize(
			new Dimension(200,125));
		scrollPane.setViewportView(columnsTable);
		new DropTarget(scrollPane,
			DnDConstants.ACTION_MOVE, dropListener);
		panel.add(scrollPane, BorderLayout.CENTER);

		return panel;
	}

	/**
	 * Set components enabled when appropriate.
	 */
	private void setEnabled() {
		boolean addState = false;

		if(mapAttr != null) {
		   for(Enumeration en=MapLayerManager.getManager().getLayers();
		   	   en.hasMoreElements();)
			{
				MapLayer layer = (MapLayer)en.nextElement();

				// Adding is possible only while at least one layer is neither a parameter nor a
				// column.
				if (!mapAttr.isParameterized(layer) &&
					!mapAttr.isGeographyColumn(layer))
				{
					addState = true;
				}
			}
		}

		// Removing needs a selected parameter row.
		addParameterButton.setEnabled(addState);
		removeParameterButton.setEnabled(
			parametersTable.getSelectedRow() >= 0);
	}

	/**
	 * Add a geography parameter.
	 */
	private synchronized void addParameter() {
		stopEditing();
		MapFeature newParameter = null;

		// Layers are tried in manager order, and the first one yielding a single feature wins. A
		// layer is skipped if it is bound to a column, or if any existing parameter sits on it or
		// on a greater level. The partial map is discarded when that happens.
		layers:
		for(Enumeration en=MapLayerManager.getManager().getLayers();
			en.hasMoreElements();) {
			MapLayer layer = (MapLayer)en.nextElement();
			if(mapAttr.isGeographyColumn(layer))
			   continue;

			// hashmap of current parameters
			Enumeration features = mapAttr.getGeographyParameters();
			HashMap current = new HashMap();
			while(features.hasMoreElements()) {
				MapFeature feature = (MapFeature)features.nextElement();
				MapLayer fLayer = feature.getLayer();

				// this layer or a lower level is already a parameter, skip it
				if(fLayer.getLevel() > layer.getLevel() ||
				   fLayer.equals(layer))
				   continue layers;
				// Maps each existing parameter's code attribute to its code, so the new feature is
				// constrained by the parameters above it.
				current.put(feature.getLayer().getCodeAttribute(),
					feature.getCode());
			}

			// try to get a single feature
			MapFeature tmpParam = layer.getSingleFeature(current);
			if(tmpParam != null) {
				newParameter = tmpParam;
				break;
			}
		}

		// No layer yielded a single feature, so nothing is added and the user is warned.
		if(newParameter == null) {
			GuiTool.showMessageDialog(this,
				catalog.getString("designer.binding.noFeature"),
				catalog.getString("No Features"),
				JOptionPane.WARNING_MESSAGE);
		}
		else {
			mapAttr.addGeographyParameter(newParameter);
		}
	}

	/**
	 * Remove the geography parameter that is currently selected.
	 */
	private synchronized void removeParameter() {
		stopEditing();
		// Column 1 of the parameters table holds the MapFeature itself. The remove button is
		// enabled only when a row is selected, so the row index is valid here.
		MapFeature feature = (MapFeature)parametersTable.getModel().getValueAt(
			parametersTable.getSelectedRow(), 1);
		mapAttr.removeGeographyParameter(feature);
	}

	/**
	 * Drop target listener implementation that
	 * manages all the Fields dropped on a
	 * DropTarget. This will be added to the columns table
	 * and its scroll pane during initialization. This implementation
	 * accepts Fields only. Other objects will be rejected.
	 */
	private DropTargetListener dropListener = new DropTargetAdapter() {
		public void drop(DropTargetDropEvent evt) {
			try {
				Transferable tr = evt.getTransferable();
				if(tr.isDataFlavorSupported(FieldList.FieldTransferable.fieldFlavor)) {
					Field field = (Field)
						tr.getTransferData(FieldList.FieldTransferable.fieldFlavor);
					// Drops are refused until setMapAttr has been called. Fields already bound as
					// geography columns are refused too.
					if(field == null || mapAttr == null)
						evt.rejectDrop();
					else if(!mapAttr.isGeographyColumn(field)) {
					   // make sure to find a free level
					   MapLayer level = null;
					   // The dropped column takes the first layer, in manager order, that is
					   // neither parameterized nor bound to a column. If every layer is taken, the
					   // drop is rejected.
					   for(Enumeration en=MapLayerManager.getManager().getLayers();
					   	   en.hasMoreElements();) {
						   MapLayer layer = (MapLayer)en.nextElement();
						   if(mapAttr.isParameterized(layer) ||
						   	  mapAttr.isGeographyColumn(layer))
							   continue;

						   level = layer;
						   break;
						}

						if(level == null)
							evt.rejectDrop();
						else {
							evt.dropComplete(true);
							mapAttr.addGeographyColumn(field, level);
						}
					}
					else
						evt.rejectDrop();
				}
				else
					evt.rejectDrop();
			}
			catch(Exception ex) {
				// Any failure reading the transfer data is logged and treated as a rejected drop.
				ReportLog.print(ex, ReportLog.ERROR);
				evt.rejectDrop();
			}
		}
	};

	/**
	 * The drag gesture listener for dragging geography columns.
	 */
	private DragGestureListener dragListener = new DragGestureListener() {
		public void dragGestureRecognized(DragGestureEvent ev) {
			stopEditing();
			int sc = columnsTable.getSelectedRow();
			if(sc >= 0) {
				// Column 0 holds the bound Field, which is what a drop onto another
				// FieldList-aware target expects.
				Field field = (Field)columnsTable.getModel().getValueAt(sc, 0);
				Transferable transferable = new FieldList.FieldTransferable(field);
				ev.startDrag(DragSource.DefaultMoveDrop, transferable);
			}
		}
	};

	/**
	 * Do cancel event on the editing value in all the tables. Otherwise,
	 * the tables may not be able to response the change of the outside
	 * variables.
	 */
	public void stopEditing() {
		// Pending edits are cancelled, not committed, so a value typed but not confirmed is
		// discarded before the model changes.
		if(columnsTable.isEditing())
			columnsTable.getCellEditor().cancelCellEditing();
		if(parametersTable.isEditing())
			parametersTable.getCellEditor().cancelCellEditing();
	}

	private Catalog catalog = null;
	private JButton addParameterButton = null;
	private JButton removeParameterButton = null;
	private JTable parametersTable = null;
	private JTable columnsTable = null;
	private MapAttr mapAttr = null;

	/**
	 * ParameterTableModel displays the geography parameters.
	 */
	private static class ParameterTableModel
		extends AbstractTableModel implements PropertyChangeListener
	{
		/**
		 * Constructor, default.
		 */
		public ParameterTableModel(Catalog catalog) {
			this.catalog = catalog;
		}

		/**
		 * Set the MapAttr whose information is to be displayed.
		 * @param mapAttr MapAttr object to display
		 */
		public void setMapAttr(MapAttr mapAttr) {
			int row = 0;

			if(this.mapAttr != null) {
				// current row count
				row = getRowCount();
				// remove listener
				this.mapAttr.removePropertyChangeListener(this);
				// The field is cleared before the delete event fires so that getRowCount already
				// returns 0 while the table handles it. The new mapAttr must not be null, because
				// a listener is registered on it unconditionally below.
				this.mapAttr = null;

				// fire rows deleted for JTable
				if(row > 0)
					fireTableRowsDeleted(0, row-1);
			}

			// set global variable
			this.mapAttr = mapAttr;
			// listen to property change events
			this.mapAttr.addPropertyChangeListener(this);

			// new row count
			row = getRowCount();
			if(row > 0)
				fireTableRowsInserted(0, row-1);
		}

		/**
		 * Receive a property change event.
		 * @param evt PropertyChangeEvent to be processed
		 */
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			// Row events here are computed from the count after the change. Removing one of 3
			// parameters leaves 2 and fires delete (2,2), which is the old last index. Adding a
			// fourth gives 4 and fires insert (3,3). The full data-changed event that follows
			// makes the table re-read every row anyway.
			if("geographyParameter".equals(evt.getPropertyName())) {
				// current row count
				int row = getRowCount();
				// deleted
				if(evt.getNewValue() == null)
					fireTableRowsDeleted(row, row);
				// insert
				else if(evt.getOldValue() == null)
					fireTableRowsInserted(row-1, row-1);

				/** @todo make it not such a brute force */
				fireTableDataChanged();
			}
		}

		public int getColumnCount() {
			return 2;
		}

		/**
		 * Get the number of rows in this table model.
		 * @return rows count
		 */
		public int getRowCount() {
			return mapAttr != null ? mapAttr.getGeographyParameterCount() : 0;
		}

		public Object getValueAt(int row, int col) {
			if(mapAttr != null) {
				// Rows are found by a linear walk over the parameters in enumeration order, so row
				// i is the i-th parameter. Out-of-range rows yield null.
				Enumeration params = mapAttr.getGeographyParameters();
				int i = 0;

				while(params.hasMoreElements()) {
					MapFeature parameter = (MapFeature)params.nextElement();
					if(i++ == row)
						return col == 0 ? parameter.getLayer() : parameter;
				}
			}
			return null;
		}

		@Override
		public void setValueAt(Object value, int row, int col) {
			if(mapAttr != null) {
			   MapLayer layer = null;
			   // The listener is detached for the whole edit. Otherwise each intermediate remove
			   // or add would fire its own row event against a half-updated list. Every return
			   // path re-adds it.
			   MapFeature curParameter = (MapFeature)getValueAt(row, 1);
			   MapFeature parameter = null;
			   // remove change listener
			   mapAttr.removePropertyChangeListener(this);

				// layer is changing
				if(col == 0) {
					layer = (MapLayer)value;
					// Choosing the same layer or feature again is a no-op.
					if(curParameter.getLayer().equals(layer)) {
						// add change listener
						mapAttr.addPropertyChangeListener(this);
						return;
					}
				}
				else if(col == 1) {
					if(curParameter.equals(value)) {
						// add change listener
						mapAttr.addPropertyChangeListener(this);
						return;
					}
					else
						layer = curParameter.getLayer();
				}

				// remove current entry
				mapAttr.removeGeographyParameter(curParameter);

				// hashtable of valid info
				Enumeration params = mapAttr.getGeographyParameters();
				// Parameters on a greater level than the target layer depend on the one being
				// replaced. They are collected and dropped after the new value is added. The
				// others supply the code constraints for choosing a feature.
				if(params.hasMoreElements()) {
					HashMap current = new HashMap();
					Vector remove = new Vector();

					while(params.hasMoreElements()) {
						MapFeature param = (MapFeature)params.nextElement();
						MapLayer pLayer = param.getLayer();
						// A greater level number marks a layer below the one being edited.
						if(pLayer.getLevel() > layer.getLevel())
						   remove.add(param);
						else
						   current.put(
						   	param.getLayer().getCodeAttribute(),
				  			param.getCode());
					}

					// new value space
					if(parameter == null) {
						// changing layer
						if(col == 0)
							parameter = layer.getSingleFeature(current);
						else
							parameter = (MapFeature)value;
					}

					// add new feature
					if(parameter != null)
						mapAttr.addGeographyParameter(parameter);

					// delete any hanging levels
					for(int i=0; i<remove.size(); i++)
						mapAttr.removeGeographyParameter(
							(MapFeature)remove.get(i));
				}
				// no other parameters, use first level
				else {
					mapAttr.removeGeographyParameter(curParameter);
					// With no other parameters there are no constraints, so the layer's single
					// feature is looked up with an empty map.
					if(col == 0) {
					   parameter = layer.getSingleFeature(new HashMap());
					   if(parameter != null)
						   mapAttr.addGeographyParameter(parameter);
					}
					else
						mapAttr.addGeographyParameter(
							(MapFeature)value);
				}

				// add change listener
				mapAttr.addPropertyChangeListener(this);
				// fire change of structure
				fireTableDataChanged();
			}
		}

		public Class getColumnClass(int col) {
		    Class clazz = null;

		    if(col == 0)
		        clazz = MapLayer.class;
		    else
		        clazz = MapFeature.class;

			return clazz;
		}

		public String getColumnName(int col) {
			String name = null;

			if(col == 0)
				name = catalog.getString("Layer");
			else if(col == 1)
				name = catalog.getString("Value");

			return name;
		}

		public boolean isCellEditable(int row, int col) {
			return true;
		}

		private Catalog catalog = null;
		private MapAttr mapAttr = null;
	}

	/**
	 * ColumnTableModel displays the geography columns.
	 */
	private static class ColumnTableModel
		extends AbstractTableModel implements PropertyChangeListener
	{
		/**
		 * Constructor, default.
		 */
		public ColumnTableModel(Catalog catalog) {
			this.catalog = catalog;
		}

		/**
		 * Set the MapAttr whose information is to be displayed.
		 * @param mapAttr MapAttr object to display
		 */
		public void setMapAttr(MapAttr mapAttr) {
			int row = 0;

			if(this.mapAttr != null) {
				// current row count
				row = getRowCount();
				// remove listener
				this.mapAttr.removePropertyChangeListener(this);
				this.mapAttr = null;

				// fire rows deleted for JTable
				if(row > 0)
					fireTableRowsDeleted(0, row-1);
			}

			// set global variable
			this.mapAttr = mapAttr;
			// listen to property change events
			this.mapAttr.addPropertyChangeListener(this);

			// new row count
			row = getRowCount();
			if(row > 0)
				fireTableRowsInserted(0, row-1);
		}

		/**
		 * Receive a property change event.
		 * @param evt PropertyChangeEvent to be processed
		 */
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			if(evt.getPropertyName().equals("geographyColumn")) {
				// current row count
				int row = getRowCount();
				// deleted
				if(evt.getNewValue() == null)
					fireTableRowsDeleted(row, row);
				// insert
				else if(evt.getOldValue() == null)
					fireTableRowsInserted(row-1, row-1);

				/** @todo make it not such a brute force */
				fireTableDataChanged();
			}
		}

		public int getColumnCount() {
			return 2;
		}

		/**
		 * Get the number of rows in this table model.
		 * @return rows count
		 */
		public int getRowCount() {
			return mapAttr != null ? mapAttr.getGeographyColumnCount() : 0;
		}

		public Object getValueAt(int row, int col) {
			Object value = null;

			// loop to <row> iteration
			for(Enumeration en=mapAttr.getLayers(); en.hasMoreElements();) {
				MapLayer mapLayer = (MapLayer)en.nextElement();
				if(row != 0) {
				   row--;
				   continue;
				}

				if(col == 0)
					value = mapAttr.getGeographyColumn(mapLayer);
				else
					value = mapLayer;
				break;
			}

			return value;
		}

		public Class getColumnClass(int col) {
			Class klass = null;
			if(col == 0)
				klass = Field.class;
			else if(col == 1)
				klass = MapLayer.class;

			return klass;
		}

		public String getColumnName(int col) {
			String name = null;

			if(col == 0)
				name = catalog.getString("Column");
			else if(col == 1)
				name = catalog.getString("Layer");

			return name;
		}

	    public boolean isCellEditable(int row, int col) {
			// Only the layer can be changed in place. Columns are added by drag and drop.
			return col == 1;
		}

		public void setValueAt(Object value, int row, int col) {
			if(mapAttr != null) {
				if(col == 1) {
					MapLayer mapLayer = (MapLayer)value;
					MapLayer oldLayer = (MapLayer)getValueAt(row, col);
					if(oldLayer.equals(mapLayer))
						return;

					// temporarily remove property change listener
					mapAttr.removePropertyChangeListener(this);

					// Moving a column to another layer is a remove followed by an add. The
					// listener is detached so the pair is reported as one data-changed event.
					DataRef column = mapAttr.getGeographyColumn(oldLayer);
					mapAttr.removeGeographyColumn(column);
					mapAttr.addGeographyColumn(column, mapLayer);

					// re-add change listener
					mapAttr.addPropertyChangeListener(this);
					// fire change of structure
					fireTableDataChanged();
				}
			}
		}

		private Catalog catalog = null;
		private MapAttr mapAttr = null;
	}

	/**
	 * Cell editor that displays a list of free levels.
	 */
	private class LayerCellEditor extends DefaultCellEditor {
	    public LayerCellEditor() {
	        super(new JComboBox(new DefaultComboBoxModel()));
	    }

		public Component getTableCellEditorComponent(JTable table,
			Object value, boolean isSelection, int row, int col)
		{
			// stop other edit
			stopEditing();
			// get current, combobox editor
			JComboBox combo = (JComboBox)editorComponent;

			// layers to display
			Vector layers = new Vector();
			if(mapAttr != null) {
				Enumeration en = MapLayerManager.getManager().getLayers();
				while(en.hasMoreElements()) {
					MapLayer layer = (MapLayer)en.nextElement();
					// Only free layers are offered, plus the cell's current layer so the existing
					// value stays selectable.
					if((!mapAttr.isGeographyColumn(layer) &&
						!mapAttr.isParameterized(layer)) ||
						layer.equals(value))
						layers.add(layer);
				}
			}

			// add range of free values
			combo.setModel(new DefaultComboBoxModel(layers));
			combo.setSelectedItem(value);
			return super.getTableCellEditorComponent(table, value,
				isSelection, row, col);
		}
    }

	/**
	 * Cell editor that displays a list of free features.
	 */
	private class FeatureCellEditor extends DefaultCellEditor {
	    public FeatureCellEditor() {
	        super(new JComboBox(new DefaultComboBoxModel()));
	    }

		public Component getTableCellEditorComponent(JTable table,
			Object value, boolean isSelection, int row, int col)
		{
			// stop other edit
			stopEditing();
			// get current, combobox editor
			JComboBox combo = (JComboBox)editorComponent;

			// features to display
			Vector features = new Vector();
			if(mapAttr != null) {
				// find the parameter layer
				MapLayer layer = ((MapFeature)value).getLayer();

				// hashmap of features
				Enumeration params = mapAttr.getGeographyParameters();
				HashMap current = new HashMap();
				while(params.hasMoreElements()) {
					MapFeature param = (MapFeature)params.nextElement();
					// Only parameters on smaller levels constrain the choice, so the list holds
					// the features valid under the parameters above this one.
					if(param.getLayer().getLevel() < layer.getLevel())
						current.put(param.getLayer().getCodeAttribute(),
							param.getCode());
				}

				Enumeration en = layer.getFeatures(current);
				while(en.hasMoreElements())
					features.add(en.nextElement());
				/** @todo load differently */
				Collections.sort(features, new Comparator() {
						public int compare(Object l1, Object l2) {
							// "United States" is sorted first and the rest follow by their string
							// form.
							if ("United States".equals(l1.toString())) {
								return -1;
							}
							else if ("United States".equals(l2.toString())) {
								return 1;
							}
							else {
							    return l1.toString().compareTo(l2.toString());
							}
						}
					});
			}

			// add range of free values
			combo.setModel(new DefaultComboBoxModel(features));
			combo.setSelectedItem(value);
			return super.getTableCellEditorComponent(table, value,
				isSelection, row, col);
		}
    }
}
