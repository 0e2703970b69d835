/*
 * Builds a Swing pane that edits a HierDataSource: a field for its url property, a list of its
 * named requests with add and remove buttons, and tabs for the selected request's parameters and,
 * when asked, its output type. setDataSource must be called before any editing; it loads the
 * fields from the source, and getDataSource writes the address back. The list's selection listener
 * loads the chosen request's details into the tabs. User edits are reported through valueChanged,
 * except while setFlag is set during the pane's own loading.
 */
package fendato.uql.xml.gui;

import fendato.uql.XDataSource;
import fendato.uql.builder.DataSourceProperty;
import fendato.uql.util.HierDataSource;
import fendato.uql.util.gui.XNameValueEditPane;
import fendato.uql.util.gui.XTypeTree;
import fendato.util.Catalog;
import fendato.util.gui.GuiTool;
import fendato.util.gui.JTextField2;
import fendato.util.gui.Property2Panel;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The property pane of a data source read by requests from an address: the address (the data
 * source's url property), its requests (add, remove) and, in tabs, the parameters of the
 * selected request and, where asked for, its output type.
 */
public class XMLDataSourceProperty extends DataSourceProperty {
   /**
    * @param output true to show the selected request's output type in a tab.
    */
   public XMLDataSourceProperty(boolean output) {
      setLayout(new BorderLayout(5, 5));
      JPanel north = new JPanel(new BorderLayout(5, 5));
      Property2Panel urlP = new Property2Panel();
      urlP.add(catalog.getString("Data Source"), new Object[][] {
         {catalog.getString("URL or File") + ":", urlTF}});
      north.add(urlP, BorderLayout.NORTH);
      JScrollPane scroll = new JScrollPane(itemLT);
      scroll.setPreferredSize(new Dimension(180, 70));
      Property2Panel itemP = new Property2Panel();
      itemP.add(catalog.getString("Requests"), new Object[][] {{scroll}, {addB, removeB}});
      north.add(itemP, BorderLayout.CENTER);
      add(north, BorderLayout.NORTH);
      folder.add(paramPane, catalog.getString("Parameters"));

      // The output tab exists only when output is true, though the selection listener still fills
      // outputTree either way.
      if(output) {
         folder.add(new JScrollPane(outputTree), catalog.getString("Output"));
      }

      add(folder, BorderLayout.CENTER);

      urlTF.setName("URL");
      itemLT.setName("RequestList");
      addB.setName("AddRequest");
      removeB.setName("RemoveRequest");

      itemLT.addListSelectionListener(itemListener);
      // All three kinds of text edit go to insertUpdate, so any change to the address marks the
      // pane changed unless it comes from setDataSource.
      urlTF.getDocument().addDocumentListener(new DocumentListener() {
         public void insertUpdate(DocumentEvent e) {
            if(!setFlag) {
               valueChanged();
            }
         }

         public void removeUpdate(DocumentEvent e) {
            insertUpdate(e);
         }

         public void changedUpdate(DocumentEvent e) {
            insertUpdate(e);
         }
      });
      // Parameter edits are stored straight into the data source under the selected request's
      // name; nothing is stored when no request is selected or while the pane loads itself.
      paramPane.addChangeListener(e -> {
         String name = (String) itemLT.getSelectedValue();

         if(name != null && !setFlag) {
            xds.setRequestParameters(name, paramPane.getValue());
            valueChanged();
         }
      });
      addB.addActionListener(e -> addRequest());
      // The same index is removed from the data source and from the list, so both must hold the
      // requests in one order, as setDataSource fills them.
      removeB.addActionListener(e -> {
         int idx = itemLT.getSelectedIndex();

         if(idx >= 0) {
            xds.removeRequest(idx);
            items.remove(idx);
            valueChanged();
         }
      });
      // Nothing is selected yet, so the parameter pane and the remove button start disabled.
      setEnabled();
   }

   public void setDataSource(XDataSource ds) {
      // setFlag keeps the text, list and selection changes below from reaching valueChanged; the
      // changed state is then reset before the flag is cleared.
      setFlag = true;
      xds = (HierDataSource) ds;
      urlTF.setText(xds.getProperty("url"));
      items.clear();

      for(int i = 0; i < xds.getRequestCount(); i++) {
         items.addElement(xds.getRequest(i));
      }

      if(xds.getRequestCount() > 0) {
         // Selecting the first request fires itemListener, which loads that request's parameters
         // and output type.
         itemLT.setSelectedIndex(0);
      }

      setValueChanged(false);
      setEnabled();
      setFlag = false;
   }

   public XDataSource getDataSource() {
      // The address is saved trimmed, e.g. " a.xml " becomes "a.xml".
      xds.setProperty("url", urlTF.getText().trim());
      return xds;
   }

   public boolean verify(boolean prompt) {
      // Only the address is checked; a source with no requests passes.
      if(urlTF.getText().trim().length() == 0) {
         if(prompt) {
            GuiTool.showMessageDialog(this, catalog.getString("designer.qb.common.urlEmpty"));
         }

         return false;
      }

      return true;
   }

   /**
    * Enable the request's panes while a request is selected.
    */
   protected void setEnabled() {
      boolean sel = itemLT.getSelectedIndex() >= 0;
      paramPane.setEnabled(sel);
      removeB.setEnabled(sel);
   }

   /**
    * Ask for the name of a new request and select it.
    */
   private void addRequest() {
      String name = JOptionPane.showInputDialog(this, catalog.getString("Request") + ":");

      // A cancelled, blank or duplicate name is ignored without a message; " a " is trimmed to "a"
      // and skipped if "a" is listed.
      if(name == null || name.trim().length() == 0 || items.contains(name.trim())) {
         return;
      }

      xds.addRequest(name.trim());
      items.addElement(name.trim());
      itemLT.setSelectedValue(name.trim(), true);
      valueChanged();
   }

   /**
    * Shows the selected request's parameters (and output type).
    */
   protected ListSelectionListener itemListener = new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
         String name = (String) itemLT.getSelectedValue();

         if(name != null) {
            // The old flag is restored rather than cleared, so when this fires inside
            // setDataSource the flag stays set until that method clears it.
            boolean flag = setFlag;
            setFlag = true;
            paramPane.setValue(xds.getRequestParameters(name));
            outputTree.setType(xds.getRequestOutputType(name));
            setFlag = flag;
         }

         // Runs even when the selection is cleared, which disables the parameter pane and the
         // remove button.
         setEnabled();
      }
   };

   private Catalog catalog = Catalog.getCatalog();
   protected HierDataSource xds;
   protected JTabbedPane folder = new JTabbedPane();
   private DefaultListModel items = new DefaultListModel();
   protected JList itemLT = new JList(items);
   private JTextField urlTF = new JTextField2(30);
   private JButton addB = new JButton(catalog.getString("Add"));
   private JButton removeB = new JButton(catalog.getString("Remove"));
   private XNameValueEditPane paramPane = new XNameValueEditPane();
   private XTypeTree outputTree = new XTypeTree();
}
