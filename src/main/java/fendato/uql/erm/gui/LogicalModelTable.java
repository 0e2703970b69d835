/*
 * A JTable subclass that, once given a LogicalModelTableModel, installs an editor and renderer for
 * each of seven columns: name, type, physical mapping, browse data, query, format and auto drill.
 * Each row holds either an entity or an attribute, and the renderers color a row by which of the
 * two the model object at that row is. The editors read the same row object to check names, enable
 * buttons or copy the attribute's meta info before opening a format or drill dialog. The mapping
 * editor loads the tree from setPhysicalModel each time editing starts, so that tree must be set
 * before any mapping cell is edited. Columns are found by their catalog-translated header text, so
 * the model's column names must match those strings.
 */
package fendato.uql.erm.gui;

import fendato.grid.editor.DefaultEditor;
import fendato.uql.XDrillInfo;
import fendato.uql.XFormatInfo;
import fendato.uql.XMetaInfo;
import fendato.uql.erm.XAttribute;
import fendato.uql.erm.XEntity;
import fendato.uql.schema.XTypeNode;
import fendato.uql.util.gui.AutoDrillDialog;
import fendato.uql.util.gui.QuerySelectionPane;
import fendato.util.Catalog;
import fendato.util.Tool;
import fendato.util.gui.Common2D;
import fendato.util.gui.GuiTool;
import fendato.widget.STree;
import fendato.widget.TreeCombo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.swing.AbstractCellEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.tree.TreeModel;

/**
 * LogicalModelTable, a special table implementation for logical model.
 */
