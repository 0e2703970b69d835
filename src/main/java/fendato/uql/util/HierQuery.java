/*
 * Describes a query over one request of a hierarchical data source: the request name, an optional
 * node path into the request's output type, and a column selection with aliases. getOutputType
 * derives a row table type from the request's output, and filter keeps the rows that meet the
 * conditions on the path's steps. All three settings are written to and read from XML.
 */
package fendato.uql.util;

import fendato.uql.*;
import fendato.uql.path.*;
import fendato.uql.schema.XTypeNode;
import java.io.PrintWriter;
import java.util.*;
import org.w3c.dom.Element;

/**
 * A query of a request of a hierarchical data source: the request, the path of the nodes it
 * gives rows of, and the columns it selects.
 */
public class HierQuery extends XQuery {
   public String getRequest() {
      return request;
   }

   public void setRequest(String request) {
      this.request = request;
   }

   public XNodePath getNodePath() {
      return path;
   }

   public void setNodePath(XNodePath path) {
      this.path = path;
   }

   public XSelection getSelection() {
      return selection;
   }

   public void setSelection(XSelection selection) {
      this.selection = selection;
   }

   /**
    * The type tree of the request's output.
    */
   public XTypeNode getSourceType() {
      XDataSource ds = getDataSource();
      // Returns null unless the data source is hierarchical and a request is set.
      return ds instanceof HierDataSource && request != null ?
         ((HierDataSource) ds).getRequestOutputType(request) : null;
   }

   /**
    * The output: the selected columns of the request's output (all where none is selected).
    */
   public XTypeNode getOutputType(Object session) {
      XTypeNode src = getSourceType();
      XTypeNode root = new XTypeNode("table");
      // The root stands for repeated rows, so its occurrences are unbounded. It is returned empty
      // when no source type or row node is found.
      root.setMaxOccurs(Integer.MAX_VALUE);

      if(src == null) {
         return root;
      }

      // With no path steps the rows are the source type itself; otherwise the path picks a node,
      // which may be absent.
      XTypeNode rows = path == null || path.getPathNodeCount() == 0 ? src :
         (XTypeNode) src.getNode(path.getPath(null));

      // a request of a single value: the value is the one column
      if(src.getChildCount() == 0) {
         // This overrides any path. For example, a request typed as one string gives a table with
         // that string as its only column.
         rows = new XTypeNode("table");
         rows.addChild((XTypeNode) src.clone());
      }

      if(rows == null) {
         return root;
      }

      for(int i = 0; i < rows.getChildCount(); i++) {
         XTypeNode col = (XTypeNode) rows.getChild(i);

         // An empty or missing selection keeps every column. Otherwise only the named columns are
         // kept, renamed to their alias where one is set, in the order of the source type rather
         // than the selection.
         if(selection == null || selection.getColumnCount() == 0 ||
            selection.indexOf(col.getName()) >= 0)
         {
            XTypeNode copy = (XTypeNode) col.clone();
            int idx = selection == null ? -1 : selection.indexOf(col.getName());

            if(idx >= 0 && selection.getAlias(idx) != null) {
               copy.setName(selection.getAlias(idx));
            }

            root.addChild(copy);
         }
      }

      return root;
   }

   /**
    * The rows that meet the conditions of the path's steps (on the rows' columns by name).
    */
   public XTableNode filter(XTableNode rows, VariableTable vars) throws Exception {
      List<Object[]> list = new ArrayList<>();
      String[] names = new String[rows.getColCount()];
      String[] types = new String[names.length];

      for(int i = 0; i < names.length; i++) {
         names[i] = rows.getName(i);
         types[i] = rows.getType(i);
      }

      List<String> cols = Arrays.asList(names);

      // Reads through rows once with next, so the passed table is consumed.
      while(rows.next()) {
         Object[] row = new Object[names.length];

         for(int i = 0; i < row.length; i++) {
            row[i] = rows.getObject(i);
         }

         boolean met = true;

         for(int i = 0; met && path != null && i < path.getPathNodeCount(); i++) {
            fendato.uql.path.XCondition cond = path.getPathNode(i).getCondition();
            // The steps' conditions are checked in order, stopping at the first that fails. A name
            // with no column reads as null, and a missing path keeps every row.
            met = cond == null || cond.evaluate(
               name -> cols.indexOf(name) < 0 ? null : row[cols.indexOf(name)], vars);
         }

         if(met) {
            list.add(row);
         }
      }

      return new XTableNode(names, types, list);
   }

   protected void writeContents(PrintWriter writer) {
      writer.println("<request>" + XMLUtil.encode(request) + "</request>");

      if(path != null) {
         writer.println("<path>" + XMLUtil.encode(path.toString()) + "</path>");
      }

      for(int i = 0; selection != null && i < selection.getColumnCount(); i++) {
         writer.println("<column alias=\"" + XMLUtil.encode(selection.getAlias(i)) + "\">" +
            XMLUtil.encode(selection.getColumn(i)) + "</column>");
      }
   }

   protected void parseContents(Element elem) throws Exception {
      request = XMLUtil.getChildText(elem, "request");
      String p = XMLUtil.getChildText(elem, "path");
      // A missing path element leaves the path null, which getOutputType treats like a path with
      // no steps.
      path = p == null ? null : XNodePath.parse(p);
      // Starts a new selection, so an element without columns gives an empty one, which keeps
      // every column.
      selection = new XSelection();

      for(Element c : XMLUtil.getChildren(elem, "column")) {
         int idx = selection.addColumn(c.getTextContent());
         selection.setAlias(idx, c.getAttribute("alias"));
      }
   }

   public Object clone() {
      HierQuery q = (HierQuery) super.clone();
      q.selection = selection == null ? null : (XSelection) selection.clone();
      return q;
   }

   private String request;
   private XNodePath path;
   private XSelection selection = new XSelection();
}
