package fendato.uql.text.gui;

import fendato.uql.XDataSource;
import fendato.uql.builder.DataSourceWizard;
import fendato.uql.text.TextDataSource;
import fendato.util.Catalog;
import fendato.util.gui.GuiTool;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * TextDataSourceWizard, the wizard used to create a TextDataSource.
 *
 */
public class TextDataSourceWizard extends DataSourceWizard {
   /**
    * Create a TextDataSoruceWizard.
    */
   public TextDataSourceWizard() throws Exception {
      // This must be static, because instance fields cannot be used in the super() call. It names
      // the later wizard pages.
      super(dialogs);

      JPanel panel = getMainPane();

      // target panel
      JPanel targetpane = new JPanel();
      targetpane.setBorder(new EmptyBorder(2, 2, 5, 2));
      targetpane.setLayout(new BorderLayout(2, 2));
      targetpane.add(new JLabel(Catalog.getCatalog().
         getString("URL or File") + ":"), BorderLayout.WEST);
      targetpane.add(urlTF, BorderLayout.CENTER);
      targetpane.add(methodCB, BorderLayout.EAST);
      panel.add(targetpane, BorderLayout.NORTH);

      // description
      descTF.setEditable(false);
      descTF.setLineWrap(true);
      descTF.setWrapStyleWord(true);
      // Matching the panel background makes the read-only text read as a label.
      descTF.setBackground(panel.getBackground());
      panel.add(descTF, BorderLayout.CENTER);

      urlTF.setName("TextFileURL");
      methodCB.setName("TextGetMethod");

      urlTF.requestFocus();
      panel.setPreferredSize(new Dimension(320, 220));

      // pressing ENTER in the location field triggers the next listener
      urlTF.addActionListener(nextListener);
   }

   /**
    * Get DataSource in this wizard.
    * @return the edited data source.
    */
   public XDataSource getDataSource() {
      return xds;
   }

   /**
    * Set DataSource in this wizard.
    * @param xds the data source.
    */
   public void setDataSource(XDataSource xds) {
      this.xds = (TextDataSource) xds;
      populate();
   }

   /**
    * Populate data.
    */
   public void populate() {
      urlTF.setText(xds.getURL());
      // A method not in methodstrs leaves the current selection unchanged.
      methodCB.setSelectedItem(xds.getMethod());
   }

   /**
    * Verify selected fields.
    * @param showmsg true to show a message if verification fails.
    * @return true if is ok.
    */
   public boolean verify(boolean showmsg) {
      // Only an empty field is rejected; whitespace alone passes.
      if(urlTF.getText().length() == 0) {
         if(showmsg) {
            GuiTool.showMessageDialog(this, Catalog.getCatalog().getString("designer.qb.common.textDatasource.specifyDriver"));
         }

         return false;
      }

      // The URL and method reach the data source only here, after the check passes. saveChanges
      // does nothing.
      xds.setURL(urlTF.getText());
      xds.setMethod((String) methodCB.getSelectedItem());
      return true;
   }

   /**
    * Save changes back to DataSource.
    */
   public void saveChanges() {
   }

   static final String[] dialogs = {
      "fendato.uql.text.gui.RequestWizard",
      "fendato.uql.text.gui.ParameterWizard"
   };
   static final String[] methodstrs = new String[] {"post", "get"};
   TextDataSource xds = new TextDataSource();
   /**
    * This depends on xds being initialized first, so the field order matters.
    */
   JTextField urlTF = new JTextField(xds.getURL(), 20);
   JComboBox methodCB = new JComboBox(methodstrs);
   JTextArea descTF = new JTextArea(Catalog.getCatalog().getString("designer.qb.enterURlLOrFullpath"));
}
