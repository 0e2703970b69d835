/*
 * Provides the escaping and DOM lookups that the registry readers and writers share, plus a
 * recursive writer and reader for node trees. writeNode records each node's class name so
 * parseNode can rebuild the same class by reflection. parseNode then restores the name, type
 * settings, variable, value, simple attributes and children in the order they were written.
 */
package fendato.uql;

import java.io.*;
import org.w3c.dom.*;

/**
 * XML helpers of the registries: text encoding, parsing, child elements.
 */
public class XMLUtil {
   public static String encode(String text) {
      if(text == null) {
         return "";
      }

      // & is replaced first so the entities added after it aren't escaped again: "a<b" becomes
      // "a&lt;b", while "&lt;" becomes "&amp;lt;"; null gives an empty string.
      return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
         .replace("\"", "&quot;");
   }

   public static Document parse(InputStream in) throws Exception {
      return fendato.util.Tool.parseXML(in);
   }

   public static Document parse(String xml) throws Exception {
      // The text is encoded as UTF-8 before it is handed to the stream parser.
      return parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
   }

   /**
    * The child elements of the tag name (all for null).
    */
   public static Element[] getChildren(Element elem, String tag) {
      java.util.List<Element> list = new java.util.ArrayList<>();
      NodeList nodes = elem.getChildNodes();

      for(int i = 0; i < nodes.getLength(); i++) {
         // Only direct children are looked at, in document order; text and comment nodes are
         // skipped.
         if(nodes.item(i) instanceof Element &&
            (tag == null || tag.equals(((Element) nodes.item(i)).getTagName())))
         {
            list.add((Element) nodes.item(i));
         }
      }

      return list.toArray(new Element[0]);
   }

   public static Element getChild(Element elem, String tag) {
      Element[] elems = getChildren(elem, tag);
      return elems.length == 0 ? null : elems[0];
   }

   /**
    * The text of the first child element of the tag, or null.
    */
   public static String getChildText(Element elem, String tag) {
      Element child = getChild(elem, tag);
      return child == null ? null : child.getTextContent();
   }

   /**
    * An attribute's value, null where it is missing.
    */
   public static String getAttribute(Element elem, String name) {
      // DOM getAttribute gives an empty string for a missing attribute; checking hasAttribute lets
      // callers tell a missing attribute from an empty one.
      return elem.hasAttribute(name) ? elem.getAttribute(name) : null;
   }

   /**
    * Write a data or type tree (names, values, attributes; types, occurrence and formats).
    */
   public static void writeNode(java.io.PrintWriter writer, XNode node) {
      writer.print("<node class=\"" + node.getClass().getName() + "\" name=\"" +
         encode(node.getName()) + "\"");

      if(node instanceof fendato.uql.schema.XTypeNode) {
         fendato.uql.schema.XTypeNode type = (fendato.uql.schema.XTypeNode) node;
         writer.print(" type=\"" + encode(type.getType()) + "\" min=\"" + type.getMinOccurs() +
            "\" max=\"" + type.getMaxOccurs() + "\"" + (type.getFormat() == null ? "" :
            " format=\"" + encode(type.getFormat()) + "\""));
      }

      if(node instanceof fendato.uql.schema.XValueNode &&
         ((fendato.uql.schema.XValueNode) node).getVariable() != null)
      {
         writer.print(" variable=\"" +
            encode(((fendato.uql.schema.XValueNode) node).getVariable()) + "\"");
      }

      writer.println(">");

      if(node.getValue() != null) {
         // The value is written through the condition value-to-string conversion, and parseNode
         // sets it back as that string.
         writer.println("<value>" + encode(fendato.uql.AbstractCondition.getValueString(
            node.getValue())) + "</value>");
      }

      for(String name : node.getAttributeNames()) {
         Object val = node.getAttribute(name);

         // Only string, boolean and number attributes are written; any other attribute is dropped,
         // and parseNode restores the written ones as strings.
         if(val instanceof String || val instanceof Boolean || val instanceof Number) {
            writer.println("<attr name=\"" + encode(name) + "\">" + encode(val.toString()) +
               "</attr>");
         }
      }

      for(int i = 0; i < node.getChildCount(); i++) {
         writeNode(writer, node.getChild(i));
      }

      writer.println("</node>");
   }

   /**
    * Read a tree written by writeNode.
    */
   public static XNode parseNode(Element elem) throws Exception {
      // The named class needs a public no-argument constructor; a missing class or constructor
      // makes this throw.
      XNode node = (XNode) Class.forName(elem.getAttribute("class")).getConstructor()
         .newInstance();
      node.setName(elem.getAttribute("name"));

      if(node instanceof fendato.uql.schema.XTypeNode) {
         fendato.uql.schema.XTypeNode type = (fendato.uql.schema.XTypeNode) node;

         // The type is replaced only where the written one differs from the new node's own.
         if(elem.hasAttribute("type") && !elem.getAttribute("type").equals(type.getType())) {
            type.setType(elem.getAttribute("type"));
         }

         // A type node element needs numeric min and max attributes; parseInt throws on a missing
         // one.
         type.setMinOccurs(Integer.parseInt(elem.getAttribute("min")));
         type.setMaxOccurs(Integer.parseInt(elem.getAttribute("max")));
         type.setFormat(getAttribute(elem, "format"));
      }

      if(node instanceof fendato.uql.schema.XValueNode && elem.hasAttribute("variable")) {
         ((fendato.uql.schema.XValueNode) node).setVariable(elem.getAttribute("variable"));
      }

      String val = getChildText(elem, "value");

      if(val != null) {
         node.setValue(val);
      }

      for(Element attr : getChildren(elem, "attr")) {
         node.setAttribute(attr.getAttribute("name"), attr.getTextContent());
      }

      // Children are parsed recursively and appended in document order, the same order in which
      // writeNode wrote them.
      for(Element child : getChildren(elem, "node")) {
         node.addChild(parseNode(child));
      }

      return node;
   }
}
