package fendato.report.design.action;

import fendato.report.FieldElement;
import fendato.report.ReportElement;
import fendato.report.internal.CheckBoxElementDef;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseListener;

/**
 * Action for inserting a check box element.
 *
 */
public class CheckBoxAction extends ElementAction {
   /**
    * Constructor.
    */
   public CheckBoxAction() {
      super("CheckBox", "/fendato/report/design/images/checkBox.gif", 'C');
   }

   /**
    * When section is true, the check box always goes into a section, whatever the view's current
    * target is.
    */
   public CheckBoxAction(boolean section) {
      this();
      this.section = section;
   }

   /**
    * Get the help ID.
    */
   @Override
   public String getHelpID() {
      return "popup.button.checkbox";
   }

   /**
    * Create a element to be added to report. 
    */
   @Override
   public ReportElement createElement() {
      // The check box is created unchecked (false) with fixed form and label strings. Its name is
      // then set to its own ID.
      CheckBoxElementDef cbox = new CheckBoxElementDef(getReport(), "Form",
         "CheckBox", "CheckBox", false);
      ((FieldElement) cbox).setName(((FieldElement) cbox).getID()); 

      return cbox;
   }

   /**
    * Called when a button control is clicked.
    * @param evt the action-performed event.
    */
   @Override
   public void actionPerformed(ActionEvent evt) {
      // detach the source's mouse listeners while inserting
      Component comp = (Component) evt.getSource();
      MouseListener[] mls = comp == null ? new MouseListener[] {} :
         comp.getListeners(MouseListener.class);

      for(int i = 0; i < mls.length; i++) {
         comp.removeMouseListener(mls[i]);
      }

      if(designview != null) {
         // If there is no design view, listeners are still removed and put back, but nothing is
         // inserted.
         designview.insertCheckBox(section || designview.isSectionTarget());
      }

      // Re-adds every listener removed above, in the same order. This only runs if the insert
      // returns normally.
      for(int i = 0; i < mls.length; i++) {
         comp.addMouseListener(mls[i]);
      }
   }

   /**
    * Check if is enabled.
    */
   @Override
   public boolean isEnabled() {
      return designview != null && !designview.isEditLayout();
   }

   boolean section;
}
