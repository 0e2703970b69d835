package fendato.uql.erm.gui;

import fendato.report.ReportLog;
import fendato.uql.XNode;
import fendato.uql.builder.WizardDialog;
import fendato.uql.util.gui.TreeSelectPane;
import fendato.uql.util.rgraph.TableNode;
import fendato.util.Catalog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * AutoJoinWizard provides a dialog for selecting the key columns used to
 * generate joins between tables, either from key meta data or by matching
 * column names.
 */
public class AutoJoinWizard extends WizardDialog {
   /**
    * Contruct the dialog.
    */
   public AutoJoinWizard(MetaDataProvider metaProvider) throws Exception {
      // An empty step list is handed to the wizard base; this dialog shows a single page built in
      // initComponents.
      super(new String[] { });

      this.metaProvider = metaProvider;

      initComponents();
   }

   /**
    * Set the tables.
    * @param tables the tables with metadata information.
    */
   public void setTables(TableNode[] tables) {
      this.tables = tables;
      // Any one table with key metadata is enough to switch the whole dialog to key-relation mode.
      // The flag is reset first, so a previous call cannot leave it set.
      metaInfoAvailable = false;

      for(int i = 0; i < tables.length; i++) {
	 if(tables[i].isKeyMetaDataAvailable()) {
	    metaInfoAvailable = true;
	    break;
	 }
      }

      // select meta data button if meta data is available (so the user
      // doesn't have to)
      if(metaInfoAvailable) {
         // setSelected does not fire an ActionEvent, so typeListener is not run here and populate
         // is called explicitly below.
         keyCB.setSelected(true);
      }
      else {
         nameCB.setSelected(true);
      }

      populate();
   }

   /**
    * Populate the tree with possible relations.
    */
   public void populate() {
      // The map is rebuilt on every call, so switching modes drops the candidates from the other
      // mode.
      available = new HashMap();

      // get relations from meta data info
      if(metaInfoAvailable) {
	 for(int i = 0; i < tables.length; i++) {
	    int cobj = tables[i].getColumnCount();

	    for(int j = 0; j < cobj; j++) {
	       String col = tables[i].getColumn(j);
	       List list = tables[i].getForeignKeys(col);

	       if(list != null) {
		  // In key mode the map key is "table.column" and the value is the list returned by
		  // getForeignKeys. Columns with no foreign keys (null) are not offered.
		  available.put(tables[i].getName() + "." + col, list);
		}
	    }
	 }
      }
      // guess relations by table and column name
      else {
         Set set = new HashSet();

         // get a list of primary key columns. If any are found, only columns
         // with the same name as a primary key are considered possible joins.
         for(int i = 0; i < tables.length; i++) {
            try {
               // The user object of each table must be an XNode. A failure for one table is logged
               // and that table adds no primary-key names. If every lookup fails, the set stays
               // empty and no filtering happens below.
               XNode root = metaProvider.getPrimaryKeys(
                  (XNode) tables[i].getUserObject());

               for(int j = 0; j < root.getChildCount(); j++) {
                  String name = (String) root.getChild(j).getAttribute("pkColumnName");

                  if(name != null) {
                     set.add(name);
                  }
               }
            } catch(Exception ex) {
               ReportLog.print(ex, ReportLog.WARNING);
            }
         }

	 // Each table is paired only with later tables, so the last table is never an outer table.
	 // With fewer than two tables nothing is collected.
	 for(int i = 0; i < tables.length - 1; i++) {
	    for(int j = 0; j < tables[i].getColumnCount(); j++) {
	       String col = tables[i].getColumn(j);

	       // A column already collected was matched against all later tables when it was first
	       // seen. For example, with A, B and C all holding "id", i=0 yields [A, B, C], and i=1
	       // skips "id" so B is not added again.
	       if(available.containsKey(col)) {
		  continue;
		}

	       for(int k = i + 1; k < tables.length; k++) {
		  for(int t = 0; t < tables[k].getColumnCount(); t++) {
		     if(tables[k].getColumn(t).equals(col)) {
			// In name mode the key is the bare column name and the value is an ArrayList of table
			// names. The first entry is the table where the column was first seen.
			ArrayList list = (ArrayList) available.get(col);


			if(list == null) {
			   list = new ArrayList();
			   list.add(tables[i].getName());
			   available.put(col, list);
			}

			list.add(tables[k].getName());
		     }
		  }
	       }
	    }
	 }

         // keep only the columns named like a primary key.
         if(set.size() > 0) {
            Iterator it = available.keySet().iterator();

            while(it.hasNext()) {
               // Removal goes through the iterator so the key set can shrink while it is being
               // walked.
               if(!set.contains((String) it.next()))
                  it.remove();
            }
         }
      }

      // Tree children follow HashMap key order, so the list is not sorted.
      XNode node = new XNode(Catalog.getCatalog().getString("Columns"));
      Iterator it = available.keySet().iterator();

      while(it.hasNext()) {
	 node.addChild(new XNode((String) it.next()), true);
      }

      selectPane.setRoot(node);
   }

