package fendato.sree;

import fendato.util.Tool;

import java.io.PrintWriter;
import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A named request to a replet with its parameters (the "init" and "create" requests of a
 * replet in the registry).
 */
public class RepletRequest {
   /**
    * Create a request of a name.
    */
   public RepletRequest(String name) {
      this.name = name;
   }

   public String getRequestName() {
      return name;
   }

   public int getParameterCount() {
      return params.size();
   }

   /**
    * Write the request as a Request element with a Parameter element a parameter.
    */
   public void writeXML(PrintWriter writer) {
      writer.println("<Request name=\"" + Tool.escape(name) + "\">");

      for(Map.Entry<String, String> param : params.entrySet()) {
         writer.println("<Parameter name=\"" + Tool.escape(param.getKey()) + "\" value=\"" +
                        Tool.escape(param.getValue()) + "\"/>");
      }

      writer.println("</Request>");
   }

   /**
    * Read the request from a Request element.
    */
   public void parseXML(Element elem) {
      String val = Tool.getAttribute(elem, "name");
      name = val == null ? name : val;
      NodeList list = Tool.getChildNodesByTagName(elem, "Parameter");

      for(int i = 0; i < list.getLength(); i++) {
         Element param = (Element) list.item(i);
         params.put(Tool.getAttribute(param, "name"), Tool.getAttribute(param, "value"));
      }
   }

   private String name;
   private final Map<String, String> params = new LinkedHashMap<>();
}
