/*
 * Asks the design view to paste into the selected section, enabled only when the current element
 * is a SectionElement.
 */
package fendato.report.design.action;

import fendato.report.SectionElement;

import java.awt.event.ActionEvent;

/**
 * Action to paste the clipboard element into a section.
 *
 */
public class SectionPasteAction extends DesignAction {
   public SectionPasteAction() {
	super("Paste into Section", null, 'S');
   }

   public void actionPerformed(ActionEvent event) {
      designview.paste(true);
   }

   public boolean isEnabled() {
      return designview != null &&
 	 designview.getCurrent() instanceof SectionElement;
   }
}
