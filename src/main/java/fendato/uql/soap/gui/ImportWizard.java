package fendato.uql.soap.gui;

import fendato.uql.builder.DataSourceWizard;
import fendato.uql.soap.SoapDataSource;
import fendato.util.Catalog;
import fendato.util.gui.GuiTool;
import fendato.util.gui.JTextField2;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * Wizard page to import the binding stub interface of a SOAP data source.
 *
 */
public class ImportWizard extends DataSourceWizard {
   /**
    * Pressing Enter in the class name field fires finishListener, so the whole wizard can be
    * finished from the keyboard.
    */
   public ImportWizard() throws Exception {
      JPanel mainPane = getMainPane();
      mainPane.setBorder(new EmptyBorder(2, 2, 5, 2));

      JPanel panel = new JPanel();
      panel.setBorder(new EmptyBorder(2, 2, 5, 2));
      panel.setLayout(new BorderLayout(2, 2));
      panel.add(new JLabel(catalog.getString("Server Interface") + ":"), BorderLayout.WEST);
      panel.add(serverTF, BorderLayout.CENTER);
      mainPane.add(panel, BorderLayout.NORTH);

      descTF.setEditable(false);
      descTF.setLineWrap(true);
      descTF.setWrapStyleWord(true);
      descTF.setBackground(mainPane.getBackground());
      mainPane.add(descTF, BorderLayout.CENTER);
      mainPane.setPreferredSize(new Dimension(280, 200));

      serverTF.setName("ServerInterface");
      serverTF.addActionListener(finishListener);
   }

   /**
    * Show the attributes on screen.
    */
   @Override
   public void populate() {
      // Shows the interface already imported into the data source, if there is one.
      SoapDataSource xds = (SoapDataSource) getDataSource();
      serverTF.setText(xds.getInterface());
   }

   /**
    * Save changes.
    */
   @Override
   public void saveChanges() {
   }

   /**
    * Verify that all required fields have been entered, and that the
    * values are valid. Returns true if all data elements are valid,
    * false otherwise.
    *
    * @param visual indicates if should display an error message if needed.
    *
    * @return true if valid, false otherwise.
    */
   @Override
   public boolean verify(boolean visual) {
      // An empty class name fails before any class loading is attempted.
      if(serverTF.getText().length() == 0) {
	 if(visual) {
            GuiTool.showMessageDialog(this, catalog.getString("designer.importWizard.specifySoap"));
	 }

	 return false;
      }

      // Verifying has a side effect: the named class is loaded and imported into the data source,
      // which is why saveChanges has nothing left to do.
      try {
	 SoapDataSource xds = (SoapDataSource) getDataSource();
         Class bindClass = Class.forName(serverTF.getText());
	 xds.importInterface(bindClass);
      }
      catch(Throwable e) {
	 if(visual) {
	    GuiTool.showMessageDialog(this, e.toString());
	 }

	 return false;
      }

      return true;
   }

   /**
    * Must stay above descTF: field initializers run in text order, and descTF reads catalog.
    */
   Catalog catalog = Catalog.getCatalog();
   JTextField serverTF = new JTextField2("", 20);
   JTextArea descTF = new JTextArea(
      catalog.getString("designer.qb.importWizard.enterSoapBindingStub"));
}
