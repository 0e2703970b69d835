package fendato.report.design.action;

import fendato.report.FieldElement;
import fendato.report.ReportElement;
import fendato.report.internal.ChoiceElementDef;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseListener;

/**
 * Action for inserting a choice element.
 *
 */
public class ChoiceAction extends ElementAction {
   /**
    * Constructor.
    */
   public ChoiceAction() {
      super("Choice", "/fendato/report/design/images/choice.gif", 'o');
   }

   /**
    * When section is true, the choice always goes into a section, whatever the view's current
    * target is.
    */
   public ChoiceAction(boolean section) {
      this();
      this.section = section;
   }

   /**
    * Get the help ID.
    */
   @Override
   public String getHelpID() {
      return "popup.button.choice";
   }

   /**
    * Create a element to be added to report. 
    */
   @Override
   public ReportElement createElement() {
      // The choice is created with an empty option array and a null value. Its name is then set to
      // its own ID.
      ChoiceElementDef choice = new ChoiceElementDef(getReport(), "Form",
         "Choice", null, new String[] {});
      ((FieldElement) choice).setName(((FieldElement) choice).getID()); 

      return choice;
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
         designview.insertChoice(section || designview.isSectionTarget());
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
