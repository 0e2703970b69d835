package fendato.report.design;

import fendato.report.TableLens;
import fendato.report.internal.Util;
import fendato.util.Catalog;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * FieldsDialog is a plain dialog choosing a column of a section's data: show() returns the
 * name of the column chosen, or null when cancelled or when there is no data.
 */
public class FieldsDialog {
   public static Object show(DesignView view, TableLens table) {
      if(table == null || table.getColCount() == 0) {
         return null;
      }

      String[] names = new String[table.getColCount()];

      for(int i = 0; i < names.length; i++) {
         names[i] = String.valueOf(Util.getHeader(table, i));
      }

      return JOptionPane.showInputDialog(
         view instanceof Component ? (Component) view : null,
         Catalog.getCatalog().getString("Field") + ":",
         Catalog.getCatalog().getString("Data Field"), JOptionPane.QUESTION_MESSAGE, null,
         names, names[0]);
   }
}
