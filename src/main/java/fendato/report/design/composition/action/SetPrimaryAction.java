package fendato.report.design.composition.action;

import fendato.report.composition.WSContext;
import fendato.report.composition.event.SetPrimaryAssemblyEvent;
import fendato.report.design.composition.WSObject;

import java.awt.event.ActionEvent;
import java.util.List;

/**
 * Makes the single selected assembly the primary one by firing SetPrimaryAssemblyEvent with its
 * name.
 */
public class SetPrimaryAction extends AnalyzerAction {
   public SetPrimaryAction(WSContext context) {
      super("Set as Primary", null, ' ');

      this.context = context;
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      // Relies on isEnabled: with an empty selection, get(0) throws IndexOutOfBoundsException.
      WSObject obj = (WSObject) context.getSelectedObjects().get(0);
      SetPrimaryAssemblyEvent event = new SetPrimaryAssemblyEvent(obj.getName());
      context.fireAssetEvent(event);
   }

   /**
    * Check if the action is enabled. It is enabled if exactly one assembly
    * is selected in the analysis pane.
    * @return <tt>true</tt> if enabled, <tt>false</tt> otherwise.
    */
   @Override
   public boolean isEnabled() {
      List lst = context.getSelectedObjects();
      // A null selection list disables the action, and so does any size other than one.
      return lst != null && lst.size() == 1;
   }

   // field
   private WSContext context;
}
