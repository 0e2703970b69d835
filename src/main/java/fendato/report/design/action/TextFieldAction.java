/*
 * Creates form text field elements and asks the design view to insert one, named after its own ID.
 * An instance built with section set to true always inserts at a section.
 */
package fendato.report.design.action;

import fendato.report.FieldElement;
import fendato.report.ReportElement;
import fendato.report.internal.TextFieldElementDef;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseListener;

/**
 * Text field action.
 *
 */
public class TextFieldAction extends ElementAction {
   public TextFieldAction() {
      super("TextField", "/fendato/report/design/images/textField.gif", 'T');
   }

   /**
    * With true, every insertion targets a section whatever isSectionTarget returns.
    */
   public TextFieldAction(boolean section) {
      this();
      this.section = section;
   }
   
   public String getHelpID() {
      return "popup.button.textfield";
   }

   public ReportElement createElement() {
      TextFieldElementDef field = new TextFieldElementDef(
         getReport(), "Form", "Text", "");
      ((FieldElement) field).setName(((FieldElement) field).getID());
      return field;
   }

   public void actionPerformed(ActionEvent e) {
      // temporarily remove mouse listener for this event
      Component comp = (Component) e.getSource();
      // A null source yields an empty array, so the removal and restore loops do nothing.
      MouseListener[] listeners = (comp == null) ?
         new MouseListener[0] :
         comp.getListeners(MouseListener.class);

      for(int i = 0; i < listeners.length; i++) {
         comp.removeMouseListener(listeners[i]);
      }

      // The source's mouse listeners stay detached during the insertion so that component does not
      // react to this event, and they are added back afterwards in the order getListeners returned
      // them.
      if(designview != null) {
         designview.insertTextField(section || designview.isSectionTarget());
      }

      for(int i = 0; i < listeners.length; i++) {
         comp.addMouseListener(listeners[i]);
      }
   }

   /**
    * Test if the action is enabled. It is enabled if the design view is
    * not editing the layout.
    */
   public boolean isEnabled() {
      return designview != null && !designview.isEditLayout();
   }

   boolean section;
}
