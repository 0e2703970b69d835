/*
 * Describes one row condition: a parsed filter, an optional table it is limited to and an optional
 * script. evaluate turns these into SQL text for a query run, calling VirtualPrivateModel.run when
 * a script is set. writeXML and parse store the filter as SQL text and parse it back.
 */
package fendato.uql.erm;

import fendato.uql.*;
import fendato.uql.jdbc.*;
import java.io.PrintWriter;
import java.io.Serializable;
import org.w3c.dom.Element;

/**
 * A condition of a virtual private model, added to the queries on a table: a SQL condition,
 * or a script that gives the condition's SQL (an empty one adds none).
 */
public class VpmCondition implements Cloneable, Serializable {
   public VpmCondition(String name) {
      this.name = name;
   }

   public String getName() {
      return name;
   }

   public void setName(String name) {
      this.name = name;
   }

   /**
    * The table the condition is on.
    */
   public String getTable() {
      return table;
   }

   public void setTable(String table) {
      this.table = table;
   }

   public XFilterNode getCondition() {
      return condition;
   }

   public void setCondition(XFilterNode condition) {
      this.condition = condition;
   }

   public String getScript() {
      return script;
   }

   public void setScript(String script) {
      this.script = script;
   }

   /**
    * The SQL condition added to a query on the tables, or null where it adds none.
    */
   public String evaluate(String[] tables, String[] keys, String[] columns, XDataSource ds,
                          VariableTable vars, XPrincipal user)
   {
      // A condition bound to a table adds nothing unless the query uses that table; with no table
      // it applies to any query.
      if(table != null && !java.util.Arrays.asList(tables).contains(table)) {
         return null;
      }

      // The filter is rendered with the helper SQLHelper gives for this data source.
      String sql = condition == null ? null :
         condition.toSQL(SQLHelper.getSQLHelper(ds), null);

      if(script == null || script.trim().length() == 0) {
         return sql;
      }

      // A copy of the parameters gets the rendered SQL under the key condition, so the script can
      // read parameter.condition without the caller's table changing. The script may return that
      // text or other SQL, and a null result adds nothing.
      VariableTable all = vars == null ? new VariableTable() : (VariableTable) vars.clone();
      all.put("condition", sql);
      Object val = VirtualPrivateModel.run(script, tables, columns, all, user);
      return val == null ? null : val.toString();
   }

   void writeXML(PrintWriter writer) {
      writer.println("<condition name=\"" + XMLUtil.encode(name) + "\"" +
         (table == null ? "" : " table=\"" + XMLUtil.encode(table) + "\"") + ">");

      if(condition != null) {
         // Written with a plain SQLHelper that is not tied to a data source.
         writer.println("<sql>" + XMLUtil.encode(condition.toSQL(new SQLHelper(), null)) +
            "</sql>");
      }

      if(script != null) {
         writer.println("<script>" + XMLUtil.encode(script) + "</script>");
      }

      writer.println("</condition>");
   }

   static VpmCondition parse(Element elem) {
      VpmCondition cond = new VpmCondition(elem.getAttribute("name"));
      cond.table = XMLUtil.getAttribute(elem, "table");
      cond.script = XMLUtil.getChildText(elem, "script");
      String sql = XMLUtil.getChildText(elem, "sql");

      if(sql != null) {
         // The stored text is parsed as the where clause of a dummy select. If parsing fails, the
         // filter stays null while the table and script are still kept.
         UniformSQL usql = new UniformSQL("select * from T where " + sql);

         if(usql.getParseResult() == UniformSQL.PARSE_SUCCESS) {
            cond.condition = usql.getWhere();
         }
      }

      return cond;
   }

   public Object clone() {
      try {
         VpmCondition cond = (VpmCondition) super.clone();
         // The filter is cloned so the copy can be changed alone.
         cond.condition = condition == null ? null : (XFilterNode) condition.clone();
         return cond;
      }
      catch(CloneNotSupportedException ex) {
         throw new RuntimeException(ex);
      }
   }

   public String toString() {
      return name;
   }

   private String name;
   private String table;
   private XFilterNode condition;
   private String script;
}
