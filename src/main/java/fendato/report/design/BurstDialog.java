/*
 * Lets a report designer turn report bursting on or off and edit one BurstInfo held by the dialog.
 * It holds a partition element with its checked columns, plus a user and a role mapping; each
 * mapping names a query or logical model, the column holding the user or role, and a data column
 * for every partition column. populate reads the report's BurstInfo, or a fresh one, into the
 * three tab panes, and leaving a tab writes that pane back into the shared burstInfo. OK runs
 * update, which validates every pane in tab order and stores the result on the report. The mapping
 * tabs are rebuilt from the partition columns, so they are enabled only while the partition tab is
 * valid, and isOK tells the caller of this modal dialog whether OK succeeded.
 */
package fendato.report.design;

import fendato.report.ReportElement;
import fendato.report.ReportLog;
import fendato.report.ReportSheet;
import fendato.report.internal.BurstInfo;
import fendato.report.internal.DesignSession;
import fendato.report.internal.ElementIterator;
import fendato.report.internal.TableGroupable;
import fendato.report.internal.binding.BaseField;
import fendato.report.internal.binding.Field;
import fendato.report.internal.binding.SourceAttr;
import fendato.uql.ColumnSelection;
import fendato.uql.XDataSource;
import fendato.uql.XQuery;
import fendato.uql.XRepository;
import fendato.uql.erm.DataRef;
import fendato.uql.erm.XAttribute;
import fendato.uql.erm.XDataModel;
import fendato.uql.erm.XEntity;
import fendato.uql.erm.XLogicalModel;
import fendato.uql.schema.XTypeNode;
import fendato.uql.util.Config;
import fendato.util.Catalog;
import fendato.util.gui.CommandPanel;
import fendato.util.gui.Common2D;
import fendato.util.gui.GuiTool;
import fendato.widget.Grid2Layout;
import fendato.widget.STree;
import fendato.widget.TreeCombo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

import javax.help.CSH;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * BurstDialog lets the user configure report bursting: the partition
 * element and columns, and the user and role mappings.
 */
public class BurstDialog extends JDialog {
   /**
    * Create a burst dialog.
    * @param frame the parent of the dialog.
    */
   public BurstDialog(Component frame, ReportSheet report) {
      // Field initializers have already run here, so the buttons, check box and all three panes
      // exist; burstInfo stays null until populate runs at the end of this constructor, so nothing
      // before that may read it.
      super(Common2D.findFrame(frame));

      setModal(true);
      this.setTitle(catalog.getString("Report Bursting"));
      // With the default close disabled, the window listener below sends closing through cancel,
      // so closing the window never runs update and leaves ok false.
      this.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
      this.report = report;
      // Pressing Enter anywhere in the dialog fires OK and thus the full validation in update.
      getRootPane().setDefaultButton(okB);
      getContentPane().setLayout(new BorderLayout(0, 2));
      getContentPane().add(burstCB, BorderLayout.NORTH);
      folder.add(partitionPane, catalog.getString("Element"));
      folder.add(userPane, catalog.getString("User"));
      folder.add(rolePane, catalog.getString("Role"));
      getContentPane().add(folder, BorderLayout.CENTER);
      JPanel buttonPane = new CommandPanel();
      buttonPane.add(okB);
      buttonPane.add(cancelB);
      getContentPane().add(buttonPane, BorderLayout.SOUTH);

      burstCB.addActionListener(changeListener);
      folder.addChangeListener(folderListener);
      okB.addActionListener(okListener);
      cancelB.addActionListener(cancelListener);
      addWindowListener(new WindowAdapter() {
         public void windowClosing(WindowEvent e) {
            cancel();
         }
      });
      folder.setBorder(new EmptyBorder(1, 1, 1, 1));
      folder.setPreferredSize(new Dimension(400, 300));

      if(Designer.getCSHelpListener() != null) {
         JButton helpB = new JButton(this.catalog.getString("Help"));

         helpB.addActionListener(Designer.getCSHelpListener());
         ((CommandPanel) buttonPane).setHelpButton(helpB);

         CSH.setHelpIDString(burstCB, "popup.burst.burst");
      }

      // Must come last: selecting items during population fires elementListener and the tree
      // listeners, which have to be wired first.
      populate();
   }

