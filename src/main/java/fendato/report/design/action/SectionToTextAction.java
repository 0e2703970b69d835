/*
 * Replaces each selected text box whose parent is a section band with a text element in the same
 * band slot, carrying over the text lens, element info, binding, script, hyperlink and highlight
 * group. The new element's undo entries are combined through the undo manager, then the view is
 * reprinted and the replacements reselected. isEnabled turns the action on when at least one
 * selected text box reports being in a section.
 */
package fendato.report.design.action;

import fendato.report.ReportElement;
import fendato.report.SectionBand;
import fendato.report.TextBoxElement;
import fendato.report.design.Resizer;
import fendato.report.design.UndoMgr;
import fendato.report.internal.BaseElement;
import fendato.report.internal.TextBoxElementDef;
import fendato.report.internal.TextElementDef;

import java.awt.event.ActionEvent;

/**
 * Action to convert section text box to text element.
 */
public class SectionToTextAction extends DesignAction {
   /**
    * Create a section to text action.
    */
   public SectionToTextAction() {
      super("To Text", null, 'T');
   }

   /**
    * Perform the action.
    */
   @Override
   public void actionPerformed(ActionEvent e) {
      ReportElement[] elems = designview.getSelectedElements();
      boolean changed = false;
      UndoMgr undoMgr = designview.getUndoMgr();
      // Undo count before the loop, so only the entries added by this conversion are counted
      // afterwards.
      int n = undoMgr.getUndoCount();

      for(int i = 0; i < elems.length; i++) {
         // Every selected element is cast to BaseElement here, so the selection must hold only
         // BaseElement instances; anything outside a section band or not a text box is skipped.
         if(!(((BaseElement)elems[i]).getParent() instanceof SectionBand) ||
            !(elems[i] instanceof TextBoxElement))
         {
            continue;
         }

         SectionBand band = (SectionBand) ((BaseElement)elems[i]).getParent();
         TextBoxElementDef elem0 = (TextBoxElementDef) elems[i];
         // The index is read before the replacement so the new element takes the old one's place
         // in the band.
         int idx = band.getElementIndex(elem0);
         TextElementDef elem2 = new TextElementDef(elem0.getReport(),
                                                   elem0.getTextLens());

         elem2.getElementInfo().copy(elem0.getElementInfo());
         elem2.setBindingAttr(elem0.getBindingAttr());
         elem2.setScript(elem0.getScript());
         elem2.setHyperlink(elem0.getHyperlink());
         elem2.setHighlightGroup(elem0.getHighlightGroup());
         band.setElement(idx, elem2);
         // Writing the new element back into the array makes the final setSelectedElements select
         // the replacements, not the removed text boxes.
         elems[i] = elem2;
         changed = true;
         Resizer.adjustVUnit(elem2);
         undoMgr.undoProperty(elem0, elem2, band);
      }

      // With three converted boxes and n = 10 the count reaches 13, so undoN(3) is called; with
      // none converted nothing is combined.
      if(undoMgr.getUndoCount() > n) {
         undoMgr.undoN(undoMgr.getUndoCount() - n);
      }

      if(changed) {
         designview.reprint(null);
         designview.setSelectedElements(elems);
      }
   }

   /**
    * Test if the action is enabled.
    */
   @Override
   public boolean isEnabled() {
      if(designview != null) {
         ReportElement[] elems = designview.getSelectedElements();

         // True as soon as one element qualifies, so a mixed selection still enables the action
         // and the loop in actionPerformed skips the rest.
         for(int i = 0; i < elems.length; i++) {
            if(((BaseElement)elems[i]).isInSection() &&
               (elems[i] instanceof TextBoxElement))
            {
               return true;
            }
         }
      }

      return false;
   }
}
