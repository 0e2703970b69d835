/*
 * Lets the user create or edit a data model for one data source, in a dialog with three tabs over
 * the same XDataModel: Physical, Logical and Virtual Private Models. The constructor starts a
 * background thread that looks up an existing model for the data source or asks for a new one's
 * properties. That thread then loads database meta-data through getMetaData, optionally reverse
 * engineers tables and shared-name columns into the model, and builds the tabs and buttons. Pane
 * change events enable Save, and the enabled state of Save is what the Close button and the
 * window-closing handler read as "there are unsaved changes". Renames in the logical pane are
 * passed on to the model and to the virtual private models. Saving stores the model under the name
 * it had when loaded or last saved, then stores the private models under its current name.
 */
package fendato.uql.erm.gui;

import fendato.uql.VariableTable;
import fendato.uql.XDataService;
import fendato.uql.XDataSource;
import fendato.uql.XLog;
import fendato.uql.XNode;
import fendato.uql.XRepository;
import fendato.uql.builder.VariableEntry;
import fendato.uql.erm.VirtualPrivateModel;
import fendato.uql.erm.XAttribute;
import fendato.uql.erm.XDataModel;
import fendato.uql.erm.XEntity;
import fendato.uql.jdbc.JDBCDataSource;
import fendato.uql.jdbc.JDBCUtil;
import fendato.uql.schema.UserVariable;
import fendato.uql.schema.XTypeNode;
import fendato.uql.util.XUtil;
import fendato.util.Catalog;
import fendato.util.RenameEvent;
import fendato.util.RenameListener;
import fendato.util.Tool;
import fendato.util.gui.Common2D;
import fendato.util.gui.JTextField2;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.ResultSet;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * DataModelDialog is used for creating a data model.
 */
public class DataModelDialog extends JDialog {
   /**
    * Create a new data model dialog.
    */
   public DataModelDialog(XDataSource datasource,
			  XRepository repository, Object session) {
      // Delegates with a null frame, so the dialog and the loading notice have no owner frame.
      this(datasource, repository, session, null);
   }

