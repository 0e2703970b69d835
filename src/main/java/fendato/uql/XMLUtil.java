package fendato.uql;

import java.io.*;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.*;

/**
 * XML helpers of the registries: text encoding, parsing, child elements.
 */
public class XMLUtil {
   public static String encode(String text) {
      if(text == null) {
         return "";
      }

      return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
         .replace("\"", "&quot;");
   }

   public static Document parse(InputStream in) throws Exception {
      return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
   }

   public static Document parse(String xml) throws Exception {
      return parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
   }

   /**
    * The child elements of the tag name (all for null).
    */
   public static Element[] getChildren(Element elem, String tag) {
      java.util.List<Element> list = new java.util.ArrayList<>();
      NodeList nodes = elem.getChildNodes();

      for(int i = 0; i < nodes.getLength(); i++) {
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
      return elem.hasAttribute(name) ? elem.getAttribute(name) : null;
   }
}
