package fendato.report.design.binding;

import fendato.report.internal.binding.BindingOption;
import fendato.report.internal.binding.GroupAttr;
import fendato.report.internal.binding.TableOption;
import fendato.util.Catalog;
import fendato.util.gui.JTextField2;
import fendato.util.gui.Property2Panel;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * GroupOptionPane lets you maintain group info.
 */
class GroupOptionPane extends BindingAttrPane {
   /**
    * Constructor.
    */
   protected GroupOptionPane() {
      // Fields, including changeListener and the controls, are initialized before this body runs,
      // so none of them is null here.
      super();

      // Display Options section
      Property2Panel dpanel = new Property2Panel();
      dpanel.add(Catalog.getCatalog().getString("Display Options"),
	 new Object[][]{{mergeCB, repeatCB},
	    {inplaceCB, groupColumnCB},{hideSubtotalCB}});
      dpanel.setComponentInsets(new Insets(2, 5, 2, 5));

      // Grouping Options section
      dpanel.add(Catalog.getCatalog().getString("Grouping Options"),
	 new Object[][]{{normalRB}, {sumOnlyRB, keepHierarchyCB}});
      dpanel.setComponentInsets(new Insets(4, 5, 4, 5));

      // Summary Options section
      dpanel.add(Catalog.getCatalog().getString("Summary Labels"), new Object[][]{
	 {"", summaryLabel, sumLabelTF}, {grandCB, grandTotalLabel, grandTF}});

      // compose layout
      setLayout(new BorderLayout());
      add(dpanel, BorderLayout.CENTER);

      // add radio button to a group
      ButtonGroup bgroup = new ButtonGroup();
      // Only these two are exclusive; keepHierarchyCB is a JCheckBox outside the group and can be
      // set independently.
      bgroup.add(normalRB);
      bgroup.add(sumOnlyRB);

      // add state changed listener
      mergeCB.addItemListener(changeListener);
      repeatCB.addItemListener(changeListener);
      inplaceCB.addItemListener(changeListener);
      grandCB.addItemListener(changeListener);
      hideSubtotalCB.addItemListener(changeListener);
      normalRB.addItemListener(changeListener);
      sumOnlyRB.addItemListener(changeListener);

      // automation name assginment
      grandCB.setName("GrandTotalCB");
      grandTF.setName("GrandTotalTF");
      sumLabelTF.setName("SummaryTF");
      inplaceCB.setName("GroupHeaderInPlace");
      mergeCB.setName("MergeGroupCell");
      repeatCB.setName("RepearGroupHeader");
      groupColumnCB.setName("ShowGroupColumn");
      hideSubtotalCB.setName("HideSubtotalForASingleRow");
      normalRB.setName("NormalGroup");
      sumOnlyRB.setName("ShowSummaryOnly");
      keepHierarchyCB.setName("KeepHierarchy");
   }

   /**
    * Called when the corresponding tab is to be shown. It should
    * populate the data to be showed according to the BindingAttr.
    */
   @Override
   public void populate() {
      BindingOption binding = getBindingAttr().getBindingOption();

      // A binding without a TableOption gets a default one, which update() then stores.
      if(!(binding instanceof TableOption)) {
	 binding = new TableOption();
      }

      this.info = (TableOption) binding;
      grandCB.setSelected(info.isGrandTotal());
      inplaceCB.setSelected(info.isInPlaceHeader());
      mergeCB.setSelected(info.isMergeGroupCells());
      repeatCB.setSelected(info.isRepeatGroupHeader());
      groupColumnCB.setSelected(info.isShowGroupCols());
      hideSubtotalCB.setSelected(info.isSubTotalHidden());
      grandTF.setText(info.getGrandLabel() != null ? info.getGrandLabel() : "");
      sumLabelTF.setText(info.getSummaryLabel() != null ? info.getSummaryLabel() : "");
      sumOnlyRB.setSelected(info.isSummaryOnly());
      keepHierarchyCB.setSelected(info.isKeepHierarchy());
      // Set from the same flag as sumOnlyRB so exactly one of the grouped pair ends selected.
      normalRB.setSelected(!info.isSummaryOnly());

      // refresh the enabled state of the controls
      setEnabled();
   }

