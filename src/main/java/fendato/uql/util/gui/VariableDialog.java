/*
 * Modal dialog that asks the repository for the parameters a query takes and shows one value
 * editor per parameter, labelled with the variable's name. OK puts each edited value into a clone
 * of its variable, adds the clones to the query and has the owning pane reload it. Cancel closes
 * without touching the query.
 */
package fendato.uql.util.gui;

import fendato.uql.*;
import fendato.uql.builder.QueryProperty;
import fendato.uql.schema.*;
import fendato.util.Catalog;
import fendato.util.gui.Common2D;
import java.awt.*;
import javax.swing.*;

/**
 * Edits the default values of the variables a query asks for; OK keeps them in the query.
 */
public class VariableDialog extends JDialog {
   public VariableDialog(XRepository repository, QueryProperty pane, Object session) {
      super(Common2D.findFrame(pane), Catalog.getString("Parameters"), true);
      this.pane = pane;
      query = pane.getQuery();
      UserVariable[] found;

      // If the parameters can't be read, the error is logged and the dialog opens with none,
      // showing the no-parameters message instead of editors.
      try {
         found = repository.getQueryParameters(session, query, true);
      }
      catch(Exception ex) {
         XLog.print(ex);
         found = new UserVariable[0];
      }

      vars = found;
      editors = new XValueEditor[vars.length];
      JPanel list = new JPanel(new GridLayout(0, 1, 2, 2));

      for(int i = 0; i < vars.length; i++) {
         editors[i] = new XValueEditor(0);
         editors[i].addComponent(3, 0, new JLabel(vars[i].getName()), new Insets(2, 6, 2, 0));
         editors[i].setValueNode(vars[i].getValueNode());
         list.add(editors[i]);
      }

      if(vars.length == 0) {
         list.add(new JLabel(Catalog.getString("The query asks for no parameters.")));
      }

      JButton okB = new JButton(Catalog.getString("OK"));
      JButton cancelB = new JButton(Catalog.getString("Cancel"));
      okB.addActionListener(e -> ok());
      cancelB.addActionListener(e -> dispose());
      JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
      buttons.add(okB);
      buttons.add(cancelB);
      getContentPane().add(new JScrollPane(list), BorderLayout.CENTER);
      getContentPane().add(buttons, BorderLayout.SOUTH);
      pack();
   }

   private void ok() {
      for(int i = 0; i < vars.length; i++) {
         // Cloned so the variable the repository returned keeps its value; only the copy with the
         // edited value goes into the query.
         UserVariable var = (UserVariable) vars[i].clone();
         var.setValueNode(editors[i].getValueNode());
         query.addUserVariable(var);
      }

      // Reloads the pane from the updated query, then marks it edited so the new defaults count as
      // a change.
      pane.setQuery(query);
      pane.valueChanged();
      dispose();
   }

   private final QueryProperty pane;
   private final XQuery query;
   private final UserVariable[] vars;
   private final XValueEditor[] editors;
}
