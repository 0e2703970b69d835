/*
 * Fires a RedoEvent through the analyzer context. The action is enabled only when the current
 * worksheet is not a preview pane and its redo/undo manager can redo. checkEnabled also refreshes
 * the tooltip on each tracked component to show the translated label plus the name of the next
 * redo step.
 */
package fendato.report.design.composition.action;

import fendato.report.composition.AnalyzerContext;
import fendato.report.composition.WSContext;
import fendato.report.composition.event.RedoEvent;
import fendato.util.Catalog;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.lang.ref.WeakReference;

import javax.swing.JComponent;

public class RedoAction extends AnalyzerAction {
   public RedoAction(AnalyzerContext context) {
      super("Redo",
	    "/fendato/report/design/composition/images/redo.gif", ' ');
      this.context = context;
   }

   public void actionPerformed(ActionEvent e) {
      RedoEvent event = new RedoEvent();
      context.fireAssetEvent(event);
   }

   /**
    * Test if this action enabled.
    */
   public boolean isEnabled() {
      WSContext wsc = context.getCurrentWSContext();
      return wsc != null && !wsc.isPreviewPane() &&
	 wsc.getRedoUndoManager().isRedoable();
   }

   /**
    * Check and update enabled state.
    */
   public void checkEnabled() {
      super.checkEnabled();

      WSContext wsc = context.getCurrentWSContext();

      // With no current worksheet, only the enabled state is updated and the tooltips are left as
      // they are.
      if(wsc == null) {
	 return;
      }

      String tooltip2 = wsc.getRedoUndoManager().getRedoName();
      String tooltip;

      // An empty redo name leaves the translated label alone. Otherwise the name is appended after
      // a single space.
      if(tooltip2.length() == 0) {
         tooltip = Catalog.getCatalog().getString(getLabel());
      }
      else {
         tooltip = Catalog.getCatalog().getString(getLabel()) + " " + tooltip2;
      }

      // Walks the list backwards, so removing a cleared weak reference does not shift the indexes
      // still to be visited. Components that have been collected are dropped from the list.
      for(int i = components.size() -1; i >= 0; i--) {
         Component comp = (Component) ((WeakReference) components.get(i)).get();

	 if(comp == null) {
	    components.remove(i);
	    continue;
	 }

         // Only Swing components take a tooltip; other AWT components are skipped.
         if(comp instanceof JComponent) {
            ((JComponent) comp).setToolTipText(tooltip);
         }
      }
   }

   private AnalyzerContext context = null;
}
