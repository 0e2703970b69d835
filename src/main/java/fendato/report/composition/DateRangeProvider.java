/*
 * Holds the built-in date conditions and a worksheet's date range assemblies for the condition
 * editors, and relays action events to registered listeners. The setters store the arrays as given
 * and fire nothing, so a caller that changes them calls fireActionEvent itself.
 */
package fendato.report.composition;

import fendato.uql.asset.DateCondition;
import fendato.uql.asset.DateRangeAssembly;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

/**
 * Gives the built-in date conditions and the date range assemblies of a
 * worksheet to the condition editors; listeners hear when they change.
 */
public class DateRangeProvider {
   public DateCondition[] getBuiltinDateConditions() {
      return builtin;
   }

   public void setBuiltinDateConditions(DateCondition[] builtin) {
      this.builtin = builtin;
   }

   public DateRangeAssembly[] getDateRangeAssemblies() {
      return assemblies;
   }

   public void setDateRangeAssemblies(DateRangeAssembly[] assemblies) {
      this.assemblies = assemblies;
   }

   public void addActionListener(ActionListener listener) {
      listeners.add(listener);
   }

   public void removeActionListener(ActionListener listener) {
      listeners.remove(listener);
   }

   public void fireActionEvent(ActionEvent event) {
      // Dispatches from a snapshot, so a listener may add or remove listeners during the event; a
      // listener added twice is called twice.
      Object[] arr = listeners.toArray();

      for(int i = 0; i < arr.length; i++) {
         ((ActionListener) arr[i]).actionPerformed(event);
      }
   }

   private DateCondition[] builtin;
   private DateRangeAssembly[] assemblies;
   private List listeners = new ArrayList();
}
