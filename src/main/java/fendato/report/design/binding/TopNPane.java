/*
 * Edits top/bottom-N ranking settings. A type combo (none, top, bottom, sort all) picks which
 * option card shows, either the N field with the group-others box or the sort-order combo, and
 * whether the aggregate combo is shown. populate loads a TopNInfo into the widgets, verify checks
 * N and the aggregate choice, and getTopNInfo writes the widgets back into the same info object.
 * When built over a list of aggregates, the aggregate combo reads that list live. Each list change
 * reruns the enabling rule, which disables the controls and resets the type to none while the pane
 * is disabled or the list is empty.
 */
package fendato.report.design.binding;

import fendato.report.internal.binding.AggregateField;
import fendato.report.internal.binding.TopNInfo;
import fendato.util.Catalog;
import fendato.util.Tool;
import fendato.util.gui.GuiTool;
import fendato.util.gui.NumField;
import fendato.widget.Grid2Layout;
import fendato.widget.VFlowLayout;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * TopNPane is used to define the top/bottom N options.
 */
public class TopNPane extends JPanel {
   /**
    * Get the name of this pane.
    */
   public static String name() {
      return Catalog.getCatalog().getString("Top N");
   }

   /**
    * Get the display name of this component
    */
   public String getDisplayName() {
      return name();
   }

   /**
    * Create an instance of TopNPane.
    */
   public TopNPane() {
      catalog = Catalog.getCatalog();
      JPanel opPnl;

      // This order fixes the type indexes used throughout: 0 none, 1 top, 2 bottom, 3 sort all.
      type_strs = new String[]{
         catalog.getString("none"),
         catalog.getString("Top"),
         catalog.getString("Bottom"),
         catalog.getString("Sort All")
      };

      // Index 0 is ascending and 1 descending; in sort-all mode getTopNInfo stores index 0 as
      // reverse.
      sorts = new String[]{
         catalog.getString("Ascending"),
         catalog.getString("Descending")
      };

      typeCB = new JComboBox<>(type_strs);
      sortCB = new JComboBox<>(sorts);
      opPnl = new JPanel();
      CardLayout opLayout = new CardLayout();
      opPnl.setLayout(opLayout);
      opPnl.add(new JPanel(), "none");

      // top/bottom n
      JPanel nPanel = new JPanel();
      GridBagLayout gbLayout = new GridBagLayout();
      GridBagConstraints gbc = new GridBagConstraints();
      nPanel.setLayout(gbLayout);

      gbc.gridx = 0;
      gbc.gridy = 0;
      gbc.anchor = GridBagConstraints.WEST;
      gbc.insets = new Insets(0, 3, 0, 0);
      nPanel.add(nTF, gbc);

      gbc = new GridBagConstraints();
      gbc.gridx = 1;
      gbc.gridy = 0;
      gbc.anchor = GridBagConstraints.WEST;
      gbc.insets = new Insets(0, 5, 0, 0);
      nPanel.add(new JLabel(catalog.getString("group(s)")), gbc);

      gbc = new GridBagConstraints();
      gbc.gridx = 0;
      gbc.gridy = 1;
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      gbc.anchor = GridBagConstraints.WEST;
      gbc.insets = new Insets(5, 0, 0, 0);
      nPanel.add(othersCB, gbc);
      othersCB.setText(catalog.getString("Group all others together"));

      opPnl.add(nPanel, "nPane");

      // sort order
      JPanel orderPnl = new JPanel();
      orderPnl.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
      orderPnl.add(new JLabel(catalog.getString("in")));
      orderPnl.add(sortCB);
      orderPnl.add(new JLabel(catalog.getString("order")));
      opPnl.add(orderPnl, "orderPane");

      JPanel sumPnl = new JPanel();
      CardLayout sumLayout = new CardLayout();
      sumPnl.setLayout(sumLayout);
      sumPnl.add(new JPanel(), "none");

      JPanel sumPnlp = new JPanel();
      sumPnlp.setLayout(new VFlowLayout(8, 5, 5));
      sumPnlp.add(new JLabel(
         catalog.getString("designer.reportProp.byAggregatedVal")));
      sumPnlp.add(sumCB);
      sumPnl.add(sumPnlp, "aggregate");

      JPanel rankingPnl = new JPanel();
      rankingPnl.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
      rankingPnl.add(typeCB);

      Grid2Layout glo = new Grid2Layout(new Insets(5, 5, 5, 5));
      setLayout(glo);

      final int c = 17;
      add(rankingPnl, glo.at(0, 0, 1, 1, c).setWeightY(0).setWeightX(0));
      add(opPnl, glo.at(1, 0, 1, 1, c).setWeightY(0).setWeightX(0));
      add(sumPnl, glo.at(2, 0, 1, 1, c).setWeightY(0).setWeightX(0));

      typeCB.addItemListener(new ItemListener() {
         @Override
         public void itemStateChanged(ItemEvent ev) {
            // Each type shows its option card and aggregate card. Top and bottom also turn an N of
            // 0 into 3, so choosing top after a blank populate, which sets N to 0, starts at 3
            // groups.
            switch(typeCB.getSelectedIndex()) {
            case 0:
               opLayout.show(opPnl, "none");
               sumLayout.show(sumPnl, "none");
               break;
            case 1: case 2:
               opLayout.show(opPnl, "nPane");
               sumLayout.show(sumPnl, "aggregate");

               if(nTF.intValue() == 0) {
                  nTF.setValue(3);
               }
               break;
            case 3:
               opLayout.show(opPnl, "orderPane");
               sumLayout.show(sumPnl, "aggregate");
               break;
            }

            // Any type other than none needs an aggregate, so the first one is preselected when
            // aggregates exist and none is chosen yet.
            if(typeCB.getSelectedIndex() != 0 && sumCB.getModel().getSize() > 0 &&
               sumCB.getSelectedIndex() < 0)
            {
               sumCB.setSelectedIndex(0);
            }
         }
      });

      Dimension d = sumCB.getPreferredSize();
      // The width is fixed at 160 while the natural height is kept, so long aggregate names do not
      // widen the pane; the tooltip set below shows the full text.
      sumCB.setPreferredSize(new Dimension(160, d.height));
      sumCB.setRenderer(new MyRenderer());
      sumCB.addItemListener(new ItemListener() {
         public void itemStateChanged(ItemEvent e) {
            Object item = sumCB.getSelectedItem();
            sumCB.setToolTipText(item == null ? "" : item.toString());
         }
      });

      sumCB.setName("Summary Column");
      typeCB.setName("TopN Type");
      sortCB.setName("TopN Sort");
      nTF.setName("TopN N");
   }

