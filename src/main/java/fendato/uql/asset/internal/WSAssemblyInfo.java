package fendato.uql.asset.internal;

import java.awt.Dimension;
import java.awt.Point;
import java.io.Serializable;

/**
 * An assembly of a worksheet: its name, its place and size on the grid (in
 * cells) and the class name of the assembly, which tells its kind (e.g.
 * "fendato.uql.asset.EmbeddedTableAssembly").
 */
public class WSAssemblyInfo implements Serializable, Cloneable {
   public WSAssemblyInfo(String className, String name) {
      this.className = className;
      this.name = name;
   }

   public String getClassName() {
      return className;
   }

   public String getName() {
      return name;
   }

   public void setName(String name) {
      this.name = name;
   }

   public Point getPosition() {
      return position;
   }

   public void setPosition(Point position) {
      this.position = position;
   }

   public Dimension getSize() {
      return size;
   }

   public void setSize(Dimension size) {
      this.size = size;
   }

   public boolean isIconized() {
      return iconized;
   }

   public void setIconized(boolean iconized) {
      this.iconized = iconized;
   }

   /**
    * Check if the assembly is the primary assembly of its worksheet.
    */
   public boolean isPrimary() {
      return primary;
   }

   public void setPrimary(boolean primary) {
      this.primary = primary;
   }

   /**
    * Get a deep copy, which the undo history and the copy command keep.
    */
   public Object clone() {
      try {
         WSAssemblyInfo info = (WSAssemblyInfo) super.clone();
         info.position = new Point(position);
         info.size = new Dimension(size);
         return info;
      }
      catch(CloneNotSupportedException ex) {
         return null;
      }
   }

   public String toString() {
      return name;
   }

   private String className;
   private String name;
   private Point position = new Point(1, 1);
   private Dimension size = new Dimension(2, 3);
   private boolean iconized;
   private boolean primary;
}
