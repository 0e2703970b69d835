package fendato.report.internal;

import fendato.report.internal.binding.SourceAttr;

/**
 * How a report is burst: the queries that give the users and the roles it is sent to.
 */
public class BurstInfo implements java.io.Serializable, Cloneable {
   /**
    * Get the query that gives the users, or null.
    */
   public SourceAttr getUserQuery() {
      return userQuery;
   }

   public void setUserQuery(SourceAttr query) {
      this.userQuery = query;
   }

   /**
    * Get the query that gives the roles, or null.
    */
   public SourceAttr getRoleQuery() {
      return roleQuery;
   }

   public void setRoleQuery(SourceAttr query) {
      this.roleQuery = query;
   }

   private SourceAttr userQuery;
   private SourceAttr roleQuery;
}