   /**
    * Create a new data model dialog.
    */
   public DataModelDialog(final XDataSource datasource, 
			  final XRepository repository,
			  final Object session, final Frame frame) {
      super(frame, Catalog.getString("Data Model Designer") + " - " + 
	    datasource.getName());

      this.datasource = datasource;
      this.session = session;
      this.repository = repository;

      // The lookup, meta-data loading and pane construction all run on this thread, so the
      // constructor returns before datamodel, the panes or the buttons exist.
      new Thread() {
	 public void run() {
	    // try to find an existing data model
	    try {
	       String[] host = repository.getDataModelNames();
	       
	       // Keeps the first stored model whose data source name equals this data source's name;
	       // every non-matching candidate is reset to null, so datamodel ends null when none
	       // matches.
	       for(int i = 0; i < host.length; i++) {
		  datamodel = repository.getDataModel(host[i]);
		  
		  if(datamodel.getDataSource().equals(datasource.getName())) {
		     break;
		  }
		  else {
		     datamodel = null;
		  }
	       }
	    }
	    catch(Exception exc) {
	       XLog.print(exc);
	    }

	    // Remembered before datamodel is filled in, because it later decides whether the physical
	    // pane is built for a new model and whether Save starts enabled.
	    boolean create = datamodel == null;
	    Dialog dialog = new LoadModelDialog(DataModelDialog.this, frame);

	    if(datamodel == null) {
	       ModelPropertyDialog pdlg =
		  new ModelPropertyDialog(DataModelDialog.this,
					  DataModelDialog.this, true);
	       
	       // Cancelling the properties of a new model ends the thread with no panes built; the
	       // caller can read isCancelled, and if it still shows the dialog, the listener added
	       // here disposes it as soon as it opens.
	       if(!pdlg.showProperties()) {
		  // dispose again once the window gets opened
		  addWindowListener(new WindowAdapter() {
		   public void windowOpened(WindowEvent evt) {
		     dispose();
		   }
		  });

		  cancelled = true;

		  dispose();
		  return;
	       }

	       // The loading notice is non-modal, so this thread keeps running while it is visible; it
	       // is disposed only after the tabs and buttons have been built.
	       Tool.show(dialog);

	       datamodel = new XDataModel(pdlg.getModelName(),
					  datasource.getName());
	       datamodel.setDescription(pdlg.getModelDescription());
	       datamodel.setIncludeViews(pdlg.isIncludeViews());

	       // Reverse engineering runs before addFolder, so the panes are built over a model that
	       // already holds the generated entities and relationships.
	       if(pdlg.autoGenerate()) {
		  reverseEngineer(datasource);
	       }
	    }
	    else {
	       Tool.show(dialog);
	    }

	    // The name at load time, updated on each save, is kept as the key of the stored entry,
	    // so a rename made through Properties replaces that entry on save instead of adding a
	    // second one.
	    dmname = datamodel.getName();
	    DataModelDialog.this.setTitle(Catalog.getString("Data Model Designer") 
					  + " - " + datamodel.getName());

	    getContentPane().setLayout(new BorderLayout());

	    buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	    // Every button starts disabled and is enabled only after addFolder has created the panes
	    // that its listener uses.
	    buttonPanel.add(addPartB = new JButton(Catalog.getString("Add Partition")));
	    addPartB.setEnabled(false);
	    addPartB.setFont(new Font("SansSerif", Font.PLAIN, 12));
	    addPartB.addActionListener(new ActionListener() {
	       public void actionPerformed(ActionEvent evt) {
		  physicalPane.addPartition();
	       }
	    });

	    buttonPanel.add(saveB = new JButton(Catalog.getString("Save")));
	    saveB.addActionListener(saveListener);
	    saveB.setEnabled(false);
	    saveB.setFont(new Font("SansSerif", Font.PLAIN, 12));

	    buttonPanel.add(closeB = new JButton(Catalog.getString("Close")));
	    closeB.addActionListener(closeListener);
	    closeB.setEnabled(false);
	    closeB.setFont(new Font("SansSerif", Font.PLAIN, 12));

	    buttonPanel.add(propsB =
			    new JButton(Catalog.getString("Properties")+"..."));
	    propsB.addActionListener(propsListener);
	    propsB.setEnabled(false);
	    propsB.setFont(new Font("SansSerif", Font.PLAIN, 12));
	    getContentPane().add(buttonPanel, BorderLayout.SOUTH);

	    addFolder(create);

	    // Closing through the window frame does nothing on its own; windowListener decides whether
	    // to prompt, save or dispose.
	    DataModelDialog.this.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
	    addWindowListener(windowListener);
	    DataModelDialog.this.setSize(680, 520);

	    // A new model has never been stored, so Save is enabled at once; an existing model waits
	    // for a change event from a pane.
	    if(create) {
	       saveB.setEnabled(true);
	    }

	    addPartB.setEnabled(true);
	    closeB.setEnabled(true);
	    propsB.setEnabled(true);

	    // Removes the loading notice only after all panes and buttons are in place.
	    dialog.dispose();
	 }
      }.start();
   }

   /**
    * Check if the model is cancelled.
    */
   public boolean isCancelled() {
      // True only when the properties of a new model were cancelled in the constructor's thread.
      return cancelled;
   }

   /**
    * Set the action listener that should be called when the model
    * is saved.
    */
   public void setActionListener(ActionListener listener) {
      // Only one listener is kept; a later call replaces it. It is called after each successful
      // save, from the Save button, the Close button or the window-closing path.
      this.listener = listener;
   }

