/*
 * Toggles the report's horizontal wrapping from a check-style button and reprints the design view
 * when the setting changes.
 */
package fendato.report.design.action;

import fendato.report.ReportSheet;

import java.awt.event.ActionEvent;

import javax.swing.AbstractButton;

/**
 * Horizontal wrap action.
 *
 *
 */
public class HorizontalWrapAction extends DesignAction {
   public HorizontalWrapAction() {
      super("Horizontal Wrapping", null, 'H');
   }

   @Override
   public void actionPerformed(ActionEvent evt) {
      AbstractButton chk = (AbstractButton) evt.getSource();
      ReportSheet sheet = getReport();

      // Nothing happens without a report, or when the sheet already matches the button, which
      // avoids a needless reprint.
      if(sheet != null && sheet.isHorizontalWrap() != chk.isSelected()) {
	 sheet.setHorizontalWrap(chk.isSelected());
	 designview.reprint(null);
      }
   }

   /**
    * Determines if the action is enabled in the current context.
    */
   @Override
   public boolean isEnabled() {
      return designview != null;
   }
}
