package fendato.uql.jdbc.gui;

import fendato.uql.jdbc.UniformSQL;

/**
 * A pane that edits the sub-queries of a query's conditions.
 */
public interface SubqueryProperty {
   /**
    * Edit a sub-query (in place).
    */
   void editSubquery(UniformSQL sql);
}
