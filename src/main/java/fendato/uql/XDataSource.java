package fendato.uql;

import java.io.PrintWriter;
import java.io.Serializable;
import java.util.*;
import org.w3c.dom.Element;

/**
 * A data source of the registry: a name, a description, a kind (JDBC, text, object, SOAP, XML)
 * and the settings of its kind, kept as named properties and in the registry file.
 */
public abstract class XDataSource implements Cloneable, Serializable {
   public static final String JDBC = "jdbc";
   public static final String TEXT = "text";
   public static final String OBJECT = "object";
   public static final String SOAP = "soap";
   public static final String XML = "xml";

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

   /**
    * The kind of the data source, one of the constants.
    */
   public abstract String getType();

   /**
    * A setting of the data source.
    */
   public String getProperty(String name) {
      return props.get(name);
   }

   public void setProperty(String name, String val) {
      if(val == null) {
         props.remove(name);
      }
      else {
         props.put(name, val);
      }
   }

   protected boolean getBoolean(String name) {
      return "true".equals(props.get(name));
   }

   protected void setBoolean(String name, boolean val) {
      props.put(name, String.valueOf(val));
   }

   /**
    * Write the data source as a registry element.
    */
   public void writeXML(PrintWriter writer) {
      writer.println("<datasource name=\"" + XMLUtil.encode(name) + "\" type=\"" +
         getType() + "\" class=\"" + getClass().getName() + "\">");

      if(description != null) {
         writer.println("<description>" + XMLUtil.encode(description) + "</description>");
      }

      for(Map.Entry<String, String> e : props.entrySet()) {
         writer.println("<property name=\"" + XMLUtil.encode(e.getKey()) + "\">" +
            XMLUtil.encode(e.getValue()) + "</property>");
      }

      writeContents(writer);
      writer.println("</datasource>");
   }

   /**
    * Read the data source from its registry element.
    */
   public void parseXML(Element elem) throws Exception {
      name = elem.getAttribute("name");
      description = XMLUtil.getChildText(elem, "description");

      for(Element prop : XMLUtil.getChildren(elem, "property")) {
         props.put(prop.getAttribute("name"), prop.getTextContent());
      }

      parseContents(elem);
   }

   /**
    * Write the kind's own elements.
    */
   protected void writeContents(PrintWriter writer) {
   }

   /**
    * Read the kind's own elements.
    */
   protected void parseContents(Element elem) throws Exception {
   }

   public Object clone() {
      try {
         XDataSource ds = (XDataSource) super.clone();
         ds.props = new LinkedHashMap<>(props);
         return ds;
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
   private Map<String, String> props = new LinkedHashMap<>();
}
