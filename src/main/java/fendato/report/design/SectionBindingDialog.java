/*
 * Lists the elements of a section's bands with the data field each is bound to, and writes the
 * chosen fields back as band bindings. setSection fills the table and, in step with it, the bands
 * list, so row i's element belongs to bands.get(i). OK reads each row's field, sets it as that
 * band's binding for the element's ID, then marks the view changed and reprints the section.
 */
package fendato.report.design;

import fendato.report.SectionBand;
import fendato.report.SectionElement;
import fendato.report.TableLens;
import fendato.report.internal.Util;
import fendato.util.Catalog;
import fendato.util.gui.CommandPanel;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * SectionBindingDialog is a plain dialog binding the elements of a section's bands to the
 * fields of the section's data: a row an element (its ID, its band and its field). Given an
 * element ID, only that element is listed.
 */
public class SectionBindingDialog extends JDialog {
   public SectionBindingDialog(Frame parent, DesignView view) {
      this(parent, view, null);
   }

   /**
    * A null id lists every element of every band; a non-null one lists only elements with that ID.
    */
   public SectionBindingDialog(Frame parent, DesignView view, String id) {
      super(parent);
      setTitle(catalog.getString("Bind Fields"));
      this.view = view;
      this.id = id;

      getContentPane().setLayout(new BorderLayout(5, 5));
      getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);

      JPanel buttons = new CommandPanel();
      buttons.add(okB);
      buttons.add(cancelB);
      getContentPane().add(buttons, BorderLayout.SOUTH);
      getRootPane().setDefaultButton(okB);

      // An open combo editor is stopped first so its pending choice is in the model when the rows
      // are read.
      okB.addActionListener(e -> {
         if(table.isEditing()) {
            table.getCellEditor().stopCellEditing();
         }

         // An empty choice becomes a null binding, which unbinds the element.
         for(int i = 0; i < bands.size(); i++) {
            Object field = model.getValueAt(i, 2);
            bands.get(i).setBinding((String) model.getValueAt(i, 0),
               field == null || "".equals(field) ? null : field.toString());
         }

         // The view may be null, in which case only the bindings change.
         if(section != null && this.view != null) {
            this.view.setChanged(true);
            this.view.reprint(section);
         }

         dispose();
      });
      cancelB.addActionListener(e -> dispose());
      setSize(420, 300);
   }

   /**
    * List the elements of the section's bands with their fields.
    */
   public void setSection(SectionElement section) {
      this.section = section;
      // Rows and bands are cleared together so they stay parallel.
      model.setRowCount(0);
      bands.clear();
      final List<String> fields = new ArrayList<>();
      // The leading "" entry lets a row be set to no field.
      fields.add("");

      TableLens data = section == null ? null : section.getTable();

      // One choice per data column, e.g. three columns give "", then the three headers;
      // String.valueOf turns a null header into "null".
      for(int c = 0; data != null && c < data.getColCount(); c++) {
         fields.add(String.valueOf(Util.getHeader(data, c)));
      }

      if(section != null && section.getSection() != null) {
         section.getSection().visit((band, info) -> {
            for(int i = 0; i < band.getElementCount(); i++) {
               String eid = band.getElement(i).getID();

               if(id == null || id.equals(eid)) {
                  String field = band.getBinding(eid);
                  // An unbound element shows "" so its combo starts on the empty choice.
                  model.addRow(new Object[] {eid, info, field == null ? "" : field});
                  bands.add(band);
               }
            }
         });
      }

      // The editor is rebuilt on each call so its choices match the current data's columns.
      table.getColumnModel().getColumn(2).setCellEditor(
         new DefaultCellEditor(new JComboBox<>(fields.toArray(new String[0]))));
   }

   private Catalog catalog = Catalog.getCatalog();
   private DefaultTableModel model = new DefaultTableModel(new Object[] {
      catalog.getString("Element"), catalog.getString("Band"), catalog.getString("Field")}, 0) {
      // Only the Field column can be edited; element and band are shown for reference.
      public boolean isCellEditable(int row, int col) {
         return col == 2;
      }
   };
   private JTable table = new JTable(model);
   private List<SectionBand> bands = new ArrayList<>();
   private JButton okB = new JButton(catalog.getString("OK"));
   private JButton cancelB = new JButton(catalog.getString("Cancel"));
   private DesignView view;
   private String id;
   private SectionElement section;
}
