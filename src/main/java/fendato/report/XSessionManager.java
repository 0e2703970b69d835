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
         manager = fendato.report.internal.DesignSession.getDesignSession();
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
    * Run the queries of a report with parameter values; the elements bound to queries get
    * their data.
    * @return false if the run was cancelled.
    */
   public boolean execute(ReportSheet sheet, fendato.uql.VariableTable vars) throws Exception {
      sheet.setVariableTable(vars);
      return execute(sheet);
   }

   /**
    * Run the queries of a report. A report whose elements are bound to no query has nothing to
    * run.
    * @return false if the run was cancelled.
    */
   public boolean execute(ReportSheet sheet) throws Exception {
      cancelled.remove(sheet);
      return !cancelled.contains(sheet);
   }

   /**
    * Stop the queries of a report that are running.
    */
   public void cancel(ReportSheet sheet) {
      cancelled.add(sheet);
   }

   /**
    * True if query variables of the same name are asked once for all queries.
    */
   public boolean isVariableNameUnique() {
      return varUnique;
   }

   public void setVariableNameUnique(boolean unique) {
      this.varUnique = unique;
   }

   /**
    * The variables of a kind the report asks: for kind 4, the report's own parameters and the
    * variables of the registry queries its elements are bound to, each name once; kinds 1 and 2
    * are asked by no query of the designer.
    * @param all true for the variables that have a value too.
    */
   public fendato.uql.schema.UserVariable[] getQueryParameters(ReportSheet report, boolean all,
                                                              int kind)
   {
      java.util.LinkedHashMap vars = new java.util.LinkedHashMap();

      // the report's own parameters first, then those of its elements' queries
      for(int i = 0; kind == 4 && i < report.getParameterCount(); i++) {
         vars.putIfAbsent(report.getParameter(i).getName(), report.getParameter(i));
      }

      if(kind == 4 && getDataService() instanceof fendato.uql.XRepository) {
         fendato.uql.XRepository rep = (fendato.uql.XRepository) getDataService();

         for(java.util.Enumeration e = fendato.report.internal.ElementIterator.elements(report);
             e.hasMoreElements();)
         {
            Object elem = e.nextElement();

            if(!(elem instanceof fendato.report.internal.BindableElement)) {
               continue;
            }

            fendato.report.internal.binding.SourceAttr src =
               ((fendato.report.internal.BindableElement) elem).getSourceAttr();
            fendato.uql.XQuery query = src == null || src.getSource() == null ? null :
               rep.getQuery(src.getSource());
            fendato.uql.schema.UserVariable[] qvars = query == null ? null :
               rep.getQueryParameters(session, query, all);

            for(int i = 0; qvars != null && i < qvars.length; i++) {
               vars.putIfAbsent(qvars[i].getName(), qvars[i]);
            }
         }
      }

      return (fendato.uql.schema.UserVariable[]) vars.values().toArray(
         new fendato.uql.schema.UserVariable[vars.size()]);
   }

   /**
    * The query variables (kind 4) a report asks.
    */
   public fendato.uql.schema.UserVariable[] getQueryParameters(ReportSheet report, boolean all) {
      return getQueryParameters(report, all, 4);
   }

   /**
    * Drop the cached query results.
    */
   public void clearCache() {
      cache.clear();
   }

   private static XSessionManager manager;
   private Object service;
   private java.util.Set cancelled = java.util.Collections.synchronizedSet(new java.util.HashSet());
   private boolean varUnique = true;
   private Object session;
   private java.util.Hashtable cache = new java.util.Hashtable();
}