   /**
    * True only after OK passed update and the dialog was disposed; Cancel or closing the window
    * leaves it false.
    */
   public boolean isOK() {
      return ok;
   }

   /**
    * Populate the options.
    */
   private void populate() {
      // The check box mirrors whether the report already has bursting. When it has none, a blank
      // BurstInfo is created so the panes always have an object to read and write; it reaches the
      // report only through update with bursting checked.
      burstInfo = report.getBurstInfo();
      burstCB.setSelected(burstInfo != null);

      if(burstInfo == null) {
         burstInfo = new BurstInfo();
      }

      // The partition pane goes first because the mapping panes build one row per partition column
      // read from burstInfo.
      partitionPane.populate();
      userPane.populate();
      rolePane.populate();

      setEnabled();
   }

   /**
    * Update the contents of the burstInfo object and copy to report.
    * @return true if OK.
    */
   private boolean update() {
      // An unchecked box clears the report's bursting without checking any pane. Otherwise the
      // panes are validated in tab order, and the first failing one is brought to the front after
      // showing its own message; panes before it may already have written into burstInfo.
      if(!burstCB.isSelected()) {
         report.setBurstInfo(null);
         return true;
      }

      if(!partitionPane.update()) {
         folder.setSelectedIndex(0);
         return false;
      }

      if(!userPane.update()) {
         folder.setSelectedIndex(1);
         return false;
      }

      if(!rolePane.update()) {
         folder.setSelectedIndex(2);
         return false;
      }
      
      // At least one of the user and role mappings must name a source; a mapping pane with no
      // usable tree node stores a null query.
      if(burstInfo.getUserQuery() == null && burstInfo.getRoleQuery() == null) {
         GuiTool.showMessageDialog(this, 
            catalog.getString("designer.burst.missingQuery"));
         return false;
      }

      report.setBurstInfo(burstInfo);
      return true;
   }

   /**
    * Recomputes which panes and tabs can be used. Example: bursting checked and an element chosen
    * but no column checked gives tab 0 enabled and tabs 1 and 2 disabled, because isPartitionValid
    * fails. Runs on bursting toggles and on partition column toggles.
    */
   private void setEnabled() {
      partitionPane.setEnabled(burstCB.isSelected());
      userPane.setEnabled(burstCB.isSelected());
      rolePane.setEnabled(burstCB.isSelected());

      folder.setEnabledAt(0, burstCB.isSelected());

      if(partitionPane.isEnabled() && partitionPane.isPartitionValid()) {
         folder.setEnabledAt(1, true);
         folder.setEnabledAt(2, true);
      }
      else {
         folder.setEnabledAt(1, false);
         folder.setEnabledAt(2, false);
      }

      // Unchecking returns to the element tab, since tabs 1 and 2 were just disabled.
      if(!burstCB.isSelected()) {
         folder.setSelectedIndex(0);
      }
   }

   /**
    * Disposes without running update or setting ok.
    */
   private void cancel() {
      dispose();
   }

   /**
    * Builds the element choices: a single-space entry meaning no element, then the IDs of elements
    * that implement TableGroupable and have a binding attribute. isPartitionValid treats index 0
    * as unchosen and populateColumns skips the " " value, so the blank must stay first.
    */
   private Vector getElements() {
      Enumeration keys = ElementIterator.elements(report, true, 8,
                                                  false);
      Vector elements = new Vector();

      elements.add(" ");

      while(keys.hasMoreElements()) {
         ReportElement elem = (ReportElement) keys.nextElement();

         if(elem instanceof TableGroupable && 
            ((TableGroupable) elem).getBindingAttr() != null)
         {
            elements.add(elem.getID());
         }
      }

      return elements;
   }

