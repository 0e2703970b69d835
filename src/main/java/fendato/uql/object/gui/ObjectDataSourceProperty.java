/*
 * Edits an ObjectDataSource: a list of its requests, a loader class field, a helper class field
 * and an import button on top, with tabs below for the selected request's parameters and output
 * type. setDataSource must run before anything else, since every listener reads xds; it fills the
 * fields and selects the first request. Selecting a request loads its input type and a copy of its
 * parameters into xedit and its output type into xtree. Parameter edits, helper text and imports
 * are written straight into xds as they happen. Importing the loader class rebuilds the request
 * list, and the output pane's import derives a request's output type from a class.
 */
package fendato.uql.object.gui;

import fendato.report.ReportLog;
import fendato.uql.XDataSource;
import fendato.uql.XNode;
import fendato.uql.builder.DataSourceProperty;
import fendato.uql.object.DataHelper;
import fendato.uql.object.ObjectDataSource;
import fendato.uql.schema.XTypeNode;
import fendato.uql.util.gui.UserTypeResolver;
import fendato.uql.util.gui.XEditPane;
import fendato.uql.util.gui.XStructureEditPane;
import fendato.uql.util.gui.XTypeTree;
import fendato.uql.util.jtype.CancelException;
import fendato.uql.util.jtype.JTypeParser;
import fendato.util.Catalog;
import fendato.util.gui.GuiTool;
import fendato.util.gui.JTextField2;
import fendato.util.gui.Property2Panel;
import fendato.widget.VFlowLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.AbstractListModel;
import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

/**
 * ObjectDataSourceProperty is a property panel for object data source.
 *
 */
public class ObjectDataSourceProperty extends DataSourceProperty {
   /**
    * Builds the layout and wires the listeners; xds stays null here, so no listener may fire
    * before setDataSource is called.
    */
   public ObjectDataSourceProperty() {
      this.catalog = Catalog.getCatalog();
      this.deleteB = new JButton(catalog.getString("Delete Request"));
      this.importTypeB =
         new JButton(catalog.getString("Import Object Class"));
      this.importB = new JButton(catalog.getString("Import Data Loader Class"));

      setLayout(new BorderLayout());
      JPanel top = new JPanel();

      top.setLayout(new BorderLayout(5, 5));
      add(top, BorderLayout.NORTH);

      Property2Panel p2p = new Property2Panel();
      JScrollPane isp = new JScrollPane(itemLT);
      // OutputPane registers importTypeListener on importTypeB, so it has to be created after
      // importTypeB is assigned above.
      this.outpane = new OutputPane();

      isp.setMinimumSize(new Dimension(200, 120));
      isp.setPreferredSize(new Dimension(200, 120));
      p2p.add(catalog.getString("Data Source"), new Object[][] {
            {isp, null, catalog.getString("Data Loader Class") + ":", stubTF},
            {null, null, catalog.getString("Data Helper Class") + ":",
             datahelperTF},
            {null, null, "", importB},
            {null, this.deleteB, null}});

      top.add(p2p, BorderLayout.CENTER);

      folder.add(xedit, catalog.getString("Parameters"));
      folder.add(outpane, catalog.getString("Output"));
      add(folder, BorderLayout.CENTER);

      this.datahelperTF.setName("DataHelperClass");
      this.stubTF.setName("DataLoaderClass");
      this.importB.setName("ImportDataLoaderClass");
      this.classTF.setName("ObjectClass");
      this.importTypeB.setName("ImportObjectClass");
      this.deleteB.setName("DeleteRequest");
      this.itemLT.setName("ObjectItemList");
      this.folder.setName("ObjectFolder");
      this.xtree.setName("ObjectXTree");

      // One changeListener serves xedit and both text fields; it tells them apart by event source
      // or document.
      itemLT.addListSelectionListener(itemListener);
      xedit.addChangeListener(changeListener);
      datahelperTF.getDocument().addDocumentListener(changeListener);
      stubTF.getDocument().addDocumentListener(changeListener);

      importB.addActionListener(importListener);
      deleteB.addActionListener(deleteListener);

      // With no selection and an empty loader field, this disables the editor, tree, type import,
      // output pane and import button.
      setEnabled();
   }

