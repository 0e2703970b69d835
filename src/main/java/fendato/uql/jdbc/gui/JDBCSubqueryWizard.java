package fendato.uql.jdbc.gui;

import fendato.uql.jdbc.SQLDefinition;

/**
 * This is a wizard for creating a SQL subquery statement. This wizard
 * provides query builder capability similar to JDBCQueryBuilder.
 */
public class JDBCSubqueryWizard extends JDBCQueryWizard {
   /**
    * Constructor.
    */
   public JDBCSubqueryWizard() throws Exception {
      // The false flag is passed straight to JDBCQueryWizard.
      super(false);
   }

   /**
    * Set sql definition.
    */
   public void setSQL(SQLDefinition sql) {
      // The field is assigned first, so the no-argument setSQL() call comes after the new
      // definition is stored.
      this.sql = sql;
      setSQL();
   }

   /**
    * Get sql definition.
    */
   public SQLDefinition getSQL() {
      return sql;
   }
}
