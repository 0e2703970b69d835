package fendato.uql.text;

import fendato.uql.XMLUtil;
import fendato.uql.schema.XTypeNode;
import fendato.uql.util.HierDataSource;
import java.io.PrintWriter;
import org.w3c.dom.Element;

/**
 * A data source of delimited or fixed-width text read from a file or web address. Each request
 * reads the text (with its parameters in the address) into rows as its output tells.
 */
public class TextDataSource extends HierDataSource {
   public TextDataSource() {
      setMethod("get");
   }

   public String getType() {
      return TEXT;
   }

   /**
    * The file or web address of the text.
    */
   public String getURL() {
      return getProperty("url");
   }

   public void setURL(String url) {
      setProperty("url", url);
   }

   /**
    * The http method (get, post).
    */
   public String getMethod() {
      return getProperty("method");
   }

   public void setMethod(String method) {
      setProperty("method", method);
   }

   /**
    * The character encoding of a request's text (UTF-8 where none is set).
    */
   public String getRequestEncode(String request) {
      String enc = getProperty("encode." + request);
      return enc == null ? "UTF-8" : enc;
   }

   public void setRequestEncode(String request, String encode) {
      setProperty("encode." + request, encode);
   }

   /**
    * Add a request, reading its text by the default output (comma delimited, header line).
    */
   public void addRequest(String name) {
      int count = getRequestCount();
      super.addRequest(name);

      if(getRequestCount() > count) {
         setRequestOutputType(name, new TextOutput());
      }
   }

   /**
    * The request the property pane edits.
    */
   public String getCurrentRequestName() {
      return current != null ? current : getRequestCount() > 0 ? getRequest(0) : null;
   }

   public void setCurrentRequestName(String name) {
      this.current = name;
   }

   protected void writeOutput(PrintWriter writer, XTypeNode type) {
      if(type instanceof TextOutput) {
         writer.println(((TextOutput) type).toXML());
      }
      else {
         super.writeOutput(writer, type);
      }
   }

   protected XTypeNode parseOutput(Element elem) throws Exception {
      Element out = XMLUtil.getChild(elem, "textoutput");
      return out != null ? TextOutput.parse(out) : super.parseOutput(elem);
   }

   private transient String current;
}
