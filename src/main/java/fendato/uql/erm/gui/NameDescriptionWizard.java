package fendato.uql.erm.gui;

import fendato.uql.builder.WizardDialog;
import fendato.util.Catalog;
import fendato.util.gui.GuiTool;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 *  Base wizard for editing name and description of an object.
 */
public abstract class NameDescriptionWizard extends WizardDialog {
   /**
    * Create a new instance of NameDescriptionWizard.
    */
   public NameDescriptionWizard(String title, String[] dialogs)
      throws Exception 
   {
      // A null dialogs list becomes an empty array, so the superclass never receives null.
      super(dialogs == null ? new String[0] : dialogs);
      // title is treated as a catalog key and translated here.
      setTitle(Catalog.getCatalog().getString(title));
      // Components exist once the constructor returns, so subclasses can call populate afterwards.
      initComponents();
   }

   /**
    * Verify to see if the data is valid.
    * @return <tt>true</tt> if valid, <tt>false</tt> otherwise.
    */
   public boolean verify(boolean interactive) {
      // verify name
      if(nameField.getText() == null || nameField.getText().trim().length() == 0) 
      {
         if(interactive) {
            GuiTool.showMessageDialog(this,
               Catalog.getCatalog().getString(
               "designer.qb.cube.mustEnterName"));
         }

         return false;
      }
      else {
         // Name and description are both trimmed, and nothing is stored when the name is blank.
         setObjectName(nameField.getText().trim());
         setObjectDescription(descField.getText().trim());
      }

      return true;
   }

   /**
    * Populate components with data.
    */
   public void populate() {
      // A null name clears the field.
      nameField.setText(getObjectName());

      // A null description leaves whatever text the field already holds.
      if(getObjectDescription() != null) {
         descField.setText(getObjectDescription());
      }
   }

   /**
    * Get the text in the name field.
    */
   protected String getNameFieldText() {
      // Raw text is returned untrimmed, so callers must trim it themselves.
      return nameField.getText();
   }

   /**
    * Get the text in the description field.
    */
   protected String getDescriptionFieldText() {
      return descField.getText();
   }

   /**
    * Get name of the current object.
    */
   protected abstract String getObjectName();

   /**
    * Set name of the current object.
    */
   protected abstract void setObjectName(String name);

   /**
    * Get description of the current object.
    */
   protected abstract String getObjectDescription();

   /**
    * Set description of the current object.
    */
   protected abstract void setObjectDescription(String description);

   /**
    * This method is called from within the constructor to 
    * initialize the form.
    */
   private void initComponents() {
      JPanel mainPane = getMainPane();

      namePanel = new JPanel();
      nameLabel = new JLabel();
      nameField = new JTextField();
      descPanel = new JPanel();
      descLabel = new JLabel();
      descField = new JTextArea();
      descScroll = new JScrollPane();

      // Leaves a 10-pixel vertical gap between the name row and the description area.
      mainPane.setLayout(new BorderLayout(0, 10));

      namePanel.setLayout(new FlowLayout(FlowLayout.LEFT));
      nameLabel.setText(Catalog.getCatalog().getString("Name") + ":");
      namePanel.add(nameLabel);

      nameField.setColumns(40);
      namePanel.add(nameField);
      mainPane.add(namePanel, BorderLayout.NORTH);

      descPanel.setLayout(new BorderLayout());
      descPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
      descLabel.setText(Catalog.getCatalog().getString("Description") + ":");
      descPanel.add(descLabel, BorderLayout.NORTH);

      descField.setRows(7);
      descField.setColumns(50);
      descField.setLineWrap(true);
      // Wrapping at word boundaries means long descriptions scroll only vertically.
      descField.setWrapStyleWord(true);
      descScroll.setViewportView(descField);
      descPanel.add(descScroll, BorderLayout.CENTER);

      mainPane.add(descPanel, BorderLayout.CENTER);
      doLayout();
      // pack sizes the window from preferred sizes: a 40-column name field over a 7-row, 50-column
      // text area.
      pack();
   }

   private javax.swing.JTextArea descField;
   private javax.swing.JLabel descLabel;
   private javax.swing.JPanel descPanel;
   private javax.swing.JTextField nameField;
   private javax.swing.JLabel nameLabel;
   private javax.swing.JPanel namePanel;
   private javax.swing.JScrollPane descScroll;
}
