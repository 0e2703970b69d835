package fendato.uql.object.gui;

import fendato.uql.XDataSource;
import fendato.uql.builder.DataSourceWizard;
import fendato.uql.object.ObjectDataSource;
import fendato.util.Catalog;
import fendato.util.gui.GuiTool;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * ObjectDataSourceWizard, a wizard for creating or editing an object
 * data source.
 *
 */
public class ObjectDataSourceWizard extends DataSourceWizard {
   /**
    * Create a wizard for creating or editing an object data source.
    */
   public ObjectDataSourceWizard() throws Exception {
      // The dialogs list names ImportWizard as the step that follows this one.
      super(dialogs);

      JPanel main = getMainPane();
      JPanel jp = new JPanel();
      
      jp.setBorder(new EmptyBorder(2, 2, 5, 2));
      jp.setLayout(new BorderLayout(2, 2));
      jp.add(
         new JLabel(Catalog.getCatalog().getString("Data Helper Class") + ":"),
         BorderLayout.WEST);
      jp.add(datahelperTF, BorderLayout.CENTER);
      main.add(jp, BorderLayout.NORTH);

      descTF.setEditable(false);
      descTF.setLineWrap(true);
      descTF.setWrapStyleWord(true);
      descTF.setBackground(main.getBackground());
      main.add(descTF, BorderLayout.CENTER);
      main.setPreferredSize(new Dimension(320, 220));
      datahelperTF.setName("DataHelperClass");
      // Pressing Enter in the helper field fires the inherited next listener.
      datahelperTF.addActionListener(nextListener);      
   }
   
   /**
    * Get the data source object.
    * @return data source.
    */
   @Override
   public XDataSource getDataSource() {
      // Until setDataSource is called, this returns the fresh source created with the field.
      return xds;
   }

   /**
    * Set the data source object.
    * @param datasource the specified object.
    */
   public void setDataSource(XDataSource datasource) {
      this.xds = (ObjectDataSource) datasource;
      // populate reads xds, so the assignment must come first.
      populate();
   }

   /**
    * Populate the fields of the property panel from the data source object.
    */
   public void populate() {
      datahelperTF.setText(xds.getDataHelper());
   }

   /**
    * Check if this object is in the correct state.
    * @return true if this is correct, false otherwise.
    */
   @Override
   public boolean verify(boolean showWarning) {
      // An empty helper is accepted. A non-empty one must load, but only loading is checked here.
      // The instance is created later, when an output type is imported.
      if(datahelperTF.getText().length() > 0) {
         try {
            Class.forName(datahelperTF.getText());
         }
         catch(Exception e) {
            if(showWarning) {
               GuiTool.showMessageDialog(this, e.toString());
            }

            return false;
         }
      }

      // The helper is stored only when verification passes, including empty text. saveChanges does
      // nothing, so this is where the field reaches the source.
      xds.setDataHelper(datahelperTF.getText());
      return true;
   }

   /**
    * Save change from the fields to the property.
    */
   @Override
   public void saveChanges() {
   }
   
   /**
    * Class names of the wizard dialogs that follow this one.
    */
   final static String[] dialogs = {
      "fendato.uql.object.gui.ImportWizard"
      };
   /**
    * Data source.
    */
   ObjectDataSource xds = new ObjectDataSource();
   /**
    * Data helper text field.
    */
   JTextField datahelperTF = new JTextField("", 20);
   /**
    * Description text area.
    */
   JTextArea descTF = new JTextArea(Catalog.getCatalog().getString(
      "designer.qb.wizard.objectDatasource.desc0") + 
      Catalog.getCatalog().getString(
      "designer.qb.wizard.objectDatasource.desc1") +
      Catalog.getCatalog().getString(
      "designer.qb.wizard.objectDatasource.desc2"));
}
