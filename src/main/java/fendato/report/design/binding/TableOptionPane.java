/*
 * Shows one of two option sub-panes in a card layout: a group option pane or a crosstab option
 * pane. Each populate picks one from the kind of summary attribute the binding holds and records
 * it in idx. update and verify are then forwarded to that pane only. Holder and context are handed
 * to both sub-panes in advance, so either one is ready when its card is shown.
 */
package fendato.report.design.binding;

import fendato.report.design.DesignFilterContext;
import fendato.report.internal.binding.GroupAttr;
import fendato.report.internal.binding.SummaryAttr;
import fendato.util.Catalog;

import java.awt.BorderLayout;
import java.awt.CardLayout;

import javax.swing.JPanel;

class TableOptionPane extends BindingAttrPane {
   protected TableOptionPane() {
      card = new JPanel();
      cardLO = new CardLayout();
      card.setLayout(cardLO);
      // Card keys follow array order: optpanes[0] is shown under NORMAL and optpanes[1] under
      // CROSS, matching the idx values that populate sets.
      card.add(optpanes[0], NORMAL);
      card.add(optpanes[1], CROSS);

      setLayout(new BorderLayout(0, 0));
      add(card, BorderLayout.CENTER);
   }

   public String getName() {
      return Catalog.getCatalog().getString("Options");
   }

   public void setBindingPaneHolder(BindingPaneHolder holder) {
      super.setBindingPaneHolder(holder);

      for(int i = 0; i < optpanes.length; i++) {
         setBindingPaneHolder(optpanes[i]);
      }
   }

   public void populate() {
      SummaryAttr attr = getBindingAttr().getSummaryAttr();
      String name = CROSS;
      // A GroupAttr or a missing (null) attr gets the normal pane; anything else gets crosstab.
      idx = 1;

      if(attr == null || attr instanceof GroupAttr) {
         name = NORMAL;
         idx = 0;
      }

      // idx has to be set before this point because getCurrentPane reads it; until the first
      // populate it is 0, so update and verify reach the group pane.
      cardLO.show(card, name);
      getCurrentPane().populate();
   }

   public boolean update() {
      return getCurrentPane().update();
   }

   public void setContext(DesignFilterContext context) {
      super.setContext(context);

      for(int i = 0; i < optpanes.length; i++) {
         optpanes[i].setContext(context);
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

   private BindingPane getCurrentPane() {
      return optpanes[idx];
   }

   private int idx = 0;
   private JPanel card;
   private CardLayout cardLO;
   private BindingPane[] optpanes = new BindingPane[] {
      new GroupOptionPane(), new CrosstabOptionPane()
   };

   // constants
   static final String NORMAL = "normal";
   static final String CROSS = "cross";
}