   /**
    * Remove all folders in dialog and add new folders.
    */
   final void addFolder(boolean create) {
      // must do this first to get metadata synchronously so that the
      // others can use when they initialize
      getMetaData(datasource);

      // On a rebuild, such as after the include-views setting changes, the old panes are taken out
      // before new ones are made over the same datamodel and the refreshed metaData.
      if(logicalPane != null) {
         tab.remove(logicalPane);
         tab.remove(physicalPane);
         tab.remove(vpmPane);
      }

      logicalPane = new LogicalPane(datamodel, metaData);
      logicalPane.addChangeListener(changeListener);
      logicalPane.addRenameListener(renameListener);
      physicalPane = new PhysicalPane(datamodel, metaData, create);
      physicalPane.addChangeListener(changeListener);
      vpmPane = new VPMPane(datamodel, repository, metaData, session);
      vpmPane.addChangeListener(changeListener);

      // The tab pane and its listeners are created only once; the listeners read the pane fields
      // at event time, so they act on whichever panes are current after a rebuild.
      if(tab == null) {
	 tab = new JTabbedPane();
	 tab.setFont(new Font("SansSerif", Font.PLAIN, 12));
	 tab.addFocusListener(new FocusAdapter() {
	    public void focusGained(FocusEvent evt) {
	       // Index 0 is the Physical tab, because it is added first below.
	       if(tab.getSelectedIndex() == 0) {
		  physicalPane.grabFocus();
	       }
	    }
	 });

	 tab.addChangeListener(new ChangeListener() {
	    public void stateChanged(ChangeEvent evt) {
	       // Add Partition is only usable while the Physical tab, index 0, is selected.
	       addPartB.setEnabled(tab.getSelectedIndex() == 0);

	       // Index 2 is the Virtual Private Models tab; its entity list is refreshed each time it
	       // is shown, so it reflects entities added or renamed in the other tabs.
	       if(tab.getSelectedIndex() == 2) {
		  vpmPane.updateEntities();
	       }
	    }
	 });

	 getContentPane().add(tab, BorderLayout.CENTER);
      }
      
      // The order of these calls fixes the tab indexes 0, 1 and 2 that the listeners above and
      // saveDataModel rely on.
      tab.add(Catalog.getString("Physical"), physicalPane);
      tab.add(Catalog.getString("Logical"), logicalPane);
      tab.add(Catalog.getString("Virtual Private Models"), vpmPane);
   }

   public Dimension getPreferredSize() {
      return new Dimension(800, 600);
   }

   /**
    * A successful save disables Save, marking the model as clean, and then forwards the button's
    * own event to the registered listener; a failed save leaves Save enabled.
    */
   ActionListener saveListener = new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
	 if(saveDataModel()) {
	    saveB.setEnabled(false);

	    if(listener != null) {
	       listener.actionPerformed(evt);
	    }
	 }

