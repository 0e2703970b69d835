package fendato.uql;

import java.io.Serializable;

/**
 * A condition on a value: an operation, optionally negated; "equal" makes less/greater than
 * inclusive. The operation codes are the ones the condition editors list.
 */
public abstract class XCondition implements Cloneable, Serializable {
   public static final int EQUAL_TO = 1;
   public static final int ONE_OF = 2;
   public static final int LESS_THAN = 3;
   public static final int GREATER_THAN = 4;
   public static final int BETWEEN = 5;
   public static final int STARTING_WITH = 6;
   public static final int CONTAINS = 7;
   public static final int NULL = 8;
   public static final int LIKE = 9;
   public static final int DATE_IN = 11;

   public int getOperation() {
      return operation;
   }

   public void setOperation(int operation) {
      this.operation = operation;
   }

   public boolean isNegated() {
      return negated;
   }

   public void setNegated(boolean negated) {
      this.negated = negated;
   }

   public boolean isEqual() {
      return equal;
   }

   public void setEqual(boolean equal) {
      this.equal = equal;
   }

   /**
    * The data type of the compared values.
    */
   public String getType() {
      return type;
   }

   public void setType(String type) {
      this.type = type;
   }

   /**
    * Check if the condition is complete enough to be evaluated.
    */
   public boolean isValid() {
      return true;
   }

   /**
    * Check if a value meets the condition.
    */
   public abstract boolean evaluate(Object value);

   public Object clone() {
      try {
         return super.clone();
      }
      catch(CloneNotSupportedException ex) {
         throw new RuntimeException(ex);
      }
   }

   private int operation = EQUAL_TO;
   private boolean negated;
   private boolean equal;
   private String type = "string";
}