   /**
    * Partition option pane.
    */
   class PartitionPane extends JPanel {
      /**
       * The column check boxes go one per row into columnPane, which sits at the top of a scroll
       * pane so a short list does not stretch to fill the tab.
       */
      public PartitionPane() {
         setLayout(new BorderLayout(1, 1));
         JPanel elementPane = new JPanel();
         elementPane.setLayout(new FlowLayout(FlowLayout.CENTER, 3, 2));
         elementPane.add(new JLabel(catalog.getString("Partition Element") + 
                                    ":"));
         elementPane.add(elementCB);
         add(elementPane, BorderLayout.NORTH);
         columnPane.setLayout(new GridLayout(0, 1));
         JPanel cpane = new JPanel();
         cpane.setLayout(new BorderLayout());
         cpane.add(columnPane, BorderLayout.NORTH);
         JScrollPane sp = new JScrollPane(cpane);
         sp.setBorder(new TitledBorder(
            catalog.getString("Partition Columns")));
         add(sp, BorderLayout.CENTER);
         // Any selection change, including the one made in populate, rebuilds the column check
         // boxes for the chosen element.
         elementCB.addActionListener(elementListener);

         if(Designer.getCSHelpListener() != null) {
            CSH.setHelpIDString(elementCB, "popup.burst.element");
         }
      }

      /**
       * A new model is installed on each call. Selecting the stored element ID, or the blank entry
       * when there is none, drives populateColumns through elementListener; an ID no longer in the
       * list leaves the model's first entry, the blank, selected.
       */
      public void populate() {
         elementCB.setModel(new DefaultComboBoxModel(getElements()));

         if(burstInfo.getElementID() != null) {
            elementCB.setSelectedItem(burstInfo.getElementID());
         }
         else {
            elementCB.setSelectedIndex(0);
         }
      }

      /**
       * Update the partition element and columns in the bursting info.
       */
      public boolean update() {
         // Refuses with a message while the blank element is selected or no column is checked.
         if(!isPartitionValid()) {
            GuiTool.showMessageDialog(this, catalog.getString("designer.burst.invalidElem"));
            return false;
         }

         burstInfo.setElementID((String) elementCB.getSelectedItem());
         Vector columns = new Vector();

         // Relies on check box i having been made from colinfo attribute i in populateColumns;
         // adding or reordering components in columnPane would pair checks with the wrong columns.
         for(int i = 0; i < columnPane.getComponentCount(); i++) {
            if(((JCheckBox) columnPane.getComponent(i)).isSelected()) {
               columns.add(colinfo.getAttribute(i));
            }
         }

         burstInfo.setPartitionColumns((Field[]) columns.toArray(
            new Field[columns.size()]));
         return true;
      }

      public boolean isPartitionValid() {
         // An element other than the blank entry at index 0 must be chosen, and at least one
         // column checked.
         if(elementCB == null || elementCB.getSelectedIndex() <= 0) {
            return false;
         }

         for(int i = 0; i < columnPane.getComponentCount(); i++) {
            if(((JCheckBox) columnPane.getComponent(i)).isSelected()) {
               return true;
            }
         }

         return false;
      }

      /**
       * Also sets every column check box, since a JPanel's own enabled flag does not reach its
       * children.
       */
      public void setEnabled(boolean enabled) {
         super.setEnabled(enabled);
         elementCB.setEnabled(enabled);

         for(int i = 0; i < columnPane.getComponentCount(); i++) {
            columnPane.getComponent(i).setEnabled(enabled);
         }
      }

      /**
       * Rebuilds the check boxes from the chosen element's column selection and pre-checks those
       * equal to a stored partition column, matched through a HashSet. Example: stored columns
       * {region} and element columns region, year give region checked and year unchecked. With the
       * blank entry the pane ends up empty.
       */
      private void populateColumns() {
         while(columnPane.getComponentCount() > 0) {
            columnPane.remove(0);
         }

         Set columns = new HashSet();
         Field[] cols = burstInfo.getPartitionColumns();
         String elem = (String) elementCB.getSelectedItem();

         if(cols != null) {
            for(int i = 0; i < cols.length; i++) {
               columns.add(cols[i]);
            }
         }

         if(elem != null && !elem.equals(" ")) {
            TableGroupable tg = (TableGroupable) report.getElement(elem);
            colinfo = tg.getBindingAttr().getColumnSelectionAttr().
               getColumnSelection();

            if(colinfo != null) {
               for(int i = 0; i < colinfo.getAttributeCount(); i++) {
                  DataRef col = colinfo.getAttribute(i);
                  JCheckBox cb = new JCheckBox(col.toString());
                  // Toggling a column can make the partition valid or invalid, so each box re-runs
                  // the dialog's tab enabling.
                  cb.addActionListener(columnListener);
                  columnPane.add(cb);

                  if(columns.contains(col)) {
                     cb.setSelected(true);
                  }

                  if(Designer.getCSHelpListener() != null) {
                     CSH.setHelpIDString(cb, "popup.burst.columns");
                  }
               }
            }
         }

         // Components were swapped after layout, so the panel must be laid out and painted again
         // to show them.
         columnPane.revalidate();
         columnPane.repaint();
      }

