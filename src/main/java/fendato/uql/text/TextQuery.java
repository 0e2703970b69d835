/*
 * Names a request of a text data source and may override which of its output columns are selected,
 * their aliases, and whether the first line is skipped as a header. TextHandler.execute reads
 * these settings and falls back to the request's TextOutput where one is unset; getOutputType
 * builds the column types the same way. writeContents and parseContents keep the request, the
 * columns, the header flag and the aliases in a text element.
 */
package fendato.uql.text;

import fendato.uql.XMLUtil;
import fendato.uql.path.XSelection;
import fendato.uql.schema.XSchema;
import fendato.uql.schema.XTypeNode;
import java.io.PrintWriter;
import java.util.Arrays;
import org.w3c.dom.Element;

/**
 * A query of a text data source's request: the columns it selects and their names.
 */
public class TextQuery extends fendato.uql.XQuery {
   public String getRequest() {
      return request;
   }

   public void setRequest(String request) {
      this.request = request;
   }

   public int[] getSelectedCols() {
      return cols;
   }

   public void setSelectedCols(int[] cols) {
      this.cols = cols;
   }

   /**
    * The columns of the request's output, with this query's aliases.
    */
   public XSelection getTableSpec() {
      return spec;
   }

   public void setTableSpec(XSelection spec) {
      this.spec = spec;
   }

   public boolean isFirstHeaderRow() {
      return header;
   }

   public void setFirstHeaderRow(boolean header) {
      this.header = header;
   }

   public XTypeNode getOutputType(Object session) {
      XTypeNode root = new XTypeNode("table");
      root.setMaxOccurs(Integer.MAX_VALUE);
      // With no data source or no output for the request, the result is a table type with no
      // columns.
      TextOutput out = getDataSource() == null ? null :
         (TextOutput) ((TextDataSource) getDataSource()).getRequestOutputType(request);

      if(out == null) {
         return root;
      }

      // A null selection here means the output's own selected columns are used.
      int[] sel = cols != null ? cols : out.getSelectedCols();

      for(int col : sel) {
         XTypeNode node = XSchema.createPrimitiveType(out.getColumnType(col));

         if(node == null) {
            node = XSchema.createPrimitiveType(XSchema.STRING);
         }

         // The query's alias is looked up by the column's index, and the output's column name is
         // used when there is none.
         String alias = spec != null && col < spec.getColumnCount() ? spec.getAlias(col) : null;
         node.setName(alias == null ? out.getColumnName(col) : alias);
         root.addChild(node);
      }

      return root;
   }

   protected void writeContents(PrintWriter writer) {
      // Arrays.toString gives "[3, 0, 2]", and removing the brackets and spaces leaves "3,0,2"; a
      // null selection is written as an empty attribute.
      writer.println("<text request=\"" + XMLUtil.encode(request) + "\" cols=\"" +
         (cols == null ? "" : Arrays.toString(cols).replaceAll("[\\[\\] ]", "")) +
         "\" header=\"" + header + "\">");

      for(int i = 0; spec != null && i < spec.getColumnCount(); i++) {
         writer.println("<col alias=\"" + XMLUtil.encode(spec.getAlias(i)) + "\">" +
            XMLUtil.encode(spec.getColumn(i)) + "</col>");
      }

      writer.println("</text>");
   }

   protected void parseContents(Element elem) throws Exception {
      Element text = XMLUtil.getChild(elem, "text");

      // Without a text element, the fields keep their current values.
      if(text == null) {
         return;
      }

      request = text.getAttribute("request");
      // Header stays true unless the attribute is exactly "false", so a missing attribute keeps
      // the default of true.
      header = !"false".equals(text.getAttribute("header"));
      String c = text.getAttribute("cols");
      // An empty attribute gives null, so the request's own selection applies again.
      cols = c.length() == 0 ? null :
         Arrays.stream(c.split(",")).mapToInt(Integer::parseInt).toArray();
      // The spec is always rebuilt, even when there are no col elements, and it holds only columns
      // and aliases, never types.
      spec = new XSelection();

      for(Element col : XMLUtil.getChildren(text, "col")) {
         int idx = spec.addColumn(col.getTextContent());
         spec.setAlias(idx, col.getAttribute("alias"));
      }
   }

   public Object clone() {
      TextQuery q = (TextQuery) super.clone();
      // Copies the selection and the spec, so edits to the clone's arrays or aliases do not reach
      // the original.
      q.cols = cols == null ? null : cols.clone();
      q.spec = spec == null ? null : (XSelection) spec.clone();
      return q;
   }

   private String request;
   private int[] cols;
   private XSelection spec;
   private boolean header = true;
}
