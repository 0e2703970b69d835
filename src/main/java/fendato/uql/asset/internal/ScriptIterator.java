package fendato.uql.asset.internal;

import java.util.Vector;

/**
 * Splits a script into tokens (names, numbers, strings and operators; comments are dropped)
 * and hands the listeners each name with the tokens around it.
 */
public class ScriptIterator {
   /**
    * A token of a script.
    */
   public static class Token {
      public Token(int type, String val, boolean ref) {
         this.type = type;
         this.val = val;
         this.ref = ref;
      }

      /**
       * Check if the name refers to something defined elsewhere (it is no declaration and
       * no member of another object).
       */
      public boolean isRef() {
         return ref;
      }

      @Override
      public String toString() {
         return val;
      }

      public final int type;
      public final String val;
      boolean ref;
   }

   /**
    * Gets the names of a script.
    */
   public interface ScriptListener {
      /**
       * Called for a name.
       * @param sn the name.
       * @param sv the token after it, or null at the end.
       * @param st the token before it, or null at the start.
       */
      public void nextElement(Token sn, Token sv, Token st);
   }

   public static final int NAME = 1;
   public static final int NUMBER = 2;
   public static final int TEXT = 3;
   public static final int OPERATOR = 4;

   public ScriptIterator(String script) {
      this.script = script == null ? "" : script;
   }

   public void addScriptListener(ScriptListener listener) {
      listeners.add(listener);
   }

   public void removeScriptListener(ScriptListener listener) {
      listeners.remove(listener);
   }

   /**
    * Walk the script and call the listeners for its names.
    */
   public void iterate() {
      Vector tokens = tokenize();

      for(int i = 0; i < tokens.size(); i++) {
         Token tok = (Token) tokens.get(i);

         if(tok.type != NAME) {
            continue;
         }

         Token next = i + 1 < tokens.size() ? (Token) tokens.get(i + 1) : null;
         Token prev = i > 0 ? (Token) tokens.get(i - 1) : null;

         if(accept(tok, next, prev)) {
            for(int j = 0; j < listeners.size(); j++) {
               ((ScriptListener) listeners.get(j)).nextElement(tok, next, prev);
            }
         }
      }
   }

   /**
    * Check if a name is handed to the listeners; all names are.
    */
   protected boolean accept(Token name, Token next, Token prev) {
      return true;
   }

   private Vector tokenize() {
      Vector tokens = new Vector();
      int len = script.length();
      int i = 0;

      while(i < len) {
         char c = script.charAt(i);

         if(Character.isWhitespace(c)) {
            i++;
         }
         else if(script.startsWith("//", i)) {
            int end = script.indexOf('\n', i);
            i = end < 0 ? len : end + 1;
         }
         else if(script.startsWith("/*", i)) {
            int end = script.indexOf("*/", i + 2);
            i = end < 0 ? len : end + 2;
         }
         else if(c == '"' || c == '\'') {
            int j = i + 1;

            while(j < len && script.charAt(j) != c) {
               j += script.charAt(j) == '\\' ? 2 : 1;
            }

            tokens.add(new Token(TEXT, script.substring(i, Math.min(j + 1, len)), false));
            i = j + 1;
         }
         else if(Character.isJavaIdentifierStart(c)) {
            int j = i + 1;

            while(j < len && Character.isJavaIdentifierPart(script.charAt(j))) {
               j++;
            }

            String name = script.substring(i, j);
            Token prev = tokens.isEmpty() ? null : (Token) tokens.lastElement();
            // a declared name or a member of another object refers to nothing outside
            boolean ref = prev == null || !(prev.val.equals(".") ||
               prev.val.equals("function") || prev.val.equals("var"));
            tokens.add(new Token(NAME, name, ref));
            i = j;
         }
         else if(Character.isDigit(c)) {
            int j = i + 1;

            while(j < len && (Character.isLetterOrDigit(script.charAt(j)) ||
                              script.charAt(j) == '.'))
            {
               j++;
            }

            tokens.add(new Token(NUMBER, script.substring(i, j), false));
            i = j;
         }
         else {
            tokens.add(new Token(OPERATOR, String.valueOf(c), false));
            i++;
         }
      }

      return tokens;
   }

   private final String script;
   private final Vector listeners = new Vector();
}