	 if(tab.getSelectedIndex() == 0) {
	    physicalPane.grabFocus();
	 }
      }
   };

   ActionListener closeListener = new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
	 // Save being enabled means there are unsaved changes. With none, the dialog closes without
	 // asking.
	 if(saveB.isEnabled()) {
	    String msg = Catalog.getString("Save changes before saving?");
	    String title = Catalog.getString("Data Model Designer");
	    int ret = JOptionPane.showConfirmDialog(DataModelDialog.this, msg, 
						    title,
						    JOptionPane.YES_NO_CANCEL_OPTION);

	    // Cancel, or closing the prompt, leaves the dialog open with the changes kept.
	    if(ret == JOptionPane.CANCEL_OPTION || ret == JOptionPane.CLOSED_OPTION) {
	       return;
	    }

	    // No discards the changes. The window listener is removed before disposing.
	    if(ret == JOptionPane.NO_OPTION) {
	       removeWindowListener(windowListener);
	       dispose();
	    }
	    else if(saveDataModel()) {
	       if(listener != null) {
		  listener.actionPerformed(evt);
	       }

	       removeWindowListener(windowListener);
	       dispose();
	    }
	 }
	 else {
	    dispose();
	 }
      }
   };

   ActionListener propsListener = new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
	 // Built without the auto-generate checkbox, because that option only applies when a model is
	 // first created.
	 ModelPropertyDialog pdlg =
	    new ModelPropertyDialog(DataModelDialog.this, DataModelDialog.this);
	 
	 // fetch saved properties
	 pdlg.setModelName(datamodel.getName());
	 pdlg.setModelDescription(datamodel.getDescription());
	 pdlg.setIncludeViews(datamodel.isIncludeViews());
	 
	 if(pdlg.showProperties()) {
	    datamodel.setName(pdlg.getModelName());
	    datamodel.setDescription(pdlg.getModelDescription());

	    // Changing include-views alters which nodes getMetaData keeps, so the cached meta-data is
	    // dropped and all panes are rebuilt over a fresh load.
	    if(datamodel.isIncludeViews() != pdlg.isIncludeViews()) {
	       datamodel.setIncludeViews(pdlg.isIncludeViews());
	       metaData = null;
	       addFolder(false);
	    }

	    String title = getTitle();
	    // Keeps everything up to and including the first " - " and appends the new name; for
	    // example "Data Model Designer - Sales" renamed to "Orders" becomes "Data Model Designer -
	    // Orders".
	    String type = title.substring(0, title.indexOf(" - ")+3);
	    title = type + pdlg.getModelName();

	    DataModelDialog.this.setTitle(title);
	    // A rename is not stored yet; dmname still holds the old name, so the next save replaces
	    // the old entry.
	    saveB.setEnabled(true);
	 }

	 if(tab.getSelectedIndex() == 0) {
	    physicalPane.grabFocus();
	 }
      }
   };

   /**
    * Same prompt logic as closeListener. Because a window event is not an action event, the
    * listener is handed a new event made from the Close button.
    */
   WindowAdapter windowListener = new WindowAdapter() {
      public void windowClosing(WindowEvent evt) {
	 if(saveB.isEnabled()) {
	    String msg = Catalog.getString("Save changes before saving?");
	    String title = Catalog.getString("Data Model Designer");
	    int ret = JOptionPane.showConfirmDialog(DataModelDialog.this, msg, 
						    title,
						    JOptionPane.YES_NO_CANCEL_OPTION);

	    if(ret == JOptionPane.CANCEL_OPTION || ret == JOptionPane.CLOSED_OPTION) {
	       return;
	    }

	    if(ret == JOptionPane.NO_OPTION) {
	       dispose();
	    }
	    else if(saveDataModel()) {
	       if(listener != null) {
		  listener.actionPerformed(new ActionEvent(closeB,
		     ActionEvent.ACTION_PERFORMED, closeB.getActionCommand()));
	       }

	       dispose();
	    }
	 }
	 else {
	    dispose();
	 }
      }
   };

   /**
    * Shared by all three panes; any change they report counts as unsaved work.
    */
   private ChangeListener changeListener = new ChangeListener() {
      public void stateChanged(ChangeEvent evt) {
	 saveB.setEnabled(true);
      }
   };

   /**
    * Automatically add all tables with all columns that match names
    * of column from another table as a relationship.
    */
   final void reverseEngineer(XDataSource ds) {
      // Any failure, including a null meta-data tree from getMetaData, is caught here and logged,
      // leaving whatever entities were already added in the model.
      try {
	 XNode metaData = getMetaData(ds);
	 // The two pools are indexed in parallel with the meta-data children, so tableNamePool[i] and
	 // columnNamePool[i] describe the same table.
	 String[] tableNamePool = new String[metaData.getChildCount()];
	 String[][] columnNamePool = 
	    new String[metaData.getChildCount()][];

	 // find all tables and columns
	 for(int i = 0; i < metaData.getChildCount(); i++) {
	    XNode tableNode = metaData.getChild(i);
	    XEntity entity = new XEntity(tableNode.getName());
	    tableNamePool[i] = tableNode.getName();

	    // The qualified name is built from the inside out: schema first, then catalog. For example
	    // catalog "db", no catalogSep, schema "dbo" and table "orders" give "db.dbo.orders". The
	    // entity and its attributes keep the plain table name.
	    if(tableNode.getAttribute("schema") != null) {
	       tableNamePool[i] = tableNode.getAttribute("schema") + "." +
		  tableNamePool[i];
	    }

	    if(tableNode.getAttribute("catalog") != null) {
	       String catalogSep = 
		  (String) tableNode.getAttribute("catalogSep");
	       catalogSep = catalogSep == null ? "." : catalogSep;
	       tableNamePool[i] = tableNode.getAttribute("catalog") +
		  catalogSep + tableNamePool[i];
	    }

	    columnNamePool[i] = new String[tableNode.getChildCount()];

	    for(int j = 0; j < tableNode.getChildCount(); j++) {
	       XNode colNode = tableNode.getChild(j);
	       String colName = colNode.getName();
	       columnNamePool[i][j] = colName;
	       XAttribute attr = new XAttribute(colName, tableNode.getName(), 
						colName);

	       // The data type is copied only for typed column nodes; other columns get attributes
	       // without a type.
	       if(colNode instanceof XTypeNode) {
		  attr.setDataType(((XTypeNode) colNode).getType());
	       }
    
	       entity.addAttribute(attr);
	    }

	    datamodel.addEntity(entity);
	 }

	 // create possible relationships
	 Vector oneside = new Vector();
	 Vector columns = new Vector();

	 // Each unordered pair of tables is compared once, with i before k, and every column of table
	 // i is matched against every column of table k. For example tables A(id, name), B(id, a_id)
	 // and C(id) yield "id" three times, for A-B, A-C and B-C.
	 for(int i = 0; i < tableNamePool.length - 1; i++) {
	    for(int j = 0; j < columnNamePool[i].length; j++) {
	       for(int k = i + 1; k < tableNamePool.length; k++) {
		  for(int m = 0; m < columnNamePool[k].length; m++) {
		     if(columnNamePool[i][j].equals(columnNamePool[k][m])) {
			oneside.addElement(new String[] { tableNamePool[i], 
							  tableNamePool[k] });
			columns.addElement(columnNamePool[i][j]);
		     }
		  }
	       }
	    }
	 }

	 // add relationships for user selected names
	 Vector vec = ColumnDialog.show(this, columns);

	 if(vec == null) {
	    return;
	 }

	 for(int i = 0; i < columns.size(); i++) {
	    String[] tnames = (String[]) oneside.elementAt(i);
	    String name = (String) columns.elementAt(i);

	    // Selection is by name, so choosing one column name adds a relationship for every table
	    // pair that shares it.
	    if(vec.indexOf(name) >= 0) {
	       datamodel.addRelationship(tnames[0], name, tnames[1], name, 0);
	    }
	 }
      }
      catch(Exception exc) {
	 XLog.print(exc);
      }
   }

   /**
    *
    * return true if save successfully.
    */
   final boolean saveDataModel() {
      // An invalid private-model setup blocks the save and brings its tab, index 2, to the front.
      if(!vpmPane.verify()) {
         tab.setSelectedIndex(2);
         return false;
      }

      try {
	 // Stored under dmname, the name the model had when loaded or last saved. The private models
	 // are then filed under the current name.
	 repository.updateDataModel(datamodel, dmname);
	 dmname = datamodel.getName();
	 repository.setVirtualPrivateModels(datamodel.getName(),
					    vpmPane.getVirtualPrivateModels());
      }
      catch(Exception exc) {
	 XLog.print(exc);
	 return false;
      }

      return true;
   }

   /**
    * Model properties dialog.
    */
   static class ModelPropertyDialog extends JDialog {
      /**
       * Create a new model property dialog.
       */
      public ModelPropertyDialog(DataModelDialog owner, Dialog parent) {
	 this(owner, parent, false);
      }

      /**
       * Create a new model property dialog.
       */
      public ModelPropertyDialog(DataModelDialog owner, Dialog parent,
				 boolean generate) {
	 // The dialog is modal, so showProperties blocks until OK or Cancel disposes it.
	 super(parent, Catalog.getString("Data Model Properties"), true);
	 this.owner = owner;

	 okListener = new ActionListener() {
	    public void actionPerformed(ActionEvent evt) {
	       String name = getModelName();
	       String msg = null;
	       String title = Catalog.getString("Invalid Name");

	       // Both checks run again on Enter in the name field. On an error the dialog stays open
	       // with ok false.
	       if(name == null || name.equals("")) {
		  msg = Catalog.getString("You must enter a name for the data model.");
	       }
	       // name cannot contain the "::" separator
	       else if(name.indexOf("::") >= 0) {
		  msg = Catalog.getString("Model names are not allowed to contain the text \"::\"");
	       }

	       if(msg != null) {
		  JOptionPane.showMessageDialog(ModelPropertyDialog.this, msg,
						title, 
						JOptionPane.ERROR_MESSAGE);
		  ok = false;
		  return;
	       }

	       ok = true;
	       dispose();
	    }
	 };

	 cancelListener = new ActionListener() {
	    public void actionPerformed(ActionEvent evt) {
	       ok = false;
	       dispose();
	    }
	 };

	 // enable the OK button only when a name is entered
	 nameListener = new DocumentListener() {
	     public void insertUpdate(DocumentEvent evt) {
	         String text = nameTF.getText();
	         okB.setEnabled(text != null && !text.equals(""));
	     }

	     public void removeUpdate(DocumentEvent evt) {
	         String text = nameTF.getText();
	         okB.setEnabled(text != null && !text.equals(""));
	     }

	     public void changedUpdate(DocumentEvent evt) {
	     }
	 };

	 // OK starts disabled; the document listener or setModelName enables it once a name is
	 // present.
	 okB = new JButton("  "+Catalog.getString("OK")+"  ");
	 cancelB = new JButton(Catalog.getString("Cancel"));
	 nameTF = new JTextField2(20);
	 descTA = new JTextArea(5, 20);
	 ok = false;

	 getContentPane().setLayout(new BorderLayout(5, 5));

	 JPanel centerP = new JPanel();
	 centerP.setLayout(new BorderLayout(5, 5));
	 centerP.setBorder(new EmptyBorder(2,2,2,2));
	 getContentPane().add(centerP, BorderLayout.CENTER);

	 JPanel namePanel = new JPanel();
	 namePanel.setLayout(new BorderLayout(5, 5));
	 namePanel.add(new JLabel(Catalog.getString("Name")+":"), BorderLayout.WEST);
	 namePanel.add(nameTF, BorderLayout.CENTER);
	 centerP.add(namePanel, BorderLayout.NORTH);
	 nameTF.getDocument().addDocumentListener(nameListener);

	 JPanel descriptionPanel = new JPanel();
	 descriptionPanel.setBorder(new TitledBorder(Catalog.getString("Description")+":"));
	 descriptionPanel.setLayout(new BorderLayout());
	 descriptionPanel.add(descTA, BorderLayout.CENTER);
	 centerP.add(descriptionPanel, BorderLayout.CENTER);
	 descTA.setBorder(nameTF.getBorder());

	 JPanel checkBoxP = new JPanel();

	 // The auto-generate checkbox exists only when generate is true, and autoGenerate reads it;
	 // the include-views checkbox is always created.
	 if(generate) {
	    checkBoxP.setLayout(new BoxLayout(checkBoxP, BoxLayout.Y_AXIS));
	    checkBoxP.add(generateCB = new JCheckBox(
               Catalog.getString("Auto-generate data model from physical datasource")));
	 }

	 checkBoxP.add(viewCB = new JCheckBox(
            Catalog.getString("Include database views")));
	 centerP.add(checkBoxP, BorderLayout.SOUTH);

	 JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	 buttonPanel.add(okB);
	 okB.addActionListener(okListener);
	 okB.setEnabled(false);
	 buttonPanel.add(cancelB);
	 cancelB.addActionListener(cancelListener);
	 getContentPane().add(buttonPanel, BorderLayout.SOUTH);

	 // Enter in the name field runs the same validation as pressing OK.
	 nameTF.addActionListener(okListener);
      }

      /**
       * Get model name.
       */
      public String getModelName() {
	 return nameTF.getText();
      }

      /**
       * Set model name.
       */
      public void setModelName(String name) {
          // Sets the OK state directly as well as through setText, so a non-empty preset name can
          // be confirmed without editing.
          okB.setEnabled(name != null && !name.equals(""));
	 nameTF.setText(name);
      }

      /**
       * Get data model description.
       */
      public String getModelDescription() {
	 return descTA.getText();
      }

      /**
       * Set data model description.
       */
      public void setModelDescription(String desc) {
	 descTA.setText(desc);
      }

      /**
       * Check if the views are included in the meta-data.
       */
      public boolean isIncludeViews() {
	 return viewCB.isSelected();
      }

      /**
       * Set if the views are included in the meta-data.
       */
      public void setIncludeViews(boolean vchecked) {
	 viewCB.setSelected(vchecked);
      }

      /**
       * Check if the model should be auto-generated.
       */
      public boolean autoGenerate() {
	 return generateCB.isSelected();
      }

      /**
       * Show the property dialog.
       */
      public boolean showProperties() {
	 // ok is reset before each showing; only the OK listener sets it true, so closing the window
	 // counts as cancelled.
	 ok = false;
	 invalidate();
	 Tool.show(this);

	 return ok;
      }

      /**
       * Stored but not read by any code of this class.
       */
      private final DataModelDialog owner;
      ActionListener okListener;
      ActionListener cancelListener;
      DocumentListener nameListener;
      JButton okB;
      private JButton cancelB;
      JTextField nameTF;
      private JTextArea descTA;
      private JCheckBox generateCB;
      private JCheckBox viewCB;
      boolean ok;
   }

   /**
    * Get meta-data.
    */
   synchronized XNode getMetaData(XDataSource source) {
      if(repository == null) {
	 return null;
      }

      if(source == null) {
	 return null;
      }

      if(metaData == null) {
	 try {
	    // The JDBC table meta-data is cleared before every fresh fetch from the repository.
	    JDBCUtil.clearTableMeta();
	    metaData = repository.getMetaData(session, source, null);
	 }
	 catch(Exception ex) {
	    // Only a "not connected" failure is retried: the data source is connected under its name
	    // prefixed with ":", prompting the user for connection parameters when any are defined,
	    // and the fetch is repeated once.
	    if(ex.getMessage() != null &&
	       ex.getMessage().startsWith("Data source not connected: ")) {
	       try {
		  UserVariable[] vars =
            ((XDataService) repository).getConnectionParameters(session,
					  ":" + source.getName());

		  if(vars != null && vars.length > 0) {
		     VariableTable params = 
			VariableEntry.show(Common2D.findFrame(this), vars);
		     ((XDataService) repository).connect(session,
					":" + source.getName(), params);
		  }
		  else {
		     ((XDataService) repository).connect(session,
					":" + source.getName(), null);
		  }

		  metaData = repository.getMetaData(session, source, null);
	       }
	       catch(Exception exc) {
		  XLog.print(exc);
	       }
	    }
	    else {
	       XLog.print(ex);
	    }
	 }

         // The raw tree is replaced by a new root that holds only table nodes, plus view nodes
         // when the model includes views, so the panes see just these.
         String[] ttype = null;

         if(metaData != null) {
            // only return tables to minimize the meta-data and delay caused
            // by large amount of view definition stuff
            if(datamodel.isIncludeViews()) {
               ttype = new String[] {"TABLE", "VIEW"};
            }
            else {
               ttype = new String[] {"TABLE"};
            }

            Enumeration tables = XUtil.findNodeWithType(metaData, ttype);

            metaData = new XNode();

            while(tables.hasMoreElements()) {
               // Each matching node is cloned before being added under the new root.
               XNode table = (XNode) ((XNode) tables.nextElement()).clone();
               metaData.addChild(table);

               // add the columns that are not yet children of the table
               try {
                  // Columns are merged by name: only those the table node does not already have
                  // are added. A failure for one table is logged, and that table keeps only the
                  // columns it already had.
                  XNode node = JDBCUtil.getTableColumns(table, repository, 
							session, (JDBCDataSource) source);

                  for(int j=0; j<node.getChildCount();j++) {
                     if(table.getChild(node.getChild(j).getName())==null) {
                        table.addChild(node.getChild(j));
                     }
                  }
               }
               catch(Exception ex) {
                  XLog.print(ex);
               }
            }
         }
      }

      return metaData;
   }

   /**
    * Each result row gives catalog, schema and table name in columns 1 to 3. The catalog,
    * catalogSep and schema attributes set here are the ones reverseEngineer reads to build
    * qualified names.
    */
   private void addTables(Object session, XDataSource datasource,
			  XNode metaData, ResultSet meta, String catalogSep, 
			  boolean useCatalog, boolean useSchema)
      throws Exception {
      while(meta.next()) {
	 String catalog = (String) meta.getObject(1);
	 String schema = (String) meta.getObject(2);
	 XNode tableMeta = new XNode(meta.getString(3));

	 if(useCatalog && catalog != null) {
	    tableMeta.setAttribute("catalog", catalog.trim());
	    tableMeta.setAttribute("catalogSep", catalogSep);
	 }

	 if(useSchema && schema != null) {
	    tableMeta.setAttribute("schema", schema.trim());
	 }

	 metaData.addChild(tableMeta);
	 // The table's columns come from the "this.Result" node of the repository's meta-data for that
	 // table node.
	 XTypeNode dataModel =
	    (XTypeNode) repository.getMetaData(session, datasource, tableMeta);
	 XNode data = (XTypeNode) dataModel.getNode("this.Result");

	 for(int j = 0; j < data.getChildCount(); j++) {
	    tableMeta.addChild(data.getChild(j));
	 }
      }
   }

   RenameListener renameListener = new RenameListener() {
      public void valueChanged(RenameEvent evt) {
	 String oname = evt.getOldName();
	 String nname = evt.getNewName();
	 String type = evt.getType();

	 // An entity is taken out and added back so the model holds it under its new name; if no
	 // entity has the old name, only the private models are updated.
	 if(type.equals("entity")) {
	    XEntity entity = datamodel.getEntity(oname);

	    // re-add the entity to the model under its new name
	    if(entity != null) {
	       datamodel.removeEntity(oname);
	       entity.setName(nname);
	       datamodel.addEntity(entity);
	    }

	    // update virtual private models referring to this entity
	    VirtualPrivateModel[] vpms = vpmPane.getVirtualPrivateModels();

	    for(int i = 0; i < vpms.length; i++) {
	       vpms[i].renameEntity(oname, nname);
	    }
	 }
	 else if(type.startsWith("attribute:")) {
	    // update virtual private models referring to this attribute
	    VirtualPrivateModel[] vpms = vpmPane.getVirtualPrivateModels();
	    // The type carries the owning entity after the prefix; for example "attribute:orders"
	    // gives the entity "orders".
	    String entity = type.substring("attribute:".length());

	    for(int i = 0; i < vpms.length; i++) {
	       vpms[i].renameAttribute(entity, oname, nname);
	    }
	 }
      }
   };

   /**
    * Load data model dialog.
    */
   static class LoadModelDialog extends JDialog {
      public LoadModelDialog(DataModelDialog owner, Frame frame) {
	 // Non-modal, so it can stay visible while the constructor's background thread keeps loading.
	 super(frame, Catalog.getString("Loading Data Model"), false);
	 this.owner = owner;

	 Container panel = new JPanel(new GridBagLayout());
	 GridBagConstraints c = new GridBagConstraints();
	 JComponent lblComp =
	    new JLabel(Catalog.getString("Loading database information."));
         lblComp.setFont(new Font("Dialog", Font.PLAIN, 12));
	 JComponent l1 = new JLabel(
            Catalog.getString("This may take several minutes for large databases."));
         l1.setFont(new Font("Dialog", Font.PLAIN, 12));
	 // The two labels are stacked in grid rows 0 and 1, with extra space above the first and below
	 // the second.
	 c.insets = new Insets(10, 10, 5, 10);
	 panel.add(lblComp, c);
	 c.insets = new Insets(0, 10, 10, 10);
	 c.gridy = 1;
	 panel.add(l1, c);
	 getContentPane().add(panel);

	 pack();
      }

      private final DataModelDialog owner;
   }

   /**
    * Cached result of getMetaData; set back to null to force a reload on the next addFolder.
    */
   XNode metaData = null;
   /**
    * Name under which the model is currently stored, used as the key on the next save.
    */
   String dmname;
   ActionListener listener = null;
   /**
    * Set only when a new model's properties are cancelled in the constructor's thread.
    */
   boolean cancelled = false;

   LogicalPane logicalPane;
   PhysicalPane physicalPane;
   VPMPane vpmPane;
   JTabbedPane tab;
   JPanel buttonPanel;
   JButton saveB, closeB, propsB, addPartB;
   XRepository repository;
   Object session;
   XDataSource datasource;
   XDataModel datamodel;
}
