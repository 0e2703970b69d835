package fendato.report.design.action;

import fendato.report.FieldElement;
import fendato.report.ReportElement;
import fendato.report.internal.DateComboElementDef;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseListener;

/**
 * Action to insert date combo report elements.
 *
 */
public class DateComboAction extends ElementAction {
   /**
    * Constructor.
    */
   public DateComboAction() {
      super("DateCombo", "/fendato/report/design/images/dateCombo.gif", 'd');
   }

   /**
    * When section is true, the date combo always goes into a section, whatever the design view
    * reports as its target.
    */
   public DateComboAction(boolean section) {
      this();
      this.section = section;
   }

   /**
    * Get the help ID of this action.
    */
   @Override
   public String getHelpID() {
      return "popup.button.datecombo";
   }

   /**
    * Create a new instance of date combo element.
    */
   @Override
   public ReportElement createElement() {
      // The field name starts out equal to the element's own ID.
      ReportElement elem = new DateComboElementDef(getReport(), "Form", "DateCombo", null);
      ((FieldElement) elem).setName(((FieldElement) elem).getID());

      return elem;
   }

   /**
    * Handles an action event.
    * @param evt the action event.
    */
   @Override
   public void actionPerformed(ActionEvent evt) {
      Component source = (Component) evt.getSource();
      // A null source yields an empty array, so both loops do nothing and source is never
      // dereferenced.
      MouseListener[] listeners = (source == null) ? new MouseListener[0] :
         source.getListeners(MouseListener.class);

      // detach the source's mouse listeners while inserting, then restore them
      for(int i=0; i<listeners.length; i++) {
         source.removeMouseListener(listeners[i]);
      }

      if(designview != null) {
         designview.insertDateCombo(section || designview.isSectionTarget());
      }

      // The listeners are re-added in the order they were read, after the insert call returns.
      for(int i=0; i<listeners.length; i++) {
         source.addMouseListener(listeners[i]);
      }
   }

   /**
    * Returns a boolean indicating whether this action should be enabled.
    */
   @Override
   public boolean isEnabled() {
      return designview != null && !designview.isEditLayout();
   }

   boolean section;
}
