package fendato.uql.asset.internal;

/**
 * Hands the listeners the functions a script calls: names followed by "(".
 */
public class FunctionIterator extends ScriptIterator {
   public FunctionIterator(String script) {
      super(script);
   }

   @Override
   protected boolean accept(Token name, Token next, Token prev) {
      return next != null && next.val.equals("(");
   }
}