   /**
    * Create an instance of TopNPane with aggregates.
    */
   TopNPane(DefaultListModel list) {
      // this() builds all widgets first; the custom model then replaces the default empty model of
      // sumCB.
      this();
      // A live view of the list: each getElementAt wraps the entry in a new AggregateField2, so
      // the selection is kept as an index and matched by equals rather than identity. A null
      // selection, as from setSelectedIndex(-1), equals no element and leaves item at -1.
      ComboBoxModel model = new ComboBoxModel() {
         @Override
         public Object getSelectedItem() {
            // An index left past the end after the list shrank yields no selection instead of an
            // out-of-range lookup.
            return item >=0 && item < getSize() ? getElementAt(item) : null;
         }

         @Override
         public void setSelectedItem(Object obj) {
            item = -1;
            AggregateField2 aggr = (AggregateField2) obj;

            for(int i = 0; i < getSize(); i++) {
               AggregateField2 f1 = (AggregateField2) getElementAt(i);

               if(f1.equals(aggr)) {
                  item = i;
                  break;
               }
            }
         }

         @Override
         public void addListDataListener(ListDataListener lis) {
            // Listeners go straight onto the list, so edits to the aggregates reach the combo and
            // the listener added below.
            list.addListDataListener(lis);
         }

         @Override
         public void removeListDataListener(ListDataListener lis) {
            list.removeListDataListener(lis);
         }

         @Override
         public int getSize() {
            return list.getSize();
         }

         @Override
         public Object getElementAt(int idx) {
            return new AggregateField2((AggregateField) list.getElementAt(idx));
         }

         private int item = -1;
      };
      // Any change to the aggregates reruns the enabling rule, so emptying the list disables the
      // controls and resets the type to none.
      model.addListDataListener(new ListDataListener() {
         @Override
         public void contentsChanged(ListDataEvent evt) {
            setEnabled();
         }

         @Override
         public void intervalAdded(ListDataEvent evt) {
            setEnabled();
         }

         @Override
         public void intervalRemoved(ListDataEvent evt) {
            setEnabled();
         }
      });

      sumCB.setModel(model);
   }

