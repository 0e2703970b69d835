/*
 * Shows every table of the data model's data source in a JTable with an Include checkbox and a
 * Views column naming the partitions that already hold the table, and writes the checked set back
 * into a partition. The selected set holds the qualified names of checked tables. populate seeds
 * it from the partition, tableListener updates it on each checkbox edit, and filtering and sorting
 * only change which rows are shown, so checks survive both. verify then adds newly checked tables
 * and removes unchecked ones, together with their relationships and matching logical-model
 * entities. setDataModel must come before setTables, and setTables before setPartition, because
 * each step reads what the earlier one stored.
 */
package fendato.uql.erm.gui;

import fendato.report.ReportLog;
import fendato.uql.XDataSource;
import fendato.uql.XFactory;
import fendato.uql.XNode;
import fendato.uql.builder.WizardDialog;
import fendato.uql.erm.XDataModel;
import fendato.uql.erm.XEntity;
import fendato.uql.erm.XLogicalModel;
import fendato.uql.erm.XPartition;
import fendato.uql.erm.XRelationship;
import fendato.uql.util.XAgent;
import fendato.uql.util.XUtil;
import fendato.util.Catalog;
import fendato.util.gui.GuiTool;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * SelectTableWizard selects the tables that will be in a partition.
 */
public class SelectTableWizard extends WizardDialog {
   /**
    * Creates an empty new SelectTableWizard.
    */
   public SelectTableWizard() throws Exception {
      super(new String[0]);
      // Creates the table, the filter panel and the listeners that populate, setTables and
      // applyFilters depend on.
      initComponents();
   }

   /**
    * Verifies the dialog's state.
    * @return true for valid false otherwise.
    */
   public boolean verify(boolean p) {
      // Walks every known table name, not just the visible rows, so tables hidden by a filter are
      // still added or removed according to selected.
      XPartition partition = getPartition();
      String originalName = getOriginalName();
      String[] tableNames = getTableNames();

      for(int i = 0; i < tableNames.length; i++) {
	 if(partition.containsTable(tableNames[i])) {
	    // A table that is in the partition but unchecked is dropped. For example, if the partition
	    // holds A and B and only A is checked, B and every relationship whose independent or
	    // dependent table is B are removed.
	    if(!selected.contains(tableNames[i])) {
	       // remove the table and the relationships that
	       // involve this table in the partition
	       String tblname = tableNames[i];
	       partition.removeTable(tblname);

	       // find the relationships
	       ArrayList rels = new ArrayList();
	       // Matching relationships are gathered first and removed after the loop, so the
	       // partition's relationships are not changed while they are being enumerated.
	       Enumeration relEnum = partition.getRelationships();
	       XRelationship relship;

	       while(relEnum.hasMoreElements()) {
		  relship = (XRelationship) relEnum.nextElement();

		  if(relship.getIndependentTable().equals(tblname) || 
                     relship.getDependentTable().equals(tblname)) 
		  {
                     rels.add(relship); 
		  }
	       }

               // remove entities from logical model that correspond to 
               // the table being removed from partition
	       Enumeration lmodelNames = getDataModel().getLogicalModelNames();
               XLogicalModel m;

	       // Each logical model based on this partition loses the entities that map to the removed
	       // table.
	       while(lmodelNames.hasMoreElements()) {
		  m = getDataModel().getLogicalModel((String) lmodelNames.nextElement());

		  // originalName is the partition's name as read at the start of verify.
		  if(m.getPartition().equals(originalName)) {
		     Enumeration ents = m.getEntitiesForTable(tblname);

                     while(ents.hasMoreElements()) {
                        XEntity ent = (XEntity) ents.nextElement();
                        m.removeEntity(ent.getName());
                     }

		     // Stores the partition's current name on the model again.
		     m.setPartition(partition.getName());
		  }
	       }

	       // remove the relationships
	       if(rels.size() > 0) {
		  for(int j = 0; j < rels.size(); j++) {
		     partition.removeRelationship((XRelationship) rels.get(j));
		  }
	       }
	    }
	 }
	 else if(!partition.containsTable(tableNames[i])) {
	    // A newly checked table keeps any bounds the partition already reports; otherwise it gets
	    // a rectangle of -1s, and that non-positive height makes PartitionLayout use the table
	    // component's preferred height.
	    if(selected.contains(tableNames[i])) {
	       Rectangle bound = partition.getBounds(tableNames[i]);

	       if(bound == null) {
		  bound = new Rectangle(-1, -1, -1, -1);
	       }

	       partition.addTable(tableNames[i], bound);
	    }
	 }
      }

      // Always true: verify only applies the selection and never rejects it.
      return true;
   }

