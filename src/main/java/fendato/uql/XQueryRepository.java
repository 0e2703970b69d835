package fendato.uql;

import java.util.Enumeration;

/**
 * Something that holds queries by name (a report's own queries).
 */
public interface XQueryRepository {
   public Enumeration getQueryNames();

   public XQuery getQuery(String name);
}
