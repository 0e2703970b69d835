package fendato.report.design.action;

import fendato.report.TableLens;
import fendato.report.design.FieldsDialog;
import fendato.report.internal.SectionElementDef;
import fendato.report.internal.TextElementDef;
import fendato.report.lens.DefaultTextLens;

import java.awt.event.ActionEvent;

/**
 * Action to create a section element with a data field in it.
 *
 */
public class SectionDataFieldAction extends DesignAction {
   public SectionDataFieldAction() {
	super("Data Field", null, 'D');
	setDialog(true);
   }

   /**
    * Get context help item. This may be overriden by subclasses.
    * @return id of the context help item.
    */
   public String getHelpID() {
      return null;
   }

   public void actionPerformed(ActionEvent event) {
      // The cast relies on isEnabled requiring a SectionElementDef as the current element.
      TableLens table = ((SectionElementDef) designview.getCurrent()).getTable();
      String columns = (String) FieldsDialog.show(designview, table);

      // A null result means no fields were chosen, and nothing is inserted.
      if(columns != null) {
	 TextElementDef elem = new TextElementDef(designview.getReport(),
            new DefaultTextLens(columns));
	 // The chosen field text is both displayed and recorded as the element's binding property.
	 elem.setProperty("__BINDING__", columns);
	 designview.insert(elem, true);
      }
   }

   public boolean isEnabled() {
      return designview != null && !designview.isEditLayout() &&
         designview.getCurrent() instanceof SectionElementDef;
   }
}
