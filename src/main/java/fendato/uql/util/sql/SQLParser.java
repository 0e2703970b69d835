/*
 * Splits the whole input into tokens once in the constructor, then reads them by recursive descent
 * that advances one shared position. search_condition goes through or, and, not and comparison, so
 * "and" binds tighter than "or", and both group left to right. Each comparison becomes a
 * UniSqlExpr or BiSqlExpr holding the column name and its value or values, and keywords match in
 * any case. A token left over after the top condition, or a missing one, ends in a ParseException
 * naming the token position.
 */
package fendato.uql.util.sql;

import java.io.*;
import java.util.*;

/**
 * Reads a condition text ("price > 5 and name like 'A%'") into condition nodes. Values are
 * strings (quoted), numbers, or variables "$(name)".
 */
public class SQLParser {
   public SQLParser(InputStream in) {
      try {
         // A read error leaves an empty text, which gives no tokens and fails at the first name
         // with "Unexpected end".
         text = new String(in.readAllBytes(), "UTF-8");
      }
      catch(IOException ex) {
         text = "";
      }

      tokenize();
   }

   /**
    * Read the whole text as one condition.
    */
   public SqlExpr search_condition() throws ParseException {
      SqlExpr expr = or();

      // For example, "a = 1 b" reads a = 1 and stops at b, token 3, which is reported.
      if(pos < tokens.size()) {
         throw new ParseException("Unexpected " + tokens.get(pos), pos);
      }

      return expr;
   }

   private SqlExpr or() throws ParseException {
      SqlExpr left = and();

      while(accept("or")) {
         // This folds to the left: "a=1 or b=2 or c=3" becomes ((a=1) or (b=2)) or (c=3).
         left = new BiSqlExpr("or", left, and());
      }

      return left;
   }

   private SqlExpr and() throws ParseException {
      SqlExpr left = not();

      while(accept("and")) {
         left = new BiSqlExpr("and", left, not());
      }

      return left;
   }

   private SqlExpr not() throws ParseException {
      if(accept("not")) {
         // not covers only the next not-term, so "not a=1 and b=2" negates just a=1.
         return new UniSqlExpr("not", not());
      }

      if(accept("(")) {
         SqlExpr expr = or();
         expect(")");
         return expr;
      }

      return comparison();
   }

   private SqlExpr comparison() throws ParseException {
      String name = name();

      if(accept("is")) {
         boolean not = accept("not");
         expect("null");
         return new UniSqlExpr(not ? "is not null" : "is null", name);
      }

      // A not between the name and the operator goes into the operator text, giving "not like",
      // "not in" or "not between", and also "not =" before a plain comparison.
      boolean not = accept("not");
      String prefix = not ? "not " : "";

      if(accept("between")) {
         Object low = value();
         // This "and" belongs to between and is consumed here, before and() could read it as a
         // conjunction.
         expect("and");
         return new BiSqlExpr(prefix + "between", name, new Object[] {low, value()});
      }

      if(accept("in")) {
         expect("(");
         List<Object> list = new ArrayList<>();

         do {
            list.add(value());
         }
         while(accept(","));

         expect(")");
         return new BiSqlExpr(prefix + "in", name, list.toArray());
      }

      if(accept("like")) {
         return new BiSqlExpr(prefix + "like", name, value());
      }

      String op = next();

      // The check comes after next, so the position reported is one past the bad token.
      if(!Arrays.asList("=", "<>", "!=", "<", ">", "<=", ">=").contains(op)) {
         throw new ParseException("Not an operator: " + op, pos);
      }

      return new BiSqlExpr(prefix + op, name, value());
   }

   private String name() throws ParseException {
      String tok = next();

      // Single-quoted strings can't be names, but double-quoted and bracketed ones can. Dotted
      // parts join into one name, so [t]."c" gives t.c.
      if(tok.startsWith("'")) {
         throw new ParseException("A name expected: " + tok, pos);
      }

      StringBuilder buf = new StringBuilder(unquote(tok));

      while(accept(".")) {
         buf.append('.').append(unquote(next()));
      }

      return buf.toString();
   }

