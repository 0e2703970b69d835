/*
 * Lets the user define a selection list in a tabbed dialog, either as label/value rows typed into
 * a table or as one query picked from a tree. Both panes read and overwrite the dialog's shared
 * items and values vectors and its qname field. When OK is pressed, the visible pane's finish
 * rebuilds that state. The dialog then disposes itself and notifies the listener given to
 * setActionListener, unless a value failed to parse. Changing tabs while the other pane holds a
 * setting asks the user to clear everything or go back. Values typed for time and timeInstant
 * types are turned from 12-hour text into 24-hour text before they are stored.
 */
package fendato.uql.util.gui;

import fendato.report.ReportLog;
import fendato.uql.XDataSource;
import fendato.uql.XQuery;
import fendato.uql.XRepository;
import fendato.uql.schema.XTypeNode;
import fendato.uql.util.Config;
import fendato.util.Catalog;
import fendato.util.Tool;
import fendato.util.gui.CommandPanel;
import fendato.util.gui.Common2D;
import fendato.util.gui.GuiTool;
import fendato.widget.STree;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.TreeSelectionModel;

/**
 * ChoiceEditDialog, a dialog to edit choices list.
 *
 */
public class ChoiceEditDialog extends JDialog {
   public ChoiceEditDialog(Component parent, XRepository repository,
			   Enumeration queries, Object[] choices, 
			   Object[] values, String qname, 
			   boolean multiple) 
   {
      // Wraps the arrays in Vectors and delegates, so both constructors share one setup path.
      this(parent, repository, queries, Tool.toVector(choices),
	   Tool.toVector(values), qname, multiple);
   }

   /**
    * @param values corresponding values
    */
   public ChoiceEditDialog(Component parent, XRepository repository,
			   Enumeration queries, Vector choices, 
			   Vector values, String qname, boolean multiple) 
   {
      super(Common2D.findFrame(parent));

      catalog = Catalog.getCatalog();
      // The dialog keeps its own Vectors rather than the caller's, and getChoices and getValues
      // hand these back after editing.
      items = new Vector(Tool.deepCloneCollection(choices)); 
      this.values = new Vector(Tool.deepCloneCollection(values));
      this.qname = qname;
      this.queries = queries;
      this.repository = repository;

      catalog = Catalog.getCatalog();
      LOCAL_QUERY = catalog.getString("Local Query");

      okB = new JButton(catalog.getString("OK"));
      cancelB = new JButton(catalog.getString("Cancel"));
      clearB = new JButton(catalog.getString("Clear"));
      multiCB = new JCheckBox(catalog.getString("Allow multiple selections"));

      setTitle(catalog.getString("Selection List"));
      getContentPane().setLayout(new BorderLayout(5, 5));
      JPanel stab = new JPanel();
      stab.setLayout(new BorderLayout(0, 0));
      // The checkbox sits under the tabs, so it stays visible whichever pane is shown.
      stab.add(folder, BorderLayout.CENTER);
      stab.add(multiCB, BorderLayout.SOUTH);
      getContentPane().add(stab, BorderLayout.CENTER);
      opts = new ArrayList();

      String[] tabs = getTitles();

      for(int i = 0; i < tabs.length; i++) {
	 opts.add(tabs[i]);
      }

      // With a repository there are list and query panes; without one only the list pane exists,
      // since the query tree is filled from the repository.
      if(repository != null) {
	 selectionPanes = new ArrayList();
	 SelectionPane[] panes = getPanes();

	 for(int i = 0; i < panes.length; i++) {
	    selectionPanes.add(panes[i]);
	 }
      }
      else {
	 selectionPanes = new ArrayList();
	 selectionPanes.add(new ListPane());
      }

      // Tab titles in opts and panes in selectionPanes are paired by index, so getTitles and
      // getPanes must return matching orders.
      for(int i = 0; i < selectionPanes.size(); i++) {
	 folder.add((String) opts.get(i),
		    (SelectionPane) selectionPanes.get(i));
      }

      JPanel p = new CommandPanel();
      p.add(clearB);
      p.add(okB);
      p.add(cancelB);
      getContentPane().add(p, BorderLayout.SOUTH);

      // An existing query name opens the query tab. The change listener is added only afterwards,
      // so this selection does not run switchFolder and its confirmation prompt.
      if(qname != null && !qname.equals("")) {
	 folder.setSelectedIndex(1);	    
      }

      // The checkbox is set from the caller's flag even when setAllowMultipleSelection later hides
      // it, and isMultipleSelection still reports it.
      multiCB.setSelected(multiple);
      folder.addChangeListener(folderListener);
      okB.addActionListener(okListener);
      cancelB.addActionListener(cancelListener);
      clearB.addActionListener(clearListener);
   }