   /**
    * Populate the TopN value.
    */
   public void populate(TopNInfo info) {
      // No info is shown as blank, and getTopNInfo then writes into a new one.
      this.info = info == null ? new TopNInfo() : info;

      // Enabling first also re-enables the group-others box and, with no aggregates, already
      // forces the type to none.
      setEnabled(true);

      // The test uses the argument, since this.info is never null at this point.
      if(info == null || info.isBlank()) {
         typeCB.setSelectedIndex(0);
         sortCB.setSelectedIndex(0);
         nTF.setValue(0);
         sumCB.setSelectedIndex(-1);
         othersCB.setSelected(false);
      }
      else {
         // bottom?
         if(info.isTopNReverse()) {
            // Bottom is loaded with ascending order and top with descending; the sort combo is
            // read only in sort-all mode.
            typeCB.setSelectedIndex(2);
            sortCB.setSelectedIndex(0);
         }
         // top? (with sort descending)
         else {
            typeCB.setSelectedIndex(1);
            sortCB.setSelectedIndex(1);
         }

         // individual or all?
         int tn = info.getTopN();

         // Integer.MAX_VALUE marks sort all. The type switches to 3 after the sort combo was set,
         // so a stored sort-all with reverse true comes back as ascending, which getTopNInfo saves
         // again as reverse true. N is left unchanged in that case.
         if(tn == Integer.MAX_VALUE) {
            typeCB.setSelectedIndex(3);
         }
         else {
            nTF.setValue(tn);
         }

         // A stored column outside the current aggregate list is ignored, so the selection stays
         // as it was; the type listener sets it to the first aggregate when none was chosen.
         if(info.getTopNSummaryCol() >= 0 && info.getTopNSummaryCol() <
            sumCB.getModel().getSize())
         {
            sumCB.setSelectedIndex(info.getTopNSummaryCol());
         }

         othersCB.setSelected(info.isOthers());
      }

      // Runs last so the controls match the final state; with no aggregates this resets the type
      // to none whatever info held.
      setEnabled();
   }

   public boolean verify() {
      return verify(true);
   }

   public boolean verify(boolean showWarning) {
      // A disabled pane and type none both pass without checks.
      if(!isEnabled()) {
         return true;
      }

      if(typeCB.getSelectedIndex() == 0) {
         return true;
      }

      // top/bottom with n <= 0?
      if(typeCB.getSelectedIndex() != 3 && nTF.intValue() <= 0) {
         // Sort all is excluded because getTopNInfo stores Integer.MAX_VALUE for it instead of N;
         // the dialog appears only when showWarning is set.
         if(showWarning)
            GuiTool.showMessageDialog(this, catalog.getString(
               "designer.binding.topN.nGreaterThan"));

         return false;
      }

      // formula not defined?
      if(sumCB.getItemCount() > 0 && sumCB.getSelectedIndex() == -1) {
         // With no aggregates at all, a missing choice is not an error.
         if(showWarning)
            GuiTool.showMessageDialog(this, catalog.getString(
               "designer.binding.topN.selectFormula"));

         return false;
      }

      return true;
   }

   public TopNInfo getTopNInfo() {
      // Writes into the object last given to populate (a new one when none was given) and
      // returns that same object. The summary column is stored for every type, as -1 when none is
      // chosen.
      info.setTopNSummaryCol(sumCB.getSelectedIndex());

      // info is assigned only by populate, so populate must run before this. Fields a case does
      // not set keep their previous values: none only zeroes N, and sort all leaves the others
      // flag as it was.
      switch(typeCB.getSelectedIndex()) {
      case 0: // none
         info.setTopN(0);
         break;
      case 1: // top
         info.setTopNReverse(false);
         info.setTopN(nTF.intValue());
         info.setOthers(othersCB.isSelected());
         break;
      case 2: // bottom
         info.setTopNReverse(true);
         info.setTopN(nTF.intValue());
         info.setOthers(othersCB.isSelected());
         break;
      case 3: // sort all
         // Ascending (index 0) is stored as reverse, the same mapping populate relies on when
         // reading it back.
         info.setTopNReverse(sortCB.getSelectedIndex() == 0);
         info.setTopN(Integer.MAX_VALUE);
         break;
      }

      return info;
   }

