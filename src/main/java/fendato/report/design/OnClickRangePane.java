package fendato.report.design;

import fendato.report.TableElement;
import fendato.util.Catalog;

import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The cells of a table its onClick script runs for: a range of rows and columns
 * ("row1-row2,col1-col2", empty for every cell), kept as the table's onClickRange property.
 */
public class OnClickRangePane extends JPanel {
   public OnClickRangePane() {
      super(new FlowLayout(FlowLayout.LEFT));
      add(new JLabel(Catalog.getString("Rows, Columns") + ":"));
      add(rangeTF);
   }

   public void setElement(TableElement table) {
      this.table = table;
      String range = table.getProperty("onClickRange");
      rangeTF.setText(range == null ? "" : range);
   }

   public void update() {
      if(table != null) {
         String range = rangeTF.getText().trim();
         table.setProperty("onClickRange", range.length() == 0 ? null : range);
      }
   }

   private TableElement table;
   private JTextField rangeTF = new JTextField(16);
}
