package fendato.report.design;

import fendato.uql.Condition;
import fendato.uql.XCondition;
import fendato.uql.schema.XTypeNode;
import fendato.util.Catalog;

/**
 * PropertySheet condition panel.
 */
public class PSFConditionPane extends ConditionPane {
   /**
    * Create a condition pane.
    */
   public PSFConditionPane() {
      super(false, false);
   }

   /**
    * Create a condition editor.
    */
   protected ConditionEditor createCondEditor(XTypeNode ax, boolean paraeq) {
      return new PSFConditionEditor(ax, paraeq);
   }

   private static class PSFConditionEditor extends ConditionEditor {
      /**
       * Create a condition editor with no initial condition.
       * @param axn the attribute tree node repesenting the attribute.
       */
      public PSFConditionEditor(XTypeNode axn, boolean paraeq) {
         this(axn, new Condition(axn.getType()), paraeq);
      }

      /**
       * Create a condition editor with an initial condition.
       * @param axn the attribute tree node repesenting the attribute.
       * @param cond the initial condition.
       */
      public PSFConditionEditor(XTypeNode axn, Condition cond, boolean paraeq) {
         super(axn, cond, paraeq, false);
      }

      /**
       * Initialize the operation list.
       */
      protected void initOps(XTypeNode axn) {
         String dtype = axn.getType();

         // Role and user attributes offer only the two operations defined below; every other type
         // keeps the default list.
         if(dtype.equals("role") || dtype.equals("user")) {
            opStrs = urStrs;
            opTypes = urTypes;
            opEqs = urEqs;
            op = urOps;
         } else {
            super.initOps(axn);
         }
      }

      /**
       * These four arrays run in parallel: entry i of each describes the same operation, so they
       * must keep the same length and order.
       */
      static final int[] urTypes = {
         COMPARISON,
         LIST
      };

      static final boolean[] urEqs = {
         false, false
      };

      static final int[] urOps = {
         XCondition.EQUAL_TO, XCondition.ONE_OF
      };

      static final String[] urStrs = {
         Catalog.getCatalog().getString("equal to"),
         Catalog.getCatalog().getString("one of")
      };
   }
}
