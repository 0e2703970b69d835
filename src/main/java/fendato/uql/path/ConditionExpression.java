package fendato.uql.path;

/**
 * A condition on a node of a path written as an expression over the node's columns.
 */
public class ConditionExpression extends XCondition {
   private ConditionExpression(String text) {
      super(text);
   }

   public static ConditionExpression parse(String text) throws Exception {
      check(text);
      return new ConditionExpression(text);
   }
}
