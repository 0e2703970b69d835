package fendato.uql.util;

import fendato.uql.*;
import fendato.uql.schema.XTypeNode;
import java.io.PrintWriter;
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
      requests.clear();

      for(Element r : XMLUtil.getChildren(elem, "request")) {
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

   private static XNode read(Element elem, String tag) throws Exception {
      Element child = XMLUtil.getChild(elem, tag);
      Element node = child == null ? null : XMLUtil.getChild(child, "node");
      return node == null ? null : XMLUtil.parseNode(node);
   }

   public Object clone() {
      HierDataSource ds = (HierDataSource) super.clone();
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
