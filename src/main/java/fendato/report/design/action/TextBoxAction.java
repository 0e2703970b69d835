package fendato.report.design.action;

import fendato.report.ReportElement;
import fendato.report.internal.TextBoxElementDef;
import fendato.report.lens.DefaultTextLens;

import java.awt.Insets;
import java.awt.event.ActionEvent;

/**
 * Text box action.
 *
 */
public class TextBoxAction extends ElementAction {
   public TextBoxAction() {
      super("TextBox", "/fendato/report/design/images/textbox.gif", 'x');
   }

   public String getHelpID() {
      return "popup.button.textbox";
   }

   public ReportElement createElement() {
      TextBoxElementDef textbox = new TextBoxElementDef(getReport(),
         new DefaultTextLens("textbox element"));
      // No outer margin, so the box sits directly against its neighbours.
      textbox.setMargin(new Insets(0, 0, 0, 0));
      // Insets are top, left, bottom, right, so this adds one unit of padding on the left and
      // right only.
      textbox.setPadding(new Insets(0, 1, 0, 1));
      return textbox;
   }

   /**
    * Invoked when this action is performed.
    */
   @Override
   public void actionPerformed(ActionEvent e) {
      // The section flag comes only from the design view's current target.
      if(designview != null) {
         designview.insertTextBox(designview.isSectionTarget());
      }
   }

   /**
    * Test if the action is enabled. It is enabled if the design view is
    * not editing the layout.
    */
   @Override
   public boolean isEnabled() {
      return designview != null && !designview.isEditLayout();
   }
}
