/*
 * Edits a query of a hierarchical data source: a request box on top, and below it a split between
 * the request's output columns and a grid of preview rows. setQuery loads the data source's
 * requests and the query's selection into the controls. getQuery writes the chosen request and
 * columns back into that same query object, and preview runs what getQuery returns. The setting
 * flag keeps listener callbacks quiet while setQuery fills the controls.
 */
package fendato.uql.util.gui;

import fendato.uql.*;
import fendato.uql.builder.QueryProperty;
import fendato.uql.path.XSelection;
import fendato.uql.schema.XTypeNode;
import fendato.uql.util.*;
import fendato.util.Catalog;
import java.awt.*;
import java.util.*;
import java.util.List;
import javax.swing.*;
import javax.swing.table.DefaultTableModel;

/**
 * The property pane of a query of a request-based data source (object, SOAP): the request and
 * the columns of its output the query selects; preview shows the rows.
 */
public class HierQueryProperty extends QueryProperty {
   public HierQueryProperty() {
      setLayout(new BorderLayout(4, 4));
      JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
      top.add(new JLabel(Catalog.getString("Request") + ":"));
      top.add(requestCB);
      add(top, BorderLayout.NORTH);
      JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(columnLT),
         new JScrollPane(rowsTB));
      split.setDividerLocation(200);
      add(split, BorderLayout.CENTER);
      columnLT.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
      // Choosing another request replaces the column list, which drops the column selection, and
      // marks the pane edited. This is skipped while setQuery fills the box, because adding the
      // first item to an empty box selects it and fires this listener.
      requestCB.addActionListener(e -> {
         if(!setting) {
            showColumns();
            valueChanged();
         }
      });
      // Only settled selections count; adjusting events, such as those during a mouse drag, are
      // ignored.
      columnLT.addListSelectionListener(e -> {
         if(!setting && !e.getValueIsAdjusting()) {
            valueChanged();
         }
      });
   }

   public void setQuery(XQuery query) {
      this.query = (HierQuery) query;
      // Stays raised until the controls are filled, so the listeners neither relist columns nor
      // report an edit.
      setting = true;
      requestCB.removeAllItems();
      XDataSource ds = query.getDataSource();

      if(ds instanceof HierDataSource) {
         for(int i = 0; i < ((HierDataSource) ds).getRequestCount(); i++) {
            requestCB.addItem(((HierDataSource) ds).getRequest(i));
         }
      }

      requestCB.setSelectedItem(this.query.getRequest());
      showColumns();
      XSelection sel = this.query.getSelection();
      List<Integer> idx = new ArrayList<>();

      // Selects each listed column that the query already selects. A selected column that the
      // request's output doesn't list gets no index, and a null selection leaves the list
      // unselected.
      for(int i = 0; sel != null && i < columnLT.getModel().getSize(); i++) {
         if(sel.indexOf(columnLT.getModel().getElementAt(i)) >= 0) {
            idx.add(i);
         }
      }

      columnLT.setSelectedIndices(idx.stream().mapToInt(Integer::intValue).toArray());
      setting = false;
      // Loading a query is not an edit, so the edited mark is cleared once the listeners are live
      // again.
      setValueChanged(false);
   }

   /**
    * List the columns of the request's output.
    */
   private void showColumns() {
      DefaultListModel<String> model = new DefaultListModel<>();
      XDataSource ds = query.getDataSource();
      String request = (String) requestCB.getSelectedItem();
      XTypeNode out = ds instanceof HierDataSource && request != null ?
         ((HierDataSource) ds).getRequestOutputType(request) : null;

      // A primitive output, or one with no children, is listed by its own name, and the names of
      // any children follow.
      if(out != null && (out.isPrimitive() || out.getChildCount() == 0)) {
         model.addElement(out.getName());
      }

      for(int i = 0; out != null && i < out.getChildCount(); i++) {
         model.addElement(out.getChild(i).getName());
      }

      columnLT.setModel(model);
   }

   public XQuery getQuery() {
      // Writes into the query held since setQuery, not a copy. The columns picked in the list, in
      // list order, become its whole selection.
      query.setRequest((String) requestCB.getSelectedItem());
      XSelection sel = new XSelection();

      for(String col : columnLT.getSelectedValuesList()) {
         sel.addColumn(col);
      }

      query.setSelection(sel);
      return query;
   }

   /**
    * Run the query and show its rows.
    */
   public void preview() {
      try {
         // Runs the query as currently edited, since getQuery copies the controls into it first,
         // with an empty variable table. Every result row is then copied into a new table model.
         XTableNode table = XFactory.getRepository().execute(getSession(), getQuery(),
            new VariableTable());
         String[] names = new String[table.getColCount()];

         for(int i = 0; i < names.length; i++) {
            names[i] = table.getName(i);
         }

         DefaultTableModel data = new DefaultTableModel(names, 0);

         while(table.next()) {
            Object[] row = new Object[names.length];

            for(int i = 0; i < row.length; i++) {
               row[i] = table.getObject(i);
            }

            data.addRow(row);
         }

         rowsTB.setModel(data);
         setStatus(data.getRowCount() + " " + Catalog.getString("rows"));
      }
      catch(Exception ex) {
         // A failure in running or reading the query is shown in a dialog; String.valueOf prints
         // null when the exception has no message.
         XLog.print(ex);
         JOptionPane.showMessageDialog(this, String.valueOf(ex.getMessage()));
      }
   }

   private HierQuery query;
   private boolean setting;
   private final JComboBox<String> requestCB = new JComboBox<>();
   private final JList<String> columnLT = new JList<>();
   private final JTable rowsTB = new JTable();
}
