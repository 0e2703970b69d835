/*
 * Turns one SQL select into a UniformSQL model. The constructor splits the text into tokens, and
 * parseSelect then walks them with the single cursor pos by recursive descent: condition, then
 * andCondition, then notCondition, then operand, then operandText. Results go into the model as
 * they are read: tables and ON joins first, then the where clause with its cross-table equalities
 * moved to joins, then group by, having and order by. Selected columns are kept until the whole
 * statement has been read, because addColumn needs the table list. A sub-query is handed to a new
 * UniformSQL over its inner text. Anything unreadable throws IllegalArgumentException.
 */
package fendato.uql.jdbc;

import java.util.*;

/**
 * Reads a plain SQL select into a UniformSQL: columns, tables, joins (in ON clauses or as
 * equal columns of two tables in the where), where, group by, having and order by. Throws an
 * IllegalArgumentException for what it can't read.
 */
class SelectParser {
   /**
    * Tokenizing happens here, so an unclosed quoted name or variable throws from the constructor
    * before parseSelect runs.
    */
   SelectParser(String sql, UniformSQL model) {
      this.model = model;
      tokenize(sql);
   }

   void parseSelect() {
      expect("SELECT");

      if(accept("DISTINCT")) {
         model.setDistinct(true);
      }

      // Each entry holds the expression, the alias (or null) and the start token index.
      List<String[]> cols = new ArrayList<>();

      do {
         int start = pos;
         String expr = operandText();
         String alias = null;

         // An alias follows AS, or is a bare non-keyword identifier; operandText stops just before
         // such an identifier, so "SELECT price total FROM t" gives expression price and alias
         // total.
         if(accept("AS") || isIdent(peek()) && !isKeyword(peek())) {
            alias = unquote(next());
         }

         cols.add(new String[] {expr, alias, String.valueOf(start)});
      }
      while(accept(","));

      expect("FROM");
      parseTables();

      if(accept("WHERE")) {
         XFilterNode node = condition();
         model.setWhere(extractJoins(node));
      }

      if(accept("GROUP")) {
         expect("BY");
         List<Object> list = new ArrayList<>();

         do {
            list.add(operandText());
         }
         while(accept(","));

         model.setGroupBy(list.toArray());
      }

      if(accept("HAVING")) {
         model.setHaving(condition());
      }

      if(accept("ORDER")) {
         expect("BY");

         do {
            String col = operandText();
            String order = accept("DESC") ? "desc" : "asc";
            accept("ASC");
            // The model keys the order by the column text, so a repeated column keeps its first
            // place but takes the last order.
            model.setOrderBy(col, order);
         }
         while(accept(","));
      }

      // Leftover tokens, such as a UNION or a trailing ";" token, end the read with an error.
      if(pos < tokens.size()) {
         throw new IllegalArgumentException("Unexpected " + peek());
      }

      // Columns are added only now that every table is known, so an unqualified name can be bound
      // to the only table.
      for(String[] col : cols) {
         addColumn(col[0], col[1]);
      }
   }

   private void addColumn(String expr, String alias) {
      int idx = model.getSelection().addColumn(expr);
      model.getSelection().setAlias(idx, alias);
      int dot = expr.lastIndexOf('.');

      // A prefix naming a known table alias gets a field of that table, unless a field with the
      // same path already exists, so selecting the same column twice adds one field.
      if(dot > 0 && model.getTableIndex(expr.substring(0, dot)) >= 0) {
         if(model.getFieldByPath(expr) == null) {
            model.addField(new XField(alias, expr.substring(dot + 1), expr.substring(0, dot),
               "string"));
         }
      }
      else if(dot < 0 && model.getTableCount() == 1 && isIdent(expr)) {
         // a column of the only table
         String table = model.getTableAlias(0);
         // For example, "SELECT id FROM orders" stores the column as orders.id, with a field of
         // table orders.
         model.getSelection().setColumn(idx, table + "." + expr);
         model.addField(new XField(alias, expr, table, "string"));
      }
      else {
         // Expressions, and paths whose prefix names no table, become fields with an empty table;
         // every field is typed "string".
         model.addField(new XField(alias, expr, "", "string"));
      }
   }

