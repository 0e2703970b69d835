package fendato.uql.jdbc;

import fendato.uql.XDataSource;

/**
 * A database reached through a JDBC driver: its URL, driver class and login.
 */
public class JDBCDataSource extends XDataSource {
   public JDBCDataSource() {
   }

   public JDBCDataSource(String name) {
      setName(name);
   }

   public String getType() {
      return JDBC;
   }

   public String getURL() {
      return getProperty("url");
   }

   public void setURL(String url) {
      setProperty("url", url);
   }

   public String getDriver() {
      return getProperty("driver");
   }

   public void setDriver(String driver) {
      setProperty("driver", driver);
   }

   public String getUser() {
      return getProperty("user");
   }

   public void setUser(String user) {
      setProperty("user", user);
   }

   public String getPassword() {
      return getProperty("password");
   }

   public void setPassword(String password) {
      setProperty("password", password);
   }

   /**
    * Check if the user gives the user and password when connecting.
    */
   public boolean isRequireLogin() {
      return getBoolean("requireLogin");
   }

   public void setRequireLogin(boolean login) {
      setBoolean("requireLogin", login);
   }

   /**
    * The database (catalog) the queries name tables of by default.
    */
   public String getDefaultDatabase() {
      return getProperty("defaultDatabase");
   }

   public void setDefaultDatabase(String db) {
      setProperty("defaultDatabase", db);
   }
}
