package fendato.uql.soap.gui;

import fendato.uql.XDataSource;
import fendato.uql.builder.DataSourceWizard;
import fendato.uql.soap.SoapDataSource;
import fendato.util.Catalog;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * Data source wizard to create an SOAP data source.
 *
 */
public class SoapDataSourceWizard extends DataSourceWizard {
   /**
    * Create a wizard.
    */
   public SoapDataSourceWizard() throws Exception {
      // The next wizard page is named by its fully qualified class name, so moving or renaming
      // ImportWizard breaks this link. The array is static because it is passed to super() before
      // instance fields exist.
      super(dialogs);
      JPanel mainPane = getMainPane();

      JPanel panel = new JPanel();
      panel.setBorder(new EmptyBorder(2, 2, 5, 2));
      panel.setLayout(new BorderLayout(2, 2));
      panel.add(new JLabel(Catalog.getCatalog().getString("URL") + ":"), BorderLayout.WEST);
      panel.add(urlTF, BorderLayout.CENTER);
      mainPane.add(panel, BorderLayout.NORTH);

      descTF.setEditable(false);
      descTF.setLineWrap(true);
      descTF.setWrapStyleWord(true);
      descTF.setBackground(mainPane.getBackground());
      mainPane.add(descTF, BorderLayout.CENTER);
      mainPane.setPreferredSize(new Dimension(280, 200));

      urlTF.setName("SoapURL");
      // Pressing Enter in the URL field moves on to the next page.
      urlTF.addActionListener(nextListener);
   }

   /**
    * Get the data source created by this wizard.
    */
   @Override
   public XDataSource getDataSource() {
      return xds;
   }

   /**
    * Set the data source to be edited.
    */
   public void setDataSource(XDataSource src) {
      // Replaces the fresh data source that the wizard otherwise creates, and shows its URL.
      xds = (SoapDataSource) src;
      populate();
   }

   /**
    * Show the attributes on screen.
    */
   @Override
   public void populate() {
      urlTF.setText(xds.getURL());
   }

   /**
    * Save changes.
    */
   @Override
   public void saveChanges() {
   }

   /**
    * Store the entered URL in the data source. The URL is not checked.
    *
    * @param visual indicates if should display an error message if needed.
    *
    * @return always true.
    */
   @Override
   public boolean verify(boolean visual) {
      // The URL is stored here, even when empty, which is why saveChanges has nothing left to do.
      xds.setURL(urlTF.getText());
      return true;
   }

   static final String[] dialogs = {"fendato.uql.soap.gui.ImportWizard"};
   SoapDataSource xds = new SoapDataSource();
   JTextField urlTF = new JTextField("", 20);
   JTextArea descTF = new JTextArea(
      Catalog.getCatalog().getString("designer.qb.soap.enterServiceUrl"));
}
