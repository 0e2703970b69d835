package fendato.report.internal;

import fendato.report.FormElement;
import fendato.report.FormLens;
import fendato.report.ReportSheet;
import fendato.report.TableLens;
import fendato.report.lens.DefaultFormLens;
import fendato.report.lens.DefaultTableLens;

/**
 * A form: label/field pairs laid out in its table, each row holding as many pairs as the
 * form has columns.
 */
public class FormElementDef extends TableElementDef implements FormElement {
   public FormElementDef() {
      this(null);
   }

   public FormElementDef(ReportSheet report) {
      this(report, 3, 1);
   }

   /**
    * A form of rows x cols fields, each a label and an empty field.
    */
   public FormElementDef(ReportSheet report, int rows, int cols) {
      super(report, rows, Math.max(cols, 1) * 2);
      DefaultFormLens form = new DefaultFormLens();

      for(int i = 0; i < Math.max(rows, 1) * Math.max(cols, 1); i++) {
         form.addField("Label " + (i + 1), null);
      }

      setForm(form);
   }

   /**
    * The labels and fields, read from the table row by row.
    */
   public FormLens getForm() {
      DefaultFormLens form = new DefaultFormLens();
      TableLens table = getTable();

      for(int r = 0; r < table.getRowCount(); r++) {
         for(int c = 0; c + 1 < table.getColCount(); c += 2) {
            form.addField(table.getObject(r, c), table.getObject(r, c + 1));
         }
      }

      return form;
   }

   /**
    * Lay out the labels and fields in the table, keeping the form's number of columns.
    */
   public void setForm(FormLens form) {
      int cols = Math.max(getTable().getColCount() / 2, 1);
      DefaultTableLens table =
         new DefaultTableLens((form.getFieldCount() + cols - 1) / cols, cols * 2);
      table.setHeaderRowCount(0);

      for(int i = 0; i < form.getFieldCount(); i++) {
         table.setObject(i / cols, i % cols * 2, form.getLabel(i));
         table.setObject(i / cols, i % cols * 2 + 1, form.getField(i));
      }

      setTable(table);
   }
}
