package fendato.report.design.composition.action;

import fendato.report.composition.WSContext;

import java.awt.event.ActionEvent;

/**
 * Paste an object into a worksheet.
 */
public class PasteWSObjectAction extends AnalyzerAction {
   public PasteWSObjectAction(WSContext context) {
      super("Paste", "", ' ');
      this.context = context;
   }

   /**
    * Pasting is left entirely to the worksheet context. The action is always enabled, whatever is
    * on the clipboard.
    */
   public void actionPerformed(ActionEvent e) {
      context.pasteObject();
   }

   /**
    * Test if this action is enabled.
    */
   public boolean isEnabled() {
      return true;
   }

   private WSContext context = null;
}
