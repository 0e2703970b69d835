package fendato.report;

import java.util.Arrays;

/**
 * A path to the cells of a table that share their settings: the kind of row (header, group
 * header, detail, group footer, summary, trailer) at a group level, and the column path (e.g.
 * the column's header) or none for a whole row.
 */
public class TableDataPath implements java.io.Serializable, Cloneable {
   public static final int HEADER = 256;
   public static final int GROUP_HEADER = 512;
   public static final int DETAIL = 1024;
   public static final int GROUP_FOOTER = 2048;
   public static final int SUMMARY = 4096;
   public static final int TRAILER = 8192;
   public static final int OBJECT = 16384;

   /**
    * A path of a whole row.
    * @param level the group level, -1 for none.
    * @param type the kind of row.
    */
   public TableDataPath(int level, int type) {
      this(level, type, new String[0]);
      this.row = true;
   }

   /**
    * A path of cells.
    */
   public TableDataPath(int level, int type, String[] path) {
      this.level = level;
      this.type = type;
      this.path = path == null ? new String[0] : path;
   }

   public int getLevel() {
      return level;
   }

   public int getType() {
      return type;
   }

   public String[] getPath() {
      return path;
   }

   /**
    * True for a path of a whole row.
    */
   public boolean isRow() {
      return row;
   }

   /**
    * True for a path of a whole column.
    */
   public boolean isCol() {
      return col;
   }

   public void setCol(boolean col) {
      this.col = col;
   }

   public void setRow(boolean row) {
      this.row = row;
   }

   public boolean equals(Object obj) {
      if(!(obj instanceof TableDataPath)) {
         return false;
      }

      TableDataPath p = (TableDataPath) obj;
      return p.level == level && p.type == type && p.row == row && p.col == col &&
         Arrays.equals(p.path, path);
   }

   public int hashCode() {
      return level * 31 + type + Arrays.hashCode(path) + (row ? 1 : 0) + (col ? 2 : 0);
   }

   public Object clone() {
      try {
         return super.clone();
      }
      catch(CloneNotSupportedException ex) {
         return null;
      }
   }

   public String toString() {
      return type + (level >= 0 ? "[" + level + "]" : "") + Arrays.toString(path) +
         (row ? " row" : "");
   }

   private int level;
   private int type;
   private String[] path;
   private boolean row = false;

   private boolean col;
}
