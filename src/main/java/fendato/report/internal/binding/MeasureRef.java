/*
 * Describes a cube measure as a data reference with no entity and a "double" type, identified,
 * compared and hashed by its name alone.
 */
package fendato.report.internal.binding;

import fendato.uql.erm.DataRef;

/**
 * A measure of a cube: a column of the cube's data summarized by a formula (Sum, Count,
 * Average, Max, Min), with a display format.
 */
public class MeasureRef implements DataRef, Cloneable, Comparable {
   public MeasureRef() {
   }

   public MeasureRef(String name, String column, String formula) {
      this.name = name;
      this.column = column;
      this.formula = formula;
   }

   public String getEntity() {
      return null;
   }

   /**
    * The column of the data the measure summarizes.
    */
   public String getAttribute() {
      // With no column set, the measure summarizes the column of its own name.
      return column == null ? name : column;
   }

   public String getName() {
      return name;
   }

   public void setName(String name) {
      this.name = name;
   }

   public String getDataType() {
      return "double";
   }

   public String getFormula() {
      // A null formula reads as "Sum".
      return formula == null ? "Sum" : formula;
   }

   public String getFormat() {
      return format;
   }

   public void setFormat(String format) {
      this.format = format;
   }

   public int compareTo(Object obj) {
      // Null names compare as the text "null"; a non-MeasureRef argument throws
      // ClassCastException.
      return String.valueOf(name).compareTo(String.valueOf(((MeasureRef) obj).name));
   }

   public boolean equals(Object obj) {
      // Subclasses never equal a MeasureRef, even with the same name.
      return obj instanceof MeasureRef && obj.getClass() == getClass() &&
         java.util.Objects.equals(name, ((MeasureRef) obj).name);
   }

   public int hashCode() {
      return String.valueOf(name).hashCode();
   }

   public Object clone() {
      try {
         return super.clone();
      }
      catch(CloneNotSupportedException e) {
         return null;
      }
   }

   public String toString() {
      return name;
   }

   private String name;
   private String column;
   private String formula;
   private String format;
}
