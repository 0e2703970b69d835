package fendato.report.design.action;

import fendato.report.internal.SectionElementDef;

import java.awt.event.ActionEvent;

/**
 * Action to create a section element with a painter in it.
 *
 */
public class SectionPainterAction extends DesignAction {
   public SectionPainterAction() {
	super("Painter", "/fendato/report/design/images/painter.gif", 'P');
   }

   /**
    * Get context help item. This may be overriden by subclasses.
    * @return id of the context help item.
    */
   public String getHelpID() {
      return "popup.button.painter";
   }

   public void actionPerformed(ActionEvent event) {
      // Inserts into the current section. isEnabled ensures that the section is a section
      // definition.
      designview.insertPainter(true);
   }

   public boolean isEnabled() {
      // Disabled while the layout is being edited or when the selection is not a section
      // definition.
      return designview != null && !designview.isEditLayout() &&
         designview.getCurrent() instanceof SectionElementDef;
   }
}