   /**
    * After the first table, a comma adds another table with no join, and each JOIN clause adds a
    * table plus the joins of its ON condition.
    */
   private void parseTables() {
      tableRef();

      while(true) {
         if(accept(",")) {
            tableRef();
            continue;
         }

         // The operator marks the outer side: "*=" for LEFT, "=*" for RIGHT, "*=*" for FULL, and
         // "=" for INNER or a bare JOIN.
         String op = null;

         if(accept("INNER")) {
            op = "=";
         }
         else if(accept("LEFT")) {
            op = "*=";
         }
         else if(accept("RIGHT")) {
            op = "=*";
         }
         else if(accept("FULL")) {
            op = "*=*";
         }
         else if(is("JOIN")) {
            op = "=";
         }

         if(op == null) {
            break;
         }

         accept("OUTER");
         expect("JOIN");
         // The alias of the table added last before this JOIN, that is, the left side.
         String prev = model.getTableAlias(model.getTableCount() - 1);
         String alias = tableRef();
         expect("ON");
         XFilterNode on = condition();
         addJoins(on, op, alias, prev);
      }
   }

   /**
    * Add the equal conditions of an ON clause as joins of the operator; the operator is written
    * for the tables in the order the clause names them.
    */
   private void addJoins(XFilterNode on, String op, String right, String left) {
      // A non-negated AND is flattened; every other node must be a single XJoin, so "ON a.id =
      // b.id AND b.x = 1" throws, because b.x = 1 is a plain condition.
      if(on instanceof XSet && "and".equals(((XSet) on).getRelation()) && !on.isIsNot()) {
         for(int i = 0; i < on.getChildCount(); i++) {
            addJoins((XFilterNode) on.getChild(i), op, right, left);
         }

         return;
      }

      if(!(on instanceof XJoin)) {
         throw new IllegalArgumentException("Not a join: " + on);
      }

      XJoin join = (XJoin) on;

      // LEFT/RIGHT are written for the table joined before the JOIN word (table1 side)
      if(!"=".equals(op) && !"*=*".equals(op) && right.equals(join.getTable1())) {
         // For example, "a LEFT JOIN b ON b.id = a.id": b is the join's table1, so "*=" becomes
         // "=*". Inner and full joins are symmetric and are left alone.
         op = "*=".equals(op) ? "=*" : "*=";
      }

      // This overwrites the "=" that notCondition gave the join.
      join.setOp(op);
      model.addJoin(join);
   }

   private String tableRef() {
      Object name;

      // A parenthesized FROM item is read as a sub-query up to its matching ")"; an unbalanced one
      // runs into the "Unexpected end" error from next().
      if(is("(")) {
         next();
         int depth = 1;
         int start = pos;

         while(depth > 0) {
            String t = next();
            depth += "(".equals(t) ? 1 : ")".equals(t) ? -1 : 0;
         }

         // The inner tokens exclude the closing ")" and are rejoined by text(), so the sub-query
         // sees re-spaced text rather than the original characters.
         UniformSQL sub = new UniformSQL(text(start, pos - 1));

         if(sub.getParseResult() != UniformSQL.PARSE_SUCCESS) {
            throw new IllegalArgumentException("Sub-query not read");
         }

         name = sub;
      }
      else {
         // Dotted parts are unquoted one by one, so [dbo].[orders] becomes dbo.orders.
         StringBuilder buf = new StringBuilder(unquote(next()));

         while(accept(".")) {
            buf.append(".").append(unquote(next()));
         }

         name = buf.toString();
      }

      String alias = null;

      if(accept("AS") || isIdent(peek()) && !isKeyword(peek())) {
         alias = unquote(next());
      }

      // Without an alias, a table is known by its name, for example sales.orders. A sub-query has
      // no name to fall back on.
      if(alias == null) {
         if(!(name instanceof String)) {
            throw new IllegalArgumentException("A sub-query needs an alias");
         }

         alias = (String) name;
      }

      // The model replaces any table that already has this alias instead of adding a second one.
      model.addTable(alias, name);
      return alias;
   }

   // conditions

   private XFilterNode condition() {
      // OR binds loosest. "a=1 OR b=2 AND c=3" becomes or(a=1, and(b=2, c=3)), and a lone
      // condition is returned without a set around it.
      XFilterNode node = andCondition();

      if(is("OR")) {
         XSet set = new XSet("or");
         set.addChild(node);

         while(accept("OR")) {
            set.addChild(andCondition());
         }

         return set;
      }

      return node;
   }