   /**
    * Populate the table with the names of the data source tables.
    */
   public void populate() {
      XPartition partition = getPartition();
      String[] tableNames = getTableNames();
      DefaultTableModel model = (DefaultTableModel) table.getModel();
      // The listener is detached while rows are rebuilt, so the rebuild cannot alter selected, and
      // it is reattached at the end.
      model.removeTableModelListener(tableListener);

      while(model.getRowCount() > 0) {
	 model.removeRow(0);
      }

      // selected is reset to exactly the partition's current tables, discarding checks made for an
      // earlier partition.
      selected.clear();

      // A null tableNames, as before setTables, yields an empty table.
      for(int i = 0; tableNames != null && i < tableNames.length; i++) {
	 boolean present = partition.containsTable(tableNames[i]);
	 model.addRow(new Object[] {tableNames[i], new Boolean(present), getViews(tableNames[i])});

	 if(present) {
	    selected.add(tableNames[i]);
	 }
      }

      model.addTableModelListener(tableListener);
   }

   /**
    * Gets the partition that owns the selected tables.
    * @return parent partition of the tables being selected.
    */
   public XPartition getPartition() {
      return partition;
   }

   /**
    * Sets the partition owning the selected tables.
    * @param partition tables being selected are part of this partition.
    */ 
   public void setPartition(XPartition partition) {
      this.partition = partition;
      populate(); // put in the new table values
   }

   /**
    * Gets the original name of the partition.
    * @return original name of the partition. This is used 
    * in finding the entities associated with the partition in
    * the logical model.
    */
   public String getOriginalName() {
      // Reports the partition's name at call time, so the value changes if the partition is
      // renamed.
      XPartition partition = getPartition();
      return partition.getName();
   }

   /**
    * Sets the tables in the wizard, that are to be used in the 
    * chain of wizards and sets them in the dialog.
    * @param nodes array of tables to use.
    */ 
   public void setTables(XNode[] nodes) {
      try {
	 // Maps each qualified name to its node so that applyFilters can turn the sorted names back
	 // into nodes; the map is never cleared, so entries from earlier calls remain.
	 XDataSource ds = XFactory.getRepository().getDataSource(
		 getDataModel().getDataSource());
	 XAgent agent = XAgent.getAgent(ds);

	 for(int i = 0; i < nodes.length; i++) {
	    tableNodes.put(agent.getQualifiedName(nodes[i], ds).toString(),
			   nodes[i]);
	 }
      }
      catch(Exception e) {
	 // A failure is only logged, and the table names are still set from the nodes.
	 ReportLog.print(e, ReportLog.ERROR);
      }

      setTableNames(nodes);
   }

   /**
    * Gets array of table names in the wizard's data-source.
    * @return array of table names used in the wizard.
    */ 
   private String[] getTableNames() {
      return tableNames;
   }

   /**
    * Sets array of table names in the wizard's data-source.
    * @param nodes array of tables to use.
    */
   private void setTableNames(XNode[] nodes) {
      // Names and types are parallel arrays indexed like nodes.
      tableNames = new String[nodes.length];
      String[] types = new String[nodes.length];

      try {
	 XDataSource ds = XFactory.getRepository().getDataSource(
		 getDataModel().getDataSource());

	 for(int i = 0; i < nodes.length; i++) {
	    types[i] = (String) nodes[i].getAttribute("type");
	    tableNames[i] = 
               XAgent.getAgent(ds).getQualifiedName(nodes[i], ds);
	 }

	 // Table types are offered to the filter panel only when every name resolved.
	 filterPanel.setAvailableTableTypes(types);
      }
      catch(Exception e) {
	 ReportLog.print(e, ReportLog.ERROR);
	 // On failure the unfilled slots are null and are dropped, since Arrays.sort would throw on a
	 // null String. For example, three nodes with the second one failing leave a single name.
	 ArrayList names = new ArrayList(Arrays.asList(tableNames));
	 names.removeAll(Collections.singleton(null));
	 tableNames = (String[]) names.toArray(new String[names.size()]);
      }

      // Sorting gives alphabetical rows, and populate and applyFilters both follow this order.
      Arrays.sort(tableNames);
   }

   /**
    * Gets the data model for this wizard.
    * @return data model of the partition.
    */
   public XDataModel getDataModel() {
      return dmodel;
   }

   /**
    * Sets the data model for this wizard.
    * @param dmodel data model to use.
    */
   public void setDataModel(XDataModel dmodel) {
      this.dmodel = dmodel;
   }