   /**
    * Set a data source to the property panel. This method must be called
    * before using the property panel.
    * @param ds XDataSource.
    */
   public void setDataSource(XDataSource ds) {
      setFlag = true;
      xds = (ObjectDataSource) ds;
      // This setText fires the stubTF document listener, which may auto-import the interface when
      // xds has no requests; that is why xds is assigned first.
      stubTF.setText(xds.getInterface());

      // A new ItemModel is needed because it reads xds live and fires no events when the whole
      // source is swapped.
      itemLT.setModel(itemModel = new ItemModel());

      if(xds.getRequestCount() > 0) {
         // Selecting index 0 fires itemListener, which loads the first request's parameters and
         // output type.
         itemLT.setSelectedIndex(0);
      }

      datahelperTF.setText(xds.getDataHelper());
      // Clears the changed state that the text updates above raised through valueChanged, so a
      // freshly loaded source does not count as edited.
      setValueChanged(false);
      setEnabled();
      setFlag = false;
   }

   /**
    * Retrieve the data source from this property panel.
    * @return XDataSource.
    */
   public XDataSource getDataSource() {
      // Pushes the helper text and ends any edit in progress in the parameter pane before
      // returning the same xds instance the panel has been editing.
      String datahelper = this.datahelperTF.getText();
      xds.setDataHelper(datahelper);
      xedit.stopEditing();
      return xds;
   }

   private void setEnabled() {
      // The editor, tree, type import and output pane need a selected request; the import button
      // only needs a loader name that is not blank after trimming.
      this.xedit.setEnabled(itemLT.getSelectedIndex() >= 0);
      this.xtree.setEnabled(itemLT.getSelectedIndex() >= 0);
      this.importTypeB.setEnabled(itemLT.getSelectedIndex() >= 0);
      this.outpane.setEnabled(itemLT.getSelectedIndex() >= 0);
      this.importB.setEnabled(stubTF.getText().trim().length() > 0);
   }

   /**
    * Check if this object is in the correct state.
    * @return true if this is correct, false otherwise.
    */
   @Override
   public boolean verify(boolean showWarning) {
      // no interface, do nothing
      if(xds.getInterface() == null) {
         // Checks run in order: interface imported, at least one request, every request has an
         // output type, and the loader field still matches the imported interface.
         if(showWarning) {
            GuiTool.showMessageDialog(this, catalog.getString(
               "designer.qb.objectProp.loaderImported"));
         }

         return false;
      }

      // no method, do nothing
      if(xds.getRequestCount() == 0) {
         if(showWarning) {
            GuiTool.showMessageDialog(this, catalog.getString(
               "designer.qb.common.datasourceProp.defineMoreThanOneRequest"));
         }

         return false;
      }

      // check the correctness
      for(int i = 0; i < xds.getRequestCount(); i++) {
         // Requests are looked up by name, so the output type check uses the name returned for
         // each index.
         String req = xds.getRequest(i);

         if(xds.getRequestOutputType(req) == null) {
            if(showWarning) {
               GuiTool.showMessageDialog(this, catalog.getString(
                  "designer.qb.objectProp.notImportMetaData", req));
            }
            return false;
         }
      }

      // If "a.B" was imported and the field now reads "a.C", this fails until the new class is
      // imported.
      if(!xds.getInterface().equals(stubTF.getText())) {
         if(showWarning) {
            GuiTool.showMessageDialog(this, catalog.getString(
               "designer.qb.objectProp.interfaceImportedAgain"));
         }

         return false;
      }

      return true;
   }

   /**
    * List model built from an array of items.
    */
   class ListModel extends DefaultListModel {
      /**
       * Copies each array item into the list in order.
       */
      public ListModel(Object[] items) {
         for(int i = 0; i < items.length; i++) {
            addElement(items[i]);
         }
      }
   }

   /**
    * List model for requests.
    */
   class ItemModel extends AbstractListModel {
      /**
       * Reads the request list from xds on every call, so size and elements always reflect the
       * current xds without copying.
       */
      @Override
      public int getSize() {
         return xds.getRequestCount();
      }

      @Override
      public Object getElementAt(int idx) {
         return xds.getRequest(idx);
      }

      public void valueAdded() {
         // Assumes the new request was appended at the end: with 3 requests it reports the
         // interval 2..2.
         fireIntervalAdded(this, getSize() - 1, getSize() - 1);
         valueChanged();
      }

      public void valueRemoved(int idx) {
         // Must be called after xds.removeRequest so that getSize already reflects the removal
         // when valueChanged runs.
         fireIntervalRemoved(this, idx, idx);
         valueChanged();
      }
   }

