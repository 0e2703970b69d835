package fendato.uql.jdbc.gui;

import fendato.report.ReportLog;
import fendato.uql.XFactory;
import fendato.uql.XQuery;
import fendato.uql.XRepository;
import fendato.uql.jdbc.JDBCQuery;
import fendato.uql.jdbc.SQLDefinition;
import fendato.uql.jdbc.UniformSQL;
import fendato.uql.jdbc.XJoin;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class manages a collection of joins of a data source.
 */
class JoinManager {
   /**
    * Get an instance of join manager.
    */
   public static synchronized JoinManager getManager(String dsname) {
      // There is one manager per data source name, and it is built on first request by scanning
      // every query. dsname must not be null, because Hashtable rejects null keys.
      JoinManager mgr = (JoinManager) mgrmap.get(dsname);

      if(mgr == null) {
         mgr = new JoinManager(dsname);
         mgrmap.put(dsname, mgr);
      }

      return mgr;
   }

   /**
    * Clear join manager.
    */
   public static synchronized void clear(String dsname) {
      // The next getManager call rebuilds the joins from the repository.
      mgrmap.remove(dsname);
   }

   /**
    * Create a JoinManager.
    */
   private JoinManager(String dsname) {
      // Collects joins from every JDBCQuery on this data source whose definition is a UniformSQL.
      // Each join is indexed under both of its tables. An exception stops the scan and is logged,
      // and the joins gathered up to that point are kept.
      try {
         XRepository repository = XFactory.getRepository();
         String[] names = repository.getQueryNames();

         for(int i = 0; i < names.length; i++) {
            XQuery query = repository.getQuery(names[i], false);

            // The null check must come before getName() is called.
            if(query.getDataSource() == null ||
               !query.getDataSource().getName().equals(dsname) ||
               !(query instanceof JDBCQuery))
            {
               continue;
            }

            SQLDefinition sql = ((JDBCQuery) query).getSQLDefinition();

            if(sql instanceof UniformSQL) {
               XJoin[] joins = ((UniformSQL) sql).getJoins();

               for(int j = 0; joins != null && j < joins.length; j++) {
                  addJoin(joins[j].getTable1(), joins[j]);
                  addJoin(joins[j].getTable2(), joins[j]);
               }
            }
         }
      }
      catch(Exception ex) {
         ReportLog.print(ex, ReportLog.GUI_DEBUG);
      }
   }

   /**
    * Add a join.
    */
   private void addJoin(String table, XJoin join) {
      Vector joins = (Vector) joinmap.get(table);

      if(joins == null) {
         joins = new Vector();
         joinmap.put(table, joins);
      }

      // Every join is stored with the "=" operator, whatever its original operator was.
      join = new XJoin(join.getExpression1(), join.getExpression2(), "=");

      // reversed join, to skip joins already added in the other direction
      XJoin join2 = new XJoin(join.getExpression2(), join.getExpression1(), "=");

      // Duplicates are detected through XJoin equality in either direction, so the same pair of
      // expressions is kept only once.
      if(!joins.contains(join) && !joins.contains(join2)) {
         joins.add(join);
      }
   }

   /**
    * Compute the related tables of other tables. The relationship between
    * tables is defined by the joins. From join manager, all the related
    * tables are found and returned.
    * For example, join1 between t1 and t2, join2 between t2 and t3,
    * join3 between t4 and t5, and the table array {t1, t4, t6}. Example
    * return array is {t2, t5}. t3 is not returned because it is not
    * directly related to {t1, t4, t6}, and t6 is an isolated table.
    * @param table the specified input table array.
    * @return the names of the tables joined to the input tables.
    */
   public String[] getRelatedTables(String[] table) {
      // Input tables are removed even when they are joined to each other. For example, {t1, t2}
      // with joins t1-t2 and t2-t3 gives {t3}. The result order is unspecified, and an empty input
      // gives an empty array.
      HashSet relations = new HashSet();

      for(int i = 0; i < table.length; i++) {
         XJoin[] join = getJoins(table[i]);

         for(int j = 0; j < join.length; j++) {
            relations.add(join[j].getTable1());
            relations.add(join[j].getTable2());
         }
      }

      // remove the tables from the tables that share the same join
      // with the tables.
      for(int i = 0; i < table.length; i++) {
         relations.remove(table[i]);
      }

      return (String[]) relations.toArray(new String[relations.size()]);
   }

   /**
    * Get all joins related to a table.
    */
   public XJoin[] getJoins(String table) {
      Vector joins = (Vector) joinmap.get(table);
      // A table with no joins gives an empty array, never null.
      return joins == null ? new XJoin[0] : (XJoin[]) joins.toArray(new XJoin[joins.size()]);
   }

   private static Hashtable mgrmap = new Hashtable();

   private Hashtable joinmap = new Hashtable();
}
