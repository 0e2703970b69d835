/*
 * Edits a binding's crosstab options: a panel of data options above a CrosstabGridPane for
 * grid-line colors and styles. populate reads the binding's option, or a default CrosstabOption
 * when the binding holds another kind, and loads both panels. update builds a new CrosstabOption
 * from the controls and the grid pane and hands it to the binding. update reads the info field set
 * by populate, so populate must run first.
 */
package fendato.report.design.binding;

import fendato.report.filter.CrosstabGrid;
import fendato.report.internal.binding.BindingOption;
import fendato.report.internal.binding.CrosstabAttr;
import fendato.report.internal.binding.CrosstabOption;
import fendato.util.Catalog;
import fendato.widget.Grid2Layout;

import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

class CrosstabOptionPane extends BindingAttrPane {
   protected CrosstabOptionPane() {
      Grid2Layout layout = new Grid2Layout(new Insets(2, 2, 2, 2));

      setLayout(layout);
      // The options panel gets no extra height (weight Y 0); spare height goes to the grid pane.
      add(opPnl, layout.at(0, 0, 1, 1).setWeightY(0).setWeightX(1.0));
      add(gridPane, layout.at(1, 0, 1, 1).setWeightY(2.0).setWeightX(1.0));
   }

   public String getDisplayName() {
      return catalog.getString("Options");
   }

   public void populate() {
      BindingOption option = getBindingAttr().getBindingOption();

      // A missing option, or one of another kind, becomes a default CrosstabOption, so both panels
      // always show crosstab values.
      if (!(option instanceof CrosstabOption)) {
         option = new CrosstabOption();
      }

      this.info = (CrosstabOption) option;

      populateOptions();

      // populate grid attribute.
      gridPane.setGrid(info.getCrosstabGrid());
   }

   private void populateOptions() {
      opPnl.setKeepColHeader(info.isKeepColHeader());
      opPnl.setShowSummaryHeaders(info.isShowSummaryHeaders());
      opPnl.setSummarySideBySide(info.isSummarySideBySide());
      opPnl.setRepeatRowLabels(info.isRepeatRowLabels());
      opPnl.setFillBlankWithZero(info.isFillBlankWithZero());
      opPnl.setRowTotalOnTop(info.isRowTotalOnTop());
      opPnl.setColumnTotalOnFirst(info.isColumnTotalOnFirst());
      opPnl.setPercentageDirection(info.getPercentageDirection());
      opPnl.setTotalLabel(info.getTotalLabel());
      // Runs after the values are loaded because it may force the keep-headers box off; run
      // earlier, the loaded value would overwrite that.
      opPnl.setEnabled();
   }

   public boolean update() {
      CrosstabGrid grid = info.getCrosstabGrid();

      // A new object is filled instead of editing info, so the binding's option changes only
      // through setBindingOption below.
      CrosstabOption option = new CrosstabOption();
      option.setCrosstabGrid(grid);

      option.setPercentageDirection(opPnl.getPercentageDirection());
      option.setKeepColHeader(opPnl.isKeepColHeader());
      option.setShowSummaryHeaders(opPnl.isShowSummaryHeaders());
      option.setSummarySideBySide(opPnl.isSummarySideBySide());
      option.setRepeatRowLabels(opPnl.isRepeatRowLabels());
      option.setFillBlankWithZero(opPnl.isFillBlankWithZero());
      option.setRowTotalOnTop(opPnl.isRowTotalOnTop());
      option.setColumnTotalOnFirst(opPnl.isColumnTotalOnFirst());
      option.setTotalLabel(opPnl.getTotalLabel());

      // The grid edited in the grid pane, with the selected type's combo values committed, is the
      // one the new option keeps.
      option.setCrosstabGrid(gridPane.getGrid());

      // The result is whatever setBindingOption reports.
      return getBindingAttr().setBindingOption(option);
   }

   public boolean verify(boolean complete) {
      // No combination of options is rejected.
      return true;
   }

   private void setEnabled() {
      opPnl.setEnabled();
   }

   /**
    * Data option controls with getters and setters that convert between option values and control
    * states.
    */
   class OptionPane extends JPanel {
      OptionPane() {
         this.setBorder(BorderFactory.createTitledBorder(
            BorderFactory.createEtchedBorder(), catalog.getString("Data Options")));
         Grid2Layout layout = new Grid2Layout(new Insets(1, 0, 1, 0));
         int comp = 9;
         int labr = 12;

         this.setLayout(layout);
         this.add(new JLabel(catalog.getString("Percentage") + ": "),
                  layout.at(0, 0, 1, 1, labr));
         this.add(percentageDirCB, layout.at(0, 1, 1, 1, comp));
         this.add(new JLabel(catalog.getString("Grand Total Label") + ": "),
                  layout.at(1, 0, 1, 1, labr));
         this.add(totalLabelTF, layout.at(1, 1, 1, 1, comp));

         this.add(repeatRowLabelCB, layout.at(2, 1, 1, 1, comp));
         this.add(rowTotalOnTopCB, layout.at(0, 2, 1, 1, comp));
         this.add(colTotalOnFirstCB, layout.at(1, 2, 1, 1, comp));
         this.add(fillwithzeroCB, layout.at(2, 2, 1, 1, comp));
         this.add(keepCB, layout.at(0, 3, 1, 1, comp));
         this.add(summaryHeadersCB, layout.at(1, 3, 1, 1, comp));
         this.add(sideBySideCB, layout.at(2, 3, 1, 1, comp));

         percentageDirCB.setName("Percent Direction");
         keepCB.setName("Keep Original Column Header");
         summaryHeadersCB.setName("Show Summary Headers");
         repeatRowLabelCB.setName("Repeat Row Label");
         fillwithzeroCB.setName("Fill With Zero");
         rowTotalOnTopCB.setName("Row Total On Top");
         colTotalOnFirstCB.setName("Column Total On First");
         sideBySideCB.setName("Side By Side");
         totalLabelTF.setName("Total Label");
      }