   ListSelectionListener itemListener = new ListSelectionListener() {
      @Override
      public void valueChanged(ListSelectionEvent evt) {
         // The selected value is the request name; it is null when nothing is selected.
         String mname = (String) itemLT.getSelectedValue();

         if(mname != null) {
            XNode parent = xds.getRequestParameters(mname);
            XTypeNode itype = xds.getRequestInputType(mname);
            XTypeNode otype = xds.getRequestOutputType(mname);
            String output = xds.getRequestOutputClass(mname);

            if(parent == null) {
               // With no stored parameters, a fresh value is built from the request's input type.
               parent = itype.newInstance();
            }

            xedit.setType(itype);
            // The editor works on a clone, so stored parameters only change when stateChanged
            // writes the edited value back.
            xedit.setValue((XNode) parent.clone());
            xtree.setEnabled(true);
            xtree.setType(otype);
            // A request without an output class shows an empty field.
            classTF.setText(output == null ? "" : output);
         }

         setEnabled();
      }
   };

   ValueChangeListener changeListener = new ValueChangeListener();

   /**
    * Listener for change on any components in the property panel.
    */
   class ValueChangeListener implements ItemListener, DocumentListener,
       ChangeListener, ActionListener {
      @Override
      public void actionPerformed(ActionEvent evt) {
         valueChanged();
      }

      @Override
      public void itemStateChanged(ItemEvent evt) {
         setEnabled();
         valueChanged();
      }

      @Override
      public void stateChanged(ChangeEvent evt) {
         // Only edits from xedit are written to the selected request; the pane's own changed flag
         // is then cleared because xds now holds the value.
         if(evt.getSource() == xedit) {
            String mname = (String) itemLT.getSelectedValue();

            if(mname != null) {
               xds.setRequestParameters(mname, xedit.getValue());
               xedit.setValueChanged(false);
            }
         }

         valueChanged();
      }

      @Override
      public void insertUpdate(DocumentEvent evt) {
         if(evt.getDocument() == datahelperTF.getDocument()) {
            // The helper class is written through to xds on every keystroke.
            xds.setDataHelper(datahelperTF.getText());
         }
         // auto import interface
         else if(evt.getDocument() == stubTF.getDocument()) {
            try {
               // Auto-import runs only while xds has no requests, so retyping the loader name
               // never replaces existing requests; each keystroke tries Class.forName, and
               // failures on partial names are ignored.
               if(xds.getRequestCount() == 0) {
                  xds.setTypeResolver(new UserTypeResolver());
                  xds.importInterface(Class.forName(stubTF.getText()));
                  itemLT.setModel(itemModel = new ItemModel());
               }
            }
            catch(Exception exc) {
               // ignore, let it be a traditional way
            }
         }

         valueChanged();
         setEnabled();
      }

      @Override
      public void removeUpdate(DocumentEvent evt) {
         // Removals and attribute changes take the same path as insertions.
         insertUpdate(evt);
      }

      @Override
      public void changedUpdate(DocumentEvent evt) {
         insertUpdate(evt);
      }
   }