   /**
    * Get whether meta infomation is used to generate relations.
    */
   public boolean getMetaInfoAvailable() {
      return metaInfoAvailable;
   }

   /**
    * Get the columns to add a relation with.
    */
   public String[] getKeyColumns() {
      // Node names are the map keys, so they can be passed back to getJoinedTables and
      // getJoinedColumns.
      XNode[] snodes = selectPane.getListNodes();
      String[] columns = new String[snodes.length];

      for(int i = 0; i < snodes.length; i++) {
	 columns[i] = snodes[i].getName();
      }

      return columns;
   }

   /**
    * Get the name of the columns in join with a key column.
    */
   public String[] getJoinedColumns(String column) {
      // This expects the key-mode value for the column: a Vector of String[] pairs, from which
      // element 1 is read. The column must be present in the map.
      Vector vec = (Vector) available.get(column);
      String[] cols = new String[vec.size()];

      for(int i = 0; i < vec.size(); i++) {
	 cols[i] = ((String[]) vec.get(i))[1];
      }

      return cols;
   }

   /**
    * Get the name of the tables which has columns in join with a key column.
    */
   public String[] getJoinedTables(String column) {
      return getJoinedTables(column, false);
   }

   /**
    * Get the name of the tables which has columns in join with a key column.
    * @param left true if get the tables containing the key column, false
    * if get the tables joining with the key column.
    */
   public String[] getJoinedTables(String column, boolean left) {
      // left=false reads the name-mode ArrayList and returns an empty array for an unknown column.
      // left=true reads the key-mode Vector of String[] and takes element 0 of each pair.
      String[] tables = null;

      if(!left) {
	 // add tables join with this table
	 ArrayList vec = (ArrayList) available.get(column);

	 if(vec == null) {
	    return new String[0];
	 }

	 tables = new String[vec.size()];
	 vec.toArray(tables);
      }
      else {
	 // add tables contain the key column
	 Vector vec = (Vector) available.get(column);

	 tables = new String[vec.size()];

	 for(int i = 0; i < vec.size(); i++) {
	    tables[i] = ((String[]) vec.get(i))[0];
	 }
      }

      return tables;
   }

   /**
    * The selection needs no validation; callers read the result through getKeyColumns.
    */
   public boolean verify(boolean apply) {
      return true;
   }

   public void saveChanges() {
   }

   private void initComponents() {
      this.setTitle(Catalog.getCatalog().getString("Generate Joins"));

      JPanel contentPane = getMainPane();
      contentPane.setLayout(new BorderLayout());

      selectPane = new SelectPane();
      contentPane.add(selectPane, BorderLayout.CENTER);

      JPanel gpane = new JPanel();
      gpane.setLayout(new FlowLayout(FlowLayout.LEFT, 15, 2));
      gpane.add(keyCB);
      gpane.add(nameCB);
      contentPane.add(gpane, BorderLayout.SOUTH);

      ButtonGroup group = new ButtonGroup();
      group.add(keyCB);
      group.add(nameCB);

      // This is only the starting state; setTables picks the mode from the tables' metadata.
      keyCB.setSelected(true);
      keyCB.addActionListener(typeListener);
      nameCB.addActionListener(typeListener);
   }

   /**
    * Selection panel for relations.
    */
   class SelectPane extends TreeSelectPane {
      public SelectPane() {
	 super(Catalog.getCatalog().getString("Available columns"),
	       Catalog.getCatalog().getString("Key columns"),
	       6, false);
      }

      /**
       * The returned node is the root's own direct child with the same name as the selection.
       */
      protected XNode getTreeSelectedNode() {
	 XNode snode = tree.getSelectedNode();

	 if(snode != null && tree != null && tree.getRoot() != null) {
	    snode = tree.getRoot().getChild(snode.getName());
	 }

	 return snode;
      }
   }

   ActionListener typeListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
	 // The user's choice overrides the detected availability, and getMetaInfoAvailable reports
	 // that choice from then on.
	 metaInfoAvailable = keyCB.isSelected();
         populate();
      }
   };

   /**
    * Field initializers run in textual order, so catalog must stay above keyCB and nameCB, which
    * use it.
    */
   Catalog catalog = Catalog.getCatalog();
   private SelectPane selectPane;
   private JRadioButton keyCB = new JRadioButton(
      catalog.getString("By Key Relation"));
   private JRadioButton nameCB = new JRadioButton(
      catalog.getString("By Column Name"));
   private HashMap available; // key: column; value: joined tables or foreign keys
   private boolean metaInfoAvailable;
   private TableNode[] tables = new TableNode[0];
   private MetaDataProvider metaProvider;
}
