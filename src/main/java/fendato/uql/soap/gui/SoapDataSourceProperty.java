/*
 * Edits a SOAP data source in a Swing panel: its URL, a POST flag, optional login credentials, and
 * a binding stub class whose imported requests fill a list. Selecting a request loads its input
 * type and stored parameters into the structure editor and its output type into the tree. One
 * shared ValueChangeListener writes URL, stub and parameter edits straight into the data source
 * and marks the panel changed. setDataSource detaches that listener while it fills the fields, so
 * loading does not count as an edit. getDataSource copies the check boxes and credentials back,
 * and verify checks the result before it is accepted.
 */
package fendato.uql.soap.gui;

import fendato.report.ReportLog;
import fendato.uql.XDataSource;
import fendato.uql.XNode;
import fendato.uql.builder.DataSourceProperty;
import fendato.uql.schema.XTypeNode;
import fendato.uql.soap.SoapDataSource;
import fendato.uql.util.gui.XEditPane;
import fendato.uql.util.gui.XStructureEditPane;
import fendato.uql.util.gui.XTypeTree;
import fendato.util.Catalog;
import fendato.util.gui.GuiTool;
import fendato.util.gui.JTextField2;
import fendato.util.gui.Property2Panel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.AbstractListModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Data Source Property in query which includes URL, login,
 * import button and item selection list box.
 *
 */
public class SoapDataSourceProperty extends DataSourceProperty {
   /**
    * Constructor.
    */
   public SoapDataSourceProperty() {
      super();

      // The catalog, import button and check boxes are created here rather than in field
      // initializers because their labels need the catalog. Its field initializer sets it to null,
      // and that runs after super() but before this body.
      catalog = Catalog.getCatalog();
      importB = new JButton(catalog.getString("designer.qb.soap.importBindingStub"));
      loginCB = new JCheckBox(catalog.getString("Requires Login"));
      postCB = new JCheckBox(catalog.getString("Post"));

      setLayout(new BorderLayout());

      JPanel pane1 = new JPanel();
      pane1.setLayout(new BorderLayout(5, 5));
      add(pane1, BorderLayout.NORTH);

      Property2Panel pane11 = new Property2Panel();
      // Each inner array is one row of label and components; the URL row also carries the POST
      // check box beside the text field.
      pane11.add(catalog.getString("Data Source"),
		 new Object[][] {
	       {catalog.getString("URL") + ":", urlTF, postCB},
               {"", loginCB},
               {catalog.getString("User ID") + ":", userTF},
               {catalog.getString("Password") + ":", passwordTF}
		 });
      pane1.add(pane11, BorderLayout.WEST);

      Property2Panel pane12 = new Property2Panel();
      JScrollPane scroll = new JScrollPane(itemLT);
      scroll.setMinimumSize(new Dimension(180, 55));
      scroll.setPreferredSize(new Dimension(180, 55));

      pane12.add(catalog.getString("Binding Stub Class"),
		 new Object[][] {
		    {stubTF},
		    {importB},
		    {scroll}
		 });
      pane1.add(pane12, BorderLayout.CENTER);

      // The Output tab holds outpane, which wraps the output type tree in a scroll pane.
      folder.add(xedit, catalog.getString("Parameters"));
      folder.add(outpane, catalog.getString("Output"));
      add(folder, BorderLayout.CENTER);

      // set components names
      urlTF.setName("URL");
      userTF.setName("SoapUserID");
      passwordTF.setName("SoapPassword");
      loginCB.setName("RequiresLogin");
      postCB.setName("Post");
      stubTF.setName("BindingStubClass");
      importB.setName("ImportBindingStubClass");
      itemLT.setName("BindingStubClassList");
      folder.setName("SoapFolder");
      xtree.setName("SoapXTree");

      //Handle events
      itemLT.addListSelectionListener(itemListener);
      // The same changeListener instance serves every source so setDataSource can detach and
      // reattach it as a single object.
      xedit.addChangeListener(changeListener);

      urlTF.getDocument().addDocumentListener(changeListener);
      stubTF.getDocument().addDocumentListener(changeListener);
      postCB.addItemListener(changeListener);
      loginCB.addItemListener(changeListener);
      userTF.getDocument().addDocumentListener(changeListener);
      passwordTF.getDocument().addDocumentListener(changeListener);

      importB.addActionListener(importListener);
      // Initially nothing is selected and the stub field is empty, so the request panes and the
      // import button start disabled. Login is unchecked, so the user and password fields start
      // disabled too.
      setEnabled();
   }