   /**
    * The listener is called after OK succeeds and the dialog is disposed; it is never called on
    * Cancel.
    */
   public void setActionListener(ActionListener listener) {
      this.actionListener = listener;
   }

   /**
    * Get all the choices pane.
    */
   protected SelectionPane[] getPanes() {
      ListPane lpane = new ListPane();
      QueryPane qpane = new QueryPane();

      return new SelectionPane[] {lpane, qpane};
   }

   protected String[] getTitles() {
      return new String[] {
	 catalog.getString("List"),
	 catalog.getString("Query")
      };
   }
	
   /**
    * Set the XTypeNode, a choiceList is for field node.
    */
   public void setTypeNode(XTypeNode type) {
      // Replaces the default renderer, so value cells show this type's format hint when empty, and
      // ListPane.finish parses values by this type.
      this.type = type;
      this.renderer = new TypeRenderer(type);
   }

   /**
    * Get the choices.
    */
   public Vector getChoices() {
	  return items;
   }

   /**
    * Get the values.
    */
   public Vector getValues() {
	  return values;
   }

   /**
    * Hiding the checkbox does not change its selected state.
    */
   public void setAllowMultipleSelection(boolean b) {
      multiCB.setEnabled(b);
      multiCB.setVisible(b);
   }

   public boolean isMultipleSelection() {
      return multiCB.isSelected();
   }

   public String getQueryName() {
      return qname;
   }

   /**
    * Called when switch tab.
    */
   protected void switchFolder() {
      // remove listener from tab pan to avoid update by programming
      folder.removeChangeListener(folderListener); 

      // check whether the other selection pane holds a setting
      int off = folder.getSelectedIndex() == 0 ? 1 : 0;

      // off is the index of the tab just left, assuming two tabs. A non-empty pane there means the
      // user is about to hold two kinds of setting.
      if(!((SelectionPane) folder.getComponent(off)).isEmpty()) 
      {
	  int ret = GuiTool.showConfirmDialog(ChoiceEditDialog.this,
	   catalog.getString("designer.qb.clearSelectionList"),
	   catalog.getString("Confirm"), JOptionPane.YES_NO_OPTION);

	 // Yes clears both panes and qname. No restores the previous tab, which would fire the
	 // listener again without the removal above. Closing the prompt leaves the new tab with the
	 // old setting kept.
	 if(ret == JOptionPane.YES_OPTION) {
	    clearListener.actionPerformed(null);
	 }
	 else if(ret == JOptionPane.NO_OPTION) {
	    folder.setSelectedIndex(off);
	 }
      }

      // Re-adding happens on every path, so later user tab changes are still watched.
      folder.addChangeListener(folderListener); // reset	
   }

   /**
    * Called when OK button pushed to get the choices setting.
    */
   protected void finish() {
      ((SelectionPane) folder.getSelectedComponent()).finish();
   }

   /**
    * finish returns false through the disposed flag. ListPane.finish sets it to false on a bad
    * value; the flag is then reset to true and the dialog stays open for correction.
    */
   ActionListener okListener = new ActionListener () {
         public void actionPerformed(ActionEvent e) {
	    finish();

            if(!disposed) {
	       disposed = true;
	       return;
	    }

	   dispose();

	   if(actionListener != null) {
	      actionListener.actionPerformed(e);
	   }
         }
      };
 
