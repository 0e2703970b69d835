/*
 * Holds an ordered list of uniquely named requests, each with optional parameter, input type and
 * output type trees, and saves them to and restores them from request elements in XML. Setters
 * create a request on first use, while getters return null for an unknown name. execute runs a
 * request by reflection: it picks the loader's public method with the same name and input arity,
 * fills the arguments, and turns the returned object, array or collection into table rows.
 * Subclasses change how the output type is stored through writeOutput and parseOutput.
 */
package fendato.uql.util;

import fendato.uql.*;
import fendato.uql.schema.*;
import java.io.PrintWriter;
import java.lang.reflect.*;
import java.util.*;
import org.w3c.dom.Element;

/**
 * A data source whose data comes by named requests (methods, files, calls), each with its
 * parameters (a data tree), input type and output type (type trees).
 */
public abstract class HierDataSource extends XDataSource {
   public int getRequestCount() {
      return requests.size();
   }

   /**
    * The name of a request.
    */
   public String getRequest(int idx) {
      return requests.get(idx).name;
   }

   public void addRequest(String name) {
      // Adding an existing name does nothing, so that request keeps its trees and position.
      if(find(name) == null) {
         requests.add(new Request(name));
      }
   }

   public void removeRequest(int idx) {
      requests.remove(idx);
   }

   public void removeAllRequests() {
      requests.clear();
   }

   public XNode getRequestParameters(String name) {
      Request req = find(name);
      return req == null ? null : req.params;
   }

   public void setRequestParameters(String name, XNode params) {
      // Goes through request, so setting a tree for an unknown name adds that request first.
      request(name).params = params;
   }

   public XTypeNode getRequestInputType(String name) {
      Request req = find(name);
      return req == null ? null : req.input;
   }

   public void setRequestInputType(String name, XTypeNode type) {
      request(name).input = type;
   }

   public XTypeNode getRequestOutputType(String name) {
      Request req = find(name);
      return req == null ? null : req.output;
   }

   public void setRequestOutputType(String name, XTypeNode type) {
      request(name).output = type;
   }

   private Request find(String name) {
      for(Request req : requests) {
         if(req.name.equals(name)) {
            return req;
         }
      }

      return null;
   }

   private Request request(String name) {
      addRequest(name);
      return find(name);
   }

   protected void writeContents(PrintWriter writer) {
      for(Request req : requests) {
         // Writes only the child elements whose trees are set; parseContents reads the same layout
         // back.
         writer.println("<request name=\"" + XMLUtil.encode(req.name) + "\">");
         write(writer, "parameters", req.params);
         write(writer, "input", req.input);

         if(req.output != null) {
            writer.println("<output>");
            writeOutput(writer, req.output);
            writer.println("</output>");
         }
         writer.println("</request>");
      }
   }

   private static void write(PrintWriter writer, String tag, XNode node) {
      if(node != null) {
         writer.println("<" + tag + ">");
         XMLUtil.writeNode(writer, node);
         writer.println("</" + tag + ">");
      }
   }

   protected void parseContents(Element elem) throws Exception {
      // Replaces the list rather than merging into it.
      requests.clear();

      for(Element r : XMLUtil.getChildren(elem, "request")) {
         // Requests are added as read, without the duplicate check of addRequest, so a name
         // repeated in the XML stays as several entries and find returns the first.
         Request req = new Request(r.getAttribute("name"));
         req.params = read(r, "parameters");
         req.input = (XTypeNode) read(r, "input");
         Element out = XMLUtil.getChild(r, "output");
         req.output = out == null ? null : parseOutput(out);
         requests.add(req);
      }
   }

   /**
    * Write a request's output type.
    */
   protected void writeOutput(PrintWriter writer, XTypeNode type) {
      XMLUtil.writeNode(writer, type);
   }

   /**
    * Read a request's output type from its element.
    */
   protected XTypeNode parseOutput(Element elem) throws Exception {
      Element node = XMLUtil.getChild(elem, "node");
      return node == null ? null : (XTypeNode) XMLUtil.parseNode(node);
   }

   /**
    * Parameters and input are stored as the tag element wrapping a node element; if either is
    * missing the result is null.
    */
   private static XNode read(Element elem, String tag) throws Exception {
      Element child = XMLUtil.getChild(elem, tag);
      Element node = child == null ? null : XMLUtil.getChild(child, "node");
      return node == null ? null : XMLUtil.parseNode(node);
   }

