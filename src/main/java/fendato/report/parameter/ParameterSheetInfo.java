package fendato.report.parameter;

import java.awt.Dimension;
import java.awt.Point;

/**
 * A parameter sheet in a parameter flow: its name and where it is drawn in the flow's graph.
 */
public class ParameterSheetInfo implements java.io.Serializable, Cloneable {
   public ParameterSheetInfo(String name) {
      this.name = name;
   }

   /**
    * The parameters a sheet of the library asks for before it is shown: the variables of the
    * queries its elements are bound to.
    */
   public static String[] getInputParameters(String name) {
      fendato.report.ParameterSheet sheet =
         fendato.report.LibManager.getManager().getParameterSheet(name);

      if(sheet == null) {
         return new String[0];
      }

      fendato.uql.schema.UserVariable[] vars =
         fendato.report.XSessionManager.getSessionManager().getQueryParameters(sheet, false, 4);
      String[] names = new String[vars.length];

      for(int i = 0; i < vars.length; i++) {
         names[i] = vars[i].getName();
      }

      return names;
   }

   /**
    * The parameters a sheet of the library sets: one a named element, typed as a string.
    */
   public static fendato.uql.schema.XTypeNode[] getOutputParameters(String name) {
      fendato.report.ParameterSheet sheet =
         fendato.report.LibManager.getManager().getParameterSheet(name);
      java.util.Vector nodes = new java.util.Vector();

      for(int i = 0; sheet != null && i < sheet.getElementCount(); i++) {
         String id = sheet.getElement(i).getID();

         if(id != null) {
            fendato.uql.schema.XTypeNode node = new fendato.uql.schema.XTypeNode(id);
            node.setType("string");
            nodes.addElement(node);
         }
      }

      return (fendato.uql.schema.XTypeNode[]) nodes.toArray(
         new fendato.uql.schema.XTypeNode[nodes.size()]);
   }

   public String getName() {
      return name;
   }

   public Point getPosition() {
      return pos;
   }

   public void setPosition(Point pos) {
      this.pos = pos;
   }

   public Dimension getSize() {
      return size;
   }

   public void setSize(Dimension size) {
      this.size = size;
   }

   public Object clone() {
      try {
         ParameterSheetInfo info = (ParameterSheetInfo) super.clone();
         info.pos = pos == null ? null : new Point(pos);
         info.size = size == null ? null : new Dimension(size);
         return info;
      }
      catch(CloneNotSupportedException ex) {
         return null;
      }
   }

   public String toString() {
      return name;
   }

   private String name;
   private Point pos = new Point(0, 0);
   private Dimension size = new Dimension(120, 80);
}