   ActionListener cancelListener = new ActionListener () {
         public void actionPerformed(ActionEvent e) {
	    dispose();		 
         }
      };
 
   ActionListener clearListener = new ActionListener () {
         public void actionPerformed(ActionEvent e) {
	    // Clears the query name as well as every pane, so no list or query setting remains.
	    qname = null;

	    for(int i = 0; i < selectionPanes.size(); i++) {
	       ((SelectionPane) selectionPanes.get(i)).clear();
	    }
         }
      };
 
   /**
    * Different pane for editing the choices, including list of values
    * and query.
    */
   public abstract class SelectionPane extends JPanel {
      /**
       * Check is empty.
       */
      public abstract boolean isEmpty();

      /**
       * Populates the pane.
       */
      public void populate() {
      }

      /**
       * Clear the pane.
       */
      public abstract void clear();

      /**
       * Finish editing.
       */
      public abstract void finish();
   }
 
   /**
    * List of values edit pane.
    */
   public class ListPane extends SelectionPane {
      /**
       * Rows are built pairwise from items and values. values must have at least as many elements
       * as items, or elementAt throws.
       */
      public ListPane() {
	 super();

	 setLayout(new BorderLayout(2, 2));
	 setPreferredSize(new Dimension(360, 250));

	 choiceMD.setColumnIdentifiers(new Object[] {
	    catalog.getString("Label"),
	    catalog.getString("Value")
	 });

	 for(int i = 0; i < items.size(); i++) {
	    choiceMD.addRow(new Object[] {items.elementAt(i),
					  values.elementAt(i)});
	 }

	 choiceTB.setModel(choiceMD);
      
	 choiceTB.addKeyListener(keyListener);
	 JScrollPane sp = new JScrollPane(choiceTB);
	 sp.setPreferredSize(new Dimension(280, 180));
	 add(sp, BorderLayout.CENTER);
     
	 JPanel tol = new JPanel();
	 tol.setLayout(new FlowLayout(FlowLayout.LEFT, 8, 2));
	 add(tol, BorderLayout.NORTH);
     
	 tol.add(upB);
	 tol.add(downB);
    
	 tol.add(
	    new JLabel(catalog.getString("designer.choiceProp.emptyItem")));
	 upB.setPreferredSize(new Dimension(18, 18));
	 downB.setPreferredSize(new Dimension(18, 18));

	 JPanel tor = new CommandPanel(true);
	 tor.add(addB);
	 tor.add(deleteB);
	 add(tor, BorderLayout.EAST);

	 addB.addActionListener(addListener);
	 deleteB.addActionListener(deleteListener);
	 upB.addActionListener(upListener);
	 downB.addActionListener(downListener);
	 choiceTB.getSelectionModel().addListSelectionListener(tableListener);
	 // Sets the arrow buttons for the initial state, where no row is selected, so both start
	 // disabled.
	 setEnabled();
      }
   	
      /**
       * Update the enable state of arrow buttons.
       */
      private void setEnabled() {
	 int row = choiceTB.getSelectedRow();
	 upB.setEnabled(row > 0);
	 // Down is allowed only for a selected row that is not the last one, so moveRow to row + 1
	 // stays in range.
	 downB.setEnabled(row >= 0 && 
	     row < (choiceTB.getRowCount() - 1));
      }

      public boolean isEmpty() {
	 return choiceMD.getRowCount() == 0;
      }

      public void clear() {
	 choiceMD.setRowCount(0);
	 items.removeAllElements();
	 values.removeAllElements();

	 // reset cellEditor
	 TableCellEditor cellEditor = choiceTB.getCellEditor();

	 // Cancelling rather than stopping discards a pending edit, so it is not written back into a
	 // row that was just removed.
	 if(cellEditor != null) {
	    cellEditor.cancelCellEditing();
	 }

	 choiceTB.setCellEditor(null); 
      }
	
