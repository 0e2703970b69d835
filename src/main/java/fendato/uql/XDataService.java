package fendato.uql;

import fendato.uql.schema.UserVariable;

/**
 * Runs queries for a session: the parameters they ask for, connections, and their rows.
 */
public interface XDataService {
   /**
    * The login variables (user, password) a data source (":name") asks for before the
    * session has connected to it; an empty list where none is needed.
    */
   UserVariable[] getConnectionParameters(Object session, String source) throws Exception;

   /**
    * Connect the session to a data source (":name") with the login variables.
    */
   void connect(Object session, String source, VariableTable vars) throws Exception;

   /**
    * The variables a query's SQL and conditions ask for.
    * @param all all variables, else only those with no value yet.
    */
   UserVariable[] getQueryParameters(Object session, XQuery query, boolean all) throws Exception;

   /**
    * Run a query with the variables: its rows.
    */
   XTableNode execute(Object session, XQuery query, VariableTable vars) throws Exception;
}