   private Object value() throws ParseException {
      String tok = next();

      if(tok.startsWith("'")) {
         // The quotes are dropped and each doubled quote becomes one, so 'it''s' gives it's.
         return tok.substring(1, tok.length() - 1).replace("''", "'");
      }

      // A lone minus sign joins the next token, so "- 5" reads as -5.
      if(tok.equals("-") && pos < tokens.size()) {
         tok = "-" + next();
      }

      try {
         // A dot means Double, otherwise Long. Anything that fails to parse, such as a variable
         // "$(x)" or a bare word, stays a string.
         return tok.contains(".") ? (Object) Double.valueOf(tok) : (Object) Long.valueOf(tok);
      }
      catch(NumberFormatException ex) {
         return tok;
      }
   }

   private static String unquote(String tok) {
      return tok.startsWith("\"") || tok.startsWith("[") ?
         tok.substring(1, tok.length() - 1) : tok;
   }

   private void tokenize() {
      int i = 0;
      int n = text.length();

      while(i < n) {
         char c = text.charAt(i);

         if(Character.isWhitespace(c)) {
            i++;
         }
         else if(c == '\'' || c == '"' || c == '[') {
            // Strings and quoted or bracketed names run to their closing mark, and inside single
            // quotes a doubled quote is kept as part of the string. An unclosed one runs to the
            // end of the text.
            char end = c == '[' ? ']' : c;
            int j = i + 1;

            while(j < n && (text.charAt(j) != end ||
               end == '\'' && j + 1 < n && text.charAt(j + 1) == '\''))
            {
               j += text.charAt(j) == end ? 2 : 1;
            }

            tokens.add(text.substring(i, Math.min(j + 1, n)));
            i = j + 1;
         }
         else if(c == '$' && i + 1 < n && text.charAt(i + 1) == '(') {
            // A variable runs to the next closing parenthesis, or to the end of the text if there
            // is none.
            int j = text.indexOf(')', i);
            j = j < 0 ? n - 1 : j;
            tokens.add(text.substring(i, j + 1));
            i = j + 1;
         }
         else if(Character.isLetterOrDigit(c) || c == '_' || c == '@') {
            int j = i;

            // Dots join a word only when it began with a digit, so 3.5 is one token while t.col
            // splits into t, ., col.
            while(j < n && (Character.isLetterOrDigit(text.charAt(j)) ||
               text.charAt(j) == '_' || text.charAt(j) == '@' ||
               Character.isDigit(c) && text.charAt(j) == '.'))
            {
               j++;
            }

            tokens.add(text.substring(i, j));
            i = j;
         }
         else {
            // Two-character operators are checked first; any other character is a token on its
            // own.
            String two = i + 1 < n ? text.substring(i, i + 2) : "";

            if(Arrays.asList("<>", "<=", ">=", "!=").contains(two)) {
               tokens.add(two);
               i += 2;
            }
            else {
               tokens.add(String.valueOf(c));
               i++;
            }
         }
      }
   }

   private String next() throws ParseException {
      if(pos >= tokens.size()) {
         throw new ParseException("Unexpected end", pos);
      }

      return tokens.get(pos++);
   }

   private boolean accept(String word) {
      // Matching ignores case, and on no match the position stays where it was.
      if(pos < tokens.size() && tokens.get(pos).equalsIgnoreCase(word)) {
         pos++;
         return true;
      }

      return false;
   }

   private void expect(String word) throws ParseException {
      if(!accept(word)) {
         throw new ParseException(word + " expected", pos);
      }
   }

   /**
    * A condition text that can't be read.
    */
   public static class ParseException extends Exception {
      public ParseException(String msg, int pos) {
         super(msg + " (at token " + pos + ")");
      }
   }

   private String text;
   private final List<String> tokens = new ArrayList<>();
   private int pos;
}
