package fendato.report.design.action;

import fendato.report.FieldElement;
import fendato.report.ReportElement;
import fendato.report.internal.TextAreaElementDef;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseListener;

/**
 * Action to insert text area element.
 *
 */
public class TextAreaAction extends ElementAction {
   /**
    * Create a text area action.
    */
   public TextAreaAction() {
      super("TextArea", "/fendato/report/design/images/textArea.gif", 'A');
   }

   /**
    * With section true, actionPerformed always inserts into a section, whatever the view targets.
    */
   public TextAreaAction(boolean section) {
      this();
      this.section = section;
   }
    
   /**
    * Get the help ID.
    */
   public String getHelpID() {
      return "popup.button.textarea";
   }

   /**
    * Create element.
    */
   @Override
   public ReportElement createElement() {
      // Each new text area starts with its own ID as its name.
      TextAreaElementDef elem = new TextAreaElementDef(getReport(),
						       "Form",
						       "TextArea", "");
      ((FieldElement) elem).setName(((FieldElement) elem).getID());
      return elem;
   }

   /**
    * Perform the action.
    */
   @Override
   public void actionPerformed(ActionEvent e) {
      // temporarily remove mouse listeners in the component
      Component comp = (Component) e.getSource();
      // Listeners are taken off the source during the insert and put back afterwards. A null
      // source skips both loops.
      MouseListener[] listeners =
         (comp == null) ? new MouseListener[0] :
         comp.getListeners(MouseListener.class);

      for(int i = 0; i < listeners.length; i++) {
	comp.removeMouseListener(listeners[i]);
      }

      if(designview != null) {
         // Either the flag or the view's current target can send the insert into a section.
         designview.insertTextArea(section || designview.isSectionTarget());
      }

      // reinstall listeners
      for(int i = 0; i < listeners.length; i++) {
	comp.addMouseListener(listeners[i]);
      }
   }

   /**
    * Test if the action is enabled.
    */
   @Override
   public boolean isEnabled() {
      return designview != null && !designview.isEditLayout();
   }

   /**
    * Defaults to false, so the no-argument constructor follows only the view's target.
    */
   boolean section;  
}
