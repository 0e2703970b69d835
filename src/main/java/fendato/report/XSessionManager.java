package fendato.report;

/**
 * Manages the data sessions of the reports in design: the data service (the query registry)
 * and the session the queries run in, and the cache of their results.
 */
public class XSessionManager {
   /**
    * The session manager of the designer.
    */
   public static synchronized XSessionManager getSessionManager() {
      if(manager == null) {
         manager = new XSessionManager();
      }

      return manager;
   }

   /**
    * Start again: a new session manager is made when one is next asked for.
    */
   public static synchronized void restart() {
      manager = null;
   }

   /**
    * The data service (registry) the queries come from.
    */
   public Object getDataService() {
      return service;
   }

   public void setDataService(Object service) {
      this.service = service;
      clearCache();
   }

   public Object getSession() {
      return session;
   }

   public void setSession(Object session) {
      this.session = session;
   }

   /**
    * Drop the cached query results.
    */
   public void clearCache() {
      cache.clear();
   }

   private static XSessionManager manager;
   private Object service;
   private Object session;
   private java.util.Hashtable cache = new java.util.Hashtable();
}
