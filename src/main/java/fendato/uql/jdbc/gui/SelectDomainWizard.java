package fendato.uql.jdbc.gui;

import fendato.uql.builder.DataSourceWizard;
import fendato.util.Catalog;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Prompt wizard to decide whether to create domain.
 */
public class SelectDomainWizard extends DataSourceWizard {
   public SelectDomainWizard() {
      JPanel panel = getMainPane();
      panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

      panel.add(new JLabel(Catalog.getCatalog().getString("designer.qb." +
         "domain.createOlap")));
      panel.add(new JLabel(Catalog.getCatalog().getString("designer.qb." +
         "domain.olapServerRequre")));
      panel.add(new JLabel(Catalog.getCatalog().getString("running.")));
      bgroup.add(yesRB);
      panel.add(yesRB);
      bgroup.add(noRB);
      panel.add(noRB);
      // No is the default, so verify does nothing unless the user picks Yes.
      noRB.setSelected(true);
   }

   /**
    * Verify whether the definitions are valid.
    * @param showMessage show message when an exception is thrown.
    */
   public boolean verify(boolean showMessage){
      // Choosing Yes creates the domain as a side effect of verification, once per verify call.
      // The root wizard must be a JDBCDataSourceWizard. The result is always true.
      if(yesRB.isSelected()) {
         JDBCDataSourceWizard root = ((JDBCDataSourceWizard) findRoot());
         root.createDomain();
      }

      return true;
   }

   /**
    * Populate the property UI with the definition.
    */
   public void populate() {
   }

   public void saveChanges() {
   }

   private ButtonGroup bgroup = new ButtonGroup();
   private JRadioButton yesRB =
      new JRadioButton(Catalog.getCatalog().getString("Yes"));
   private JRadioButton noRB =
      new JRadioButton(Catalog.getCatalog().getString("No"));
}