      public void finish() {
	 // reset cellEditor
	 TableCellEditor cellEditor = choiceTB.getCellEditor();

	 // Stopping the editor commits a cell still being typed, so the loop below reads the latest
	 // text.
	 if(cellEditor != null) {
	    cellEditor.stopCellEditing();
	 }
	    
	 items.removeAllElements();
	 values.removeAllElements();
	 Object obj = null;

	 for(int i = 0; i < choiceMD.getRowCount(); i++) {
	    obj = choiceMD.getValueAt(i, 1);
	    // Blank or whitespace-only cells count as null for both columns.
	    obj = obj != null && obj.toString().trim().equals("") ? null : obj;
	    Object label = choiceMD.getValueAt(i, 0);
	    label = label == null ||
	       label.toString().trim().equals("") ? null : label;

	    // skip rows without label and value
	    if(label == null && obj == null) {
	       continue;
	    }

	    Object orig = obj;

	    // Only non-empty values are parsed. A row with a label but no value is stored with a null
	    // value.
	    if(obj != null) {
	       obj = parse(obj, type);

	       if(obj == null || type != null && type.getType() == "char" &&
		  ((String) obj).length() > 1)
	       {
		  GuiTool.showMessageDialog(this, catalog.getString(
		     "common.dataFormatErrorParam", orig.toString()));
		  // Aborts the rebuild with items and values only partly refilled. The cleared flag tells
		  // okListener to keep the dialog open.
		  disposed = false;
		  return;
	       }
	    }

	    items.addElement(label);
	    values.addElement(obj);
	 }

	 // A non-empty list replaces any query choice. An empty list leaves qname as it was.
	 if(items.size() != 0) {
	    qname = null;
	 }
      }

      private Object parse(Object obj, XTypeNode type) {
	 // With no type node the value is treated as a string.
	 String typ = type == null ? "string" : type.getType();

	 if("time".equals(typ)) {
	    obj = parseTime(obj);
	 }
	 else if("timeInstant".equals(typ)) {
	    obj = parseTimeInstant(obj);
	 }

	 if(obj == null) {
	    return null;
	 }

	 // Values that Tool cannot turn back into a string are rejected. Date-like types are stored in
	 // that string form; other types keep the text as typed.
	 String str = Tool.getDataString(Tool.getData(typ, obj));

	 if(str == null) {      
	    return null;
	 }
	 else if("timeInstant".equals(typ) || "date".equals(typ) ||
		 "time".equals(typ))
	 {
	    return str;
	 }

	 return obj;
      }

      private Object parseTimeInstant(Object obj) {
	 obj = obj.toString().trim();

	 // A timeInstant needs a time part. For "D 9:05:30 PM", temp is "D 9", the last space splits
	 // off the date "D", and " 9:05:30 PM" goes to parseTime, giving "D 21:5:30".
	 if(((String) obj).indexOf(":") < 0) {
	    return null;
	 }

	 String temp = ((String) obj).substring(0,
	    ((String) obj).indexOf(":"));
	 int index = temp.trim().lastIndexOf(" ");

	 if(index < 0) {
	    return null;
	 }

	 String date = ((String) obj).substring(0, index);
	 obj = parseTime(((String) obj).substring(index));

	 if(obj == null) {
	    return null;
	 }

	 return date + " " + obj;
      }

