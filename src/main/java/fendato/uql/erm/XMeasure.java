/*
 * Holds one cube measure: a name, an optional description, an optional DataRef to the data it
 * aggregates, and the aggregate and type, which start as "Sum" and "double".
 */
package fendato.uql.erm;

import fendato.uql.XCubeMember;
import java.io.Serializable;

/**
 * A measure of a logical model's cube: an aggregate of an attribute or expression.
 */
public class XMeasure implements XCubeMember, Cloneable, Serializable {
   public XMeasure(String name) {
      this.name = name;
   }

   public String getName() {
      return name;
   }

   public void setName(String name) {
      this.name = name;
   }

   public String getDescription() {
      return description;
   }

   public void setDescription(String description) {
      this.description = description;
   }

   public DataRef getDataRef() {
      return ref;
   }

   public void setDataRef(DataRef ref) {
      this.ref = ref;
   }

   public String getAggregate() {
      return aggregate;
   }

   public void setAggregate(String aggregate) {
      this.aggregate = aggregate;
   }

   public String getType() {
      return type;
   }

   public void setType(String type) {
      this.type = type;
   }

   public Object clone() {
      try {
         XMeasure measure = (XMeasure) super.clone();
         // The ref is cloned so editing the copy's ref leaves the original's alone; strings are
         // shared, being immutable, and a null ref stays null.
         measure.ref = ref == null ? null : (DataRef) ref.clone();
         return measure;
      }
      catch(CloneNotSupportedException ex) {
         throw new RuntimeException(ex);
      }
   }

   public String toString() {
      return name;
   }

   private String name;
   private String description;
   private DataRef ref;
   /**
    * Parsing a measure from XML overwrites this default with the aggregate attribute's text.
    */
   private String aggregate = "Sum";
   private String type = "double";
}