   private XFilterNode andCondition() {
      XFilterNode node = notCondition();

      if(is("AND")) {
         XSet set = new XSet("and");
         set.addChild(node);

         while(accept("AND")) {
            set.addChild(notCondition());
         }

         return set;
      }

      return node;
   }

   private XFilterNode notCondition() {
      if(accept("NOT")) {
         XFilterNode node = notCondition();
         // NOT toggles the flag, so "NOT NOT x" cancels out.
         node.setIsNot(!node.isIsNot());
         return node;
      }

      if(is("(") && !isSubqueryAhead()) {
         // a parenthesized condition, unless it is an operand such as (a + b) = c
         int save = pos;

         // For "(a + b) = c", condition() reads the operand "a + b" and then takes ")" as its
         // operator. That throws, and the catch below lets the text be re-read as an operand.
         try {
            next();
            XFilterNode node = condition();
            expect(")");

            // A group that is followed by a comparison was the left operand, so it is read again
            // as one.
            if(!isComparison(peek())) {
               return node;
            }
         }
         catch(IllegalArgumentException ex) {
            // an operand
         }

         // The rewind makes operand() take the whole parenthesized text as an expression.
         pos = save;
      }

      if(accept("EXISTS")) {
         // The operand here is normally a sub-query, read by the first branch of operand().
         return new XUnaryCondition(operand(), "exists");
      }

      if(accept("UNIQUE")) {
         return new XUnaryCondition(operand(), "unique");
      }

      XExpression left = operand();
      boolean not = false;

      if(accept("IS")) {
         not = accept("NOT");
         expect("NULL");
         XFilterNode node = new XUnaryCondition(left, "null");
         node.setIsNot(not);
         return node;
      }

      not = accept("NOT");
      XFilterNode node;

      if(accept("BETWEEN")) {
         XExpression low = operand();
         // The AND of BETWEEN is consumed here, so andCondition never sees it as a conjunction;
         // the low operand stops at it because AND is a keyword.
         expect("AND");
         node = new XTrinaryCondition(left, low, operand(), "between");
      }
      else if(accept("IN")) {
         if(isSubqueryAhead()) {
            node = new XBinaryCondition(left, operand(), "in");
         }
         else {
            expect("(");
            // The start index includes the "(" so that the fallback text keeps the parentheses.
            int start = pos - 1;
            List<String> vals = new ArrayList<>();
            XExpression v;

            do {
               v = operand();
               // A Long 1 gives "1" and a string literal gives its unquoted text.
               String val = String.valueOf(v.getValue());
               // the list is written back split at its commas: only plain values go in it
               vals.add(XExpression.VALUE.equals(v.getType()) && val.indexOf(',') < 0 ? val : null);
            }
            while(accept(","));

            // For example, ('a', 'b') becomes the value a,b; ($(ids)) becomes the variable ids;
            // (1, x) keeps the expression text "(1, x)". The variable v holds the last operand,
            // which is the only one when the list has size 1.
            expect(")");
            // else one other operand (a variable) is the list; else the list keeps its text
            node = new XBinaryCondition(left, !vals.contains(null) ?
               new XExpression(String.join(",", vals), XExpression.VALUE) :
               vals.size() == 1 && !XExpression.VALUE.equals(v.getType()) ? v :
               new XExpression(text(start, pos), XExpression.EXPRESSION), "in");
         }
      }
      else if(accept("LIKE")) {
         node = new XBinaryCondition(left, operand(), "like");
      }
      else {
         // At the end of input, next() throws "Unexpected end" before the comparison check.
         String op = next();

         if(!isComparison(op)) {
            throw new IllegalArgumentException("Not a condition at " + op);
         }

         // != is stored as <>, so both spellings give the same condition.
         op = "!=".equals(op) ? "<>" : op;
         XExpression right = operand();
         // Only equality between columns of two different tables becomes a join; a.x = a.y stays a
         // condition, and in a single-table query the bare names qualified by operand() share one
         // table.
         node = "=".equals(op) && isColumn(left) && isColumn(right) &&
            !table(left).equals(table(right)) ? new XJoin(left, right, "=") :
            new XBinaryCondition(left, right, op);
      }

      node.setIsNot(not);
      return node;
   }

