/*
 * Shows a one-row editable table of chart legend labels, one column per legend entry, for a chart
 * element. setElement sizes the table from the element's chart and fills it from the chart
 * descriptor. populateElement writes the cells back to the descriptor, so setElement must run
 * first to set the element. Both methods create an empty descriptor when the element has none.
 */
package fendato.report.design;

import fendato.report.chart.ChartDescriptor;
import fendato.report.internal.ChartElementDef;
import fendato.report.internal.binding.SummaryAttr;
import fendato.util.Catalog;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;
import javax.swing.table.TableCellEditor;

/**
 * This class defines the chart legend pane of the chart property dialog.
 */
class ChartLegendPane extends JPanel {
   /**
    * This constructor creates a chart legend pane.
    */
   public ChartLegendPane() {
      setBorder(new TitledBorder(Catalog.getCatalog().getString("Legend")));
      setLayout(new BorderLayout());
      // table
      model.setDimension(1, 8);
      table = new JTable(model);
      table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
      table.setTableHeader(null);
      add(new JScrollPane(table), BorderLayout.CENTER);
   }

   /**
    * Set the element to view property.
    */
   public void setElement(ChartElementDef elem) {
      this.elem = elem;
      SummaryAttr summaryAttr = elem.getBindingAttr().getSummaryAttr();
      String aggrCol = summaryAttr.getAggregateCount() > 0 ?
         summaryAttr.getAggregate(0).getName() : null;

      // When the binding has an aggregate, the table becomes zero by zero, so populateElement
      // later writes no labels.
      if(aggrCol != null) {
         model.setDimension(0, 0);
         return;
      }

      ChartDescriptor desc = this.elem.getChartDescriptor();

      if(desc == null) {
         desc = new ChartDescriptor();
         this.elem.setChartDescriptor(desc);
      }

      int cols = this.elem.getChart().getDatasetCount();

      // With one dataset, legend entries are its points; for example, one dataset of 5 points
      // gives 5 columns, while 3 datasets give 3 columns.
      if(cols == 1) {
         cols = this.elem.getChart().getDatasetSize();
      }

      model.setDimension(1, cols);

      for(int i = 0; i < cols; i++) {
         model.setValueAt(desc.getLegendLabel(i), 0, i);
      }
   }

   /**
    * Apply changes to chart element.
    */
   public void populateElement() {
      ChartDescriptor desc = elem.getChartDescriptor();

      if(desc == null) {
         desc = new ChartDescriptor();
         elem.setChartDescriptor(desc);
      }

      TableCellEditor editor = table.getCellEditor();

      if(editor != null) {
         // Commits a cell still being edited so the typed value is in the model before it is read.
         editor.stopCellEditing();
      }

      int cols = model.getColumnCount();

      for(int i = 0; i < cols; i++) {
         desc.setLegendLabel(i, (String) model.getValueAt(0, i));
      }
   }

   JTable table;
   TableData model = new TableData();
   ChartElementDef elem;
}