   /**
    * Set the data source.
    * @param source the data source.
    */
   public void setDataSource(XDataSource source) {
      setFlag = true;
      // Listeners are detached before the fields are filled. Otherwise each setText would reach
      // insertUpdate, write back into xds, retry the stub import and mark the panel changed.
      xedit.removeChangeListener(changeListener);

      urlTF.getDocument().removeDocumentListener(changeListener);
      stubTF.getDocument().removeDocumentListener(changeListener);
      postCB.removeItemListener(changeListener);
      loginCB.removeItemListener(changeListener);
      userTF.getDocument().removeDocumentListener(changeListener);
      passwordTF.getDocument().removeDocumentListener(changeListener);

      xds = (SoapDataSource) source;
      urlTF.setText(xds.getURL());
      stubTF.setText(xds.getInterface());
      // A fresh ItemModel is installed because it reads sizes and elements from whichever xds is
      // current.
      itemLT.setModel(new ItemModel());
      postCB.setSelected(xds.isPost());
      loginCB.setSelected(xds.isRequireLogin());

      // Selecting index 0 fires itemListener, which loads the first request into the editor and
      // the output tree.
      if(xds.getRequestCount() > 0) {
	 itemLT.setSelectedIndex(0);
      }

      // A null user means no stored credentials, so both fields are blanked.
      if(xds.getUser() != null) {
	 userTF.setText(xds.getUser());
	 passwordTF.setText(xds.getPassword());
      }
      else {
	 userTF.setText("");
	 passwordTF.setText("");
      }

      // The change flag is cleared only after all fields are loaded and before any listener is
      // reattached.
      setValueChanged(false);
      setEnabled();
      xedit.addChangeListener(changeListener);

      urlTF.getDocument().addDocumentListener(changeListener);
      stubTF.getDocument().addDocumentListener(changeListener);
      postCB.addItemListener(changeListener);
      loginCB.addItemListener(changeListener);
      userTF.getDocument().addDocumentListener(changeListener);
      passwordTF.getDocument().addDocumentListener(changeListener);
      setFlag = false;
   }

   /**
    * Get the data source.
    * @return the data source.
    */
   public XDataSource getDataSource() {
      // URL, stub and request parameters were already written by the listeners, so only the check
      // boxes and credentials are copied here. The editor is told to stop editing before the
      // source is returned.
      xds.setPost(postCB.isSelected());
      xds.setRequireLogin(loginCB.isSelected());
      xedit.stopEditing();

      if(loginCB.isSelected()) {
         String user = userTF.getText();
         String password = passwordTF.getText();
	 xds.setUser(user);
	 xds.setPassword(password);
      }
      else {
	 // With login off the credentials are stored as empty strings, not null; setDataSource then
	 // shows them as blank text.
	 xds.setUser("");
	 xds.setPassword("");
      }

      return xds;
   }

   /**
    * Enable/disable appropriate field
    */
   private void setEnabled() {
      // getSelectedIndex returns -1 when no request is selected, which disables all three request
      // panes. Import stays off while the stub text is blank after trimming.
      xedit.setEnabled(itemLT.getSelectedIndex() >= 0);
      xtree.setEnabled(itemLT.getSelectedIndex() >= 0);
      outpane.setEnabled(itemLT.getSelectedIndex() >= 0);
      importB.setEnabled(stubTF.getText().trim().length() > 0);
      userTF.setEnabled(loginCB.isSelected());
      passwordTF.setEnabled(loginCB.isSelected());
   }

   /**
    * Verify that the data are consistent with user's selection.
    *
    * @return true if verify passed, otherwise false.
    */
   public boolean verify(boolean visual) {
      // Checks run in order and the first failure returns false, showing its catalog message only
      // when visual is true.
      if(urlTF.getText().trim().length() == 0) {
        if(visual) {
          GuiTool.showMessageDialog(this, catalog.getString("designer.qb.common.urlEmpty"));
        }

        return false;
      }

      // A null interface means nothing has been imported yet. A mismatch means the stub text
      // changed after the last import, for example an imported a.B while the field reads a.C.
      if(xds.getInterface() == null) {
        if(visual) {
          GuiTool.showMessageDialog(this, catalog.getString("designer.qb.soap.stubImported"));
        }

        return false;
      }
      else if(!xds.getInterface().equals(stubTF.getText())) {
        if(visual) {
          GuiTool.showMessageDialog(this, catalog.getString("designer.qb.soap.stubNotImported"));
        }

        return false;
      }

      // An imported interface must yield at least one request.
      if(xds.getRequestCount() == 0) {
        if(visual) {
          GuiTool.showMessageDialog(this,
            catalog.getString("designer.qb.soap.oneRequestAtLeast"));
        }

        return false;
      }

      return true;
   }

   /**
    * List model filled from an array of values.
    */
   class ListModel extends DefaultListModel {
      /**
       * Copies the array's values into the model in their original order.
       */
      public ListModel(Object[] values) {
         for(int i = 0; i < values.length; i++) {
            addElement(values[i]);
         }
      }
   }

   /**
    * List model for item list in query dialog.
    */
   class ItemModel extends AbstractListModel {
      /**
       * Get list size.
       * @return the list size.
       */
      public int getSize() {
         // Nothing is cached; size and elements are read from xds on every call, so the list
         // follows the current requests.
         return xds.getRequestCount();
      }

      /**
       * Get the element at the specified index.
       * @param idx the specified index.
       * @return the element.
       */
      public Object getElementAt(int idx) {
         return xds.getRequest(idx);
      }

