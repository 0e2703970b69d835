package fendato.uql.jdbc;

import fendato.uql.path.XSelection;

/**
 * The SQL of a JDBC query: its text and the columns it selects.
 */
public interface SQLDefinition extends Cloneable {
   String getSQLString();

   XSelection getSelection();

   Object clone();
}