      private Object parseTime(Object obj) {
	 int hh = 0, mi = 0, ss = 0;

	 obj = obj.toString().trim().toUpperCase();

	 // Input must end with " AM" or " PM", as the grey hint from TypeRenderer shows, and have
	 // exactly three colon-separated fields before it.
	 if(!((String) obj).endsWith(" AM") &&
	    !((String) obj).endsWith(" PM"))
	 {
	    return null;
	 }

	 String end = ((String) obj).substring(((String) obj).length() - 3);
	 obj = ((String) obj).substring(0, ((String) obj).length() - 3);

	 if(!" AM".equals(end) && !" PM".equals(end)) {
	    return null;
	 }
	 else if(((String) obj).split(":").length != 3) {
	    return null;
	 }
	 else if(((String) obj).split(":").length != 3) {
	    return null;
	 }

	 // Each field is cut up to and including its colon, then the colon is dropped. For "9:05:30
	 // PM": hhs "9:" gives 9, mis "05:" gives 5, and sss "30" gives 30.
	 String hhs = ((String) obj).substring(0, ((String) obj).indexOf(":") + 1);
	 hhs = hhs.trim();
	 obj = ((String) obj).substring(((String) obj).indexOf(":") + 1);
	 obj = ((String) obj).trim();
	 String mis = ((String) obj).substring(0, ((String) obj).indexOf(":") + 1);
	 mis = mis.trim();
	 String sss = ((String) obj).substring(((String) obj).indexOf(":") + 1);
	 sss = sss.trim();

	 try {
	    hh = Integer.parseInt(hhs.substring(0, hhs.length() - 1));
	    mi = Integer.parseInt(mis.substring(0, mis.length() - 1));
	    ss = Integer.parseInt(sss.trim());
	 }
	 catch(Exception e) {
	    return null;
	 }

	 // Hours above 12 are refused because the input is in 12-hour form.
	 if(hh > 12 || mi > 59 || ss > 59 || hh < 0 || mi < 0 || ss < 0) {
	    return null;
	 }

	 // PM adds 12 except at 12 PM, which stays 12. 12 AM becomes 0. So "9:05:30 PM" becomes 21 and
	 // "12:00:00 AM" becomes 0.
	 if(" PM".equals(end)) {
	    if(hh < 12) {
	       hh = hh + 12;
	    }
	 }
	 else if(hh == 12) {
	    hh = 0;
	 }

	 // Parts are joined without zero padding, for example "21:5:30". This text is what parse
	 // passes to Tool.getData.
	 return hh + ":" + mi + ":" + ss;
      }

      JButton addB = new JButton(catalog.getString("Add"));
      JButton deleteB = new JButton(catalog.getString("Delete"));
      JButton upB = new JButton(
	 new ImageIcon(getClass().getResource(UP)));
      JButton downB = new JButton(
	 new ImageIcon(getClass().getResource(DOWN)));

      ActionListener addListener = new ActionListener () {
         public void actionPerformed(ActionEvent e)
	 {
	    // New rows start with empty strings, which finish treats as blank and skips if left
	    // untouched.
	    choiceMD.addRow(new Object[] { "", "" });
	 }
      };

      ActionListener deleteListener = new ActionListener () {
         public void actionPerformed(ActionEvent e)
	 {
	    // reset cellEditor
	    TableCellEditor cellEditor = choiceTB.getCellEditor();

	    if(cellEditor != null) {
	       // Commits the edit first, so a removed row cannot receive the editor's value
	       // afterwards.
	       cellEditor.stopCellEditing();
	    }

	    int[] selected = choiceTB.getSelectedRows();

	    // Rows are removed from the highest index down, so earlier indices stay valid. For
	    // selected rows 1 and 3, row 3 is removed and then row 1.
	    for(int i = selected.length - 1; i >= 0; i--) {
	       choiceMD.removeRow(selected[i]);
	    }
	 }
      };

      ActionListener upListener = new ActionListener () {
         public void actionPerformed(ActionEvent e)
	 {
	    // reset cellEditor
	    TableCellEditor cellEditor = choiceTB.getCellEditor();

	    if(cellEditor != null) {
	       cellEditor.stopCellEditing();
	    }

	    int row = choiceTB.getSelectedRow();

	    if(row > 0) {
	       choiceMD.moveRow(row, row, row - 1);
	       // Moves the selection with the row, so repeated clicks keep moving the same entry.
	       choiceTB.setRowSelectionInterval(row - 1, row - 1);
	    }
	 }
      };

      ActionListener downListener = new ActionListener () {
         public void actionPerformed(ActionEvent e)
	 {
	    // reset cellEditor
	    TableCellEditor cellEditor = choiceTB.getCellEditor();

	    if(cellEditor != null) {
	       cellEditor.stopCellEditing();
	    }

	    int row = choiceTB.getSelectedRow();

	    if(row >= 0) {
	       choiceMD.moveRow(row, row, row + 1);
	       choiceTB.setRowSelectionInterval(row + 1, row + 1);
	    }
	 }
      };

