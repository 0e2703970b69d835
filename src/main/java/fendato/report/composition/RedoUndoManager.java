package fendato.report.composition;

/**
 * The analyzer's copy of a worksheet's undo history as the service reports
 * it: the number of points and the current point, and the names of the
 * steps undo and redo would take.
 */
public class RedoUndoManager {
   public int getUndoCount() {
      return count;
   }

   public void setUndoCount(int count) {
      this.count = count;
   }

   public int getCurrent() {
      return current;
   }

   public void setCurrent(int current) {
      this.current = current;
   }

   public boolean isUndoable() {
      return current > 0;
   }

   public boolean isRedoable() {
      return current < count - 1;
   }

   public String getUndoName() {
      return undoName;
   }

   public void setUndoName(String undoName) {
      this.undoName = undoName == null ? "" : undoName;
   }

   public String getRedoName() {
      return redoName;
   }

   public void setRedoName(String redoName) {
      this.redoName = redoName == null ? "" : redoName;
   }

   private int count;
   private int current;
   private String undoName = "";
   private String redoName = "";
}