   /**
    * Move the joins of the top-level "and" of a where clause to the model's joins.
    */
   private XFilterNode extractJoins(XFilterNode node) {
      // A where clause that is only a join moves to the joins and leaves no where at all.
      if(node instanceof XJoin && !node.isIsNot()) {
         model.addJoin((XJoin) node);
         return null;
      }

      if(node instanceof XSet && "and".equals(((XSet) node).getRelation()) && !node.isIsNot()) {
         // Walking backwards keeps the indices valid while children are removed, and inserting at
         // position 0 keeps the joins in their written order.
         for(int i = node.getChildCount() - 1; i >= 0; i--) {
            if(node.getChild(i) instanceof XJoin && !((XJoin) node.getChild(i)).isIsNot()) {
               model.getJoins();
               joinsFound.add(0, (XJoin) node.getChild(i));
               node.removeChild(i);
            }
         }

         // addJoin skips a join that is equal to one already held, with the same operator.
         for(XJoin join : joinsFound) {
            model.addJoin(join);
         }

         // joinsFound is a reusable list held by the parser, and is emptied so the next call
         // starts clean.
         joinsFound.clear();
         // For example, "a.id = b.id AND a.x > 1" leaves where a.x > 1, unwrapped from its set.
         // Joins nested under OR or NOT are turned back into conditions.
         return node.getChildCount() == 0 ? null :
            unjoin(node.getChildCount() == 1 ? (XFilterNode) node.getChild(0) : node);
      }

      // a join inside or/not stays a condition
      return unjoin(node);
   }

   /**
    * Every XJoin in the tree becomes an "=" condition over the same two expressions, keeping its
    * NOT. Children are replaced in place and the node is returned.
    */
   private XFilterNode unjoin(XFilterNode node) {
      if(node instanceof XJoin) {
         XJoin j = (XJoin) node;
         XBinaryCondition cond = new XBinaryCondition(j.getExpression1(), j.getExpression2(), "=");
         cond.setIsNot(j.isIsNot());
         return cond;
      }

      for(int i = 0; i < node.getChildCount(); i++) {
         node.setChild(i, unjoin((XFilterNode) node.getChild(i)));
      }

      return node;
   }

   private boolean isColumn(XExpression expr) {
      // The dot must follow at least one character, so table() can always cut at the last dot.
      return XExpression.FIELD.equals(expr.getType()) &&
         String.valueOf(expr.getValue()).indexOf('.') > 0;
   }

   private String table(XExpression expr) {
      String path = String.valueOf(expr.getValue());
      // The text before the last dot, so s.t.x has the table s.t.
      return path.substring(0, path.lastIndexOf('.'));
   }

   private static boolean isComparison(String op) {
      return Arrays.asList("=", "<>", "!=", "<", ">", "<=", ">=").contains(op);
   }

   private boolean isSubqueryAhead() {
      // Only "(" directly followed by SELECT counts; "((SELECT" is not seen as a sub-query here.
      return is("(") && pos + 1 < tokens.size() &&
         "SELECT".equalsIgnoreCase(tokens.get(pos + 1));
   }

   /**
    * An operand: a column, a literal value, a variable "$(name)", a sub-query or an expression.
    */
   private XExpression operand() {
      if(isSubqueryAhead()) {
         next();
         int depth = 1;
         int start = pos;

         while(depth > 0) {
            String t = next();
            depth += "(".equals(t) ? 1 : ")".equals(t) ? -1 : 0;
         }

         UniformSQL sub = new UniformSQL(text(start, pos - 1));

         if(sub.getParseResult() != UniformSQL.PARSE_SUCCESS) {
            throw new IllegalArgumentException("Sub-query not read");
         }

         return new XExpression(sub, XExpression.SUBQUERY);
      }

      int start = pos;
      String text = operandText();

      // The typed cases apply only to one token or a dotted identifier path; anything longer falls
      // through to an expression.
      if(pos == start + 1 || isPathTokens(start, pos)) {
         String tok = tokens.get(start);

         if(tok.startsWith("'")) {
            // The quotes are stripped and doubled quotes undone, so 'it''s' gives it's.
            return new XExpression(tok.substring(1, tok.length() - 1).replace("''", "'"),
               XExpression.VALUE);
         }
         else if(tok.matches("[0-9.]+")) {
            // For example, 42 becomes a Long and 1.5 a Double. Too large a number, or 1.2.3,
            // throws NumberFormatException, which is an IllegalArgumentException.
            return new XExpression(tok.contains(".") ? (Object) Double.valueOf(tok) :
               (Object) Long.valueOf(tok), XExpression.VALUE);
         }
         else if(tok.startsWith("$(")) {
            return new XExpression(tok.substring(2, tok.length() - 1), XExpression.VARIABLE);
         }
         else if(isIdent(tok) && !isKeyword(tok)) {
            String path = text;

            // A bare name in a single-table query is qualified with that table's alias.
            if(path.indexOf('.') < 0 && model.getTableCount() == 1) {
               path = model.getTableAlias(0) + "." + path;
            }

            return new XExpression(path, XExpression.FIELD);
         }
      }

      // For example, "a + 1", "count(*)" or "- 1" (a negative number is two tokens).
      return new XExpression(text, XExpression.EXPRESSION);
   }

