package fendato.uql.builder;

import fendato.uql.*;
import fendato.uql.util.Config;
import fendato.util.Catalog;
import java.awt.*;
import javax.swing.*;

/**
 * Asks for a new query's name and data source, and makes the query of the data source's kind.
 */
public class QueryDialog {
   /**
    * The new query, or null where the user cancelled.
    * @param name the proposed name, or null.
    * @param source the proposed data source, or null.
    */
   public static XQuery prompt(Frame owner, String[] sources, XRepository repository,
                               String name, String source)
   {
      JTextField nameTF = new JTextField(name == null ? "" : name, 20);
      JComboBox<String> sourceCB = new JComboBox<>(sources == null ? new String[0] : sources);

      if(source != null) {
         sourceCB.setSelectedItem(source);
      }

      JPanel pane = new JPanel(new GridLayout(2, 2, 4, 4));
      pane.add(new JLabel(Catalog.getString("Query Name") + ":"));
      pane.add(nameTF);
      pane.add(new JLabel(Catalog.getString("Data Source") + ":"));
      pane.add(sourceCB);

      while(JOptionPane.showConfirmDialog(owner, pane, Catalog.getString("New Query"),
         JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION)
      {
         String qname = nameTF.getText().trim();
         XDataSource ds = repository.getDataSource((String) sourceCB.getSelectedItem());

         if(!"Valid".equals(BuilderUtil.isNameValid(qname)) || ds == null) {
            JOptionPane.showMessageDialog(owner, Catalog.getString(
               "Enter a valid name and choose a data source."));
            continue;
         }

         try {
            XQuery query = (XQuery) Class.forName(Config.getQueryClass(ds.getType()))
               .getConstructor().newInstance();
            query.setName(qname);
            query.setDataSource(ds);
            return query;
         }
         catch(Exception ex) {
            XLog.print(ex);
            JOptionPane.showMessageDialog(owner, Catalog.getString(
               "The query could not be created for this data source.") + "\n" + ex,
               Catalog.getString("New Query"), JOptionPane.ERROR_MESSAGE);
            return null;
         }
      }

      return null;
   }
}