      ListSelectionListener tableListener = new ListSelectionListener () {
         public void valueChanged(ListSelectionEvent e) {
	    setEnabled();
	 }
      };

      KeyListener keyListener = new KeyAdapter() {
	 public void keyPressed(KeyEvent e) {
	    // Tab in the value cell of the last row appends an empty row, so entries can be typed in
	    // one run.
	    if(e.getKeyCode() == KeyEvent.VK_TAB &&
	       choiceTB.getEditingRow() == choiceMD.getRowCount() - 1 &&
	       choiceTB.getEditingColumn() == 1)
	    {
	       addListener.actionPerformed(null);
	    }
	 }
      };

      private DefaultTableModel choiceMD = new DefaultTableModel();
      /**
       * Only the value column uses the type-aware renderer; labels render normally.
       */
      JTable choiceTB = new JTable() {
	 public TableCellRenderer getCellRenderer(int row, int column) {
	    if(column == 1 && renderer != null) {
	       return renderer;
	    }

	    return super.getCellRenderer(row, column);
	 }};
   }

   public class QueryPane extends SelectionPane {
      public QueryPane() {
	 super();
     
	 setLayout(new BorderLayout(2, 2));

	 JScrollPane sp2 = new JScrollPane(qtree);
	 sp2.setPreferredSize(new Dimension(280, 250));
	 add(sp2, BorderLayout.CENTER);

	 JPanel bpanel = new JPanel();
	 bpanel.setLayout(new GridLayout(5, 1));
	 add(bpanel, BorderLayout.SOUTH);
	 JLabel desp_label = new JLabel("");
	 bpanel.add(desp_label);
	 desp_label = new JLabel(
	    catalog.getString("designer.qb.selectionListDescription0"));
	 bpanel.add(desp_label);
	 desp_label = new JLabel(
	    catalog.getString("designer.qb.selectionListDescription1"));
	 bpanel.add(desp_label);
	 desp_label = new JLabel(
	    catalog.getString("designer.qb.selectionListDescription2"));
	 bpanel.add(desp_label);
	 desp_label = new JLabel("");
	 bpanel.add(desp_label);

	 // '^' splits a tree path into parent and query name, matching the paths built in populateTree
	 // and cut in finish.
	 qtree.setSeparator('^');
	 qtree.setSorting(1);
	 qtree.setInvokesStopCellEditing(true);
	 qtree.getSelectionModel().setSelectionMode(
	    TreeSelectionModel.SINGLE_TREE_SELECTION);
     
	 populateTree(queries);
      }
      
      private void populateTree(Enumeration qlist) {
	 try {
	    // Data source icons are keyed by data source name, the same text used as the first part of
	    // each repository query path.
	    String[] sources = repository.getQueryNames();
	    qtree.removeAll();

	    // datasource icons
	    String[] names = repository.getDataSourceNames();

	    for(int i = 0; i < names.length; i++) {
	       XDataSource src = repository.getDataSource(names[i]);
	       Image img = Config.getIcon(src.getType());

	       if(img != null) {
		  qtree.setIcon(src.getName(), new ImageIcon(img));
	       }
	    }

	    // local query
	    Image qimg = Config.getQueryIcon();
	    boolean sel = false;

	    while(qlist != null && qlist.hasMoreElements()) {
	       String name = (String) qlist.nextElement();
	       // Local queries are grouped under a node titled by the catalog's "Local Query" text.
	       String tpath = LOCAL_QUERY + "^" + name;
	       qtree.add(tpath);
	       qtree.setEditable(tpath, false);
		  				
	       // A local query with the current name is selected first. sel stops a repository query
	       // of the same name from also being selected.
	       if(qname != null && qname.equals(name)) {
		  qtree.setSelected(tpath, true);
		  sel = true;
	       }

	       if(qimg != null) {
		  qtree.setIcon(tpath, new ImageIcon(qimg));
	       }
	    }

	    for(int i = 0; i < sources.length; i++) {
	       XQuery q = repository.getQuery(sources[i]);

	       // Queries without a data source cannot be placed under a source node and are left out.
	       if(q == null || q.getDataSource() == null) {
		  continue;
	       }

	       String tpath = q.getDataSource().getName() + "^" + q.getName();
	       qtree.add(tpath);
	       qtree.setEditable(tpath, false);

	       if(qname != null && qname.equals(q.getName()) && !sel) {
		  qtree.setSelected(tpath, true);
	       }

	       if(qimg != null) {
		  qtree.setIcon(tpath, new ImageIcon(qimg));
	       }
	    }
	 }
	 catch(RemoteException e) {
	    // A remote failure is logged and the partly filled tree is still expanded and shown.
	    ReportLog.print(e);
	 }

	 qtree.expandAll();
      }

