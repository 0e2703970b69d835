/*
 * A modal dialog that lists a data model's tables, each with the comma-separated names of the
 * partitions that contain it, and reports the chosen table name to a caller's listener. The caller
 * sets the data model first, because setTables and getViews read it, then passes the table nodes
 * to setTables, fills the rows with populate, and opens the dialog with show. setTables keeps a
 * qualified-name-to-node map and a sorted name array, and applyFilters later uses both to rebuild
 * rows through the filter panel. The selected field is shared by populate, the mouse listener and
 * the finish handler, and the finish handler sends it as the event's command.
 */
package fendato.uql.erm.gui;

import fendato.report.ReportLog;
import fendato.uql.XDataSource;
import fendato.uql.XFactory;
import fendato.uql.XNode;
import fendato.uql.builder.XBuilder;
import fendato.uql.erm.XDataModel;
import fendato.uql.erm.XPartition;
import fendato.uql.util.XAgent;
import fendato.uql.util.XUtil;
import fendato.util.Catalog;
import fendato.util.gui.CommandPanel;
import fendato.util.gui.GuiTool;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

public class VPMSelectTableWizard extends JDialog {

   /**
    * Method used to display the wizard.
    * @param listener the listener to attach to the finish button
    */
   public void show(ActionListener listener) {
      // The listener must be set before the dialog becomes visible, since the finish handler calls
      // it without a null check.
      this.listener = listener;
      pack();

      Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
      Dimension wizDim = getPreferredSize();
      // Centers the dialog on screen, e.g. a 1920x1080 screen and a 600x400 dialog give location
      // (660, 340).
      setLocation((dim.width - wizDim.width) / 2,
                  (dim.height - wizDim.height) / 2);

      // The dialog is constructed as modal, so this call blocks until cancel or finish disposes
      // it.
      setVisible(true);
   }

   /**
    * Constructor.
    */
   public VPMSelectTableWizard() throws Exception {
      super(XBuilder.getXBuilder(), true);

      initComponents();
   }

   /**
    * Initialize the wizard ui components.
    */
   private void initComponents() {
      getContentPane().setLayout(new BorderLayout());

      // buttons, at the bottom of the dialog
      JPanel buttons = new CommandPanel();
      getContentPane().add(buttons, BorderLayout.SOUTH);

      buttons.add(finishB);
      finishB.addActionListener(finishListener);

      buttons.add(cancelB);
      cancelB.addActionListener(cancelListener);

      setTitle(catalog.getString("Select Tables"));

      // The Rest is for the Table Chooser
      JPanel tablesPanel = new JPanel();
      tablesPanel.setLayout(new BorderLayout(5, 5));
      tablesPanel.setLayout(new BorderLayout());

      // filter tables
      filterPanel = new TableFilterPanel(false, true);
      filterPanel.setBorder(new TitledBorder(catalog.getString("Filter")));
      filterPanel.addActionListener(applyListener);
      tablesPanel.add(filterPanel, BorderLayout.NORTH);

      // Table Listing table
      tableScroll = new JScrollPane();

      table = new JTable();
      {
         // The model starts with one empty row, and populate and applyFilters remove all rows
         // before adding real ones.
         Object[][] data = { new Object[] {}};
         String[] names = {
            catalog.getString("Table"), catalog.getString("Views")
         };

         DefaultTableModel mdl = new DefaultTableModel(data, names) {
            // Both columns are declared String and neither is editable, so the table is read-only
            // text.
            public Class getColumnClass(int col) { return types[col]; }
            public boolean isCellEditable(int row , int col) {
               return canEdit[col];
            }
            boolean[] canEdit = new boolean[] {
               false, false
            };
            Class[] types = new Class[] {
               String.class, String.class
            };
         };

         table.addMouseListener(tableListener);
         table.setModel(mdl);
	 table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
         table.getColumnModel();
      }

      table.getTableHeader().addMouseListener(new SortListener(table));
      tableScroll.setViewportView(table);
      JPanel tablePtnPanel = new JPanel();
      tablePtnPanel.setLayout(new BorderLayout());
      tablePtnPanel.add(tableScroll, BorderLayout.CENTER);
      tablesPanel.add(tablePtnPanel, BorderLayout.CENTER);
      getContentPane().add(tablesPanel, BorderLayout.CENTER);

      doLayout();
      pack();
   }

