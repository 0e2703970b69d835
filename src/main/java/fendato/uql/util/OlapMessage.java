package fendato.uql.util;

/**
 * A message of the OLAP engine for the user (a query it can't answer).
 */
public class OlapMessage extends RuntimeException {
   public OlapMessage(String msg) {
      super(msg);
   }
}
