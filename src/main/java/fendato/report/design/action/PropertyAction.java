package fendato.report.design.action;

import fendato.report.design.StyleDesignView;
import fendato.report.design.TabularDesignView;

import java.awt.event.ActionEvent;

/**
 * Property Action, edit element or selected object property.
 */
public class PropertyAction extends DesignAction {
   /**
    * Constructor.
    */
   public PropertyAction() {
      super("Properties", null, 'P');
      setDialog(true);
   }

   /**
    * Invoked when the action occurs.
    * @param evt the action event.
    */
   @Override
   public void actionPerformed(ActionEvent evt) {
      designview.showProperty();
   }

   /**
    * Test if this action is enabled in the current design env.
    * @return true if enabled.
    */
   @Override
   public boolean isEnabled() {
      // && binds tighter than ||. Outside layout editing, a current element is needed. In layout
      // editing, the view needs a current shape, a selected frame (index >= 0) in a
      // StyleDesignView, or selected cells in a TabularDesignView.
      return designview != null && !designview.isEditLayout() &&
         designview.getCurrent() != null ||
         designview != null && designview.isEditLayout() &&
         (designview.getCurrentShape() != null ||
         (designview instanceof StyleDesignView) &&
         ((StyleDesignView) designview).getCurrentFrame() >= 0 ||
         (designview instanceof TabularDesignView) &&
         ((TabularDesignView) designview).getSelectedCells() != null);
   }
}
