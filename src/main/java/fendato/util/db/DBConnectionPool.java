package fendato.util.db;

import fendato.report.ReportLog;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * A pool of connections to the database that DBConfig names. Its connections have autocommit
 * off: their users commit or roll back themselves.
 */
public class DBConnectionPool {
   /**
    * Get the pool.
    */
   public static DBConnectionPool getDBConnectionPool() {
      return pool;
   }

   /**
    * Get an idle connection of the configured database, or a new one; null if none can be made.
    */
   public synchronized Connection getConnection() {
      DBConfig config = DBConfig.getDBConfig();
      String key = config.getURL() + "|" + config.getUser();

      // the configuration changed: the idle connections are of another database
      if(!key.equals(this.key)) {
         closeIdle();
         this.key = key;
      }

      while(!idle.isEmpty()) {
         Connection conn = idle.remove(idle.size() - 1);

         try {
            if(!conn.isClosed()) {
               return conn;
            }
         }
         catch(Exception ex) {
            // dropped
         }
      }

      try {
         if(config.getDriver() != null) {
            Class.forName(config.getDriver());
         }

         Connection conn = DriverManager.getConnection(config.getURL(), config.getUser(),
                                                       config.getPassword());
         conn.setAutoCommit(false);
         owners.put(conn, key);
         return conn;
      }
      catch(Exception ex) {
         ReportLog.print(ex, ReportLog.ERROR);
         return null;
      }
   }

   /**
    * Give a connection back to the pool.
    */
   public synchronized void releaseConnection(Connection conn) {
      if(conn != null && !idle.contains(conn)) {
         String owner = owners.get(conn);

         // the connection is of a database that is no longer configured
         if(owner != null && !owner.equals(key)) {
            owners.remove(conn);

            try {
               conn.close();
            }
            catch(Exception ex) {
               // already closed
            }

            return;
         }

         idle.add(conn);
      }
   }

   private void closeIdle() {
      for(Connection conn : idle) {
         try {
            conn.close();
         }
         catch(Exception ex) {
            // already closed
         }
      }

      idle.clear();
   }

   private static final DBConnectionPool pool = new DBConnectionPool();
   private final List<Connection> idle = new ArrayList<>();
   private final Map<Connection, String> owners = new WeakHashMap<>();
   private String key;
}
