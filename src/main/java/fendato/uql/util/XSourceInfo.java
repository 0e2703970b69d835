package fendato.uql.util;

/**
 * Where a binding's data comes from: a query, or an entity of a logical model (the prefix names
 * the data source).
 */
public interface XSourceInfo {
   int QUERY = 0;
   int MODEL = 1;
   int PARAMETER = 2;
   int EMBEDDED_DATA = 3;
   int LOCAL_QUERY = 4;

   int getType();

   String getSource();

   String getPrefix();
}
