package fendato.uql.jdbc.gui;

import fendato.uql.XQuery;
import fendato.uql.jdbc.SQLDefinition;

/**
 * SQLPropertyPane is the interface for any property UI for the JDBC query.
 */
public interface SQLPropertyPane {
   /**
    * Set the SQL object to edit.
    */
   void setSQL(SQLDefinition definition);

   /**
    * Get the definition.
    */
   SQLDefinition getSQL();

   /**
    * Set the JDBCQuery to edit.
    */
   void setQuery(XQuery query);

   /**
    * Get the query to edit.
    */
   XQuery getQuery();

   /**
    * Set the session.
    */
   void setSession(Object session);

   /**
    * Get the session.
    */
   Object getSession();

   /**
    * Populate the property UI with the definition.
    */
   void populate();

   /**
    * Verify whether the definitions are valid.
    */
   boolean verify();

   /**
    * Verify whether the definitions are valid.
    * @param showMessage show message when an exception is thrown.
    */
   boolean verify(boolean showMessage);

   /**
    * Update the definition with the property UI.
    */
   boolean update();

   /**
    * Update the definition with the property UI.
    * @param showMessage show message when an exception is thrown.
    */
   boolean update(boolean showMessage);

   /**
    * Set whether the value has been changed.
    */
   void setValueChanged(boolean b);

   /**
    * Get whether the value has been changed.
    */
   boolean isValueChanged();

   /**
    * Verify the feature represented by the tab is supported by the UniformSQL.
    */
   boolean isTabEnabled();
}
