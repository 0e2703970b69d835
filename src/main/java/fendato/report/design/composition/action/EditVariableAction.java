/*
 * Fires an EditVariableEvent carrying the name given at construction through the worksheet context
 * whenever the action runs. isEnabled always answers true, so nothing about the current selection
 * or state blocks it.
 */
package fendato.report.design.composition.action;

import fendato.report.composition.WSContext;
import fendato.report.composition.event.EditVariableEvent;

import java.awt.event.ActionEvent;

/**
 * Define Parameters.
 */

public class EditVariableAction extends AnalyzerAction {
   public EditVariableAction(WSContext context, String name) {
      super("Edit", "/fendato/report/design/composition/images/edit.gif", ' ');

      this.context = context;
      this.name = name;
   }

   public void actionPerformed(ActionEvent evt) {
      context.fireAssetEvent(new EditVariableEvent(name));
   }

   @Override
   public boolean isEnabled() {
      return true;
   }

   private WSContext context = null;
   private String name = null;
}
