package fendato.report.internal;

import fendato.report.internal.binding.Field;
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

   /**
    * Get the ID of the element whose data is partitioned, or null.
    */
   public String getElementID() {
      return elementID;
   }

   public void setElementID(String id) {
      this.elementID = id;
   }

   /**
    * Get the columns the element's data is partitioned on.
    */
   public Field[] getPartitionColumns() {
      return partCols;
   }

   public void setPartitionColumns(Field[] cols) {
      this.partCols = cols;
   }

   /**
    * Get the column of the user query that names the user.
    */
   public Field getUserColumn() {
      return userCol;
   }

   public void setUserColumn(Field col) {
      this.userCol = col;
   }

   /**
    * Get the data column matched to a partition column for the users, or null.
    */
   public Field getUserDataColumn(Field col) {
      return (Field) userData.get(col);
   }

   public void setUserDataColumn(Field col, Field dataCol) {
      put(userData, col, dataCol);
   }

   /**
    * Get the column of the role query that names the role.
    */
   public Field getRoleColumn() {
      return roleCol;
   }

   public void setRoleColumn(Field col) {
      this.roleCol = col;
   }

   /**
    * Get the data column matched to a partition column for the roles, or null.
    */
   public Field getRoleDataColumn(Field col) {
      return (Field) roleData.get(col);
   }

   public void setRoleDataColumn(Field col, Field dataCol) {
      put(roleData, col, dataCol);
   }

   private static void put(java.util.Hashtable map, Field col, Field dataCol) {
      if(dataCol == null) {
         map.remove(col);
      }
      else {
         map.put(col, dataCol);
      }
   }

   private String elementID;
   private Field[] partCols;
   private Field userCol;
   private Field roleCol;
   private java.util.Hashtable userData = new java.util.Hashtable();
   private java.util.Hashtable roleData = new java.util.Hashtable();
   private SourceAttr userQuery;
   private SourceAttr roleQuery;
}
