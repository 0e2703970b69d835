/*
 * A modal dialog that edits a query's maximum row count and description directly on the query
 * object. The constructor fills the two fields from the query. OK parses the fields and writes
 * them back. Afterwards the caller reads isOK to learn whether OK went through.
 */
package fendato.uql.builder;

import fendato.uql.XQuery;
import fendato.util.Catalog;
import fendato.util.gui.Common2D;
import java.awt.*;
import javax.swing.*;

/**
 * Edits a query's options: the most rows it returns and its description.
 */
public class QueryOptionDialog extends JDialog {
   public QueryOptionDialog(Component owner, XQuery query) {
      // The true argument makes the dialog modal, so a caller's setVisible(true) does not return
      // until OK or Cancel disposes the dialog.
      super(Common2D.findFrame(owner), Catalog.getString("Query Options"), true);
      this.query = query;
      maxTF.setText(String.valueOf(query.getMaxRows()));
      descTA.setText(query.getDescription());

      JPanel form = new JPanel(new BorderLayout(4, 4));
      JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
      top.add(new JLabel(Catalog.getString("Max Rows") + ":"));
      top.add(maxTF);
      form.add(top, BorderLayout.NORTH);
      form.add(new JScrollPane(descTA), BorderLayout.CENTER);
      form.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));

      JButton okB = new JButton(Catalog.getString("OK"));
      JButton cancelB = new JButton(Catalog.getString("Cancel"));
      okB.addActionListener(e -> ok());
      cancelB.addActionListener(e -> dispose());
      JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
      buttons.add(okB);
      buttons.add(cancelB);

      getContentPane().add(form, BorderLayout.CENTER);
      getContentPane().add(buttons, BorderLayout.SOUTH);
      pack();
   }

   /**
    * Writes to the query only when the row count parses as a whole number of zero or more. Text
    * such as "-1" or "ten" shows a message and keeps the dialog open, and neither the rows nor the
    * description change.
    */
   private void ok() {
      try {
         int max = Integer.parseInt(maxTF.getText().trim());

         // A negative count goes through the same catch as text that does not parse, so both show
         // the same message.
         if(max < 0) {
            throw new NumberFormatException();
         }

         query.setMaxRows(max);
      }
      catch(NumberFormatException ex) {
         JOptionPane.showMessageDialog(this, Catalog.getString("Enter a number of rows."));
         return;
      }

      query.setDescription(descTA.getText());
      // This is set only on a successful OK; Cancel leaves it false.
      ok = true;
      dispose();
   }

   public boolean isOK() {
      return ok;
   }

   private final XQuery query;
   private final JTextField maxTF = new JTextField(8);
   private final JTextArea descTA = new JTextArea(4, 30);
   private boolean ok;
}