   private boolean isPathTokens(int start, int end) {
      for(int i = start; i < end; i++) {
         boolean dot = (i - start) % 2 == 1;

         // Even offsets must be identifiers and odd offsets must be dots; an odd count then rules
         // out a trailing dot, so "a . b" passes and "a ." fails.
         if(dot != ".".equals(tokens.get(i)) || !dot && !isIdent(tokens.get(i))) {
            return false;
         }
      }

      return (end - start) % 2 == 1;
   }

   /**
    * The text of an operand expression: tokens up to a keyword, comparison, comma or closing
    * parenthesis at the operand's depth.
    */
   private String operandText() {
      int start = pos;
      int depth = 0;

      while(pos < tokens.size()) {
         String t = tokens.get(pos);

         if(depth == 0 && (",".equals(t) || ")".equals(t) || isComparison(t) ||
            isKeyword(t) && !isFunctionKeyword(t)))
         {
            break;
         }

         // After the first token, a bare identifier that does not follow "." or an operator starts
         // an alias: in "count(x) n", n follows ")" and ends the operand.
         if(depth == 0 && pos > start && isIdent(t) && !isKeyword(t) &&
            !".".equals(tokens.get(pos - 1)) && !isOperator(tokens.get(pos - 1)))
         {
            break; // an alias
         }

         // CASE and END nest like parentheses, so the comparisons and keywords inside "CASE WHEN a
         // = 1 THEN 'x' END" stay in one operand.
         depth += "(".equals(t) || "CASE".equalsIgnoreCase(t) ? 1 :
            ")".equals(t) || "END".equalsIgnoreCase(t) ? -1 : 0;
         pos++;
      }

      // Nothing was read, as in "SELECT FROM t".
      if(pos == start) {
         throw new IllegalArgumentException("Operand expected at " + peek());
      }

      // a column path loses the quotes of its names
      if(isPathTokens(start, pos)) {
         // For example, [dbo]."t" becomes dbo.t.
         StringBuilder buf = new StringBuilder();

         for(int i = start; i < pos; i++) {
            buf.append(unquote(tokens.get(i)));
         }

         return buf.toString();
      }

      return text(start, pos);
   }

   private static boolean isOperator(String t) {
      return Arrays.asList("+", "-", "*", "/", "||", "(", ".", "%").contains(t);
   }

   private String text(int start, int end) {
      StringBuilder buf = new StringBuilder();

      for(int i = start; i < end; i++) {
         String t = tokens.get(i);
         // Tokens are joined with single spaces, except that there is no space before ".", ")" or
         // ",", before a "(" that follows a non-keyword identifier, or after "." or "(". So count
         // ( * ) gives "count(*)", while "IN (" keeps its space. At i == start the condition stops
         // before reading the previous token.
         boolean glue = i == start || ".".equals(t) || ")".equals(t) || ",".equals(t) ||
            "(".equals(t) && isIdent(tokens.get(i - 1)) && !isKeyword(tokens.get(i - 1)) ||
            ".".equals(tokens.get(i - 1)) || "(".equals(tokens.get(i - 1));
         buf.append(glue ? "" : " ").append(t);
      }

      return buf.toString();
   }

   // tokens

