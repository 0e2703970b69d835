package fendato.report.design.action;

import fendato.report.internal.SectionElementDef;

import java.awt.event.ActionEvent;

/**
 * Action to create a section element with a separator in it.
 *
 */
public class SectionSeparatorAction extends DesignAction {
   public SectionSeparatorAction() {
	super("Separator", "/fendato/report/design/images/separator.gif", 'p');
   }

   /**
    * Get context help item. This may be overriden by subclasses.
    * @return id of the context help item.
    */
   public String getHelpID() {
      return "popup.button.separator";
   }

   public void actionPerformed(ActionEvent event) {
      // Inserts into the current section. isEnabled ensures that the section is a section
      // definition.
      designview.insertSeparator(true);
   }

   public boolean isEnabled() {
      // Disabled while the layout is being edited or when the selection is not a section
      // definition.
      return designview != null && !designview.isEditLayout() &&
         designview.getCurrent() instanceof SectionElementDef;
   }
}