   /**
    * Called when Ok button is pressed. It should update or create the
    * BindingAttr with the changes made in the Pane.
    * @return true if successful, false otherwise.
    */
   @Override
   public boolean update() {
      // Writes into the option read by populate(), so populate() must have run first or info is
      // null.
      info.setGrandTotal(grandCB.isSelected());
      // The header is always turned on; no control in this pane governs it.
      info.setShowHeader(true);
      info.setInPlaceHeader(inplaceCB.isSelected());
      info.setMergeGroupCells(mergeCB.isSelected());
      info.setRepeatGroupHeader(repeatCB.isSelected());
      // A checked but disabled box is saved as false, so stale choices from another mode are
      // dropped.
      info.setShowGroupCols(groupColumnCB.isSelected() && groupColumnCB.isEnabled());
      info.setSubTotalHidden(hideSubtotalCB.isSelected() && hideSubtotalCB.isEnabled());
      // An empty field is stored as null; populate() turns null back into "".
      info.setGrandLabel(grandTF.getText().length() > 0 ? grandTF.getText() : null);
      info.setSummaryLabel(sumLabelTF.getText().length() > 0 ? sumLabelTF.getText() : null);
      info.setSummaryOnly(sumOnlyRB.isSelected());
      info.setKeepHierarchy(keepHierarchyCB.isSelected());
      return getBindingAttr().setBindingOption(info);
   }

   /**
    * Verify if the data for the BindingAttr is valid. This is called
    * when verify all action is issued.
    * @return true if valid, false otherwise.
    */
   @Override
   public boolean verify(boolean modal) {
      return true;
   }

   /**
    * Update enable state for controls.
    */
   private void setEnabled() {
      int gcnt = 0;
      int acnt = 0;
      // The summary attribute must be a GroupAttr or this cast throws ClassCastException.
      GroupAttr gattr = (GroupAttr) getBindingAttr().getSummaryAttr();

      boolean grouped = gattr.getGroupCount() > 0;
      boolean aggregated = gattr.getAggregateCount() > 0;

      // summary only is vilid only when there's aggregate
      normalRB.setEnabled(grouped || aggregated);
      sumOnlyRB.setEnabled(aggregated);

      // Selecting normalRB deselects sumOnlyRB through the button group, which fires
      // changeListener and re-enters this method once; that pass finds summary-only off and stops.
      if(!aggregated && sumOnlyRB.isSelected()) {
	 normalRB.setSelected(true);
      }

      // keep hierarchy is vilid only when there's aggregate
      keepHierarchyCB.setEnabled(aggregated && sumOnlyRB.isSelected());

      // grand total option for grouping
      grandCB.setEnabled(grouped);
      // The label is editable only while a grand total is both possible and requested.
      grandTF.setEnabled(grouped && grandCB.isSelected());
      grandTotalLabel.setEnabled(grandTF.isEnabled());

      // Display options apply only to normal grouping with at least one group.
      boolean norm = grouped && !sumOnlyRB.isSelected();

      // summary option for aggregates
      sumLabelTF.setEnabled(aggregated);
      summaryLabel.setEnabled(sumLabelTF.isEnabled());

      // display options
      mergeCB.setEnabled(norm);
      repeatCB.setEnabled(norm);
      inplaceCB.setEnabled(norm);
      // Show Group Column is disabled while group cells are merged.
      groupColumnCB.setEnabled(!mergeCB.isSelected() && norm);
      hideSubtotalCB.setEnabled(norm);
   }

   /**
    * State change listener. Updates the enabled state of the controls.
    */
   ItemListener changeListener = new ItemListener() {
	 public void itemStateChanged(ItemEvent e) {
	    setEnabled();
	 }
      };

   private TableOption info; // table info
   private JCheckBox grandCB = new JCheckBox(Catalog.getCatalog().getString("Grand Total"));
   private JTextField grandTF = new JTextField2(10);
   private JTextField sumLabelTF = new JTextField2(10);
   private JCheckBox inplaceCB = new JCheckBox(Catalog.getCatalog().getString("Group Header In-place"));
   private JCheckBox mergeCB = new JCheckBox(Catalog.getCatalog().getString("Merge Group Cells"));
   private JCheckBox repeatCB = new JCheckBox(Catalog.getCatalog().getString("Repeat Group Header"));
   private JCheckBox groupColumnCB = new JCheckBox(Catalog.getCatalog().getString("Show Group Column"));
   private JCheckBox hideSubtotalCB = new JCheckBox(Catalog.getCatalog().getString("Hide Subtotal For A Single Row"));
   private JRadioButton normalRB = new JRadioButton(Catalog.getCatalog().getString("Normal Grouping"));
   private JRadioButton sumOnlyRB = new JRadioButton(Catalog.getCatalog().getString("Show Summary Only"));
   private JCheckBox keepHierarchyCB = new JCheckBox(Catalog.getCatalog().getString("Keep Group Hierarchy"));
   private JLabel summaryLabel = new JLabel(Catalog.getCatalog().getString("Summary Label") + ":");
   private JLabel grandTotalLabel = new JLabel(Catalog.getCatalog().getString("Grand Total Label") + ":");
}
