/*
 * Holds an equality join between a column of one source and a column of another, with no setters
 * after construction. toString prints it as source.column = source.column, and clone is shallow.
 */
package fendato.report.internal.binding;

/**
 * A join between two sources of a binding, on a column of each.
 */
public class JoinInfo implements java.io.Serializable, Cloneable {
   public JoinInfo(SourceAttr source1, Field field1, SourceAttr source2, Field field2) {
      this.source1 = source1;
      this.field1 = field1;
      this.source2 = source2;
      this.field2 = field2;
   }

   public SourceAttr getSource1() {
      return source1;
   }

   public Field getField1() {
      return field1;
   }

   public SourceAttr getSource2() {
      return source2;
   }

   public Field getField2() {
      return field2;
   }

   public String toString() {
      // Sources "orders" and "customers" joined on "cust_id" and "id" print "orders.cust_id =
      // customers.id"; a null source or field throws here.
      return source1.getSource() + "." + field1.getName() + " = " + source2.getSource() + "." +
         field2.getName();
   }

   public Object clone() {
      try {
         // The copy points at the same SourceAttr and Field objects.
         return super.clone();
      }
      catch(CloneNotSupportedException ex) {
         return null;
      }
   }

   private SourceAttr source1;
   private Field field1;
   private SourceAttr source2;
   private Field field2;
}