      public boolean isEmpty() {
	 return qtree.getSelectedPath() == null;
      }

      public void clear() {
	 qtree.clearSelection();
      }

      public void finish() {
	 String str = qtree.getSelectedPath();

	 if(str != null) {
	    // The name is taken after the first '^'. A path without one, such as a bare group node,
	    // leaves qname unchanged.
	    int index = str.indexOf('^');

	    if(index > 0) {
	       qname = str.substring(index + 1);
	    }
	 }

	 // A query choice replaces any list rows. This includes a qname kept from before when nothing
	 // is selected.
	 if(qname != null) {
	    items.removeAllElements();
	    values.removeAllElements();
	 }
      }

      protected STree qtree = new STree();
   }

   class TypeRenderer extends DefaultTableCellRenderer {
      public TypeRenderer(XTypeNode type) {
	 super();
	 this.type = type;
      }

      public Component getTableCellRendererComponent(JTable table,
		   Object value, boolean isSelected, boolean hasFocus,
		   int row, int column) 
      {
	 // A hint is shown only for an empty cell when a type is known. For time and timeInstant, "
	 // AM" is added so the hint matches what parseTime accepts.
	 String tip = value != null && !value.equals("") || type == null ?
	    null : type.getFormat();

	 if(tip != null) {
	    value = tip;

	    if("time".equals(type.getType()) || "timeInstant".equals(type.getType()))
	    {
	       value = value + " AM";
	    }
	 }

	 // Passing false for isSelected keeps the hint's grey and the normal text black even on
	 // selected rows.
	 Component comp = super.getTableCellRendererComponent(
	    table, value, false, hasFocus, row, column);

	 if(tip != null) {
	    comp.setForeground(new Color(160, 160, 160));
	 }
	 else {
	    comp.setForeground(Color.black);
	 }

	 return comp;
      }

      XTypeNode type;
   }

   /**
    * Called when switch tab.
    */
   protected ChangeListener folderListener = new ChangeListener() {
         // Each user tab change runs switchFolder, which detaches this listener while it may reset
         // the tab.
         public void stateChanged(ChangeEvent evt) {
	    switchFolder();
	 }
      };
     
   // constants
   static final String UP = "/fendato/uql/util/gui/images/uparrow.gif";
   static final String DOWN = "/fendato/uql/util/gui/images/downarrow.gif";
   // instance vars
   protected Catalog catalog = null;
   protected final String LOCAL_QUERY;
   protected JTabbedPane folder = new JTabbedPane();
   protected List opts; // names of tabs
   protected List selectionPanes;
   /**
    * Stays true except between a failed ListPane.finish and the okListener check that follows it.
    */
   protected boolean disposed = true;
   private JButton okB = null;
   private JButton cancelB = null;
   protected JButton clearB = null;
   protected JCheckBox multiCB = null;
   protected XRepository repository;
   protected Vector items;
   protected Vector values;
   protected ActionListener actionListener;
   private String qname;
   private Enumeration queries;
   /**
    * With a null type the renderer never shows a hint, so cells render as plain black text until
    * setTypeNode is called.
    */
   private TableCellRenderer renderer = new TypeRenderer(null);
   private XTypeNode type;
}
