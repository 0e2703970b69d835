/*
 * Keeps an ordered list of input panels with a current index that moves by prev, next and
 * setCurrent. Each move is clamped by calcCurrent and setIndex into 0 to size-1. A move happens
 * only when sync allows it; sync always allows it here, and subclasses can override it to veto
 * moves. Inserts and removals shift current so that it keeps pointing at the same panel where
 * possible.
 */
package fendato.report.design.binding;

import java.util.ArrayList;

import javax.swing.JPanel;

/**
 * PaneHolder contains items for the input pane.
 */
public class PaneHolder {
   public interface RestructureListener {
      void restructured(PaneHolder holder);
   }

   public PaneHolder() {
      reset();
   }

   public boolean bof() {
      return bof(current);
   }

   public boolean eof() {
      return eof(current);
   }

   public int size() {
      return holder.size();
   }

   public int getCurrent() {
      return current;
   }

   public void setCurrent(int index) {
      setCurrent(index, true);
   }

   public void setCurrent(int index, boolean checkSync) {
      // Passing false for checkSync moves without asking sync.
      if(!checkSync || sync()) {
	 setIndex(calcCurrent(index));
      }
   }

   public void reset() {
      holder.clear();
      current = -1;
   }

   public void prev() {
      if(sync()) {
         setIndex(calcCurrent(current - 1));
      }
   }

   public void next() {
      if(sync()) {
         setIndex(calcCurrent(current + 1));
      }
   }

   public void add(JPanel panel) {
      holder.add(panel);
   }

   public void add(int index, JPanel panel) {
      // Inserting at or before the current panel shifts current: with current 2, inserting at 1
      // makes it 3.
      if(current >= index) {
	 current++;
      }

      holder.add(index, panel);
   }

   public JPanel get(int index) {
      return (JPanel) holder.get(index);
   }

   public void remove(int index) {
      // When the current panel is the last one and is removed, current steps back to the new last:
      // with size 3 and current 2, removing 2 gives 1.
      if(current > index || eof() && current == index) {
         current--;
      }

      holder.remove(index);
   }

   public boolean isValid() {
      return sync();
   }

   public void ready() {
      // Sets 0 without checking size, so it can point past an empty holder.
      current = 0;
   }

   public void addRestructureListener(RestructureListener listener) {
      if(listener != null && !listeners.contains(listener)) {
	 listeners.add(listener);
      }
   }

   public void removeRestructureListener(RestructureListener listener) {
      listeners.remove(listener);
   }

   protected int calcCurrent(int index) {
      // Counts down to the last index; with size 3, 5 becomes 2, and -2 becomes 0. An empty holder
      // also gives 0.
      while(index >= size()) {
         index--;
      }

      return index < 0 ? 0 : index;
   }

   protected boolean sync() {
      return true;
   }

   protected void setIndex(int index) {
      if(bof(index)) {
         current = 0;
      }
      else if(eof(index)) {
         current = size() - 1;
      }
      else {
         current = index;
      }
   }

   private boolean bof(int index) {
      return index <= 0;
   }

   private boolean eof(int index) {
      // On an empty holder size()-1 is -1, so any index from -1 up counts as the end.
      return index >= size() - 1;
   }

   protected int current = -1;
   protected ArrayList holder = new ArrayList();
   protected ArrayList listeners = new ArrayList();
}