      /**
       * Value changed event.
       */
      public void valueAdded() {
         // The new request is assumed to sit at the end, so for a size of 3 the added interval is
         // index 2 to 2. The enclosing panel's valueChanged then marks it changed.
         fireIntervalAdded(this, getSize() - 1, getSize() - 1);
         valueChanged();
      }

      /**
       * Value changed event.
       */
      public void valueRemoved(int idx) {
         fireIntervalRemoved(this, idx, idx);
         valueChanged();
      }
   };

   /**
    * Listener to change input parameter structure and output structure
    */
   ListSelectionListener itemListener = new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
         // The selected value is null when the selection is cleared, and the panes are then left
         // untouched except for setEnabled.
         String itemName = (String) itemLT.getSelectedValue();

         if(itemName != null) {
            XNode parameter =
               xds.getRequestParameters(itemName);
            XTypeNode type =
               xds.getRequestInputType(itemName);
            XTypeNode outputType =
               xds.getRequestOutputType(itemName);

            // With no stored parameters, a new instance of the request's input type serves as the
            // starting value.
            if(parameter == null) {
               parameter =
                  xds.getRequestInputType(itemName).newInstance();
            }

            xedit.setType(type);
            // The editor gets a clone, so edits reach xds only when stateChanged writes them back.
            xedit.setValue((XNode) parameter.clone());
            xtree.setEnabled(true);
            xtree.setType(outputType);
         }

         setEnabled();
      }
   };

   /**
    * ValueChanged listener to enable ok/apply button
    */
   ValueChangeListener changeListener = new ValueChangeListener();

   class ValueChangeListener implements ItemListener, DocumentListener,
      ChangeListener, ActionListener {

      public void actionPerformed(ActionEvent evt) {
         valueChanged();
      }

      public void itemStateChanged(ItemEvent e) {
	 // Item events come from the login and POST check boxes; setEnabled toggles the credential
	 // fields to follow the login box.
	 setEnabled();
         valueChanged();
      }

      public void stateChanged(ChangeEvent e) {
	 String itemName;

	 // Only change events from the parameter editor write back, storing its value under the
	 // selected request and then clearing the editor's own change flag.
	 if(e.getSource() == xedit) {
	    itemName = (String) itemLT.getSelectedValue();

	    if(itemName != null) {
	       xds.setRequestParameters(itemName, xedit.getValue());
	       xedit.setValueChanged(false);
	    }
	 }

	 valueChanged();
      }

      public void insertUpdate(DocumentEvent e) {
	 // Every change to the URL field is written to xds immediately.
	 if(e.getDocument() == urlTF.getDocument()) {
	    xds.setURL(urlTF.getText());
	  }
	  else if(e.getDocument() == stubTF.getDocument()) {
	     // Each stub edit retries the import. Failures while the class name is still partial are
	     // ignored silently, and on success the request list is rebuilt.
	     try {
	       xds.importInterface(Class.forName(stubTF.getText()));
	       itemLT.setModel(new ItemModel());
	     }
	     catch(Exception exc) {
	     }
	  }

	  valueChanged();
	  setEnabled();
      }

      public void removeUpdate(DocumentEvent e) {
	 // Removals and attribute changes take the same path as insertions.
	 insertUpdate(e);
      }

      public void changedUpdate(DocumentEvent e) {
	 insertUpdate(e);
      }
   }

   /**
    * Action listener for import button.
    */
   ActionListener importListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         try {
	    String className = stubTF.getText();
	    // ClassNotFoundException shows a dialog, while any other import failure is only logged at
	    // error level.
	    xds.importInterface(Class.forName(className));
	    itemLT.setModel(new ItemModel());
	    valueChanged();
	 }
         catch(ClassNotFoundException cnfe) {
            GuiTool.showMessageDialog(SoapDataSourceProperty.this,
	       catalog.getString("designer.qb.common.classNotOnClasspath"));
	 }
	 catch(Exception exc) {
	    ReportLog.print(exc, ReportLog.ERROR);
	 }
      }
   };


   /**
    * Output tab pane.
    */
   class OutputPane extends JPanel {
      public OutputPane() {
	 setLayout(new BorderLayout(10, 10));
	 add(new JScrollPane(xtree), BorderLayout.CENTER);
      }
   }

   private Catalog catalog = null;

   /**
    * Stays null until setDataSource is called, so that call must come before getDataSource, verify
    * or any listener use.
    */
   SoapDataSource xds = null;
   ItemModel itemModel;
   JTextField urlTF = new JTextField2(30);    // web service url
   JTextField stubTF = new JTextField2(30);   // interface.
   JButton importB = null;      // import interface button.
   JList itemLT = new JList();           // item list from interface.
   XEditPane xedit = new XStructureEditPane();     // input parameter edit panel.
   XTypeTree xtree = new XTypeTree();            // output format edit panel.
   JTabbedPane folder = new JTabbedPane();
   OutputPane outpane = new OutputPane();
   JCheckBox loginCB = null;
   JCheckBox postCB = null;
   JTextField userTF = new JTextField(15);
   JPasswordField passwordTF = new JPasswordField(15);
}
