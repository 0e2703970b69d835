/*
 * The data modeler window. restart rebuilds a tree from the repository: one node per data source,
 * with a child for each of its queries and, where one exists, a data model child. Selecting a node
 * makes showSelected build an editor in the detail area. It first tries a kind-specific property
 * pane loaded by class name, then falls back to the built-in forms or a text summary. The toolbar
 * actions write through the repository, rebuild the tree and reselect the affected node, and then
 * tell the registered add, rename and remove listeners. The static builder field holds the last
 * window made.
 */
package fendato.uql.builder;

import fendato.uql.*;
import fendato.uql.erm.XDataModel;
import fendato.uql.jdbc.*;
import fendato.uql.util.Config;
import fendato.uql.erm.*;
import fendato.util.Catalog;
import fendato.util.RenameEvent;
import fendato.util.RenameListener;
import java.awt.*;
import java.awt.event.*;
import java.util.*;
import java.util.List;
import javax.swing.*;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.*;

/**
 * The data modeler window: the registry's data sources, with their queries and data models, as
 * a tree; a pane to edit the selected one; commands to add, remove and preview. Changes are
 * saved to the registry files through the repository.
 */
public class XBuilder extends JFrame implements XBuildView {
   /**
    * The action fields are initialized before this body runs, so they already exist when the
    * toolbar buttons are made from them.
    */
   public XBuilder(XRepository repository) {
      super(Catalog.getString("Data Modeler"));
      this.repository = repository;
      // This is set before any dialog opens: WizardDialog's constructor takes getXBuilder as its
      // owner, and XBuildRuntime routes status messages here.
      builder = this;
      // Closing only hides the window, so the same instance and its listeners stay in use when it
      // is shown again.
      setDefaultCloseOperation(HIDE_ON_CLOSE);

      JToolBar tools = new JToolBar();
      tools.setFloatable(false);
      tools.add(XBuildPane.createToolButton(newDataSourceAction));
      tools.add(XBuildPane.createToolButton(newQueryAction));
      tools.add(XBuildPane.createToolButton(newDataModelAction));
      tools.add(XBuildPane.createToolButton(removeAction));
      tools.add(XBuildPane.createToolButton(refreshAction));

      tree.setRootVisible(false);
      tree.setShowsRootHandles(true);
      // Single selection lets getSelectedItem and getSelectedDataSource each read one selection
      // path.
      tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
      tree.addTreeSelectionListener(e -> showSelected());

      JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
         new JScrollPane(tree), detail);
      split.setDividerLocation(220);

