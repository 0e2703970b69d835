package fendato.uql.erm;

import fendato.uql.*;
import java.io.PrintWriter;
import java.io.Serializable;
import org.w3c.dom.Element;

/**
 * The data model of a data source: its physical views (partitions), logical models and
 * virtual private models. It is named by its data source.
 */
public class XDataModel implements Cloneable, Serializable {
   public XDataModel() {
   }

   public XDataModel(String dataSource) {
      this.dataSource = dataSource;
   }

   /**
    * The name of the model: the name of its data source.
    */
   public String getName() {
      return dataSource;
   }

   public void setName(String name) {
      this.dataSource = name;
   }

   public String getDataSource() {
      return dataSource;
   }

   public void setDataSource(String dataSource) {
      this.dataSource = dataSource;
   }

   public String getDescription() {
      return description;
   }

   public void setDescription(String description) {
      this.description = description;
   }

   /**
    * The cubes of the model's logical models.
    */
   public XDomain getDomain() {
      return new XDomain(dataSource);
   }

   public void writeXML(PrintWriter writer) {
      writer.println("<datamodel datasource=\"" + XMLUtil.encode(dataSource) + "\">");

      if(description != null) {
         writer.println("<description>" + XMLUtil.encode(description) + "</description>");
      }

      writer.println("</datamodel>");
   }

   public void parseXML(Element elem) throws Exception {
      dataSource = elem.getAttribute("datasource");
      description = XMLUtil.getChildText(elem, "description");
   }

   public Object clone() {
      try {
         return super.clone();
      }
      catch(CloneNotSupportedException ex) {
         throw new RuntimeException(ex);
      }
   }

   public String toString() {
      return dataSource;
   }

   private String dataSource;
   private String description;
}
