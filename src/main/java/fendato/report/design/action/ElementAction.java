package fendato.report.design.action;

import fendato.report.ReportElement;

/**
 * ElementAction, an action which operates on a report element subclass.
 *
 */
public abstract class ElementAction extends DesignAction {
   /**
    * Constructor.
    */
   public ElementAction() {
      // This constructor sets no label, icon or mnemonic, so a subclass must supply them.
      super();
   }

   /**
    * Constructor.
    */
   public ElementAction(String label, String iconRes, char mnemonic) {
      super(label, iconRes, mnemonic);
   }

   /**
    * Create a new instance of this element.
    */
   public abstract ReportElement createElement();
}