   @Override
   public void setEnabled(boolean enabled) {
      setEnabled(enabled, true);
   }

   public void setEnabled(boolean enabled, boolean othersEnabled) {
      // super runs first so the enabling rule below sees the new enabled state.
      super.setEnabled(enabled);
      setEnabled();
      othersCB.setEnabled(othersEnabled);
   }

   private void setEnabled() {
      // Controls are usable only when the pane is enabled and at least one aggregate exists.
      // Otherwise the type falls back to none, whose listener hides the option and aggregate
      // cards. The group-others box is not touched here.
      boolean inited = super.isEnabled() && sumCB.getItemCount() != 0;

      if(!inited) {
         typeCB.setSelectedIndex(0);
      }

      typeCB.setEnabled(inited);
      sumCB.setEnabled(inited);
      sortCB.setEnabled(inited);
      nTF.setEnabled(inited);
   }

   /**
    * Wraps an aggregate for the combo: equality also requires equal formulas, the hash adds the
    * formula's hash to stay consistent with that, and the text is the formula name followed by the
    * field in parentheses.
    */
   private static class AggregateField2 {
      AggregateField fld;

      public AggregateField2(AggregateField fld) {
         this.fld = fld;
      }

      public AggregateField getAggregate() {
         return (AggregateField) fld.clone();
      }

      @Override
      public boolean equals(Object obj) {
         if(!(obj instanceof AggregateField2)) {
            return false;
         }

         AggregateField f2 = ((AggregateField2) obj).getAggregate();
         return (fld.equals(f2) && Tool.equals(fld.getFormula(), f2.getFormula()));
      }

      @Override
      public int hashCode() {
         String formula = fld.getFormula();
         return fld.hashCode() + (formula == null ? 0 : formula.hashCode());
      }

      @Override
      public String toString() {
         return getFormulaName(fld.getFormula()) + "(" + fld.toString() + ")";
      }

      private String getFormulaName(String formulaName) {
         if(formulaName == null) {
            return "none";
         }

         // Keeps the text before the first ( or, failing that, the first <: Sum(x) gives Sum, a
         // name with neither is returned whole, and null gives none.
         int index = formulaName.indexOf("(");

         if(index == -1) {
            index = formulaName.indexOf("<");
         }

         return index == -1 ? formulaName : formulaName.substring(0, index);
      }
   }

   private JComboBox sumCB = new JComboBox();
   private JComboBox typeCB = null;
   private JComboBox sortCB = null;
   private NumField nTF = new NumField(3, true);
   private JCheckBox othersCB = new JCheckBox();

   // real topn info object
   private TopNInfo info;

   final String[] type_strs;
   final String[] sorts;
   private Catalog catalog = null;

   private class MyRenderer extends DefaultListCellRenderer {
      @Override
      public Component getListCellRendererComponent(JList list, Object value,
                                                    int index, boolean isSelected, boolean cellHasFocus)
      {
         // The text is split at the first (, which is always the one toString adds, since the
         // formula-name part never contains one. The inner part loses its trailing ). If it has a
         // dot past its first character, each side of the last dot is translated separately
         // through the report catalog: Sum(Orders.Total) becomes Sum(translated Orders.translated
         // Total).
         JLabel c = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
         Catalog catalog = Catalog.getCatalog(null, Catalog.REPORT);

         if(value instanceof AggregateField2) {
            String val = value.toString();
            int index1 = val.indexOf("(");
            String name = val.substring(0, index1);
            String formula = val.substring(index1 + 1, val.length() - 1);
            index1 = formula.lastIndexOf(".");
            formula = index1 > 0 ? catalog.getString(formula.substring(0, index1)) + "." + catalog.getString(formula.substring(index1 + 1)) : catalog.getString(formula);
            c.setText(name + "(" + formula + ")");
         }

         list.setToolTipText(c.getText());
         return c;
      }
   }
}