   public Object clone() {
      HierDataSource ds = (HierDataSource) super.clone();
      // Gives the clone its own list with cloned trees, so edits to the copy's requests stay out
      // of this source.
      ds.requests = new ArrayList<>();

      for(Request req : requests) {
         Request copy = new Request(req.name);
         copy.params = req.params == null ? null : (XNode) req.params.clone();
         copy.input = req.input == null ? null : (XTypeNode) req.input.clone();
         copy.output = req.output == null ? null : (XTypeNode) req.output.clone();
         ds.requests.add(copy);
      }

      return ds;
   }

   /**
    * Call a request's method on an object of the class whose methods are the requests (a data
    * loader, a binding stub), with the request's parameters (a variable's from the table): the
    * returned object(s) as rows of the output's columns.
    */
   protected XTableNode execute(Object loader, String request, VariableTable vars)
      throws Exception
   {
      Class cls = loader.getClass();
      XTypeNode input = getRequestInputType(request);
      // The argument count is the input type's child count, so a request with no input type calls
      // a method without arguments.
      int argc = input == null ? 0 : input.getChildCount();
      Method method = null;

      // There is no break, so when several public methods share the name and arity, the last one
      // getMethods returns is used.
      for(Method m : cls.getMethods()) {
         if(m.getName().equals(request) && m.getParameterCount() == argc) {
            method = m;
         }
      }

      if(method == null) {
         throw new NoSuchMethodException(request);
      }

      XNode params = getRequestParameters(request);
      Object[] args = new Object[argc];

      for(int i = 0; i < argc; i++) {
         // Parameter i pairs with input child i; a missing parameter gives a null argument.
         XNode p = params == null || i >= params.getChildCount() ? null : params.getChild(i);
         Object val = p == null ? null : p.getValue();

         // A value node bound to a variable takes that variable's value from vars instead of its
         // stored value, but only when a table is given.
         if(p instanceof XValueNode && ((XValueNode) p).getVariable() != null && vars != null) {
            val = vars.get(((XValueNode) p).getVariable());
         }

         // String values are converted to the input child's type by AbstractCondition.getObject;
         // other values pass through unchanged.
         args[i] = val instanceof String ? AbstractCondition.getObject(
            ((XTypeNode) input.getChild(i)).getType(), (String) val) : val;
      }

      XTypeNode out = getRequestOutputType(request);

      if(out == null) {
         throw new IllegalStateException("Output type not defined for request: " + request);
      }

      Object result = method.invoke(loader, args);
      List<XTypeNode> cols = new ArrayList<>();

      // A primitive or childless output is one column that holds each returned object. Otherwise
      // only the primitive children become columns, and nested children get no column.
      if(out.isPrimitive() || out.getChildCount() == 0) {
         cols.add(out);
      }
      else {
         for(int i = 0; i < out.getChildCount(); i++) {
            if(((XTypeNode) out.getChild(i)).isPrimitive()) {
               cols.add((XTypeNode) out.getChild(i));
            }
         }
      }

      String[] names = new String[cols.size()];
      String[] types = new String[names.length];

      for(int i = 0; i < names.length; i++) {
         names[i] = cols.get(i).getName();
         types[i] = cols.get(i).getType();
      }

      List<Object> objs = new ArrayList<>();

      // A collection or array gives one row per element, any other non-null result gives one row,
      // and null gives no rows.
      if(result instanceof Collection) {
         objs.addAll((Collection) result);
      }
      else if(result != null && result.getClass().isArray()) {
         for(int i = 0; i < Array.getLength(result); i++) {
            objs.add(Array.get(result, i));
         }
      }
      else if(result != null) {
         objs.add(result);
      }

      List<Object[]> rows = new ArrayList<>();

      for(Object obj : objs) {
         Object[] row = new Object[names.length];

         for(int i = 0; i < row.length; i++) {
            // The identity check marks the single-column case, where the object itself is the
            // value. Otherwise the value is read through the bean getter named like the column.
            row[i] = cols.get(i) == out ? obj : property(obj, names[i]);
         }

         rows.add(row);
      }

      return new XTableNode(names, types, rows);
   }

   private static Object property(Object obj, String name) throws Exception {
      for(java.beans.PropertyDescriptor prop :
          java.beans.Introspector.getBeanInfo(obj.getClass()).getPropertyDescriptors())
      {
         // A column with no readable bean property of that name gives null, not an error.
         if(prop.getName().equals(name) && prop.getReadMethod() != null) {
            return prop.getReadMethod().invoke(obj);
         }
      }

      return null;
   }

   private static class Request implements java.io.Serializable {
      Request(String name) {
         this.name = name;
      }

      final String name;
      XNode params;
      XTypeNode input;
      XTypeNode output;
   }

   private List<Request> requests = new ArrayList<>();
}