   protected ActionListener applyListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         applyFilters();
      }
   };

   protected void applyFilters() {
      DefaultTableModel mdl = (DefaultTableModel) table.getModel();
      // The press listener is detached while the rows are rebuilt and attached again at the end.
      table.removeMouseListener(tableListener);

      // remove all rows
      while(mdl.getRowCount() > 0) {
         mdl.removeRow(0);
      }

      String[] tables = getTableNames();
      // Sorted names give sorted rows; each name is then mapped back to its node through the map
      // built by setTables, and a name not in that map yields a null node.
      Arrays.sort(tables);
      XNode[] nodes = new XNode[tables.length];

      for (int i = 0; i < tables.length; i++) {
         nodes[i] = getTableNode(tables[i]);
      }

      XDataSource source = null;

      try {
         source = XFactory.getRepository().getDataSource(getDataModel().getDataSource());

         try {
            // On an invalid expression the catch shows an error and nodes stays the full
            // unfiltered list, so every table is still listed.
            nodes = XUtil.filterTables(nodes, source, filterPanel.getFilterExpression(),
                  filterPanel.isBasicExpression(), filterPanel.isRegularExpression(),
                  filterPanel.isUserOwned(), filterPanel.getTableType());
         }
         catch(IllegalArgumentException iex) {
            GuiTool.showMessageDialog(this, catalog.getString("Invalid filter expression"),
               catalog.getString("Apply Filter"), JOptionPane.ERROR_MESSAGE);
         }
      }
      catch(Exception e) {
         ReportLog.print(e, ReportLog.ERROR);
      }

      for (int i = 0; i < nodes.length; i++) {
	 // Names are rebuilt from the filtered nodes with the same agent call setTables used, so the
	 // first column matches the map keys.
	 String name = XAgent.getAgent(source).getQualifiedName(nodes[i], source);
	 mdl.addRow(new Object[] { name, getViews(name) });
      }

      table.addMouseListener(tableListener);
   }

   /**
    * Fill the table with the table names and select the given one.
    */
   public void populate(String selected) {
      String[] tables = getTableNames();
      // Stored even when no row matches, so finish still reports this name unless the user picks a
      // row.
      this.selected = selected;

      DefaultTableModel mdl = (DefaultTableModel) table.getModel();
      table.removeMouseListener(tableListener);

      // remove all rows
      while(mdl.getRowCount() > 0) {
	 mdl.removeRow(0);
      }

      // add all rows
      for(int i = 0; tables != null && i < tables.length; i++) {
         mdl.addRow(new Object[] { tables[i], getViews(tables[i]) });

         if(tables[i].equals(selected)) {
            // Row index i equals the array index because rows are appended in array order after
            // all old rows were removed.
            table.setRowSelectionInterval(i, i);
         }
      }

      table.addMouseListener(tableListener);
   }

   /**
    * Save changes when OK button is pressed.
    */
   public void saveChanges() {
   }

   private MouseListener tableListener = new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
         int sel = table.getSelectedRow();
         DefaultTableModel mdl = (DefaultTableModel) table.getModel();
         // With no selected row, selected becomes the empty string, not null.
         selected = sel >= 0 && mdl.getValueAt(sel, 0) != null ? mdl.getValueAt(sel, 0).toString() : "";
      }
   };

   /**
    * Sorts the rows when a header is clicked, with one ascending flag per column that flips on
    * each click.
    */
   private class SortListener extends MouseAdapter {
      private JTable table;
      private boolean[] orders;

      public SortListener(JTable table) {
         this.table = table;
         this.orders = new boolean[table.getColumnCount()];
      }

      public void mouseClicked(MouseEvent e) {
         TableColumnModel colModel = table.getColumnModel();
         int col = colModel.getColumnIndexAtX(e.getX());
         // Converts the view column to the model index, so sorting stays correct after the user
         // reorders columns.
         int idx = colModel.getColumn(col).getModelIndex();

         if(idx < 0) {
            return;
         }

         DefaultTableModel mdl = (DefaultTableModel) table.getModel();
         // Each flag starts false, so the first click on a column sorts ascending and the second
         // sorts descending.
         orders[idx] = !orders[idx];
         // Sorts the model's row vectors in place, then the event tells the table to repaint all
         // of them.
         Collections.sort(mdl.getDataVector(),
            new RowComparer(idx, orders[idx]));
         table.tableChanged(new TableModelEvent(mdl));
      }
   }

   /**
    * Compares two model rows by one column, negating the result for descending order.
    */
   private class RowComparer implements Comparator {
      private int idx;
      private boolean asc;

      public RowComparer(int idx, boolean asc) {
         this.idx = idx;
         this.asc = asc;
      }

      public int compare(Object o1, Object o2) {
         Vector r1 = (Vector) o1;
         Vector r2 = (Vector) o2;
         Comparable val1 = null, val2 = null;

         try {
            val1 = (Comparable) r1.get(idx);
            val2 = (Comparable) r2.get(idx);
         }
         catch(ClassCastException ex) {
            // Values that are not Comparable are treated as Booleans, with true counting as 1 and
            // false as 0, so true sorts after false in ascending order.
            Boolean bval1 = (Boolean) r1.get(idx);
            Boolean bval2 = (Boolean) r2.get(idx);

            val1 = new Integer(bval1.booleanValue() ? 1 : 0);
            val2 = new Integer(bval2.booleanValue() ? 1 : 0);
         }

         int val = val1.compareTo(val2);
         return asc ? val : -val;
      }
   }

   /**
    * Set hashtable and names of tables.
    */
   public void setTables(XNode[] tables) {
      try {
         XDataSource source = XFactory.getRepository().getDataSource(
               getDataModel().getDataSource());
         XAgent agent = XAgent.getAgent(source);

         for(int i = 0; i < tables.length; i++) {
            // Each node is stored under its qualified name, and a later node with the same name
            // replaces an earlier one.
            String tname = agent.getQualifiedName(tables[i], source).toString();
            tableNodes.put(tname, tables[i]);
         }
      }
      catch(Exception e) {
         ReportLog.print(e, ReportLog.ERROR);
      }

      // Runs even if the lookup above failed, so the name array is still built, though its names
      // may stay null.
      setTableNames(tables);
   }

   /**
    * Get the table names (presented by the chooser).
    */
   protected String[] getTableNames() {
      return tableNames;
   }

   /**
    * Set the names of the tables (with qualified names).
    */
   private void setTableNames(XNode[] tables) {
      tableNames = new String[tables.length];
      String[] types = new String[tables.length];

      try {
         XDataSource source = XFactory.getRepository().getDataSource(
               getDataModel().getDataSource());
         for(int i = 0; i < tables.length; i++) {
            // The type attributes of all nodes feed the filter panel's table-type choices.
            types[i] = (String) tables[i].getAttribute("type");
            tableNames[i] = XAgent.getAgent(source).getQualifiedName(tables[i], source);
         }

         filterPanel.setAvailableTableTypes(types);
      }
      catch(Exception e) {
         ReportLog.print(e, ReportLog.ERROR);
      }

      // Sorting the names puts the populated rows in alphabetical order.
      Arrays.sort(tableNames);
   }

   /**
    * Get the comma separated names of the partitions containing the table.
    */
   protected String getViews(String name) {
      // Collects every partition of the data model that contains the name, e.g. partitions P1 and
      // P2 both containing it give "P1,P2", and none gives "".
      StringBuffer buf = new StringBuffer();
      Enumeration parts = dmodel.getPartitions();

      while(parts.hasMoreElements()) {
	 XPartition part = (XPartition) parts.nextElement();

	 if(part.containsTable(name)) {
	    if(buf.length() > 0) {
	       buf.append(",");
	    }

	    buf.append(part.getName());
	 }
      }

      return buf.toString();
   }

   /**
    * Get the table node of a qualified name.
    */
   protected XNode getTableNode(String tname) {
      // Returns null for a name that setTables did not store.
      return (XNode) tableNodes.get(tname);
   }

   /**
    * Get the data model.
    */
   public XDataModel getDataModel() {
      return dmodel;
   }

   /**
    * Set the data model.
    */
   public void setDataModel(XDataModel dmodel) {
      this.dmodel = dmodel;
   }

   // cancel button
   protected ActionListener cancelListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         dispose();
      }
   };

   // finish button
   protected ActionListener finishListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         // Same source and id as the button event, with the highlighted table's name as the
         // command, else the populated or clicked one; null if there is none.
         Object source = e.getSource();
         int id = e.getID();
         int sel = table.getSelectedRow();

         if(sel >= 0 && table.getModel().getValueAt(sel, 0) != null) {
            // A highlighted row overrides the name stored by populate or the mouse listener.
            selected = table.getModel().getValueAt(sel, 0).toString();
         }

         ActionEvent evt = new ActionEvent(source, id, selected);

         // The caller is notified first, and the dialog is disposed only after the listener
         // returns.
         listener.actionPerformed(evt);
         dispose();
      }
   };

   private Catalog catalog = Catalog.getCatalog();
   private JButton finishB = new JButton(Catalog.getCatalog().getString("Finish"));
   private JButton cancelB = new JButton(Catalog.getCatalog().getString("Cancel"));
   /**
    * The table name to report on finish: it is set by populate, by a mouse press and by the finish
    * handler, and stays null if none of these ever sets it.
    */
   private String selected;
   private String[] tableNames = null;
   /**
    * Maps each qualified table name to its node; it is filled by setTables and read by
    * applyFilters.
    */
   private Hashtable tableNodes = new Hashtable();
   private XDataModel dmodel = null;
   private ActionListener listener;
   private TableFilterPanel filterPanel;

   // Tab [Table]
   private JTable table;
   private JScrollPane tableScroll;
}
