package fendato.uql.object.gui;

import fendato.uql.builder.DataSourceWizard;
import fendato.uql.object.ObjectDataSource;
import fendato.uql.util.gui.UserTypeResolver;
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
 * ImportWizard, a wizard for importing interface from a loader class.
 *
 */
public class ImportWizard extends DataSourceWizard {
   /**
    * Create a wizard for importing interface from a loader class.
    */
   public ImportWizard() throws Exception {
      // The main pane comes from DataSourceWizard. This constructor only adds the loader class row
      // at the top and the read-only description below it.
      JPanel main = getMainPane();
      
      main.setBorder(new EmptyBorder(2, 2, 5, 2));

      JPanel jp = new JPanel();
      jp.setBorder(new EmptyBorder(2, 2, 5, 2));
      jp.setLayout(new BorderLayout(2, 2));
      jp.add(new JLabel(Catalog.getCatalog().getString(
         "designer.qb.import.objectLoaderClass")), BorderLayout.WEST);
      jp.add(serverTF, BorderLayout.CENTER);
      main.add(jp, BorderLayout.NORTH);

      descTF.setEditable(false);
      descTF.setLineWrap(true);
      descTF.setWrapStyleWord(true);
      // The text area takes the pane's background so it reads as a label rather than as an input
      // field.
      descTF.setBackground(main.getBackground());
      main.add(descTF, BorderLayout.CENTER);
      main.setPreferredSize(new Dimension(320, 220));
      
      serverTF.setName("ObjectLoaderClass");
      // Pressing Enter in the class field fires the inherited finish listener.
      serverTF.addActionListener(finishListener);
   }

   /**
    * Populate the fields of the property panel from the data source object.
    */
   public void populate() {
      ObjectDataSource datasource = (ObjectDataSource) getDataSource();
      serverTF.setText(datasource.getInterface());
   }

   /**
    * Check if this object is in the correct state.
    * @return true if this is correct, false otherwise.
    */
   @Override
   public boolean verify(boolean showWarning) {
      // An empty class name is rejected before any class lookup and gets the same two-part text as
      // the description area.
      if(serverTF.getText().length() == 0) {
         if(showWarning) {
            GuiTool.showMessageDialog(this, Catalog.getCatalog().getString(
               "designer.qb.importWizard.enterLoadingClass0") + 
               Catalog.getCatalog().getString(
               "designer.qb.importWizard.enterLoadingClass1"));
         }

         return false;
      }

      // This check has side effects: on success the data source holds the imported interface. Any
      // failure, such as an unknown class or an import error, is shown as the exception text and
      // returns false.
      try {
         ObjectDataSource datasource = (ObjectDataSource) getDataSource();
         Class<?> cls = Class.forName(serverTF.getText());
         // The type resolver is set before importInterface so that the import uses it.
         datasource.setTypeResolver(new UserTypeResolver());
         datasource.importInterface(cls);
      }
      catch(Exception e) {
         if(showWarning) {
            GuiTool.showMessageDialog(this, e.toString());
         }

         return false;
      }

      return true;
   }

   /**
    * Save change from the fields to the property.
    */
   @Override
   public void saveChanges() {
   }

   /**
    * Query Server text field.
    */
   JTextField serverTF = new JTextField2("", 20);
   /**
    * Query server description text field.
    */
   JTextArea descTF = new JTextArea(Catalog.getCatalog().getString(
      "designer.qb.importWizard.enterLoadingClass0") + 
      Catalog.getCatalog().getString(
      "designer.qb.importWizard.enterLoadingClass1"));
}
