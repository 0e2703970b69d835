/*
 * Lets the user choose between a normal table and a crosstab with two exclusive radio buttons.
 * Each button flips a card layout to its grouping pane, a TablePane or a CrosstabPane, and
 * populates it. populate picks the button from the kind of summary attribute and clicks it, so the
 * card switch and the sub-pane populate both run through the button listener. update and verify go
 * to the pane matching the selected button, and holder and context are handed to both panes.
 */
package fendato.report.design.binding;

import fendato.report.design.DesignFilterContext;
import fendato.report.internal.binding.CrosstabAttr;
import fendato.util.Catalog;
import fendato.widget.Grid2Layout;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * TableSummaryPane can be used to specify the table's Summary Groups,
 * either as a normal table or as a crosstab.
 */
class TableSummaryPane extends FilterPane {
   protected TableSummaryPane() {
      JPanel panel = new JPanel();
      Grid2Layout lo = new Grid2Layout();
      panel.setLayout(lo);
      panel.add(normalB, lo.at(0, 0, 1, 1, 1));
      panel.add(crossB, lo.at(0, 1, 1, 1, 1));
      ButtonGroup group = new ButtonGroup();
      group.add(normalB);
      group.add(crossB);

      // Array order matches the card keys below and getCurrentPane: index 0 is the normal
      // TablePane, index 1 the CrosstabPane.
      treepanes = new FilterPane[] {
         new TablePane(), new CrosstabPane()
      };

      card = new JPanel();
      cardLO = new CardLayout();
      card.setLayout(cardLO);
      card.add(treepanes[0], NORMAL);
      card.add(treepanes[1], CROSS);

      setLayout(new BorderLayout(0, 0));
      add(panel, BorderLayout.NORTH);
      add(card, BorderLayout.CENTER);

      normalB.addActionListener(
         new RadioActionListener(NORMAL));
      crossB.addActionListener(
         new RadioActionListener(CROSS));

      normalB.setName("Normal");
      crossB.setName("Crosstab");
   }

   public String getName() {
      return Catalog.getCatalog().getString("Grouping & Summary");
   }

   public void setBindingPaneHolder(BindingPaneHolder holder) {
      super.setBindingPaneHolder(holder);

      for(int i = 0; i < treepanes.length; i++) {
         setBindingPaneHolder(treepanes[i]);
      }
   }

   public void populate() {
      if(getBindingAttr().getSummaryAttr() instanceof CrosstabAttr) {
         // doClick selects the button and fires its action listener, which shows the card and
         // populates that pane.
         crossB.doClick();
      }
      else {
         normalB.doClick();
      }
   }

   protected boolean update(boolean showMessage) {
      return getCurrentPane().update(showMessage);
   }

   public void setContext(DesignFilterContext context) {
      super.setContext(context);

      for(int i = 0; i < treepanes.length; i++) {
         treepanes[i].setContext(context);
      }
   }

   /**
    * Verify whether choice is validate, if not alert message dialog.
    * @param ev show component which has error.
    * @return true if validate. otherwise false.
    */
   @Override
   public boolean verify(boolean ev) {
      return getCurrentPane().verify(ev);
   }

   private FilterPane getCurrentPane() {
      // The current pane is read from the radio state each time rather than stored; while crossB
      // is unselected, including before any populate, the TablePane is used.
      int index = 0;

      if(crossB.isSelected()) {
         index = 1;
      }

      return treepanes[index];
   }

   class RadioActionListener implements ActionListener {
      RadioActionListener(String name) {
         this.name = name;
      }

      public void actionPerformed(ActionEvent evt) {
         cardLO.show(card, name);
         // The clicked button is already selected when the action fires, so getCurrentPane returns
         // the pane for the card just shown.
         getCurrentPane().populate();
      }

      private String name;
   }

   private JPanel card;
   private CardLayout cardLO;
   private JRadioButton normalB = new JRadioButton(
      Catalog.getCatalog().getString("Normal Table"));
   private JRadioButton crossB = new JRadioButton(
      Catalog.getCatalog().getString("Crosstab Table"));
   private FilterPane[] treepanes;

   // constants
   static final String NORMAL = "normal";
   static final String CROSS = "cross";
}