   public void saveChanges() {
   }

   /**
    * Initializes the GUI.
    */
   private void initComponents() {
      setTitle(catalog.getString("Select Tables"));
      JPanel panel = getMainPane();
      tableScroll = new JScrollPane();
      table = new JTable();
      selectAllButton = new JButton();

      panel.setLayout(new BorderLayout());
      filterPanel = new TableFilterPanel(true, true);
      filterPanel.setBorder(new TitledBorder(catalog.getString("Filter"))); 
      filterPanel.addActionListener(applyListener);
      panel.add(filterPanel, BorderLayout.NORTH);

      // This creates one row of empty cells, which populate and applyFilters clear when they
      // rebuild the rows.
      Object[][] rows = {{}};
      String[] labels = {catalog.getString("Table"), catalog.getString("Include"), catalog.getString("Views")};
      DefaultTableModel model = new DefaultTableModel(rows, labels) {
	 // The Boolean class makes the Include column render as a checkbox. It is the only editable
	 // column, so user edits reach tableListener only as column 1 updates.
	 Class[] types = {String.class, Boolean.class, String.class};
	 boolean[] canEdit = {false, true, false};

	 public Class getColumnClass(int col) { return types[col]; }
	 public boolean isCellEditable(int row, int col) {
	    return canEdit[col];
	 }
      };

      model.addTableModelListener(tableListener);
      table.setModel(model);
      table.getColumnModel().getColumn(1).setMaxWidth(50);
      table.getTableHeader().addMouseListener(new SortListener(table));
      tableScroll.setViewportView(table);
      JPanel tablePanel = new JPanel(new BorderLayout());
      selectAllButton.setText(catalog.getString("Select All"));
      selectAllButton.addActionListener(selectAllListener);
      tablePanel.add(selectAllButton, BorderLayout.SOUTH);
      tablePanel.add(tableScroll, BorderLayout.CENTER);
      panel.add(tablePanel, "Center");

      doLayout();
      pack();
   }

   /**
    * Apply filters in the filter panel.
    */
   private void applyFilters() {
      DefaultTableModel model = (DefaultTableModel) table.getModel();
      model.removeTableModelListener(tableListener);

      while(model.getRowCount() > 0) {
	 model.removeRow(0);
      }

      String[] tnames = getTableNames();
      // Sorts the shared tableNames array in place; setTableNames has already sorted it.
      Arrays.sort(tnames);
      XNode[] nodes = new XNode[tnames.length];

      for(int i = 0; i < tnames.length; i++) {
	 // A name missing from tableNodes gives a null node.
	 nodes[i] = getTableNode(tnames[i]);
      }

      XDataSource ds = null;

      try {
	 ds = XFactory.getRepository().getDataSource(
		 getDataModel().getDataSource());
	 try {
	    // An invalid filter expression shows an error and leaves nodes unfiltered; any other
	    // failure is logged and also leaves nodes unfiltered.
	    nodes = XUtil.filterTables(nodes, ds, 
		  filterPanel.getFilterExpression(), 
		  filterPanel.isBasicExpression(), 
		  filterPanel.isRegularExpression(),
		  filterPanel.isUserOwned(), filterPanel.getTableType());
	 }
	 catch(IllegalArgumentException ex) {
	    GuiTool.showMessageDialog(this, 
		    catalog.getString("Invalid filter expression"),
		    catalog.getString("Apply Filter"),
		    JOptionPane.ERROR_MESSAGE);
	 }
      }
      catch(Exception e) {
	 ReportLog.print(e, ReportLog.ERROR);
      }

      // The checked state comes from selected, so filtering keeps earlier choices. Included-view
      // mode lists only checked tables, excluded-view mode lists only unchecked ones, and
      // otherwise every table is listed.
      for(int i = 0; i < nodes.length; i++) {
	 String name = XAgent.getAgent(ds).getQualifiedName(nodes[i], ds);
	 boolean included = selected.contains(name);

	 if(filterPanel.isViewIncluded()) {
	    if(included) {
	       model.addRow(new Object[] { name, new Boolean(included), getViews(name) });
	    }
	 }
	 else if(filterPanel.isViewExcluded()) {
	    if(!included) {
	       model.addRow(new Object[] { name, new Boolean(included), getViews(name) });
	    }
	 }
	 else {
	    model.addRow(new Object[] { name, new Boolean(included), getViews(name) });
	 }
      }

      model.addTableModelListener(tableListener);
   }

   private XNode getTableNode(String name) {
      return (XNode) tableNodes.get(name);
   }

