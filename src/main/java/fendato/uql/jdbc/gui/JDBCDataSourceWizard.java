/*
 * Edits a JDBC data source through a grid of five text fields and a login checkbox. The data
 * source and the form are kept in step in two directions: setDataSource fills the fields through
 * populate, and saveChanges copies the fields back into the data source. verify calls saveChanges
 * before it tests anything. createDomain works on whatever data source is stored at the time it
 * runs.
 */
package fendato.uql.jdbc.gui;

import fendato.uql.*;
import fendato.uql.builder.DataSourceWizard;
import fendato.uql.erm.XDataModel;
import fendato.uql.jdbc.*;
import fendato.util.Catalog;
import java.awt.*;
import javax.swing.*;

/**
 * The wizard that makes a JDBC data source: the driver, database address and login; a
 * connection is tried before the wizard goes on. The next step offers to make the data
 * source's domain.
 */
public class JDBCDataSourceWizard extends DataSourceWizard {
   public JDBCDataSourceWizard() {
      // The step list must be a static field, because instance fields cannot be read before the
      // superclass constructor has run.
      super(dialogs);
      setTitle(Catalog.getString("JDBC Data Source"));
      JPanel form = new JPanel(new GridLayout(0, 2, 4, 4));
      form.add(new JLabel(Catalog.getString("Driver") + ":"));
      form.add(driverTF);
      form.add(new JLabel(Catalog.getString("URL") + ":"));
      form.add(urlTF);
      form.add(new JLabel(Catalog.getString("User") + ":"));
      form.add(userTF);
      form.add(new JLabel(Catalog.getString("Password") + ":"));
      form.add(passwordTF);
      form.add(new JLabel(Catalog.getString("Default Database") + ":"));
      form.add(dbTF);
      form.add(new JLabel());
      form.add(loginCB);
      getMainPane().add(form, BorderLayout.CENTER);
      urlTF.setName("JDBCURL");
      driverTF.setName("JDBCDriver");
      // This goes through the override below, so the new empty data source also fills the fields
      // with its defaults.
      setDataSource(new JDBCDataSource());
   }

   public void populate() {
      // The cast holds because setDataSource here only ever passes JDBCDataSource instances to the
      // superclass.
      JDBCDataSource ds = (JDBCDataSource) getDataSource();
      driverTF.setText(ds.getDriver());
      urlTF.setText(ds.getURL());
      userTF.setText(ds.getUser());
      passwordTF.setText(ds.getPassword());
      dbTF.setText(ds.getDefaultDatabase());
      loginCB.setSelected(ds.isRequireLogin());
   }

   public void setDataSource(XDataSource ds) {
      // Any other data source, or null, is swapped for a fresh empty JDBCDataSource. In that case
      // the fields are not repopulated, so they keep whatever text they showed before.
      super.setDataSource(ds instanceof JDBCDataSource ? ds : new JDBCDataSource());

      if(ds instanceof JDBCDataSource) {
         populate();
      }
   }

   /**
    * Check the address is given, and (where no login is asked) that it connects.
    */
   public boolean verify(boolean showMessage) {
      if(urlTF.getText().trim().length() == 0) {
         if(showMessage) {
            JOptionPane.showMessageDialog(this, Catalog.getString("Enter the database URL."));
         }

         return false;
      }

      // The edits are stored before the connection test, so they stay in the data source even when
      // verify returns false.
      saveChanges();
      JDBCDataSource ds = (JDBCDataSource) getDataSource();

      // When login is required, no connection is tried, and a non-blank URL is enough to pass.
      if(!ds.isRequireLogin()) {
         try {
            // Only opening the connection matters, so it is closed at once. Any Throwable,
            // including a driver that cannot be loaded, counts as a failure.
            JDBCHandler.connect(ds, null).close();
         }
         catch(Throwable ex) {
            if(showMessage) {
               JOptionPane.showMessageDialog(this, Catalog.getString("Failed to connect") +
                  ": " + ex.getMessage());
            }

            return false;
         }
      }

      return true;
   }

   public void saveChanges() {
      JDBCDataSource ds = (JDBCDataSource) getDataSource();
      ds.setDriver(driverTF.getText().trim());
      ds.setURL(urlTF.getText().trim());
      // Only an exactly empty field becomes null, and the value is not trimmed, so "  " is stored
      // as is. The password is never null; an empty field gives "".
      ds.setUser(userTF.getText().length() == 0 ? null : userTF.getText());
      ds.setPassword(new String(passwordTF.getPassword()));
      ds.setDefaultDatabase(dbTF.getText().length() == 0 ? null : dbTF.getText());
      ds.setRequireLogin(loginCB.isSelected());
   }

   /**
    * Make the data source's domain: its (empty) data model, whose cubes the domain holds.
    */
   public void createDomain() {
      XDataSource ds = getDataSource();
      XRepository repository = XFactory.getRepository();

      try {
         // Nothing is written when the source has no name or a model of that name already exists,
         // so an existing model is never replaced.
         if(ds.getName() != null && repository.getDataModel(ds.getName()) == null) {
            repository.updateDataModel(new XDataModel(ds.getName()), null);
         }
      }
      catch(Exception ex) {
         // Failures are only logged, and the caller is not told.
         XLog.print(ex);
      }
   }

   static final String[] dialogs = {"fendato.uql.jdbc.gui.SelectDomainWizard"};
   private final JTextField driverTF = new JTextField(25);
   private final JTextField urlTF = new JTextField(25);
   private final JTextField userTF = new JTextField(25);
   private final JPasswordField passwordTF = new JPasswordField(25);
   private final JTextField dbTF = new JTextField(25);
   private final JCheckBox loginCB = new JCheckBox(Catalog.getString("Require Login"));
}
