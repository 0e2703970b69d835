package fendato.uql.util;

import fendato.uql.*;
import fendato.uql.schema.XTypeNode;
import java.io.PrintWriter;
import org.w3c.dom.Element;

/**
 * A query of the output of another query (its base query).
 */
public class DerivedQuery extends HierQuery {
   public String getBaseQuery() {
      return base;
   }

   public void setBaseQuery(String base) {
      this.base = base;
   }

   /**
    * The output type of the base query.
    */
   public XTypeNode getSourceType() {
      XQuery query = base == null ? null : XFactory.getRepository().getQuery(base);
      return query == null ? null : query.getOutputType(null);
   }

   protected void writeContents(PrintWriter writer) {
      super.writeContents(writer);
      writer.println("<base>" + XMLUtil.encode(base) + "</base>");
   }

   protected void parseContents(Element elem) throws Exception {
      super.parseContents(elem);
      base = XMLUtil.getChildText(elem, "base");
   }

   private String base;
}
