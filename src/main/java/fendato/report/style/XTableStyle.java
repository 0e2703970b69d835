package fendato.report.style;

import fendato.util.Tool;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A table style of the library: its name and its settings, stored as a TableStyle XML element
 * with a Prop element a setting.
 */
public class XTableStyle extends TableStyle {
   public XTableStyle(String name) {
      super(name);
   }

   /**
    * Read a style from its XML; a null name keeps the name the XML gives. Null if the stream
    * holds no style.
    */
   public static XTableStyle getXTableStyle(String name, InputStream in) throws Exception {
      Element root = Tool.parseXML(in).getDocumentElement();

      if(!"TableStyle".equals(root.getTagName())) {
         return null;
      }

      XTableStyle style = new XTableStyle(name != null ? name : Tool.getAttribute(root, "name"));
      NodeList list = Tool.getChildNodesByTagName(root, "Prop");

      for(int i = 0; i < list.getLength(); i++) {
         Element prop = (Element) list.item(i);
         style.setProperty(Tool.getAttribute(prop, "name"), Tool.getValue(prop));
      }

      return style;
   }

   /**
    * Write the style as XML; the stream is flushed, not closed.
    */
   public void export(OutputStream out) throws IOException {
      PrintWriter writer = new PrintWriter(new OutputStreamWriter(out, "UTF-8"));
      writer.println("<TableStyle name=\"" + Tool.escape(getName()) + "\">");

      for(Map.Entry<String, String> prop : props.entrySet()) {
         writer.println("<Prop name=\"" + Tool.escape(prop.getKey()) + "\">" +
                        Tool.escape(prop.getValue()) + "</Prop>");
      }

      writer.println("</TableStyle>");
      writer.flush();
   }

   public String getProperty(String name) {
      return props.get(name);
   }

   public void setProperty(String name, String val) {
      props.put(name, val == null ? "" : val);
   }

   private Map<String, String> props = new TreeMap<>();
}
