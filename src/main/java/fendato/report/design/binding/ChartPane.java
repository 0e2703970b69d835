/*
 * Adapts the crosstab binding pane to charts. It supplies chart captions and one extra option, the
 * percentage direction. populateOptions takes the binding attribute's option when it is a
 * ChartOption and otherwise starts a new one, then lets the option editor select the matching
 * combo entry. updateOptions copies the combo choice into that option object and stores it on the
 * binding attribute. optionPnl is set only by createOptionPane, so both methods depend on it
 * having run first.
 */
package fendato.report.design.binding;

import fendato.report.internal.binding.BindingOption;
import fendato.report.internal.binding.ChartOption;
import fendato.report.internal.binding.CrosstabAttr;
import fendato.report.internal.binding.Field;
import fendato.util.Catalog;
import fendato.widget.Grid2Layout;

import java.awt.Insets;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 * Chart binding pane in the binding panel.
 * This is a two-level cross-tab.
 *
 */
public class ChartPane extends CrosstabPane {
   /**
    * Get the title of this pane.
    */
   public String getName() {
      return Catalog.getCatalog().getString("Chart Data");
   }

   /**
    * Get the column header label.
    */
   protected String getSummaryLabel() {
      return Catalog.getCatalog().getString("data -> value(y axis)");
   }
   
   /**
    * Construct an empty chart binding pane.
    */
   public ChartPane() {
      // row_msg and col_msg are inherited messages shown when a column is already used as a
      // dataset or in the column list.
      row_msg = Catalog.getCatalog().getString("designer.binding.colUsedInDataset");
      col_msg = Catalog.getCatalog().getString("designer.binding.colUsedInColList");
   }

   /**
    * Create the panel used to set summary or aggregate options.
    */
   protected OptionEditor createOptionPane() {
      optionPnl = new COptionPane();
      return optionPnl;
   }

   /**
    * Populate options.
    */
   protected void populateOptions(Field invalidField) {
      BindingOption opt = getBindingAttr().getBindingOption();

      if(!(opt instanceof ChartOption)) {
         // Any other option type is dropped, and the chart pane starts from default chart options.
         opt = new ChartOption();
      }

      options = (ChartOption) opt;
      optionPnl.populate(invalidField);
   }

   /**
    * Update options.
    */
   protected void updateOptions(CrosstabAttr crosstabAttr, Field invalidField) {
      if(options == null) {
         options = new ChartOption();
      }

      optionPnl.update(invalidField);
      // The same ChartOption object is stored on the attribute, so the attribute sees any later
      // change made to options.
      getBindingAttr().setBindingOption(options);
   }

   /**
    * Get the column header label.
    */
   protected String getColumnHeaderLabel() {
      return Catalog.getCatalog().getString("label -> name(x axis)");
   }

   /**
    * Get the row header label.
    */
   protected String getRowHeaderLabel() {
      return Catalog.getCatalog().getString("dataset -> sub series");
   }

   /**
    * Chart option.
    */
   class COptionPane extends OptionEditor {
      COptionPane() {
         super();

         Grid2Layout g2 =
            new Grid2Layout(new Insets(2, 2, 2, 2));

         int LABEL = 12;
         int COL = 9;

         setLayout(g2);
         add(Box.createVerticalStrut(4), g2.at(0, 0, 1, 1));
         add(new JLabel(catalog.getString("Percentage")), g2.at(1, 0, 1, 1, LABEL));
         add(percentageDirCB, g2.at(1, 1, 1, 1, COL));
         add(new JLabel(" "), g2.at(3, 0, 1, 1).setWeightY(100));
         
         percentageDirCB.setName("Percent Direction");
      }
      
      void populate(Field invalidField) {
         // Maps the stored direction value to its combo index. For example, direction 2 selects
         // index 1, "By rows". If no value matches, the current selection stays.
         for(int i = 0; i < percentageDirs.length; i++) {
            if(percentageDirs[i] == options.getPercentageDirection()) {
               percentageDirCB.setSelectedIndex(i);
               break;
            }
         }
      }
      
      void update(Field invalidField) {
         // percentageDirs and percentageDirStrs are parallel arrays, so the selected index
         // converts straight back to a direction value.
         options.setPercentageDirection(
            percentageDirs[percentageDirCB.getSelectedIndex()]);
      }
      
      void setEnabled() {
      }      

      /**
       * Must stay declared above percentageDirStrs, because instance field initializers run in
       * textual order and those strings are read from it.
       */
      private Catalog catalog = Catalog.getCatalog();
      // percentage directions: 1 by columns, 2 by rows
      private final int[] percentageDirs = {1, 2};
      private final String[] percentageDirStrs = {
         catalog.getString("By columns"),
         catalog.getString("By rows")
      };            
      private JComboBox percentageDirCB = new JComboBox(percentageDirStrs);
   }
   
   private ChartOption options = new ChartOption();
   private COptionPane optionPnl;
}