   private void tokenize(String sql) {
      int i = 0;
      int n = sql.length();

      while(i < n) {
         char c = sql.charAt(i);

         if(Character.isWhitespace(c)) {
            i++;
         }
         else if(c == '\'') {
            int j = i + 1;

            while(j < n && (sql.charAt(j) != '\'' || j + 1 < n && sql.charAt(j + 1) == '\'')) {
               j += sql.charAt(j) == '\'' ? 2 : 1;
            }

            tokens.add(sql.substring(i, Math.min(j + 1, n)));
            i = j + 1;
         }
         else if(c == '"' || c == '`' || c == '[') {
            // The name ends at the first matching closer; a doubled quote inside it is not treated
            // as an escape.
            char end = c == '[' ? ']' : c;
            int j = sql.indexOf(end, i + 1);

            if(j < 0) {
               throw new IllegalArgumentException("Unclosed quote");
            }

            tokens.add(sql.substring(i, j + 1));
            i = j + 1;
         }
         else if(c == '$' && i + 1 < n && sql.charAt(i + 1) == '(') {
            // The variable ends at the first ")".
            int j = sql.indexOf(')', i);

            if(j < 0) {
               throw new IllegalArgumentException("Unclosed variable");
            }

            tokens.add(sql.substring(i, j + 1));
            i = j + 1;
         }
         else if(Character.isLetterOrDigit(c) || c == '_' || c == '#') {
            int j = i;

            // "." continues a word only when it began with a digit, so 1.5 is one token but t.col
            // is three: t . col.
            while(j < n && (Character.isLetterOrDigit(sql.charAt(j)) || sql.charAt(j) == '_' ||
               sql.charAt(j) == '$' || sql.charAt(j) == '#' ||
               Character.isDigit(c) && sql.charAt(j) == '.'))
            {
               j++;
            }

            tokens.add(sql.substring(i, j));
            i = j;
         }
         else {
            // Two-character operators are matched first; every other character is a token of its
            // own.
            String two = i + 1 < n ? sql.substring(i, i + 2) : "";

            if(Arrays.asList("<>", "<=", ">=", "!=", "||").contains(two)) {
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

   /**
    * Keywords end operands and cannot be bare aliases; they are matched case-insensitively through
    * toUpperCase.
    */
   private static final Set<String> KEYWORDS = new HashSet<>(Arrays.asList("SELECT",
      "DISTINCT", "FROM", "WHERE", "GROUP", "BY", "HAVING", "ORDER", "ASC", "DESC", "AND", "OR",
      "NOT", "IS", "NULL", "IN", "LIKE", "BETWEEN", "AS", "ON", "JOIN", "INNER", "LEFT", "RIGHT",
      "FULL", "OUTER", "EXISTS", "UNIQUE", "UNION", "CASE", "WHEN", "THEN", "ELSE", "END"));

   private static boolean isKeyword(String t) {
      return t != null && KEYWORDS.contains(t.toUpperCase());
   }

   private static boolean isFunctionKeyword(String t) {
      // These keywords pass through operandText, so CASE expressions and NULL can be operands.
      return Arrays.asList("CASE", "WHEN", "THEN", "ELSE", "END", "NULL").contains(t.toUpperCase());
   }

   private static boolean isIdent(String t) {
      // A quoted name counts as an identifier whatever it holds.
      return t != null && (t.matches("[A-Za-z_#][A-Za-z0-9_$#]*") || t.startsWith("\"") ||
         t.startsWith("`") || t.startsWith("["));
   }

   private static String unquote(String t) {
      // The first and last characters are cut off, so "x", `x` and [x] all become x.
      return t.startsWith("\"") || t.startsWith("`") || t.startsWith("[") ?
         t.substring(1, t.length() - 1) : t;
   }

   private String peek() {
      // Null at the end, which is() treats as no match.
      return pos < tokens.size() ? tokens.get(pos) : null;
   }

   private String next() {
      if(pos >= tokens.size()) {
         throw new IllegalArgumentException("Unexpected end");
      }

      return tokens.get(pos++);
   }

   private boolean is(String word) {
      // Case-insensitive, and false at the end of input.
      return word.equalsIgnoreCase(peek());
   }

   private boolean accept(String word) {
      if(is(word)) {
         pos++;
         return true;
      }

      return false;
   }

   private void expect(String word) {
      if(!accept(word)) {
         throw new IllegalArgumentException(word + " expected at " + peek());
      }
   }

   private final UniformSQL model;
   private final List<String> tokens = new ArrayList<>();
   private final List<XJoin> joinsFound = new ArrayList<>();
   /**
    * The shared cursor into tokens. Backtracking in notCondition saves and restores it.
    */
   private int pos;
}
