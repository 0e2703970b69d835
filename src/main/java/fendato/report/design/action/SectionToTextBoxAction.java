/*
 * Replaces each selected text element whose parent is a section band with a text box in the same
 * slot, copying the text lens, element info, binding, script, hyperlink and highlight group and
 * then setting fixed margin and padding. Undo entries added during the loop are passed together to
 * the undo manager, and the view is reprinted and the new boxes reselected when anything changed.
 * isEnabled checks for at least one text element in a section.
 */
package fendato.report.design.action;

import fendato.report.ReportElement;
import fendato.report.SectionBand;
import fendato.report.TextElement;
import fendato.report.design.Resizer;
import fendato.report.design.UndoMgr;
import fendato.report.internal.BaseElement;
import fendato.report.internal.TextBoxElementDef;
import fendato.report.internal.TextElementDef;

import java.awt.Insets;
import java.awt.event.ActionEvent;

/**
 * Action to convert section text element to text box element.
 */
public class SectionToTextBoxAction extends DesignAction {
   /**
    * Create a section to text box action.
    */
   public SectionToTextBoxAction() {
      super("To TextBox", null, 'B');
   }

   /**
    * Perform the action.
    */
   @Override
   public void actionPerformed(ActionEvent e) {
      ReportElement[] elems = designview.getSelectedElements();
      boolean changed = false;
      UndoMgr undoMgr = designview.getUndoMgr();
      int n = undoMgr.getUndoCount();

      for(int i = 0; i < elems.length; i++) {
         // The BaseElement cast applies to every selected element; only text elements directly in
         // a section band go on to conversion.
         if(!(((BaseElement)elems[i]).getParent() instanceof SectionBand) ||
            !(elems[i] instanceof TextElement))
         {
            continue;
         }

         SectionBand band = (SectionBand) ((BaseElement)elems[i]).getParent();
         TextElementDef elem0 = (TextElementDef) elems[i];
         // Taken before setElement so the text box replaces the text element at the same position.
         int idx = band.getElementIndex(elem0);
         TextBoxElementDef elem2 = new TextBoxElementDef(elem0.getReport(),
                                                         elem0.getTextLens());

         elem2.getElementInfo().copy(elem0.getElementInfo());
         elem2.setBindingAttr(elem0.getBindingAttr());
         elem2.setScript(elem0.getScript());
         elem2.setHyperlink(elem0.getHyperlink());
         elem2.setHighlightGroup(elem0.getHighlightGroup());
         // Zero margin on all sides and, since Insets takes top, left, bottom, right, padding of 1
         // only on the left and right.
         elem2.setMargin(new Insets(0, 0, 0, 0));
         elem2.setPadding(new Insets(0, 1, 0, 1));

         band.setElement(idx, elem2);
         // Keeps the array in step with the band so the later reselection points at the new boxes.
         elems[i] = elem2;
         changed = true;
         Resizer.adjustVUnit(elem2);
         undoMgr.undoProperty(elem0, elem2, band);
      }

      // Only the entries added since n was captured are passed, e.g. two conversions from a count
      // of 4 give undoN(2).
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

         // Any single text element in a section is enough to enable the action.
         for(int i = 0; i < elems.length; i++) {
            if(((BaseElement)elems[i]).isInSection() &&
               (elems[i] instanceof TextElement))
            {
               return true;
            }
         }
      }

      return false;
   }
}
