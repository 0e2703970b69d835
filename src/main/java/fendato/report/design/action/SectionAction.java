package fendato.report.design.action;

import fendato.report.ReportElement;
import fendato.report.internal.SectionElementDef;

import java.awt.event.ActionEvent;

/**
 * Action to create a section element.
 *
 */
public class SectionAction extends ElementAction {
   public SectionAction() {
	super("Section", "/fendato/report/design/images/section.gif", 'S');
   }

   /**
    * Get context help item. This may be overriden by subclasses.
    * @return id of the context help item.
    */
   public String getHelpID() {
      return "popup.button.section";
   }

   /**
    * Create the report element if action created.
    */
   public ReportElement createElement() {
      SectionElementDef section = new SectionElementDef(getReport());
      // The header and footer at index 0 start hidden, so a new section shows neither until they
      // are turned on.
      section.getSection().getSectionHeader()[0].setVisible(false);
      section.getSection().getSectionFooter()[0].setVisible(false);
      return section;
   }

   public void actionPerformed(ActionEvent event) {
      // Whether the new section goes into a section is decided by the view's current target.
      designview.insertSection(designview.isSectionTarget());
   }

   public boolean isEnabled() {
      // Disabled while the layout is being edited.
      return designview != null && !designview.isEditLayout();
   }
}
