package fendato.grid.editor;

import java.awt.ItemSelectable;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * A spinner that edits a whole number in a range; item listeners are told when it changes.
 */
public class IntegerEditor extends JSpinner implements ItemSelectable {
   public IntegerEditor() {
      this(0, Integer.MAX_VALUE);
   }

   public IntegerEditor(int min, int max) {
      super(new SpinnerNumberModel(min, min, max, 1));
      addChangeListener(e -> {
         ItemEvent evt = new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, getValue(),
            ItemEvent.SELECTED);

         for(ItemListener l : new ArrayList<>(listeners)) {
            l.itemStateChanged(evt);
         }
      });
   }

   /**
    * Show a number (the least of the range where it is null).
    */
   public void setCurrent(Integer value) {
      setValue(value != null ? value : ((SpinnerNumberModel) getModel()).getMinimum());
   }

   /**
    * The number shown, with a typed one taken first.
    */
   public Object getCellEditorValue() {
      try {
         commitEdit();
      }
      catch(java.text.ParseException ex) {
         // the last valid number stays
      }

      return getValue();
   }

   public Object[] getSelectedObjects() {
      return new Object[] {getValue()};
   }

   public void addItemListener(ItemListener l) {
      listeners.add(l);
   }

   public void removeItemListener(ItemListener l) {
      listeners.remove(l);
   }

   private final List<ItemListener> listeners = new ArrayList<>();
}