   ActionListener importListener = new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent evt) {
         // Unlike the auto import, this path runs whatever the request count is.
         try {
            // The imported requests replace the list, so the model is rebuilt; a missing class
            // shows a message, while other failures are only logged.
            String cname = stubTF.getText();
            xds.setTypeResolver(new UserTypeResolver());
            xds.importInterface(Class.forName(cname));
            itemLT.setModel(itemModel = new ItemModel());
            valueChanged();
         }
         catch(ClassNotFoundException e) {
            GuiTool.showMessageDialog(ObjectDataSourceProperty.this,
                                      catalog.getString("designer.qb.common.classNotOnClasspath"));
         }
         catch(Exception e) {
            ReportLog.print(e, ReportLog.ERROR);
         }
      }
   };

   ActionListener deleteListener = new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent evt) {
         // After deletion the selection stays at the same index, clamped to the new end: deleting
         // index 2 of 3 leaves size 2 and selects index 1.
         int sel = itemLT.getSelectedIndex();

         if(sel >= 0) {
            xds.removeRequest(sel);
            itemModel.valueRemoved(sel);

            if(sel >= itemModel.getSize()) {
               sel = itemModel.getSize() - 1;
            }

            itemLT.setSelectedIndex(sel);
         }
      }
   };

   /**
    * Output tab: the type tree in the centre, with the output class field, its import button and
    * the selected node's type on the right.
    */
   class OutputPane extends JPanel {
      public OutputPane() {
         setLayout(new BorderLayout(10, 10));
         add(new JScrollPane(xtree), BorderLayout.CENTER);

         JPanel jp = new JPanel();

         jp.setLayout(new VFlowLayout(8, 5, 10));
         jp.add(Box.createVerticalStrut(8));
         jp.add(classTF);
         jp.add(importTypeB);

         JPanel typePanel = new JPanel();
         JLabel nodetypeLB = new JLabel(catalog.getString("Type") + ":");

         typePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 8, 2));
         nodetypeLB.setFont(new Font("Arial", Font.BOLD, 11));
         this.typeLB.setFont(new Font("Arial", Font.PLAIN, 11));

         typePanel.add(nodetypeLB);
         typePanel.add(typeLB);
         jp.add(typePanel);

         importTypeB.addActionListener(importTypeListener);

         xtree.addTreeSelectionListener(new TreeSelectionListener() {
            @Override
            public void valueChanged(TreeSelectionEvent e) {
               // The label shows the type of the selected tree node and is cleared when no node is
               // selected.
               XTypeNode node = xtree.getSelectedNode();

               if(node == null) {
                  typeLB.setText("");
               }
               else {
                  typeLB.setText(node.getType());
               }
            }
         });

         add(jp, BorderLayout.EAST);
      }

      JLabel typeLB = new JLabel("");
   }

   ActionListener importTypeListener = new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent evt) {
         try {
            // Works only when a request is selected and a class name has been entered; an empty
            // name shows a message instead.
            String mname = (String) itemLT.getSelectedValue();

            if(mname != null) {
               String cname = classTF.getText();

               if(cname.length() > 0) {
                  Class<?> cls = Class.forName(cname);
                  XTypeNode otype = null;
                  String datahelper = xds.getDataHelper();

                  if(datahelper != null && datahelper.length() > 0) {
                     // With a data helper set, the output root is named "_output_", allows zero to
                     // Integer.MAX_VALUE occurrences, and holds the attributes the helper reports
                     // for the class as its children.
                     otype = new XTypeNode("_output_");

                     DataHelper mhelper =
                        (DataHelper) Class.forName(datahelper).newInstance();

                     otype.setMinOccurs(0);
                     otype.setMaxOccurs(Integer.MAX_VALUE);

                     XTypeNode[] types = mhelper.getAttributes(cls);

                     for(int i = 0; i < types.length; i++) {
                        otype.addChild(types[i]);
                     }
                  }
                  else {
                     // Without a helper, the class is parsed into a type tree instead, using the
                     // same user type resolver as interface import.
                     JTypeParser jp = new JTypeParser(2);

                     jp.setTypeResolver(new UserTypeResolver());

                     try {
                        otype = jp.parse("_output_", cls);
                     }
                     catch(CancelException g) {
                        // cancel, do nothing
                     }
                  }

                  if(otype != null) {
                     // Both the type and the class name are stored on the request, so selecting it
                     // later refills classTF and the tree.
                     xds.setRequestOutputType(mname, otype);
                     xds.setRequestOutputClass(mname, cname);
                     xtree.setType(otype);
                     valueChanged();
                  }
               }
               else {
                  GuiTool.showMessageDialog(ObjectDataSourceProperty.this,
                     catalog.getString("designer.qb.objectProp.emptyClass"));
               }
            }
         }
         catch(ClassNotFoundException e) {
            GuiTool.showMessageDialog(ObjectDataSourceProperty.this,
                                      catalog.getString("designer.qb.common.classNotOnClasspath"));
         }
         catch(Exception e) {
            ReportLog.print(e, ReportLog.ERROR);
         }
      }
   };

   /**
    * Set in the constructor and used for all labels and messages.
    */
   private Catalog catalog = null;
   /**
    * Null until setDataSource; every listener and verify dereference it.
    */
   private ObjectDataSource xds = null;
   /**
    * Replaced by each import or setDataSource, so valueRemoved always targets the model that the
    * list currently shows.
    */
   private ItemModel itemModel;
   private JTextField datahelperTF = new JTextField2(24);
   private JTextField stubTF = new JTextField2(24);
   private JButton importB = null;
   private JButton deleteB = null;
   private JList itemLT = new JList();
   private XEditPane xedit = new XStructureEditPane();
   private XTypeTree xtree = new XTypeTree();
   private JTabbedPane folder = new JTabbedPane();
   private JButton importTypeB = null;
   private JTextField classTF = new JTextField(20);
   private OutputPane outpane;
}
