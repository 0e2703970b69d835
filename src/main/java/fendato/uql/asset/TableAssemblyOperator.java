/*
 * Describes how two tables of a composite table are combined, as an ordered list of Operator
 * entries. Each entry holds a bit-flag operation, a distinct flag and, for a join, the left and
 * right columns compared. The whole-operator tests isConcatenation, isMergeJoin and isCrossJoin
 * look only at entry 0, and return false for an empty list. Cloning builds a new list of cloned
 * entries.
 */
package fendato.uql.asset;

import fendato.uql.erm.DataRef;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The operators that join or concatenate two tables of a composite table.
 * An operation is a set of flags: JOIN with a comparison (EQUAL, GREATER,
 * LESS, NOT_EQUAL) and the outer flags for joins; CONCATENATION with UNION,
 * INTERSECT or MINUS for concatenations; MERGE_JOIN and CROSS_JOIN alone.
 */
public class TableAssemblyOperator implements Serializable, Cloneable {
   /**
    * Each flag is a separate power of two, so flags combine with | and are tested with &; for
    * example INNER_JOIN = JOIN | EQUAL = 1 | 2 = 3, and 3 & JOIN = 1 makes isJoin true.
    */
   public static final int JOIN = 1;
   public static final int EQUAL = 2;
   public static final int LEFT_JOIN = 4;
   public static final int RIGHT_JOIN = 8;
   public static final int NOT_EQUAL = 16;
   public static final int GREATER = 32;
   public static final int LESS = 64;
   public static final int CROSS_JOIN = 128;
   public static final int MERGE_JOIN = 256;
   public static final int CONCATENATION = 512;
   public static final int UNION = 1024;
   public static final int INTERSECT = 2048;
   public static final int MINUS = 4096;
   public static final int INNER_JOIN = JOIN | EQUAL;

   /**
    * One operator: the operation and, for a join, the compared columns.
    */
   public static class Operator implements Serializable, Cloneable {
      public Operator() {
      }

      public Operator(int operation) {
         this.operation = operation;
      }

      public int getOperation() {
         return operation;
      }

      public void setOperation(int operation) {
         this.operation = operation;
      }

      public boolean isDistinct() {
         return distinct;
      }

      public void setDistinct(boolean distinct) {
         this.distinct = distinct;
      }

      public DataRef getLeftAttribute() {
         return left;
      }

      public void setLeftAttribute(DataRef left) {
         this.left = left;
      }

      public DataRef getRightAttribute() {
         return right;
      }

      public void setRightAttribute(DataRef right) {
         this.right = right;
      }

      /**
       * True whenever the CONCATENATION bit is set, whatever else is set; for example
       * CONCATENATION | UNION = 1536, and 1536 & 512 = 512.
       */
      public boolean isConcatenation() {
         return (operation & CONCATENATION) != 0;
      }

      public boolean isJoin() {
         return (operation & JOIN) != 0;
      }

      /**
       * Object.clone copies the fields one by one, so the copy shares the left and right DataRef
       * objects with this operator.
       */
      public Object clone() {
         try {
            return super.clone();
         }
         catch(CloneNotSupportedException ex) {
            return null;
         }
      }

      /**
       * A new Operator starts as an inner equality join with distinct set.
       */
      private int operation = INNER_JOIN;
      private boolean distinct = true;
      private DataRef left;
      private DataRef right;
   }

   public TableAssemblyOperator() {
   }

   public TableAssemblyOperator(Operator op) {
      addOperator(op);
   }

   public int getOperatorCount() {
      return operators.size();
   }

   /**
    * ArrayList.get throws IndexOutOfBoundsException for an index outside 0 to getOperatorCount() -
    * 1.
    */
   public Operator getOperator(int index) {
      return (Operator) operators.get(index);
   }

   public void addOperator(Operator op) {
      operators.add(op);
   }

   public void removeOperator(int index) {
      operators.remove(index);
   }

   /**
    * Only the first operator decides this; the size check keeps an empty list from failing in
    * getOperator(0).
    */
   public boolean isConcatenation() {
      return operators.size() > 0 && getOperator(0).isConcatenation();
   }

   public boolean isMergeJoin() {
      return operators.size() > 0 &&
         (getOperator(0).getOperation() & MERGE_JOIN) != 0;
   }

   public boolean isCrossJoin() {
      return operators.size() > 0 &&
         (getOperator(0).getOperation() & CROSS_JOIN) != 0;
   }

   /**
    * Builds a new instance instead of calling super.clone, so the copy gets its own list, filled
    * with a clone of each Operator in the same order.
    */
   public Object clone() {
      TableAssemblyOperator op = new TableAssemblyOperator();

      for(int i = 0; i < operators.size(); i++) {
         op.addOperator((Operator) getOperator(i).clone());
      }

      return op;
   }

   /**
    * Holds Operator entries in insertion order; removeOperator shifts the later ones down by one
    * index.
    */
   private List operators = new ArrayList();
}