public class LogicalModelTable
   extends JTable
{
   /**
    * Set the associated table model.
    */
   public void setModel(TableModel model) {
      // The columns are looked up below by header value, so the column model must already have
      // been rebuilt for the new model by this call.
      super.setModel(model);

      // Any other model keeps JTable's default editors and renderers, and the header lookups below
      // are skipped.
      if(!(model instanceof LogicalModelTableModel)) {
	 return;
      }

      // One header renderer is shared by all seven columns, and its height comes from
      // headerHeight. Calling setHeaderHeight before setModel makes the first headers use that
      // height.
      HeaderRenderer headerRend = new HeaderRenderer(headerHeight);
      CellRenderer rend = new CellRenderer();

      // for name column
      TableColumn nameColumn = getColumn(catalog.getString("Name"));
      nameColumn.setCellEditor(new NameEditor());
      nameColumn.setCellRenderer(rend);
      nameColumn.setHeaderRenderer(headerRend);
      nameColumn.setPreferredWidth(80);

      // for type column
      String[] values = {
	 "boolean", "byte", "char", "date", "double", "enum",
	 "float", "integer", "long", "short", "string",
	 "time", "timeInstant", "userDefined"
      };
      DefaultComboBoxModel comboModel = new DefaultComboBoxModel(values);
      JComboBox combo = new JComboBox(comboModel);
      TableColumn col = getColumn(catalog.getString("Type"));
      col.setCellEditor(new DefaultCellEditor(combo));
      // TypeRenderer keeps CellRenderer's row coloring and only adds centering.
      col.setCellRenderer(new TypeRenderer()); // must center
      col.setHeaderRenderer(headerRend);
      col.setPreferredWidth(40);

      // for mapping column
      TableColumn colmap = getColumn(catalog.getString("Physical Mapping"));
      colmap.setCellEditor(new MappingEditor());
      colmap.setCellRenderer(rend);
      colmap.setHeaderRenderer(headerRend);
      colmap.setPreferredWidth(100);

      // for browse data column
      JCheckBox checkbox = new JCheckBox();
      col = getColumn(catalog.getString("Browse Data"));
      // Wrapping the checkbox in CenterEditor keeps it centered while it is being edited, matching
      // the renderer.
      col.setCellEditor(browseDataEditor = new CenterEditor(checkbox));
      col.setCellRenderer(new BrowseDataRenderer()); // must center
      col.setHeaderRenderer(headerRend);
      col.setPreferredWidth(50);

      // for browse query column
      col = getColumn(catalog.getString("Query"));
      col.setCellEditor(new BrowseQueryEditor());
      col.setCellRenderer(rend);
      col.setHeaderRenderer(headerRend);
      col.setPreferredWidth(90);

      // for auto format column
      col = getColumn(catalog.getString("Format"));
      col.setCellEditor(new FormatEditor());
      col.setCellRenderer(new FormatRenderer());
      col.setHeaderRenderer(headerRend);
      col.setPreferredWidth(90);

      // for auto drill column
      col = getColumn(catalog.getString("Auto Drill"));
      col.setCellEditor(new DrillEditor());
      col.setCellRenderer(new DrillRenderer());
      col.setHeaderRenderer(headerRend);
      col.setPreferredWidth(90);
   }

   /**
    * Set the physical model tree.
    */
   public void setPhysicalModel(TreeModel pmodel) {
      this.physicalModel = pmodel;
   }

   /**
    * Set the height of the header.
    */
   public void setHeaderHeight(int height) {
      // The height is stored so that a later setModel builds its header renderer with the same
      // height. The loop below also resets headers on columns that setModel did not configure.
      this.headerHeight = height;
      HeaderRenderer headerRend = new HeaderRenderer(height);
      Enumeration cols = getColumnModel().getColumns();

      while(cols.hasMoreElements()) {
         ((TableColumn) cols.nextElement()).setHeaderRenderer(headerRend);
      }
   }

   private static class HeaderRenderer extends DefaultTableCellRenderer {
      public HeaderRenderer(int height) {
	 setPreferredSize(new Dimension(20, height + 1));
	 setHorizontalAlignment(SwingConstants.CENTER);
	 // The background is taken from the look-and-feel's panel background so that headers match the
	 // surrounding panels.
	 setBackground((Color) UIManager.getLookAndFeelDefaults().get("Panel.background"));
	 setBorder(new HeaderBorder());
      }

      /**
       * Header cells are never painted as selected or focused.
       */
      public Component getTableCellRendererComponent(JTable table,
                                                     Object value,
                                                     boolean isSelected,
                                                     boolean hasFocus,
                                                     int row, int column) {
	 return super.getTableCellRendererComponent(table, value, false, false,
						    row, column);
      }
   }

   private static class HeaderBorder extends LineBorder {
      public HeaderBorder() {
	 super(Color.gray);
      }

      public void paintBorder(Component c, Graphics g,
			       int x, int y, int width, int height) {
	 // Moving the rectangle one pixel left and widening it by one pushes the left line outside the
	 // cell. For an 80 pixel cell at x 0, it draws from -1 with width 81. Only the top, right and
	 // bottom lines land inside, so neighbouring headers meet at a single line.
	 super.paintBorder(c, g, x - 1, y, width + 1, height);
      }
   }

   private class CenterEditor extends DefaultCellEditor {
      public CenterEditor(JCheckBox checkbox) {
	 super(checkbox);
      }

      public CenterEditor(JComboBox combo) {
	 super(combo);
      }

      public CenterEditor(JTextField field) {
	 super(field);
      }

      /**
       * A FlowLayout with zero gaps centers the editor component without padding. Each call builds
       * a new panel, and a null editor passes through unwrapped.
       */
      private Component wrap(Component editor) {
	 if(editor != null) {
	    JPanel panel = new JPanel();
	    panel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
	    panel.add(editor);
	    return panel;
	 }

	 return editor;
      }

      public Component getComponent() {
	 return wrap(super.getComponent());
      }

      public Component getTreeCellEditorComponent(JTree tree, Object value,
	 boolean isSelected, boolean expanded, boolean leaf, int row)
      {
	 return wrap(super.getTreeCellEditorComponent(
	    tree, value, isSelected, expanded, leaf, row));
      }

      public Component getTableCellEditorComponent(
	 JTable table, Object value, boolean isSelected, int row, int column)
      {
	 return wrap(super.getTableCellEditorComponent(
	    table, value, isSelected, row, column));
      }
   }

   private class NameEditor extends AbstractCellEditor
      implements TableCellEditor
   {
      public NameEditor() {
	 nameField = new JTextField();
      }

      public Component getTableCellEditorComponent(JTable table, Object value,
	 boolean isSelected, int row, int column)
      {
	 // currentRow and oldName are saved here because getCellEditorValue has no row argument and
	 // falls back to oldName. The value must be non-null, and the field is returned only for a
	 // selected cell.
	 currentRow = row;
	 oldName = value.toString();
	 nameField.setText(oldName);
	 
	 return isSelected ? nameField : null;
      }

      /**
       * A trimmed name that is empty or equals the old name is returned without checks. Otherwise
       * a duplicate or invalid name is replaced by oldName, so a rejected rename keeps the
       * previous value instead of failing the edit.
       */
      public Object getCellEditorValue() {
	 if(!(getModel() instanceof LogicalModelTableModel)) {
	    return null;
	 }

	 String value = nameField.getText().trim();
	 LogicalModelTableModel model = (LogicalModelTableModel) getModel();
	 Object o = model.getModelObject(currentRow);

	 if(value.length() > 0 && !oldName.equals(value)) {
	    if(o instanceof XEntity) {
	       // Entity names are checked for uniqueness across the whole model.
	       if(model.containsEntity(value)) {
		  GuiTool.showMessageDialog(LogicalModelTable.this,
		     catalog.getString("common.xBuildPane.duplicateName"));
		  value = oldName;
	       }
	       else if(!Tool.isValidName(value, LogicalModelTable.this, true)) {
		  value = oldName;
	       }
	    }
	    else if(o instanceof XAttribute) {
	       int row = currentRow;
	       Object entity = o;

	       // find the enclosing entity
	       while(row > 0 && !(entity instanceof XEntity)) {
		  row--;
		  entity = model.getModelObject(row);
	       }

	       if(entity instanceof XEntity &&
		  ((XEntity) entity).containsAttribute(value))
	       {
		  GuiTool.showMessageDialog(LogicalModelTable.this,
		     catalog.getString("common.xBuildPane.duplicateName"));
		  value = oldName;
	       }
	       else if(!Tool.isValidName(value, LogicalModelTable.this, true)) {
		  value = oldName;
	       }
	    }
	 }

	 return value;
      }

      private int currentRow = 0;
      private String oldName = null;
      private JTextField nameField = null;
   }

   /**
    * Base renderer for the text columns. Selected cells use the table's selection colors;
    * otherwise entity rows get a light blue, attribute rows white, and any other row the table
    * background.
    */
   private static class CellRenderer extends DefaultTableCellRenderer {
      public Component getTableCellRendererComponent(JTable table,
	 Object value, boolean isSelected, boolean hasFocus, int row,
	 int column)
      {
	 Component renderer = super.getTableCellRendererComponent(table, value,
	    isSelected, hasFocus, row, column);

	 // Under a different model, plain default rendering is returned.
	 if(!(table.getModel() instanceof LogicalModelTableModel)) {
	    return renderer;
	 }

	 if(isSelected) {
	    renderer.setForeground(table.getSelectionForeground());
	    renderer.setBackground(table.getSelectionBackground());
	 }
	 else {
	    LogicalModelTableModel model =
	       (LogicalModelTableModel) table.getModel();
	    Object element = model.getModelObject(row);
	    Color color = null;

	    if(element instanceof XEntity) {
	       // make entity column more shining
	       color = entityColor;
	    }
	    else if(element instanceof XAttribute) {
	       color = Color.white;
	    }
	    else {
	       color = table.getBackground();
	    }

	    renderer.setForeground(table.getForeground());
	    renderer.setBackground(color);
	 }

	 return renderer;
      }

      private Color entityColor = new Color(230, 245, 255);
   }

   private static class FormatRenderer extends CellRenderer {
      public Component getTableCellRendererComponent(JTable table,
	 Object value, boolean isSelected, boolean hasFocus, int row,
	 int column)
      {
	 // The value is expected to be an XMetaInfo, and the cell shows its format info, or a new
	 // empty XFormatInfo when none is set. A null value is passed through and renders as empty
	 // text.
	 if(value != null) {
	    XMetaInfo metaInfo = (XMetaInfo) value;
	    XFormatInfo formatInfo = metaInfo.getXFormatInfo();

	    if(formatInfo == null) {
	       formatInfo = new XFormatInfo();
	    }

	    value = formatInfo;
	 }

	 return super.getTableCellRendererComponent(table, value, isSelected,
	    hasFocus, row, column);
      }
   }

   private static class DrillRenderer extends CellRenderer {
      public Component getTableCellRendererComponent(JTable table,
	 Object value, boolean isSelected, boolean hasFocus, int row,
	 int column)
      {
	 // Same substitution as FormatRenderer, but for the drill info.
	 if(value != null) {
	    XMetaInfo metaInfo = (XMetaInfo) value;
	    XDrillInfo drillInfo = metaInfo.getXDrillInfo();

	    if(drillInfo == null) {
	       drillInfo = new XDrillInfo();
	    }

	    value = drillInfo;
	 }

	 return super.getTableCellRendererComponent(table, value, isSelected,
	    hasFocus, row, column);
      }
   }

   private static class TypeRenderer extends CellRenderer {
      public TypeRenderer() {
	 super();
	 setHorizontalAlignment(SwingConstants.CENTER);
      }
   }

   private class MappingEditor extends AbstractCellEditor
      implements TableCellEditor
   {
      public MappingEditor() {
	 combo.setSelectLeafOnly(true);
	 combo.setUsePath(true); // try to facilitate to find the item
      }

      public Component getTableCellEditorComponent(JTable table, Object value,
	 boolean isSelected, int row, int column)
      {
	 oldValue = value;
	 // The listener is removed while the tree and selection are loaded, so that the programmatic
	 // selection does not fire treeListener and end the edit at once. It is re-added afterwards.
	 combo.removeItemListener(treeListener);
	 combo.setTreeModel(physicalModel);
	 combo.setSelected(value == null ? "" : value.toString(), true);
	 combo.addItemListener(treeListener);
	 // A null or empty mapping leaves the combo disabled, so such rows cannot be remapped here.
	 combo.setEnabled(value != null && !value.equals(""));

	 return combo;
      }

      /**
       * Returns a two-element array of path and type. The type is null when no node is selected or
       * the node carries no XTypeNode. With no selected path, the old value's text is kept.
       */
      public Object getCellEditorValue() {
	 if(!(getModel() instanceof LogicalModelTableModel)) {
	    return null;
	 }

	 // fall back to the old value when nothing is selected
	 String selectedPath = combo.getSelectedPath();
	 String selectedType = null;
	 STree.Node node = combo.getSelectedNode();

	 if(selectedPath == null) {
	    selectedPath = oldValue.toString();
	 }

	 if(node != null) {
	    XTypeNode xnode = (XTypeNode) node.getUserData();

	    if(xnode != null) {
	       selectedType = xnode.getType();
	    }
	 }

	 String[] mapping = { selectedPath, selectedType };
	 return mapping;
      }

      /**
       * The popup is closed before the edit ends so it is not left open over the table. The result
       * of super's call is ignored and true is always returned.
       */
      public boolean stopCellEditing() {
	 // close the popup before stopping the edit
	 combo.popdown();
	 super.stopCellEditing();
 	 return true;
      }

      private ItemListener treeListener = new ItemListener() {
	 public void itemStateChanged(ItemEvent e) {
	    // Only a selection that resolves to a node ends the edit, so choosing a node commits it
	    // immediately.
	    if(combo.getSelectedNode() != null) {
	       stopCellEditing();
	    }
	 }
      };

      private TreeCombo combo = new TreeCombo();
      private Object oldValue;
   }

   /**
    * A checkbox centered in an opaque panel. Both the panel and the box get the row color so the
    * checkbox area matches the row. The entity shade here is deeper than CellRenderer's.
    */
   private static class BrowseDataRenderer extends JPanel
      implements TableCellRenderer
   {
      public BrowseDataRenderer() {
	 setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
	 setOpaque(true);
	 add(box);
      }

      public Component getTableCellRendererComponent(JTable table, Object value,
	 boolean isSelected, boolean hasFocus, int row, int column)
      {
	 // Under a different model, the panel is returned exactly as it was last configured.
	 if(!(table.getModel() instanceof LogicalModelTableModel)) {
	    return this;
	 }

	 if(value == null) {
	    // no value, hide the checkbox
	    box.setVisible(false);
	 }
	 else if(((Boolean) value).booleanValue()){
	    box.setVisible(true);
	    box.setSelected(true);
	 }
	 else {
	    box.setVisible(true);
	    box.setSelected(false);
	 }

	 if(isSelected) {
	    setForeground(table.getSelectionForeground());
	    setBackground(table.getSelectionBackground());
	    box.setBackground(table.getSelectionBackground());
	 }
	 else {
	    LogicalModelTableModel model =
	       (LogicalModelTableModel) table.getModel();
	    Object element = model.getModelObject(row);
	    Color color = null;

	    if(element instanceof XEntity) {
	       // make entity column more shining
	       color = entityColor;
	    }
	    else if(element instanceof XAttribute) {
	       color = Color.white;
	    }
	    else {
	       color = table.getBackground();
	    }

	    setForeground(table.getForeground());
	    setBackground(color);
	    box.setBackground(color);
	 }

	 return this;
      }

      private JCheckBox box = new JCheckBox("");
      private Color entityColor = new Color(196, 237, 255);
   }

   private class BrowseQueryEditor extends AbstractCellEditor
      implements TableCellEditor
   {
      public BrowseQueryEditor()

      {
	 clearQueryB =
            Common2D.createToolButton(LogicalModelTable.this, "/fendato/report/design/images/clear.png");
	 panel = new JPanel();
	 selectQueryB = new JButton("...");
	 browseQuery = null;
	 // Fixed sizes keep both buttons within a row's height: 15x17 for the clear button and 48x17
	 // for the select button.
	 Dimension dim = new Dimension(15,17);

	 clearQueryB.setPreferredSize(dim);
	 clearQueryB.setMinimumSize(dim);
	 clearQueryB.setMaximumSize(dim);
	 clearQueryB.setBorderPainted(true);
	 clearQueryB.setBackground(Color.white);
	 clearQueryB.setToolTipText(catalog.getString("Clear the selection"));

	 dim = new Dimension(48,17);
	 selectQueryB.setPreferredSize(dim);
	 selectQueryB.setMinimumSize(dim);
	 selectQueryB.setMaximumSize(dim);
	 selectQueryB.setBackground(Color.white);
 	 // Because this reacts to mouse clicks rather than button actions, the enabled state is
 	 // checked inside the handler.
 	 selectQueryB.addMouseListener(new MouseAdapter() {
	    public void mouseClicked(MouseEvent event) {
	       if(!selectQueryB.isEnabled()) {
		  return;
	       }

	       // The pane starts from the current query, and its result replaces browseQuery. Stopping
	       // the edit then commits it through getCellEditorValue.
	       browseQuery = QuerySelectionPane.show(
                  LogicalModelTable.this, browseQuery);
	       clearQueryB.setEnabled(browseQuery != null);
	       stopCellEditing();
	    }
	 });

	 clearQueryB.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
	       // The query is cleared only after the user answers yes. Clearing does not stop editing,
	       // so the null reaches the model only when editing ends some other way.
	       if(GuiTool.showConfirmDialog(LogicalModelTable.this,
			  catalog.getString("designer.qb.clearBrowseQuery"),
			  catalog.getString("Clear Query Selection"), 
			  JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == 
						     JOptionPane.YES_OPTION)
		  clearQuery();
	    }
	 });

	 panel.setBackground(Color.white);
	 panel.setLayout(new GridBagLayout());

	 // The clear button goes in grid column 0 and the select button in column 1, each with a 2
	 // pixel right inset.
	 GridBagConstraints gridBagConstraints = new GridBagConstraints();
	 gridBagConstraints.gridx = 0;
	 gridBagConstraints.gridy = 0;
	 gridBagConstraints.insets = new Insets(0, 0, 0, 2);
	 gridBagConstraints.anchor = GridBagConstraints.CENTER;
	 panel.add(clearQueryB, gridBagConstraints);

	 gridBagConstraints = new GridBagConstraints();
	 gridBagConstraints.gridx = 1;
	 gridBagConstraints.gridy = 0;
	 gridBagConstraints.insets = new Insets(0, 0, 0, 2);
	 gridBagConstraints.anchor = GridBagConstraints.CENTER;
	 panel.add(selectQueryB, gridBagConstraints);
      }

      public Component getTableCellEditorComponent(JTable table, Object value,
	 boolean isSelected, int row, int column)
      {
	 // The check is against this table's model, while the cast below uses the table argument's
	 // model.
	 if(!(getModel() instanceof LogicalModelTableModel)) {
	    return panel;
	 }

	 browseQuery = (String) value;
	 LogicalModelTableModel model = (LogicalModelTableModel) table.getModel();
	 // The row must hold an XAttribute. Select is enabled only for a browseable attribute, and
	 // clear only when a query is already set.
	 XAttribute attri = (XAttribute) model.getModelObject(row);
	 selectQueryB.setEnabled(attri.isBrowseable());
	 clearQueryB.setEnabled(browseQuery != null);

	 return panel;
      }

      public Object getCellEditorValue() {
	 return browseQuery;
      }

      private void clearQuery() {
	 browseQuery = null;
	 clearQueryB.setEnabled(false);
      }

      private JButton clearQueryB;
      private JPanel panel;
      private JButton selectQueryB;
      private String browseQuery = null;
   }

   private class FormatEditor extends DefaultEditor {
      public FormatEditor() {
	 super.addButtonListener(showFormatListener);
      }

      /**
       * The value is expected to be an XMetaInfo. The cell text shows its format info, or a blank
       * one when it has none.
       */
      public void setText(Object value) {
	 XFormatInfo info = ((XMetaInfo) value).getXFormatInfo();
	 info = info == null ? new XFormatInfo() : info;
	 super.setText(info);
      }

      private ActionListener showFormatListener = new ActionListener() {
	 public void actionPerformed(ActionEvent e) {
	    JTable table = getTable();
	    int row = getRow();
	    LogicalModelTableModel model = (LogicalModelTableModel) table.getModel();
	    XAttribute attri = (XAttribute) model.getModelObject(row);
	    // The dialog works on the format info of a clone of the attribute's meta info. A missing
	    // format info is replaced by a new one and set on the clone, so the dialog's changes land
	    // in the object that becomes the editor value.
	    XMetaInfo metaInfo = (XMetaInfo) attri.getXMetaInfo().clone();
	    XFormatInfo info = metaInfo.getXFormatInfo();
	    info = info == null ? new XFormatInfo() : info;
	    metaInfo.setXFormatInfo(info);

	    FormatDialog dialog = new FormatDialog(LogicalModelTable.this);
	    dialog.setFormatInfo(info);
	    Tool.show(dialog);

	    // A null result from the dialog is taken as cancel: no value is set and editing stays
	    // open.
	    if(dialog.getFormatInfo() == null) {
	       return;
	    }
	    
	    setValue(metaInfo);
	    stopCellEditing();
	 }
      };
   }

   private class DrillEditor extends DefaultEditor {
      public DrillEditor() {
	 super.addButtonListener(showDrillListener);
      }

      public void setText(Object value) {
	 // Mirrors FormatEditor.setText for the drill info.
	 XDrillInfo info = ((XMetaInfo) value).getXDrillInfo();
	 info = info == null ? new XDrillInfo() : info;
	 super.setText(info);
      }

      private ActionListener showDrillListener = new ActionListener() {
	 public void actionPerformed(ActionEvent e) {
	    JTable table = getTable();
	    int row = getRow();

	    LogicalModelTableModel model = (LogicalModelTableModel) table.getModel();
	    XAttribute attri = (XAttribute) model.getModelObject(row);
	    XMetaInfo metaInfo = (XMetaInfo) attri.getXMetaInfo().clone();
	    XDrillInfo info = metaInfo.getXDrillInfo();
	    info = info == null ? new XDrillInfo() : info;
	    metaInfo.setXDrillInfo(info);
	    // Unlike the format editor, the clone becomes the editor value before the dialog opens.
	    // The edit is committed from the dialog's own callback rather than after show returns.
	    setValue(metaInfo);

	    AutoDrillDialog dialog = new AutoDrillDialog(LogicalModelTable.this, info);
	    dialog.setActionListener(new ActionListener() {
	       public void actionPerformed(ActionEvent e) {
		  // stop editing first, then refresh the editor
		  stopCellEditing();
		  update();
	       }
	    });
	    Tool.show(dialog);
	 }
      };
   }

   /**
    * Supplies the localized strings, including the header texts that setModel uses to find
    * columns.
    */
   private Catalog catalog = Catalog.getCatalog();
   private DefaultCellEditor browseDataEditor = null;
   /**
    * Stays null until setPhysicalModel is called, and MappingEditor passes it straight to its
    * combo.
    */
   private TreeModel physicalModel = null;
   /**
    * With the default 0, header renderers ask for a 20x1 preferred size until setHeaderHeight is
    * called.
    */
   private int headerHeight = 0;
}
