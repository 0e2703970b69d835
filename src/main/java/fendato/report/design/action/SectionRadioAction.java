package fendato.report.design.action;

import fendato.report.internal.SectionElementDef;

import java.awt.event.ActionEvent;

/**
 * Action to create a section element with a radiobutton in it.
 *
 */
public class SectionRadioAction extends DesignAction {
   public SectionRadioAction() {
	super("Radio", "/fendato/report/design/images/radio.gif", 'R');
	setDialog(true);
   }

   /**
    * Get context help item. This may be overriden by subclasses.
    * @return id of the context help item.
    */
   public String getHelpID() {
      return "popup.button.radio";
   }

   public void actionPerformed(ActionEvent event) {
      // Inserts into the current section. isEnabled ensures that the section is a section
      // definition.
      designview.insertRadioButton(true);
   }

   public boolean isEnabled() {
      // Disabled while the layout is being edited or when the selection is not a section
      // definition.
      return designview != null && !designview.isEditLayout() &&
         designview.getCurrent() instanceof SectionElementDef;
   }
}