      ActionListener elementListener = new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            populateColumns();
         }
      };

      ActionListener columnListener = new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            BurstDialog.this.setEnabled();
         }
      };

      private JComboBox elementCB = new BurstDialog.ComboBox2();
      private JPanel columnPane = new JPanel();
      private ColumnSelection colinfo;
   }

   /**
    * Abstract mapping option pane.
    */
   abstract class MappingPane extends JPanel {
      /**
       * getMapType is called from this constructor before subclass fields are set, so
       * implementations may return only constants. Its value picks the catalog keys for the border
       * title and the column label, for example "User Mapping" and "User".
       */
      public MappingPane() {
         setLayout(new BorderLayout(0, 0));
         JPanel caption = new JPanel();
         Grid2Layout gbag = new Grid2Layout(new Insets(1, 1, 1, 1));
         caption.setLayout(gbag);
         caption.setBorder(new TitledBorder(
            catalog.getString(getMapType() + " Mapping")));
         add(caption, BorderLayout.NORTH);
         caption.add(new JLabel(catalog.getString("Query")+":"),
            gbag.at(0, 0, 1, 1, 4));
         caption.add(qtree, gbag.at(0, 1, 1, 1, 64));
         caption.add(clearB,
            gbag.at(0, 2, 1, 1, 1));
         caption.add(new JLabel(
            catalog.getString(getMapType()) + ":"),
            gbag.at(1, 0, 1, 1, 4));
         caption.add(userCB, gbag.at(1, 1, 1, 1, 64));
         JPanel fields = new JPanel();
         fields.setLayout(new BorderLayout(0, 0));
         fields.add(fieldPane, BorderLayout.NORTH);
         JScrollPane sp = new JScrollPane(fields);
         fieldPane.setLayout(new Grid2Layout());
         sp.setBorder(new TitledBorder(catalog.getString("Data Mapping")));
         add(sp, BorderLayout.CENTER);
         qtree.addItemListener(qtreeListener);
         clearB.addActionListener(clearListener);

         if(Designer.getCSHelpListener() != null) {
            CSH.setHelpIDString(qtree, "popup.burst.qtree");
            CSH.setHelpIDString(userCB, "popup.burst.user");
         }

         // No source is selected yet, so the pane starts with the column combo and Clear disabled.
         setEnabled();
      }

      /**
       * Order matters: the tree needs its nodes before populateSource can select one, the selected
       * source supplies the fields offered by populateColumns and the column combo, and the stored
       * column can be selected only once the combo holds those fields.
       */
      public void populate() {
         initQueryTree();
         populateSource();
         populateColumns();
         userCB.setSelectedItem(getColumn());
      }

      /**
       * Selects the query tree node that matches the source attr.
       */
      private void populateSource() {
         // Rebuilds the "prefix^name" tree path that initQueryTree used for the stored source.
         // Example: a repository query "orders" whose data source is "sales" gives "sales^orders";
         // a local query sits under the localized Local Query label, and a model uses the prefix
         // stored in the source. An unknown type or a failed lookup leaves prefix null and nothing
         // selected.
         SourceAttr source = getSourceAttr();

         if(source == null || source.isBlank()) {
            return;
         }

         int type = source.getType();
         String name = source.getSource();
         String prefix = null;

         if(type == SourceAttr.LOCAL_QUERY) {
            prefix = LOCAL_QUERY;
         }
         else if(type == SourceAttr.QUERY) {
            try {
               XQuery query = repository.getQuery(name);
               XDataSource ds = query == null ? null : query.getDataSource();
               prefix = ds == null ? null : ds.getName();
            }
            catch(Exception ex) {
               ReportLog.print(ex, ReportLog.ERROR);
            }
         }
         else if(type == SourceAttr.MODEL) {
            prefix = source.getPrefix();
         }

         if(prefix != null) {
            String value = prefix + "^" + name;
            qtree.setSelected(value, true);
         }
      }

      protected abstract String getMapType();
      protected abstract SourceAttr getSourceAttr();
      protected abstract Field getColumn();
      protected abstract Field getDataColumn(Field col);
      protected abstract void setSourceAttr(SourceAttr attr);
      protected abstract void setColumn(Field col);
      protected abstract void setDataColumn(Field col, Field dataCol);

      /**
       * Update the mapping in the bursting info.
       */
      public boolean update() {
         // A null source, from no node or a data source node, clears this mapping and passes.
         // Otherwise the column combo and every partition row must hold a Field; the blank " "
         // entry is a String, so any row left blank shows missingCol and fails. The source is
         // stored before these checks, so a failure leaves it set.
         SourceAttr source = createSourceAttr();
         setSourceAttr(source);

         if(source != null) {
            Object col = userCB.getSelectedItem();

            if(!(col instanceof Field)) {
               GuiTool.showMessageDialog(BurstDialog.this, 
                  catalog.getString("designer.burst.missingCol"));
               return false;
            }
            else {
               setColumn((Field) col);
            }

            Enumeration cols = colfields.keys();
   
            while(cols.hasMoreElements()) {
               Field col1 = (Field) cols.nextElement();
               JComboBox combo = (JComboBox) colfields.get(col1);
               Object col2 = combo.getSelectedItem();

               if(!(col2 instanceof Field)) {
                  GuiTool.showMessageDialog(BurstDialog.this, 
                     catalog.getString("designer.burst.missingCol"));
                  return false;
               }
               else {
                  setDataColumn(col1, (Field) col2);
               }
            }
         }
         
         return true;
      }

      /**
       * Builds one row per partition column, a label and a combo of the selected source's fields,
       * and keys each combo in colfields by its partition column. A stored data column is
       * preselected, otherwise the blank. With no partition columns the pane stays empty.
       */
      private void populateColumns() {
         while(fieldPane.getComponentCount() > 0) {
            fieldPane.remove(0);
         }

         Field[] cols = burstInfo.getPartitionColumns();
         Grid2Layout gbag = new Grid2Layout(new Insets(1, 2, 1, 2));
         Vector fields = getFields();
         // A leading blank lets a row show that no data column is mapped.
         fields.insertElementAt(" ", 0);
         colfields.clear();

         for(int i = 0; cols != null && i < cols.length; i++) {
            JComboBox combo = new BurstDialog.ComboBox2(
               new DefaultComboBoxModel(fields));
            fieldPane.add(new JLabel(cols[i].toString() + ":"),
                          gbag.at(i, 0, 1, 1, 4));
            fieldPane.add(combo,
               gbag.at(i, 1, 1, 1, 1));
            colfields.put(cols[i], combo);
            Field dc = getDataColumn(cols[i]);

            if(dc != null) {
               combo.setSelectedItem(dc);
            }
            else {
               combo.setSelectedItem(" ");
            }

            if(Designer.getCSHelpListener() != null) {
               CSH.setHelpIDString(combo, "popup.burst.colmap");
            }
         }

         setEnabled();
      }

      ItemListener qtreeListener = new ItemListener() {
         public void itemStateChanged(ItemEvent e) {
            // A new source changes the available fields, so every combo gets a fresh list;
            // controls are then enabled only while a node is selected.
            populateColumnModel();
            setEnabled();
         }
      };

      ActionListener clearListener = new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            // With no selected node, createSourceAttr returns null, so the next update clears this
            // mapping.
            qtree.clearSelection();
         }
      };

      /**
       * Enabling re-derives each control's state from the tree selection, so the column combos
       * stay disabled while no source is chosen; disabling changes only the panel's own flag here.
       */
      public void setEnabled(boolean enabled) {
         super.setEnabled(enabled);

         if(enabled) {
            setEnabled();
         }
      }

      /**
       * Covers the column combo, Clear and every row combo in colfields; the tree itself stays
       * usable so a source can always be picked.
       */
      private void setEnabled() {
         boolean enabled = qtree.getSelectedNode() != null;

         userCB.setEnabled(enabled);
         clearB.setEnabled(enabled);

         Enumeration e = colfields.elements();

         while(e.hasMoreElements()) {
            ((Component) e.nextElement()).setEnabled(enabled);
         }
      }

      /**
       * Paths use '^' as separator. Each data source holds its logical models and its repository
       * queries, sorted by name, while the localized Local Query label holds the report's own
       * queries. Nodes without user data, such as data sources, yield no source in
       * createSourceAttr. A RemoteException stops the build where it occurred and is logged.
       */
      private void initQueryTree() {
         qtree.setSeparator('^');
         qtree.setMultiSelect(false);

         try {
            String[] qnames = repository.getQueryNames();
            String[] dnames = repository.getDataSourceNames();

            for(int i = 0; i < dnames.length; i++) {
               XDataSource ds = repository.getDataSource(dnames[i]);
               // Each data source gets an icon for its type; none is set when Config returns no
               // image.
               Image img = Config.getIcon(ds.getType());

               if(img != null) {
                  qtree.setIcon(ds.getName(), new ImageIcon(img));
               }

               XDataModel dm = repository.getDataModel(dnames[i]);
               String dname = ds.getName();

               if(dm != null) {
                  Enumeration models = dm.getLogicalModelNames();
                  img = Config.getLogicalModelIcon();

                  while(models.hasMoreElements()) {
                     XLogicalModel lm = dm.getLogicalModel(
                        (String) models.nextElement());
                     String path = dname + "^" + lm.getName();
                     STree.Node node = qtree.add(path);
                     // User data MODEL marks a logical model node for createSourceAttr and
                     // populateSource.
                     node.setUserData(new Integer(SourceAttr.MODEL));

                     if(img != null) {
                        qtree.setIcon(path, new ImageIcon(img));
                     }
                  }
               }
            }

            Image qimg = Config.getQueryIcon();
            Enumeration qnames2 = report.getQueryNames();

            while(qnames2.hasMoreElements()) {
               String qname = (String) qnames2.nextElement();
               String path = LOCAL_QUERY+"^"+qname;
               STree.Node node = qtree.add(path);
               node = qtree.findNode(path, false);
               node.setUserData(new Integer(SourceAttr.LOCAL_QUERY));

               if(qimg != null) {
                  qtree.setIcon(path, new ImageIcon(qimg));
               }
            }

            Arrays.sort(qnames);

            for(int i = 0; i < qnames.length; i++) {
               // Queries without a data source have no parent node to sit under and are left out.
               XQuery query = repository.getQuery(qnames[i], false);

               if(query != null && query.getDataSource() != null) {
                  String path = query.getDataSource().getName()+
                     "^"+query.getName();
                  STree.Node node = qtree.add(path);
                  node = qtree.findNode(path, false);
                  node.setUserData(new Integer(SourceAttr.QUERY));

                  if(qimg != null) {
                     qtree.setIcon(path, new ImageIcon(qimg));
                  }
               }
            }
         }
         catch(RemoteException ex) {
            ReportLog.print(ex, ReportLog.ERROR);
         }

         qtree.expandAll();
      }

      /**
       * Each combo gets its own model over the new field list, and updateModel keeps the old
       * choice where it is still offered.
       */
      private void populateColumnModel() {
         Vector fields = getFields();
         fields.insertElementAt(" ", 0);
         updateModel(userCB, new DefaultComboBoxModel(fields));

         for(Enumeration e = colfields.elements(); e.hasMoreElements();) {
            JComboBox combo = (JComboBox) e.nextElement();
            updateModel(combo, new DefaultComboBoxModel(fields));
         }
      }

      /**
       * JComboBox.setSelectedItem ignores an item missing from a non-editable list, so a choice
       * the new source lacks falls back to the model's first entry, the blank. Example: "region"
       * chosen, new fields " ", id, name gives the blank selected.
       */
      private void updateModel(JComboBox combo, DefaultComboBoxModel model) {
         Object selected = combo.getSelectedItem();
         combo.setModel(model);
         combo.setSelectedItem(selected);
      }

      /**
       * Example: node "orders" under "sales" with QUERY user data gives SourceAttr(QUERY, "sales",
       * "orders"); a local query the report no longer has gives null.
       */
      private SourceAttr createSourceAttr() {
         STree.Node node = qtree.getSelectedNode();
         SourceAttr attr = null;

         if(node == null || node.getUserData() == null) {
            return attr;
         }

         // The user data set in initQueryTree gives the kind: a local query, a repository query or
         // a logical model. Data source nodes have none and give null. For a local query the prefix
         // stored is the query's own data source name, not the tree parent label.
         String name = node.getLabel();
         String prefix = ((STree.Node) node.getParent()).getLabel();
         int type = ((Integer) node.getUserData()).intValue();

         if(SourceAttr.LOCAL_QUERY == type) {
            XQuery query = report.getQuery(name);

            if(query != null) {
               String ds = query.getDataSource().getName();
               attr = new SourceAttr(SourceAttr.LOCAL_QUERY, ds, name);
            }
         }
         else if(SourceAttr.QUERY == type) {
            attr = new SourceAttr(SourceAttr.QUERY, prefix, name);
         }
         else if(SourceAttr.MODEL == type) {
            attr = new SourceAttr(SourceAttr.MODEL, prefix, name);
         }

         return attr;
      }

      /**
       * A query's fields come from its output type in the design session: one BaseField per
       * top-level child, with no entity, named by its alias when one is set. A failure is logged
       * and the fields gathered so far are returned. Model sources are read from the repository
       * instead.
       */
      private Vector getFields() {
         SourceAttr source = createSourceAttr();
         Vector fields = new Vector();

         if(source == null) {
            return fields;
         }

         if(source.getType() == SourceAttr.MODEL) {
            return getModelFields(source);
         }

         try {
            DesignSession session = DesignSession.getDesignSession();
            String name = source.getSource();
            int type = source.getType();
            boolean local = type == SourceAttr.LOCAL_QUERY;
            XTypeNode root =
               session.getOutputType(name, report, local);

            for(int i = 0; i < root.getChildCount(); i++) {
               XTypeNode node = (XTypeNode) root.getChild(i);
               String alias = (String) node.getAttribute("alias");
               BaseField field = new BaseField(
                  null, alias == null ? node.getName() : alias);
               field.setDataType(node.getType());
               fields.add(field);
            }
         }
         catch(Exception ex) {
            ReportLog.print(ex, ReportLog.ERROR);
         }

         return fields;
      }

      /**
       * Lists every attribute of every entity in the logical model as an entity-qualified field; a
       * missing data model or logical model gives an empty list, and any error discards partial
       * results.
       */
      private Vector getModelFields(SourceAttr source) {
         Vector fields = new Vector();

         try {
            XDataModel dm = repository.getDataModel(source.getPrefix());

            if(dm == null) {
               return fields;
            }

            XLogicalModel lm = dm.getLogicalModel(source.getSource());

            if(lm == null) {
               return fields;
            }

            Enumeration entities = lm.getEntities();

            while(entities.hasMoreElements()) {
               XEntity entity = (XEntity) entities.nextElement();
               Enumeration attributes = entity.getAttributes();

               while(attributes.hasMoreElements()) {
                  XAttribute attr = (XAttribute) attributes.nextElement();
                  Field field = new BaseField(entity.getName(), attr.getName());
                  field.setDataType(attr.getDataType());
                  fields.add(field);
               }
            }
         }
         catch(Exception ex) {
            ReportLog.print(ex, ReportLog.ERROR);
            return new Vector();
         }

         return fields;
      }

      /**
       * The node selected here decides this pane's source and thus the fields offered in every
       * combo.
       */
      private TreeCombo qtree = new TreeCombo();
      private JComboBox userCB = new BurstDialog.ComboBox2();
      private JButton clearB = new JButton(catalog.getString("Clear"));
      private JPanel fieldPane = new JPanel();
      private Hashtable colfields = new Hashtable(); // Field -> JComboBox
   }

   /**
    * User option pane.
    */
   class UserPane extends MappingPane {
      /**
       * Routes the mapping pane's reads and writes to the user fields of burstInfo; "User" also
       * picks the catalog labels.
       */
      protected String getMapType() {
         return "User";
      }

      protected SourceAttr getSourceAttr() {
         return burstInfo.getUserQuery();
      }

      protected Field getColumn() {
         return burstInfo.getUserColumn();
      }

      protected Field getDataColumn(Field col) {
         return burstInfo.getUserDataColumn(col);
      }

      protected void setSourceAttr(SourceAttr attr) {
         burstInfo.setUserQuery(attr);
      }

      protected void setColumn(Field col) {
         burstInfo.setUserColumn(col);
      }

      protected void setDataColumn(Field col, Field dataCol) {
         burstInfo.setUserDataColumn(col, dataCol);
      }
   }

   /**
    * Role option pane.
    */
   class RolePane extends MappingPane {
      /**
       * Routes the mapping pane's reads and writes to the role fields of burstInfo; "Role" also
       * picks the catalog labels.
       */
      protected String getMapType() {
         return "Role";
      }

      protected SourceAttr getSourceAttr() {
         return burstInfo.getRoleQuery();
      }

      protected Field getColumn() {
         return burstInfo.getRoleColumn();
      }

      protected Field getDataColumn(Field col) {
         return burstInfo.getRoleDataColumn(col);
      }

      protected void setSourceAttr(SourceAttr attr) {
         burstInfo.setRoleQuery(attr);
      }

      protected void setColumn(Field col) {
         burstInfo.setRoleColumn(col);
      }

      protected void setDataColumn(Field col, Field dataCol) {
         burstInfo.setRoleDataColumn(col, dataCol);
      }
   }

   /**
    * Raises the preferred width to at least 200 pixels and keeps the height, so short entries do
    * not make a narrow box. Example: 120x22 becomes 200x22.
    */
   static class ComboBox2 extends JComboBox {
      public ComboBox2() {
         super();
      }

      public ComboBox2(ComboBoxModel model) {
         super(model);
      }

      public Dimension getPreferredSize() {
         Dimension size = super.getPreferredSize();
         return new Dimension(Math.max(size.width, 200), size.height);
      }
   }

   // event listeners
   ChangeListener folderListener = new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
         // lastTab is the tab being left. Leaving the element tab validates it and, on success,
         // rebuilds both mapping panes because their rows follow the partition columns; on failure
         // the element tab is reselected and lastTab stays 0. Leaving tab 1 or 2 writes that
         // mapping pane into burstInfo, and OK runs every pane's update again.
         if(lastTab == 0) {
            if(!partitionPane.update()) {
               folder.setSelectedIndex(0);
               return;
            }
            else {
               userPane.populate();
               rolePane.populate();
            }
         }
         else {
            // The cast relies on tabs 1 and 2 being the mapping panes added in the constructor.
            MappingPane pane =
               (MappingPane) folder.getComponent(lastTab);
            pane.update();
         }

         lastTab = folder.getSelectedIndex();
      }
   };

   ActionListener okListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         // ok is set only when update succeeds; otherwise the dialog stays open on the failing
         // tab.
         if(update()) {
            ok = true;
            dispose();
         }
      }
   };

   ActionListener cancelListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         dispose();
      }
   };

   ActionListener changeListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         // Toggling bursting enables or disables the panes and tabs.
         setEnabled();
      }
   };

   /**
    * Must stay first, since every field below reads the catalog while it is built.
    */
   private Catalog catalog = Catalog.getCatalog();
   /**
    * Localized tree label for the report's own queries; initQueryTree and populateSource must both
    * build paths from this same value.
    */
   private String LOCAL_QUERY = catalog.getString("Local Query");
   private JButton okB = new JButton(catalog.getString("OK"));
   private JButton cancelB = new JButton(catalog.getString("Cancel"));
   private JCheckBox burstCB =
      new JCheckBox(catalog.getString("Enable Report Bursting"));
   private JTabbedPane folder = new JTabbedPane();
   /**
    * The panes are built during field initialization, while repository below is still null and
    * burstInfo unset, so their constructors must not touch either.
    */
   private PartitionPane partitionPane = new PartitionPane();
   private UserPane userPane = new UserPane();
   private RolePane rolePane = new RolePane();
   private XRepository repository = DesignRuntime.getRuntime().
      getBuilder().getRepository();
   private ReportSheet report;
   private BurstInfo burstInfo;
   /**
    * Index of the tab most recently shown, so folderListener knows which pane to write back when
    * the tab changes.
    */
   private int lastTab = 0;
   private boolean ok;
}
