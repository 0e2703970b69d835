/*
 * Holds one attribute's mapping to a table column, its type, description, browse settings and meta
 * info. writeXML writes the shared fields as XML attributes and then calls writeContents, which
 * subclasses such as ExpressionAttribute override to add their own children. parse reverses this,
 * choosing the subclass by whether an expression child exists.
 */
package fendato.uql.erm;

import fendato.uql.XMLUtil;
import fendato.uql.XMetaInfo;
import fendato.uql.XFormatInfo;
import java.io.PrintWriter;
import java.io.Serializable;
import org.w3c.dom.Element;

/**
 * An attribute of a logical model entity: a name the user sees, mapped to a column of a table
 * of the physical view, with its data type, description, format and browse settings.
 */
public class XAttribute implements Cloneable, Serializable {
   public XAttribute(String name) {
      this(name, null, null);
   }

   public XAttribute(String name, String table, String column) {
      this.name = name;
      this.table = table;
      this.column = column;
   }

   public String getName() {
      return name;
   }

   public void setName(String name) {
      this.name = name;
   }

   public String getTable() {
      return table;
   }

   public String getColumn() {
      return column;
   }

   /**
    * Map the attribute to a column of a table.
    */
   public void mapToColumn(String table, String column) {
      this.table = table;
      this.column = column;
   }

   public String getDataType() {
      return dataType;
   }

   public void setDataType(String dataType) {
      this.dataType = dataType;
   }

   public String getDescription() {
      return description;
   }

   public void setDescription(String description) {
      this.description = description;
   }

   public boolean isBrowseable() {
      return browseable;
   }

   public void setBrowseable(Boolean browseable) {
      // A null counts as true, so only an explicit false turns browsing off.
      this.browseable = browseable == null || browseable;
   }

   /**
    * The query whose values are offered when the attribute's values are browsed.
    */
   public String getBrowseDataQuery() {
      return browseQuery;
   }

   public void setBrowseDataQuery(String query) {
      this.browseQuery = query;
   }

   public XMetaInfo getXMetaInfo() {
      return meta;
   }

   public void setXMetaInfo(XMetaInfo meta) {
      // meta is never stored as null, because writeXML and clone call into it without a check.
      this.meta = meta == null ? new XMetaInfo() : meta;
   }

   /**
    * Check if the attribute is a SQL expression rather than a column.
    */
   public boolean isExpression() {
      // Any subclass that returns true must be an ExpressionAttribute, since writeXML casts to it
      // when this is true.
      return false;
   }

   void writeXML(PrintWriter writer) {
      XFormatInfo fmt = meta.getXFormatInfo();
      // The aggregate attribute appears only for expressions, the query only when it is set, and
      // format and spec only when the format info is not empty.
      writer.println("<attribute name=\"" + XMLUtil.encode(name) + "\" table=\"" +
         XMLUtil.encode(table) + "\" column=\"" + XMLUtil.encode(column) + "\" type=\"" +
         XMLUtil.encode(dataType) + "\" browseable=\"" + browseable + "\"" +
         (isExpression() ? " aggregate=\"" +
         ((ExpressionAttribute) this).isAggregateExpression() + "\"" : "") +
         (browseQuery == null ? "" : " query=\"" + XMLUtil.encode(browseQuery) + "\"") +
         (fmt.isEmpty() ? "" : " format=\"" + XMLUtil.encode(fmt.getFormat()) +
         "\" spec=\"" + XMLUtil.encode(fmt.getFormatSpec()) + "\"") + ">");

      if(description != null) {
         writer.println("<description>" + XMLUtil.encode(description) + "</description>");
      }

      // Subclass children go after the description and before the closing tag.
      writeContents(writer);
      writer.println("</attribute>");
   }

   protected void writeContents(PrintWriter writer) {
   }

   static XAttribute parse(Element elem) {
      String expr = XMLUtil.getChildText(elem, "expression");
      XAttribute attr;

      // An expression child marks an expression attribute, and its table and column attributes are
      // not read.
      if(expr != null) {
         ExpressionAttribute eattr = new ExpressionAttribute(elem.getAttribute("name"));
         eattr.setExpression(expr);
         attr = eattr;
      }
      else {
         attr = new XAttribute(elem.getAttribute("name"), elem.getAttribute("table"),
            elem.getAttribute("column"));
      }

      if(attr instanceof ExpressionAttribute) {
         ((ExpressionAttribute) attr).setAggregateExpression(
            "true".equals(elem.getAttribute("aggregate")));
      }

      // DOM returns missing XML attributes as empty strings, so a missing type gives an empty type
      // rather than the string default.
      attr.dataType = elem.getAttribute("type");
      // Only the exact text false turns browsing off; a missing attribute leaves it on.
      attr.browseable = !"false".equals(elem.getAttribute("browseable"));
      attr.browseQuery = XMLUtil.getAttribute(elem, "query");
      attr.description = XMLUtil.getChildText(elem, "description");

      // Format info is set only when a format attribute exists, which matches the write side.
      if(elem.hasAttribute("format")) {
         attr.meta.setXFormatInfo(new XFormatInfo(elem.getAttribute("format"),
            elem.getAttribute("spec")));
      }

      return attr;
   }

   public Object clone() {
      try {
         XAttribute attr = (XAttribute) super.clone();
         // Meta info is cloned so formats are not shared; the other fields are strings and
         // booleans.
         attr.meta = (XMetaInfo) meta.clone();
         return attr;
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
   private String column;
   private String dataType = "string";
   private String description;
   private boolean browseable = true;
   private String browseQuery;
   private XMetaInfo meta = new XMetaInfo();
}
