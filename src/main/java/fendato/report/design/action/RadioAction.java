package fendato.report.design.action;

import fendato.report.FieldElement;
import fendato.report.ReportElement;
import fendato.report.internal.RadioButtonElementDef;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseListener;

/**
 * RadioAction is an action to insert a radio button into a report.
 */
public class RadioAction extends ElementAction {
   /**
    * Constructor.
    */
   public RadioAction() {
      super("Radio Button", "/fendato/report/design/images/radio.gif", 'R');
   }

   /**
    * Constructor.
    */
   public RadioAction(boolean section) {
      this();
      // When true, insertion always goes into a section, whatever the view's target.
      this.section = section;
   }

   /**
    * Get the help event id.
    * @return the help event id.
    */
   @Override
   public String getHelpID() {
      return "popup.button.radio";
   }

   /**
    * Create an element for this action.
    * @return radio button element.
    */
   @Override
   public ReportElement createElement() {
      // The name is then set to the element's own ID.
      RadioButtonElementDef radio = new RadioButtonElementDef(getReport(),
                               "Form", "RadioButton", "RadioButton", false, "Group");
      ((FieldElement) radio).setName(((FieldElement) radio).getID());
      return radio;
   }

   /**
    * Invoked when the action occurs.
    * @param evt the action event.
    */
   @Override
   public void actionPerformed(ActionEvent evt) {
      Component comp = (Component) evt.getSource();
      // A null source gives an empty array, so both listener loops below do nothing.
      MouseListener[] mls = (comp == null) ? new MouseListener[] {} :
         comp.getListeners(MouseListener.class);

      // remove mouse listeners of the source while inserting
      for(int i = 0; i < mls.length; i++) {
         comp.removeMouseListener(mls[i]);
      }

      if(designview != null) {
         // True if the constructor flag is set or the view's current target is a section.
         designview.insertRadioButton(section || designview.isSectionTarget());
      }

      // add back all listeners
      for(int i = 0; i < mls.length; i++) {
         comp.addMouseListener(mls[i]);
      }
   }

   /**
    * Test if this action is enabled in the current design env.
    * @return true if enabled.
    */
   @Override
   public boolean isEnabled() {
      return designview != null && !designview.isEditLayout();
   }

   /**
    * False unless set by the boolean constructor.
    */
   boolean section;
}
