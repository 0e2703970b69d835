package fendato.uql;

import java.util.Enumeration;

/**
 * Something that holds queries by name (a report's own queries).
 */
public interface XQueryRepository {
   public Enumeration getQueryNames();

   public XQuery getQuery(String name);

   /**
    * The queries, in the order of their names.
    */
   public default Enumeration getQueries() {
      java.util.Vector<XQuery> list = new java.util.Vector<>();

      for(Enumeration e = getQueryNames(); e.hasMoreElements();) {
         list.add(getQuery((String) e.nextElement()));
      }

      return list.elements();
   }
}