   private class SortListener extends MouseAdapter {
      public SortListener(JTable table) {
         this.table = table;
         // Keeps one flag per column, starting false, so the first click on a column sorts it
         // ascending and each later click reverses the order.
         orders = new boolean[table.getColumnCount()];
      }

      public void mouseClicked(MouseEvent e) {
         TableColumnModel colModel = table.getColumnModel();
         int viewIdx = colModel.getColumnIndexAtX(e.getX());
         int idx = colModel.getColumn(viewIdx).getModelIndex();

         if(idx < 0) {
            return;
         }

         DefaultTableModel model = (DefaultTableModel) table.getModel();
         orders[idx] = !orders[idx];
         // Sorts the model's row vectors directly and notifies only the JTable, so no event
         // reaches tableListener and selected is left untouched.
         Collections.sort((java.util.List) model.getDataVector(),
            new RowComparer(idx, orders[idx]));
         table.tableChanged(new TableModelEvent(model));
      }

      private JTable table;
      private boolean[] orders;
   }

   private class RowComparer implements Comparator {
      public RowComparer(int idx, boolean asc) {
         this.idx = idx;
         this.asc = asc;
      }

      /**
       * Ascending order compares column values naturally and descending order negates the result.
       * For example, "B" against "A" gives a positive result, which becomes negative when asc is
       * false.
       */
      public int compare(Object obj1, Object obj2) {
         Vector v1 = (Vector) obj1;
         Vector v2 = (Vector) obj2;
         Comparable val1 = null, val2 = null;
         int result = 0;

         try {
            val1 = (Comparable) v1.get(idx);
            val2 = (Comparable) v2.get(idx);
         }
         catch(ClassCastException exception) {
            // Fallback for a cell that is not Comparable: the values are read as Booleans, with
            // true mapped to 1 and false to 0, so unchecked rows sort first in ascending order.
            Boolean b1 = (Boolean) v1.get(idx);
            Boolean b2 = (Boolean) v2.get(idx);

            val1 = new Integer(b1.booleanValue() ? 1 : 0);
            val2 = new Integer(b2.booleanValue() ? 1 : 0);
         }

         result = val1.compareTo(val2);
         return asc ? result : -result;
      }

      private int idx;
      private boolean asc;
   }

   private ActionListener applyListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
	 applyFilters();
      }
   };

   private TableModelListener tableListener = new TableModelListener() {
      public void tableChanged(TableModelEvent e) {
	 // Only edits to the Include column change selected; row inserts and removals are ignored.
	 if(e.getType() == TableModelEvent.UPDATE && e.getColumn() == 1) {
	    int col = e.getFirstRow();
	    int lcol = e.getLastRow();
	    TableModel model = (TableModel) e.getSource();

	    // Row indexes refer to the current, possibly filtered, rows; column 0 gives the qualified
	    // name that is added or removed.
	    for(int i = col; i <= lcol; i++) {
	       String id = (String) model.getValueAt(i, 0);
	       boolean newval = ((Boolean) model.getValueAt(i, 1)).booleanValue();

	       if(newval) {
		  selected.add(id);
	       }
	       else {
		  selected.remove(id);
	       }
	    }
	 }
      }
   };

   private ActionListener selectAllListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
	 DefaultTableModel model = (DefaultTableModel) table.getModel();

	 // Checks only the rows currently shown; each setValueAt fires an update that tableListener
	 // turns into an addition to selected.
	 for(int i = 0; i < model.getRowCount(); i++) {
	    model.setValueAt(Boolean.TRUE, i, 1);
	 }
      }
   };

   /**
    * Returns the comma-joined names of every partition in the data model that holds the table,
    * such as "P1,P2", or an empty string if none does; dmodel must be set first.
    */
   private String getViews(String tblname) {
      StringBuffer buf = new StringBuffer();
      Enumeration en = dmodel.getPartitions();

      while(en.hasMoreElements()) {
	 XPartition part = (XPartition) en.nextElement();

	 if(part.containsTable(tblname)) {
	    if(buf.length() > 0) {
	       buf.append(",");
	    }

	    buf.append(part.getName());
	 }
      }

      return buf.toString();
   }

   // members
   private Catalog catalog = Catalog.getCatalog();
   /**
    * Holds the qualified names of checked tables; verify compares this set against the partition.
    */
   private HashSet selected = new HashSet();
   private String[] tableNames = null;
   private Hashtable tableNodes = new Hashtable(); // qualified name => XNode
   private XPartition partition = null;
   private XDataModel dmodel = null;
   private TableFilterPanel filterPanel;
   private JTable table;
   private JScrollPane tableScroll;
   private JButton selectAllButton;
}