      int getPercentageDirection() {
         // Maps combo position to stored code: position 0, "By columns", gives 1; position 1, "By
         // rows", gives 2.
         return percentageDirs[percentageDirCB.getSelectedIndex()];
      }

      boolean isKeepColHeader() {
         return keepCB.isSelected();
      }

      boolean isShowSummaryHeaders() {
         return summaryHeadersCB.isSelected();
      }

      boolean isRepeatRowLabels() {
         return repeatRowLabelCB.isSelected();
      }

      boolean isFillBlankWithZero() {
         return fillwithzeroCB.isSelected();
      }

      boolean isRowTotalOnTop() {
         return rowTotalOnTopCB.isSelected();
      }

      boolean isColumnTotalOnFirst() {
         return colTotalOnFirstCB.isSelected();
      }

      boolean isSummarySideBySide() {
         return sideBySideCB.isSelected();
      }

      String getTotalLabel() {
         String s = totalLabelTF.getText();

         // An empty field is reported as null, the inverse of setTotalLabel, so a label the user
         // clears is stored as null.
         return s.length() == 0 ? null : s;
      }

      void setPercentageDirection(int percentageDir) {
         // Reverse lookup in percentageDirs; a code not in the table leaves the current selection
         // unchanged.
         for (int i=0; i<percentageDirs.length; i++) {
            if (percentageDirs[i] == percentageDir) {
               percentageDirCB.setSelectedIndex(i);
               break;
            }
         }
      }

      void setKeepColHeader(boolean keepColHeader) {
         this.keepCB.setSelected(keepColHeader);
      }

      void setShowSummaryHeaders(boolean showSummaryHeaders) {
         this.summaryHeadersCB.setSelected(showSummaryHeaders);
      }

      void setRepeatRowLabels(boolean repeatRowLabels) {
         this.repeatRowLabelCB.setSelected(repeatRowLabels);
      }

      void setFillBlankWithZero(boolean fillBlankWithZero) {
         this.fillwithzeroCB.setSelected(fillBlankWithZero);
      }

      void setRowTotalOnTop(boolean top) {
         this.rowTotalOnTopCB.setSelected(top);
      }

      void setColumnTotalOnFirst(boolean first) {
         this.colTotalOnFirstCB.setSelected(first);
      }

      void setSummarySideBySide(boolean sideBySide) {
         this.sideBySideCB.setSelected(sideBySide);
      }

      void setTotalLabel(String totalLabel) {
         this.totalLabelTF.setText(totalLabel == null ? "" : totalLabel);
      }

      void setEnabled() {
         // Does nothing when there is no summary attribute. The cast requires that attribute to be
         // a CrosstabAttr.
         CrosstabAttr attr = (CrosstabAttr) getBindingAttr().getSummaryAttr();

         if(attr != null) {
            // anyone not suppressed, enable
            this.totalLabelTF.setEnabled(!attr.isSuppressRowGrandTotal() ||
               !attr.isSuppressColumnGrandTotal() || !attr.isSuppressRowSubtotal() ||
                !attr.isSuppressColumnSubtotal());

            // With no row headers the box is cleared as well as disabled, so update then stores
            // false whatever the option held.
            if (attr.getRowHeaderCount() == 0) {
               keepCB.setSelected(false);
               keepCB.setEnabled(false);
            } else {
               keepCB.setEnabled(true);
            }
         }
      }

      /**
       * Declared before the arrays and boxes below, because field initializers run in textual
       * order and their labels are looked up through this.
       */
      private Catalog catalog = Catalog.getCatalog();
      /**
       * Stored direction codes, parallel to percentageDirStrs and to the combo positions.
       */
      private final int[] percentageDirs = {1, 2};
      private final String[] percentageDirStrs = {
         catalog.getString("By columns"),
         catalog.getString("By rows")
      };
      private JComboBox percentageDirCB = new JComboBox(percentageDirStrs);
      private JCheckBox keepCB = new JCheckBox(catalog.getString("Keep Original Column Headers"));
      private JCheckBox summaryHeadersCB = new JCheckBox(
         catalog.getString("Show Summary Headers"));
      private JCheckBox repeatRowLabelCB = new JCheckBox(
         catalog.getString("Repeat Row Labels"));
      private JCheckBox fillwithzeroCB = new JCheckBox(
         catalog.getString("Fill Blank Cell With Zero"));
      private JCheckBox rowTotalOnTopCB = new JCheckBox(
         catalog.getString("Row Total On Top"));
      private JCheckBox colTotalOnFirstCB = new JCheckBox(
         catalog.getString("Column Total On Left"));
      private JCheckBox sideBySideCB = new JCheckBox(
         catalog.getString("Summary Cells Side By Side"));
      private JTextField totalLabelTF = new JTextField(15);
   }

   private Catalog catalog = Catalog.getCatalog();
   /**
    * The option read by the last populate; null before the first call.
    */
   private CrosstabOption info;
   private OptionPane opPnl = new OptionPane();
   private CrosstabGridPane gridPane = new CrosstabGridPane();
}
