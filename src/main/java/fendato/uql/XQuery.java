package fendato.uql;

import fendato.uql.schema.XTypeNode;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.*;
import org.w3c.dom.Element;

/**
 * A query of the registry (or a report's local query): a name, the data source it runs on,
 * the most rows it returns, and the definition of its kind.
 */
public abstract class XQuery implements Cloneable, Serializable {
   public String getName() {
      return name;
   }

   public void setName(String name) {
      this.name = name;
   }

   public String getDescription() {
      return description;
   }

   public void setDescription(String description) {
      this.description = description;
   }

   public XDataSource getDataSource() {
      return dataSource;
   }

   public void setDataSource(XDataSource ds) {
      this.dataSource = ds;
   }

   /**
    * The kind of the query: the kind of its data source.
    */
   public String getType() {
      return dataSource == null ? null : dataSource.getType();
   }

   /**
    * The most rows the query returns, 0 for all.
    */
   public int getMaxRows() {
      return maxRows;
   }

   public void setMaxRows(int maxRows) {
      this.maxRows = maxRows;
   }

   /**
    * The name of the data model partition the query's tables come from, if any.
    */
   public String getPartition() {
      return partition;
   }

   public void setPartition(String partition) {
      this.partition = partition;
   }

   /**
    * The variables the query asks for, with their default values and prompts.
    */
   public fendato.uql.schema.UserVariable[] getUserVariables() {
      return vars.toArray(new fendato.uql.schema.UserVariable[0]);
   }

   public fendato.uql.schema.UserVariable getUserVariable(String name) {
      for(fendato.uql.schema.UserVariable var : vars) {
         if(var.getName().equals(name)) {
            return var;
         }
      }

      return null;
   }

   /**
    * Add a variable, or replace the one of its name.
    */
   public void addUserVariable(fendato.uql.schema.UserVariable var) {
      vars.removeIf(v -> v.getName().equals(var.getName()));
      vars.add(var);
   }

   /**
    * The type tree of the query's output: a table node with a child for each column.
    * @param session the session the meta data is read in.
    */
   public abstract XTypeNode getOutputType(Object session);

   public void writeXML(PrintWriter writer) {
      writer.println("<query name=\"" + XMLUtil.encode(name) + "\" class=\"" +
         getClass().getName() + "\" datasource=\"" +
         XMLUtil.encode(dataSource == null ? "" : dataSource.getName()) + "\" maxrows=\"" +
         maxRows + "\"" + (partition == null ? "" : " partition=\"" +
         XMLUtil.encode(partition) + "\"") + ">");

      if(description != null) {
         writer.println("<description>" + XMLUtil.encode(description) + "</description>");
      }

      for(fendato.uql.schema.UserVariable var : vars) {
         Object val = var.getValue();
         writer.println("<variable name=\"" + XMLUtil.encode(var.getName()) + "\" type=\"" +
            (var.getTypeNode() == null ? "string" : var.getTypeNode().getType()) + "\" alias=\"" +
            XMLUtil.encode(var.getAlias()) + "\">" +
            (val == null ? "" : XMLUtil.encode(AbstractCondition.getValueString(val))) +
            "</variable>");
      }

      writeContents(writer);
      writer.println("</query>");
   }

   /**
    * Read the query; the data source is looked up by name in the repository.
    */
   public void parseXML(Element elem, XRepository repository) throws Exception {
      name = elem.getAttribute("name");
      description = XMLUtil.getChildText(elem, "description");
      maxRows = elem.hasAttribute("maxrows") ? Integer.parseInt(elem.getAttribute("maxrows")) : 0;
      partition = XMLUtil.getAttribute(elem, "partition");
      String ds = elem.getAttribute("datasource");
      dataSource = ds.length() == 0 || repository == null ? null :
         repository.getDataSource(ds);
      vars.clear();

      for(Element v : XMLUtil.getChildren(elem, "variable")) {
         fendato.uql.schema.UserVariable var =
            new fendato.uql.schema.UserVariable(v.getAttribute("name"));
         var.setAlias(v.getAttribute("alias"));
         var.setTypeNode(fendato.uql.schema.XSchema.createPrimitiveType(v.getAttribute("type")));
         fendato.uql.schema.XValueNode val = fendato.uql.schema.XValueNode.createValueNode(null,
            "value", v.getAttribute("type"));

         if(v.getTextContent().length() > 0) {
            val.parse(v.getTextContent());
         }

         var.setValueNode(val);
         vars.add(var);
      }

      parseContents(elem);
   }

   protected void writeContents(PrintWriter writer) {
   }

   protected void parseContents(Element elem) throws Exception {
   }

   public Object clone() {
      try {
         XQuery q = (XQuery) super.clone();
         q.vars = new ArrayList<>(vars);
         return q;
      }
      catch(CloneNotSupportedException ex) {
         throw new RuntimeException(ex);
      }
   }

   public String toString() {
      return name;
   }

   private String name;
   private String description;
   private XDataSource dataSource;
   private int maxRows;
   private List<fendato.uql.schema.UserVariable> vars = new ArrayList<>();
   private String partition;
}