      getContentPane().add(tools, BorderLayout.NORTH);
      getContentPane().add(split, BorderLayout.CENTER);
      getContentPane().add(status, BorderLayout.SOUTH);
      // restart needs the tree, detail area and status label in place, because it calls
      // showSelected, which rebuilds the detail area.
      restart();
      getRootPane().setPreferredSize(new Dimension(900, 620));
      setSize(900, 620);
   }

   /**
    * The last data modeler made.
    */
   public static XBuilder getXBuilder() {
      // Returns null until the first XBuilder is constructed; XBuildRuntime.setStatus checks for
      // that case.
      return builder;
   }

   public XRepository getRepository() {
      return repository;
   }

   public Object getSession() {
      return session;
   }

   public void setStatus(String msg) {
      // A single space instead of empty text keeps the status label from collapsing to zero
      // height.
      status.setText(msg == null ? " " : msg);
   }

   /**
    * Read the registries again and show them.
    */
   public void restart() {
      // Data model nodes carry the data source's name, because the repository keys a data model by
      // the name of its data source.
      root.removeAllChildren();

      for(String name : repository.getDataSourceNames()) {
         DefaultMutableTreeNode dsnode = new DefaultMutableTreeNode(new Item(DATASOURCE, name));
         root.add(dsnode);

         for(String q : repository.getQueryNames(name)) {
            dsnode.add(new DefaultMutableTreeNode(new Item(QUERY, q)));
         }

         if(repository.getDataModel(name) != null) {
            dsnode.add(new DefaultMutableTreeNode(new Item(DATAMODEL, name)));
         }
      }

      model.reload();

      // getRowCount is read again on each pass, so rows that an expansion makes visible are
      // expanded as well, and every level ends up open.
      for(int i = 0; i < tree.getRowCount(); i++) {
         tree.expandRow(i);
      }

      // Rebuilds the detail area for whatever is selected after the reload.
      showSelected();
   }

   public void showQuery(String name, int type) {
      // A query of the report is not in the tree, so it only gets a status message.
      if(type == 1) {
         setStatus(Catalog.getString("designer.qb.localQuery", name));
         return;
      }

      // Selects the first query node with that name in depth-first order. If no node matches, the
      // selection stays as it was.
      for(Enumeration<?> e = root.depthFirstEnumeration(); e.hasMoreElements();) {
         DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();

         if(node.getUserObject() instanceof Item && ((Item) node.getUserObject()).kind == QUERY &&
            ((Item) node.getUserObject()).name.equals(name))
         {
            TreePath path = new TreePath(node.getPath());
            tree.setSelectionPath(path);
            tree.scrollPathToVisible(path);
            return;
         }
      }
   }

   public void addRenameListener(RenameListener l) {
      renameListeners.add(l);
   }

   public void removeRenameListener(RenameListener l) {
      renameListeners.remove(l);
   }

   public void addActionListener(ActionListener l) {
      actionListeners.add(l);
   }

   public void removeActionListener(ActionListener l) {
      actionListeners.remove(l);
   }

   public void addRemoveListener(RemoveListener l) {
      removeListeners.add(l);
   }

   public void removeRemoveListener(RemoveListener l) {
      removeListeners.remove(l);
   }

   private void fireAdded(String name) {
      // Listeners receive the new item's name as the event's command string.
      ActionEvent evt = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, name);

      // Iterating over a copy lets a listener add or remove listeners during the event without a
      // ConcurrentModificationException.
      for(ActionListener l : new ArrayList<>(actionListeners)) {
         l.actionPerformed(evt);
      }
   }

   private void fireRenamed(String from, String to, String kind) {
      RenameEvent evt = new RenameEvent(this, from, to, kind);

      for(RenameListener l : new ArrayList<>(renameListeners)) {
         l.valueChanged(evt);
      }
   }

   private void fireRemoved(String name, String kind) {
      // The event's identifier is the kind string from KINDS, such as "query".
      RemoveEvent evt = new RemoveEvent(this, name, kind);

      for(RemoveListener l : new ArrayList<>(removeListeners)) {
         l.actionPerformed(evt);
      }
   }

   /**
    * The selected item, or null.
    */
   Item getSelectedItem() {
      // Returns null when nothing is selected or when the node's user object is not an Item.
      TreePath path = tree.getSelectionPath();
      Object obj = path == null ? null :
         ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
      return obj instanceof Item ? (Item) obj : null;
   }

   /**
    * The data source of the selected item, or null.
    */
   String getSelectedDataSource() {
      // Path component 0 is the hidden root and component 1 is a data source node. So for a query
      // or data model node this returns its parent data source: the path [root, "Sales", "orders"]
      // gives "Sales".
      TreePath path = tree.getSelectionPath();

      if(path == null || path.getPathCount() < 2) {
         return null;
      }

      return ((Item) ((DefaultMutableTreeNode) path.getPathComponent(1)).getUserObject()).name;
   }

   private void showSelected() {
      Item item = getSelectedItem();
      // The old editor is removed first, so a selection that matches no case leaves the detail
      // area empty.
      detail.removeAll();

      if(item != null && item.kind == DATASOURCE) {
         XDataSource ds = repository.getDataSource(item.name);

         if(ds != null) {
            detail.add(createDataSourcePane(ds), BorderLayout.CENTER);
         }
      }
      else if(item != null && item.kind == QUERY) {
         XQuery query = repository.getQuery(item.name);

         if(query != null) {
            // The pane gets the query's clone rather than the object the repository returned; the
            // repository is written only when Apply runs.
            detail.add(createQueryPane((XQuery) query.clone()), BorderLayout.CENTER);
         }
      }
      else if(item != null && item.kind == DATAMODEL) {
         XDataModel dm = repository.getDataModel(item.name);
         detail.add(createDataModelPane(dm), BorderLayout.CENTER);
      }

      // Swing needs revalidate and repaint after removeAll and add before it lays out and draws
      // the new pane.
      detail.revalidate();
      detail.repaint();
   }

   /**
    * The physical views, logical models and virtual private models of a data model.
    */
   static String describe(XDataModel dm) {
      // Builds the plain-text summary shown when a data model's panes cannot be loaded. It lists
      // each physical view with its tables and relationships, each logical model with its
      // partition in parentheses and each entity's attributes as table.column (for example "
      // city = CUSTOMER.CITY"), and then the names of the private models.
      StringBuilder buf = new StringBuilder(Catalog.getString("Data Model") + ": " +
         dm.getName() + "\n");

      for(Enumeration<XPartition> e = dm.getPartitions(); e.hasMoreElements();) {
         XPartition p = e.nextElement();
         buf.append("\n").append(Catalog.getString("Physical View")).append(": ")
            .append(p.getName()).append("\n");

         for(Enumeration<String> t = p.getTables(); t.hasMoreElements();) {
            buf.append("   ").append(t.nextElement()).append("\n");
         }

         for(Enumeration<XRelationship> r = p.getRelationships(); r.hasMoreElements();) {
            buf.append("   ").append(r.nextElement()).append("\n");
         }
      }

      for(Enumeration<String> e = dm.getLogicalModelNames(); e.hasMoreElements();) {
         XLogicalModel lm = dm.getLogicalModel(e.nextElement());
         buf.append("\n").append(Catalog.getString("Logical Model")).append(": ")
            .append(lm.getName()).append(" (").append(lm.getPartition()).append(")\n");

         for(Enumeration<XEntity> en = lm.getEntities(); en.hasMoreElements();) {
            XEntity entity = en.nextElement();
            buf.append("   ").append(entity.getName()).append("\n");

            for(Enumeration<XAttribute> a = entity.getAttributes(); a.hasMoreElements();) {
               XAttribute attr = a.nextElement();
               buf.append("      ").append(attr.getName()).append(" = ")
                  .append(attr.getTable()).append(".").append(attr.getColumn()).append("\n");
            }
         }
      }

      for(Enumeration<VirtualPrivateModel> e = dm.getVirtualPrivateModels();
          e.hasMoreElements();)
      {
         buf.append("\n").append(Catalog.getString("Virtual Private Model")).append(": ")
            .append(e.nextElement().getName()).append("\n");
      }

      return buf.toString();
   }

   /**
    * The data model pane (its views, logical models and private models; "edit" on one of them
    * opens its own pane), with Apply; else a summary of the model.
    */
   private JComponent createDataModelPane(XDataModel dm) {
      // DataModelProperty is reached only by name and reflection, so the modeler still runs when
      // that pane is not in the build. Any Throwable, such as a missing class or method or a
      // failed call, falls back to the read-only summary.
      try {
         Class cls = Class.forName("fendato.uql.erm.gui.DataModelProperty");
         PropertyPane pane = (PropertyPane) cls.getConstructor().newInstance();
         pane.setSession(session);
         // The pane and the edit listener share one copy, so changes made in part dialogs are
         // included when Apply saves that copy under the model's existing name.
         XDataModel copy = (XDataModel) dm.clone();
         cls.getMethod("setDataModel", XDataModel.class).invoke(pane, copy);
         cls.getMethod("addEditListener", ActionListener.class).invoke(pane,
            (ActionListener) e -> editModelPart(copy, e.getSource()));
         // Apply saves only when verify passes, then clears the changed flag so the pane counts as
         // saved.
         return withApply(pane, () -> {
            if(pane.verify(true)) {
               repository.updateDataModel(copy, dm.getName());
               pane.setValueChanged(false);
               setStatus(Catalog.getString("Saved") + ": " + dm.getName());
            }
         });
      }
      catch(Throwable ex) {
         JTextArea text = new JTextArea(describe(dm));
         text.setEditable(false);
         return new JScrollPane(text);
      }
   }

   /**
    * Open the pane of a physical view, logical model or private model of a data model in a
    * dialog, where that pane is in the build; OK keeps the changes in the model.
    */
   private void editModelPart(XDataModel dm, Object part) {
      // Any part that is neither a physical view nor a logical model is handled as a virtual
      // private model, with the matching pane class and setter.
      String cls = part instanceof XPartition ? "PhysicalModelProperty" :
         part instanceof XLogicalModel ? "LogicalModelProperty" : "VpmProperty";
      String setter = part instanceof XPartition ? "setPartition" :
         part instanceof XLogicalModel ? "setLogicalModel" : "setVirtualPrivateModel";

      try {
         Class c = Class.forName("fendato.uql.erm.gui." + cls);
         PropertyPane pane = (PropertyPane) c.getConstructor().newInstance();
         pane.setSession(session);
         c.getMethod("setDataModel", XDataModel.class).invoke(pane, dm);

         // The setter is matched by name and by a first parameter type that accepts the part. A
         // setter with two parameters gets true as its second argument.
         for(java.lang.reflect.Method m : c.getMethods()) {
            if(m.getName().equals(setter) && m.getParameterCount() >= 1 &&
               m.getParameterTypes()[0].isInstance(part))
            {
               m.invoke(pane, m.getParameterCount() == 1 ? new Object[] {part} :
                  new Object[] {part, true});
               break;
            }
         }

         if(JOptionPane.showConfirmDialog(this, pane, String.valueOf(part),
            JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION &&
            pane.verify(true))
         {
            // the panes edit a copy of a view or model: it takes the place of the old one
            Object edited = c.getMethod("g" + setter.substring(1)).invoke(pane);

            // dm here is the copy made in createDataModelPane, so the edited part reaches the
            // repository only when that pane's Apply runs.
            if(edited instanceof XPartition) {
               dm.addPartition((XPartition) edited);
            }
            else if(edited instanceof XLogicalModel) {
               dm.addLogicalModel((XLogicalModel) edited);
            }
            else {
               dm.addVirtualPrivateModel((VirtualPrivateModel) edited);
            }
         }
      }
      catch(Throwable ex) {
         // A pane that cannot be loaded, set up or read back shows the model's text summary in a
         // message dialog instead.
         JTextArea text = new JTextArea(describe(dm));
         text.setEditable(false);
         JOptionPane.showMessageDialog(this, new JScrollPane(text), String.valueOf(part),
            JOptionPane.PLAIN_MESSAGE);
      }
   }

   /**
    * The property pane of a data source's kind (where it is in the build), with Apply; else
    * the modeler's own form.
    */
   private JComponent createDataSourcePane(XDataSource ds) {
      try {
         // Config maps the data source's type to a pane class name. When there is no mapping or
         // the class fails to load, the catch falls back to DataSourcePane.
         DataSourceProperty pane = (DataSourceProperty) Class.forName(
            Config.getDataSourcePane(ds.getType())).getConstructor().newInstance();
         pane.setSession(session);
         pane.setDataSource((XDataSource) ds.clone());
         // Unlike DataSourcePane.apply, this Apply neither checks the name through isNewName nor
         // fires a rename event. It passes the original name as the second argument to
         // updateDataSource.
         return withApply(pane, () -> {
            if(pane.verify(true)) {
               repository.updateDataSource(pane.getDataSource(), ds.getName());
               pane.setValueChanged(false);
               setStatus(Catalog.getString("Saved") + ": " + ds.getName());
            }
         });
      }
      catch(Throwable ex) {
         return new DataSourcePane(ds);
      }
   }

   /**
    * The property pane of a query's kind (where it is in the build), with Apply and Preview;
    * else the modeler's own form.
    */
   private JComponent createQueryPane(XQuery query) {
      try {
         QueryProperty pane = (QueryProperty) Class.forName(
            Config.getQueryPane(query.getType())).getConstructor().newInstance();
         pane.setSession(session);
         pane.setQuery(query);
         JComponent comp = withApply(pane, () -> {
            if(pane.verify(true)) {
               repository.updateQuery(pane.getQuery(), query.getName());
               pane.setValueChanged(false);
               setStatus(Catalog.getString("Saved") + ": " + query.getName());
            }
         });
         JButton preview = new JButton(Catalog.getString("Preview"));
         preview.addActionListener(e -> pane.preview());
         ((JPanel) ((BorderLayout) comp.getLayout()).getLayoutComponent(BorderLayout.SOUTH))
            .add(preview);
         return comp;
      }
      catch(Throwable ex) {
         return new QueryPane(query);
      }
   }

   /**
    * Lets an apply action throw checked exceptions; withApply reports them through error.
    */
   private interface Apply {
      void apply() throws Exception;
   }

   /**
    * Puts the pane in the center with a button row below it. An exception from the action is
    * logged and shown in a dialog, and the pane stays as it is.
    */
   private JComponent withApply(JComponent pane, Apply apply) {
      JPanel panel = new JPanel(new BorderLayout());
      JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
      JButton applyB = new JButton(Catalog.getString("Apply"));
      applyB.addActionListener(e -> {
         try {
            apply.apply();
         }
         catch(Exception ex) {
            error(ex);
         }
      });
      buttons.add(applyB);
      panel.add(pane, BorderLayout.CENTER);
      panel.add(buttons, BorderLayout.SOUTH);
      return panel;
   }

   private void select(int kind, String name) {
      // The tree is rebuilt from the repository first, so an item that was just added or renamed
      // has a node. Setting the selection then fires the listener that calls showSelected.
      restart();

      for(Enumeration<?> e = root.depthFirstEnumeration(); e.hasMoreElements();) {
         DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
         Object obj = node.getUserObject();

         if(obj instanceof Item && ((Item) obj).kind == kind && ((Item) obj).name.equals(name)) {
            tree.setSelectionPath(new TreePath(node.getPath()));
            return;
         }
      }
   }

   /**
    * A unique name with the prefix.
    */
   private static String uniqueName(String prefix, String[] names) {
      // Adds the smallest counter that makes the name unused. For example, prefix "DataSource"
      // with {"DataSource", "DataSource1"} taken gives "DataSource2"; an unused prefix comes back
      // unchanged.
      Set<String> used = new HashSet<>(Arrays.asList(names));
      String name = prefix;

      for(int i = 1; used.contains(name); i++) {
         name = prefix + i;
      }

      return name;
   }

   private void error(Exception ex) {
      XLog.print(ex);
      // Exceptions without a message, such as many NullPointerExceptions, show their toString
      // instead.
      JOptionPane.showMessageDialog(this, ex.getMessage() == null ? ex.toString() :
         ex.getMessage(), Catalog.getString("Error"), JOptionPane.ERROR_MESSAGE);
   }

   /**
    * Check a data source's new name (valid, not taken by another), telling what is wrong.
    */
   private boolean isNewName(String name, String oldName) {
      // An invalid name reports its own message first. The taken check runs only when the name
      // differs from oldName, so a data source may keep its own name. With oldName null, as for a
      // new data source, any existing name counts as taken.
      String msg = BuilderUtil.isNameValid(name);
      msg = "Valid".equals(msg) ? null : msg;

      if(msg == null && !name.equals(oldName) && repository.getDataSource(name) != null) {
         msg = Catalog.getString("The name is taken") + ": " + name;
      }

      if(msg != null) {
         JOptionPane.showMessageDialog(XBuilder.this, msg);
      }

      return msg == null;
   }

   private final AbstractAction newDataSourceAction =
      new AbstractAction(Catalog.getString("New Data Source")) {
      public void actionPerformed(ActionEvent e) {
         // Proposes a free name, and lists display names built in the same order as types.
         JTextField nameTF = new JTextField(uniqueName("DataSource",
            repository.getDataSourceNames()), 20);
         String[] types = Config.getDataSourceTypes();
         String[] labels = new String[types.length];

         for(int i = 0; i < types.length; i++) {
            labels[i] = Config.getDisplayName(types[i]);
         }

         JComboBox<String> typeCB = new JComboBox<>(labels);
         JPanel pane = new JPanel(new GridLayout(2, 2, 4, 4));
         pane.add(new JLabel(Catalog.getString("Name") + ":"));
         pane.add(nameTF);
         pane.add(new JLabel(Catalog.getString("Type") + ":"));
         pane.add(typeCB);

         if(JOptionPane.showConfirmDialog(XBuilder.this, pane,
            Catalog.getString("New Data Source"), JOptionPane.OK_CANCEL_OPTION,
            JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION)
         {
            return;
         }

         String name = nameTF.getText().trim();

         if(!isNewName(name, null)) {
            return;
         }

         // The combo box's index maps back into types, because labels was filled at the same
         // positions.
         String type = types[typeCB.getSelectedIndex()];

         try {
            XDataSource ds = (XDataSource) Class.forName(Config.getDataSourceClass(type))
               .getConstructor().newInstance();
            ds.setName(name);
            DataSourceWizard wizard = createWizard(type);

            // A kind without a wizard is saved right away with only its name set.
            if(wizard == null) {
               addDataSource(ds);
               return;
            }

            wizard.setDataSource(ds);
            // The listener runs only on Finish, so cancelling the wizard adds nothing. The name
            // from the dialog is set again on whatever data source the wizard ends with.
            wizard.show(ev -> {
               XDataSource made = wizard.getDataSource();
               made.setName(name);
               addDataSource(made);
            });
         }
         catch(Exception ex) {
            error(ex);
         }
      }
   };

   /**
    * The wizard of a data source kind, where it is in the build.
    */
   private static DataSourceWizard createWizard(String type) {
      // Catches Throwable so that a wizard class missing from the build, which raises
      // NoClassDefFoundError, also gives null.
      try {
         return (DataSourceWizard) Class.forName(Config.getDataSourceWizard(type))
            .getConstructor().newInstance();
      }
      catch(Throwable ex) {
         return null;
      }
   }

   private void addDataSource(XDataSource ds) {
      // A null old name saves a new entry. When the save throws, neither the selection nor the
      // listeners run.
      try {
         repository.updateDataSource(ds, null);
         select(DATASOURCE, ds.getName());
         fireAdded(ds.getName());
      }
      catch(Exception ex) {
         error(ex);
      }
   }

   private final AbstractAction newQueryAction = new AbstractAction(Catalog.getString("New Query")) {
      public void actionPerformed(ActionEvent e) {
         // Proposes the data source of the selected node, if any, for the new query.
         XQuery query = QueryDialog.prompt(XBuilder.this, repository.getDataSourceNames(),
            repository, null, getSelectedDataSource());

         // A true result means a wizard is open and adds the query on Finish; otherwise the query
         // is added right away.
         if(query != null && !runWizard(query)) {
            addQuery(query);
         }
      }
   };

   /**
    * Define a new query in the wizard of its kind, where that wizard is in the build.
    */
   private boolean runWizard(XQuery query) {
      String cls = Config.getQueryWizard(query.getType());

      try {
         Object obj = Class.forName(cls).getConstructor().newInstance();

         // A class under that name that does not implement QueryWizard also falls through to
         // false.
         if(obj instanceof QueryWizard) {
            QueryWizard wiz = (QueryWizard) obj;
            wiz.setSession(session);
            wiz.setQuery(query);
            wiz.show(this, e -> addQuery(wiz.getQuery()));
            return true;
         }
      }
      catch(Throwable ex) {
         // no wizard of the kind in the build: the query pane defines it
      }

      return false;
   }

   private void addQuery(XQuery query) {
      try {
         // The order is save, then select, then notify, so listeners hear about the query after
         // the tree already shows it.
         repository.updateQuery(query, null);
         select(QUERY, query.getName());
         fireAdded(query.getName());
      }
      catch(Exception ex) {
         error(ex);
      }
   }

   private final AbstractAction newDataModelAction =
      new AbstractAction(Catalog.getString("New Data Model")) {
      public void actionPerformed(ActionEvent e) {
         String dsname = getSelectedDataSource();

         // A data model needs a selected node under a JDBC data source, and it is keyed by that
         // data source's name.
         if(dsname == null || !(repository.getDataSource(dsname) instanceof JDBCDataSource)) {
            JOptionPane.showMessageDialog(XBuilder.this,
               Catalog.getString("Select a JDBC data source first."));
            return;
         }

         try {
            // An existing data model is only selected, not replaced. No add event fires in either
            // case.
            if(repository.getDataModel(dsname) == null) {
               repository.updateDataModel(new XDataModel(dsname), null);
            }

            select(DATAMODEL, dsname);
         }
         catch(Exception ex) {
            error(ex);
         }
      }
   };

   private final AbstractAction removeAction = new AbstractAction(Catalog.getString("Remove")) {
      public void actionPerformed(ActionEvent e) {
         Item item = getSelectedItem();

         // Does nothing when nothing is selected or when the user answers No.
         if(item == null || JOptionPane.showConfirmDialog(XBuilder.this,
            Catalog.getString("Remove") + " " + item.name + "?", Catalog.getString("Confirm"),
            JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
         {
            return;
         }

         try {
            if(item.kind == DATASOURCE) {
               repository.removeDataSource(item.name);
            }
            else if(item.kind == QUERY) {
               repository.removeQuery(item.name);
            }
            else {
               // The else branch covers data model nodes, whose name is their data source's name,
               // as restart built them.
               repository.removeDataModel(item.name);
            }

            // The tree is rebuilt before listeners hear the event, so they see the entry already
            // gone.
            restart();
            fireRemoved(item.name, KINDS[item.kind]);
         }
         catch(Exception ex) {
            error(ex);
         }
      }
   };

   private final AbstractAction refreshAction = new AbstractAction(Catalog.getString("Refresh")) {
      public void actionPerformed(ActionEvent e) {
         restart();
      }
   };

   /**
    * Edits a data source: name, description and the settings of its kind.
    */
   private class DataSourcePane extends JPanel {
      DataSourcePane(XDataSource ds) {
         super(new BorderLayout());
         // Edits a clone; oldName keeps the stored name so that apply can save over it and detect
         // a rename.
         this.ds = (XDataSource) ds.clone();
         this.oldName = ds.getName();
         JPanel form = new JPanel(new GridBagLayout());
         addRow(form, "Name", nameTF);
         addRow(form, "Description", descTF);
         nameTF.setText(ds.getName());
         descTF.setText(ds.getDescription());

         // The connection rows and the Test button appear only for JDBC data sources.
         if(ds instanceof JDBCDataSource) {
            JDBCDataSource jds = (JDBCDataSource) ds;
            addRow(form, "URL", urlTF);
            addRow(form, "Driver", driverTF);
            addRow(form, "User", userTF);
            addRow(form, "Password", passwordTF);
            addRow(form, "Default Database", dbTF);
            addRow(form, "", loginCB);
            urlTF.setText(jds.getURL());
            driverTF.setText(jds.getDriver());
            userTF.setText(jds.getUser());
            passwordTF.setText(jds.getPassword());
            dbTF.setText(jds.getDefaultDatabase());
            loginCB.setSelected(jds.isRequireLogin());
         }

         JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
         JButton apply = new JButton(Catalog.getString("Apply"));
         JButton test = new JButton(Catalog.getString("Test Connection"));
         apply.addActionListener(e -> apply());
         test.addActionListener(e -> test());
         buttons.add(apply);

         if(ds instanceof JDBCDataSource) {
            buttons.add(test);
         }

         JPanel north = new JPanel(new BorderLayout());
         north.add(form, BorderLayout.NORTH);
         north.add(buttons, BorderLayout.SOUTH);
         add(north, BorderLayout.NORTH);
         add(new JScrollPane(tables), BorderLayout.CENTER);
      }

      void update() {
         // Copies the fields into the clone. Name, URL and driver are trimmed. An empty user or
         // database becomes null, while the password is kept even when empty.
         ds.setName(nameTF.getText().trim());
         ds.setDescription(descTF.getText());

         if(ds instanceof JDBCDataSource) {
            JDBCDataSource jds = (JDBCDataSource) ds;
            jds.setURL(urlTF.getText().trim());
            jds.setDriver(driverTF.getText().trim());
            jds.setUser(userTF.getText().isEmpty() ? null : userTF.getText());
            jds.setPassword(new String(passwordTF.getPassword()));
            jds.setDefaultDatabase(dbTF.getText().isEmpty() ? null : dbTF.getText());
            jds.setRequireLogin(loginCB.isSelected());
         }
      }

      void apply() {
         update();

         // A name that is invalid or taken stops the save after a message; the clone already holds
         // the field values.
         if(!isNewName(ds.getName(), oldName)) {
            return;
         }

         try {
            // A further clone is saved, so the repository does not hold this pane's object.
            repository.updateDataSource((XDataSource) ds.clone(), oldName);

            if(!ds.getName().equals(oldName)) {
               fireRenamed(oldName, ds.getName(), KINDS[DATASOURCE]);
            }

            // select rebuilds the tree and the detail area, so this pane is removed right after
            // the save.
            select(DATASOURCE, ds.getName());
            setStatus(Catalog.getString("Saved") + ": " + ds.getName());
         }
         catch(Exception ex) {
            error(ex);
         }
      }

      /**
       * Connect and list the tables.
       */
      void test() {
         // Tests the values in the fields, not the saved ones, because update writes them into the
         // clone first.
         update();
         DefaultListModel<String> list = new DefaultListModel<>();

         try {
            XNode root = JDBCHandler.getMetaData((JDBCDataSource) ds, null, null);

            for(int i = 0; i < root.getChildCount(); i++) {
               list.addElement(root.getChild(i).getName());
            }

            tables.setModel(list);
            // Counts each child of the metadata root as a table, giving for example "Connected: 12
            // tables".
            setStatus(Catalog.getString("Connected") + ": " + root.getChildCount() + " " +
               Catalog.getString("tables"));
         }
         catch(Exception ex) {
            error(ex);
         }
      }

      private final XDataSource ds;
      private final String oldName;
      private final JTextField nameTF = new JTextField(30);
      private final JTextField descTF = new JTextField(30);
      private final JTextField urlTF = new JTextField(30);
      private final JTextField driverTF = new JTextField(30);
      private final JTextField userTF = new JTextField(30);
      private final JPasswordField passwordTF = new JPasswordField(30);
      private final JTextField dbTF = new JTextField(30);
      private final JCheckBox loginCB = new JCheckBox(Catalog.getString("Require Login"));
      private final JList<String> tables = new JList<>();
   }

   /**
    * Edits a query of a kind without a property pane: name and max rows; previews its rows.
    */
   private class QueryPane extends JPanel {
      /**
       * The query given here is already the clone made in showSelected.
       */
      QueryPane(XQuery query) {
         super(new BorderLayout());
         this.query = query;
         this.oldName = query.getName();
         JPanel form = new JPanel(new GridBagLayout());
         addRow(form, "Name", nameTF);
         addRow(form, "Max Rows", maxTF);
         nameTF.setText(query.getName());
         maxTF.setText(String.valueOf(query.getMaxRows()));

         JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
         JButton apply = new JButton(Catalog.getString("Apply"));
         JButton preview = new JButton(Catalog.getString("Preview"));
         JButton wizard = new JButton(Catalog.getString("Edit in Wizard"));
         apply.addActionListener(e -> apply());
         preview.addActionListener(e -> preview());
         wizard.addActionListener(e -> editInWizard());
         buttons.add(apply);
         buttons.add(preview);
         buttons.add(wizard);

         JPanel north = new JPanel(new BorderLayout());
         north.add(form, BorderLayout.NORTH);
         north.add(buttons, BorderLayout.SOUTH);
         JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, north,
            new JScrollPane(rows));
         split.setDividerLocation(260);
         add(split, BorderLayout.CENTER);
      }

      boolean update() {
         query.setName(nameTF.getText().trim());

         try {
            // An empty or non-numeric entry such as "abc" sets the maximum row count to 0.
            query.setMaxRows(Integer.parseInt(maxTF.getText().trim()));
         }
         catch(NumberFormatException ex) {
            query.setMaxRows(0);
         }

         return true;
      }

      void apply() {
         update();

         try {
            // Saves a clone under the old name, then fires a rename event only when the name
            // changed.
            repository.updateQuery((XQuery) query.clone(), oldName);

            if(!query.getName().equals(oldName)) {
               fireRenamed(oldName, query.getName(), KINDS[QUERY]);
            }

            select(QUERY, query.getName());
            setStatus(Catalog.getString("Saved") + ": " + query.getName());
         }
         catch(Exception ex) {
            error(ex);
         }
      }

      /**
       * Edit the query in the wizard of its kind; Finish saves it.
       */
      void editInWizard() {
         // The wizard gets a clone, so cancelling it leaves this pane's query untouched. On
         // Finish, the wizard's query is saved under the old name. Any failure, including a class
         // that is not a QueryWizard, shows the message.
         update();

         try {
            QueryWizard wiz = (QueryWizard) Class.forName(Config.getQueryWizard(
               query.getType())).getConstructor().newInstance();
            wiz.setSession(session);
            wiz.setQuery((XQuery) query.clone());
            wiz.show(XBuilder.this, e -> {
               try {
                  repository.updateQuery(wiz.getQuery(), oldName);
                  select(QUERY, wiz.getQuery().getName());
               }
               catch(Exception ex) {
                  error(ex);
               }
            });
         }
         catch(Throwable ex) {
            JOptionPane.showMessageDialog(XBuilder.this, Catalog.getString(
               "No wizard for queries of this kind."));
         }
      }

      void preview() {
         update();

         try {
            // Runs the query with an empty variable table.
            XTableNode table = (XTableNode) repository.execute(session, query,
               new VariableTable(), true);
            String[] names = new String[table.getColCount()];

            for(int i = 0; i < names.length; i++) {
               names[i] = table.getName(i);
            }

            DefaultTableModel data = new DefaultTableModel(names, 0);

            // Shows at most 500 rows. For example, a result of 1200 rows fills 500, and the status
            // then reads "500 rows".
            while(table.next() && data.getRowCount() < 500) {
               Object[] row = new Object[names.length];

               for(int i = 0; i < row.length; i++) {
                  row[i] = table.getObject(i);
               }

               data.addRow(row);
            }

            rows.setModel(data);
            setStatus(data.getRowCount() + " " + Catalog.getString("rows"));
         }
         catch(Exception ex) {
            error(ex);
         }
      }

      private final XQuery query;
      private final String oldName;
      private final JTextField nameTF = new JTextField(30);
      private final JTextField maxTF = new JTextField(8);
      private final JTable rows = new JTable();
   }

   /**
    * Leaving gridy at its default RELATIVE puts each label below the previous one in column 0 and
    * each field below the previous field in column 1. The pairs line up because each call adds
    * exactly one of each.
    */
   private static void addRow(JPanel form, String label, JComponent comp) {
      GridBagConstraints c = new GridBagConstraints();
      c.gridx = 0;
      c.anchor = GridBagConstraints.WEST;
      c.insets = new Insets(2, 4, 2, 4);
      // An empty label skips the catalog lookup, as for the Require Login check box row.
      form.add(new JLabel(label.isEmpty() ? "" : Catalog.getString(label)), c);
      c.gridx = 1;
      c.fill = GridBagConstraints.HORIZONTAL;
      c.weightx = 1;
      form.add(comp, c);
   }

   /**
    * A tree item: a data source, query or data model, by name.
    */
   static class Item {
      Item(int kind, String name) {
         this.kind = kind;
         this.name = name;
      }

      /**
       * A data model node's name equals its parent data source's name, so the tree shows the fixed
       * label instead.
       */
      public String toString() {
         return kind == DATAMODEL ? Catalog.getString("Data Model") : name;
      }

      final int kind;
      final String name;
   }

   /**
    * These constants index KINDS, so their values and the array's order must match.
    */
   static final int DATASOURCE = 0;
   static final int QUERY = 1;
   static final int DATAMODEL = 2;
   private static final String[] KINDS = {"datasource", "query", "datamodel"};
   private static XBuilder builder;
   private final XRepository repository;
   /**
    * One plain object per window, passed as the session to every pane, wizard and query run that
    * this window starts.
    */
   private final Object session = new Object();
   private final DefaultMutableTreeNode root = new DefaultMutableTreeNode();
   private final DefaultTreeModel model = new DefaultTreeModel(root);
   final JTree tree = new JTree(model);
   private final JPanel detail = new JPanel(new BorderLayout());
   private final JLabel status = new JLabel(" ");
   private final List<RenameListener> renameListeners = new ArrayList<>();
   private final List<ActionListener> actionListeners = new ArrayList<>();
   private final List<RemoveListener> removeListeners = new ArrayList<>();
}
