package fendato.uql;

import fendato.uql.erm.XDataModel;
import fendato.uql.jdbc.*;
import fendato.uql.schema.*;
import fendato.uql.service.*;
import java.util.*;

/**
 * The data sources, queries and data models of the registries, and the data service that runs
 * the queries and reads the databases' meta data for a session.
 */
public class XRepository implements XDataService {
   public String[] getDataSourceNames() {
      return DataSourceRegistry.getRegistry().getDataSourceNames();
   }

   public XDataSource getDataSource(String name) {
      return DataSourceRegistry.getRegistry().getDataSource(name);
   }

   /**
    * Add or replace a data source (renamed from the old name) and save the registry.
    */
   public void updateDataSource(XDataSource ds, String oldName) throws Exception {
      DataSourceRegistry registry = DataSourceRegistry.getRegistry();
      registry.setDataSource(ds, oldName);
      registry.save();

      // the queries on a changed (or renamed) data source follow it
      if(oldName != null) {
         QueryRegistry queries = QueryRegistry.getRegistry();

         for(String name : queries.getQueryNames()) {
            XQuery query = queries.getQuery(name);

            if(query.getDataSource() != null &&
               oldName.equals(query.getDataSource().getName()))
            {
               query.setDataSource(ds);
            }
         }

         queries.save();
      }
   }

   public void removeDataSource(String name) throws Exception {
      DataSourceRegistry registry = DataSourceRegistry.getRegistry();
      registry.removeDataSource(name);
      registry.save();
   }

   /**
    * The names of the registry's queries. (A repository may be remote, hence the exception.)
    */
   public String[] getQueryNames() throws java.rmi.RemoteException {
      return QueryRegistry.getRegistry().getQueryNames();
   }

   /**
    * The names of the queries on a data source.
    */
   public String[] getQueryNames(String source) {
      List<String> list = new ArrayList<>();

      for(String name : QueryRegistry.getRegistry().getQueryNames()) {
         XQuery query = getQuery(name);

         if(query.getDataSource() != null && source.equals(query.getDataSource().getName())) {
            list.add(name);
         }
      }

      return list.toArray(new String[0]);
   }

   public XQuery getQuery(String name) {
      return getQuery(name, false);
   }

   /**
    * A query of the registry.
    * @param copy give a copy the caller may change.
    */
   public XQuery getQuery(String name, boolean copy) {
      XQuery query = QueryRegistry.getRegistry().getQuery(name);
      return copy && query != null ? (XQuery) query.clone() : query;
   }

   public void updateQuery(XQuery query, String oldName) throws Exception {
      QueryRegistry registry = QueryRegistry.getRegistry();
      registry.setQuery(query, oldName);
      registry.save();
   }

   public void removeQuery(String name) throws Exception {
      QueryRegistry registry = QueryRegistry.getRegistry();
      registry.removeQuery(name);
      registry.save();
   }

   public String[] getDataModelNames() {
      return DataSourceRegistry.getRegistry().getDataModelNames();
   }

   public XDataModel getDataModel(String name) {
      return DataSourceRegistry.getRegistry().getDataModel(name);
   }

   public void updateDataModel(XDataModel model, String oldName) throws Exception {
      DataSourceRegistry registry = DataSourceRegistry.getRegistry();
      registry.setDataModel(model, oldName);
      registry.save();
   }

   public void removeDataModel(String name) throws Exception {
      DataSourceRegistry registry = DataSourceRegistry.getRegistry();
      registry.removeDataModel(name);
      registry.save();
   }

   /**
    * The domain (cubes) of a data source: the cubes of its data model's logical models.
    */
   public XDomain getDomain(String name) {
      XDataModel model = getDataModel(name);
      return model == null ? null : model.getDomain();
   }

   /**
    * Read a data source's meta data (see JDBCHandler.getMetaData), with the session's login.
    */
   public XNode getMetaData(Object session, XDataSource ds, XNode node) throws Exception {
      if(ds instanceof JDBCDataSource) {
         return JDBCHandler.getMetaData((JDBCDataSource) ds, node,
            getLogin(session, ds.getName()));
      }

      return new XNode(ds == null ? "" : ds.getName());
   }

   public UserVariable[] getConnectionParameters(Object session, String source) {
      String name = source.startsWith(":") ? source.substring(1) : source;
      XDataSource ds = getDataSource(name);

      if(!(ds instanceof JDBCDataSource) || !((JDBCDataSource) ds).isRequireLogin() ||
         getLogin(session, name) != null)
      {
         return new UserVariable[0];
      }

      UserVariable user = new UserVariable("user");
      UserVariable password = new UserVariable("password");
      password.setAlias("Password");
      user.setAlias("User");
      return new UserVariable[] {user, password};
   }

   public void connect(Object session, String source, VariableTable vars) throws Exception {
      String name = source.startsWith(":") ? source.substring(1) : source;

      if(vars != null) {
         logins.computeIfAbsent(session, s -> new HashMap<>()).put(name, vars);
      }

      XDataSource ds = getDataSource(name);

      if(ds instanceof JDBCDataSource) {
         JDBCHandler.connect((JDBCDataSource) ds, getLogin(session, name)).close();
      }
   }

   /**
    * The variables a query asks for, with the defaults the query gives them.
    */
   public UserVariable[] getQueryParameters(Object session, XQuery query, boolean all) {
      UserVariable[] vars = query instanceof JDBCQuery ?
         JDBCHandler.getQueryParameters((JDBCQuery) query) : new UserVariable[0];

      for(int i = 0; i < vars.length; i++) {
         UserVariable def = query.getUserVariable(vars[i].getName());

         if(def != null) {
            vars[i] = def;
         }
      }

      return vars;
   }

   public XTableNode execute(Object session, XQuery query, VariableTable vars)
      throws Exception
   {
      VariableTable all = vars == null ? new VariableTable() : (VariableTable) vars.clone();

      // the query's defaults for the variables not given
      for(UserVariable var : query.getUserVariables()) {
         if(!all.contains(var.getName()) && var.getValue() != null) {
            all.put(var.getName(), var.getValue());
         }
      }
      VariableTable login = query.getDataSource() == null ? null :
         getLogin(session, query.getDataSource().getName());

      for(Enumeration<String> keys = login == null ? null : login.keys();
          keys != null && keys.hasMoreElements();)
      {
         String key = keys.nextElement();
         all.put(key, login.get(key));
      }

      if(query instanceof JDBCQuery) {
         return JDBCHandler.execute((JDBCQuery) query, all);
      }
      else if(query instanceof fendato.uql.text.TextQuery) {
         return fendato.uql.text.TextHandler.execute((fendato.uql.text.TextQuery) query);
      }
      else if(query instanceof fendato.uql.util.HierQuery) {
         fendato.uql.util.HierQuery hquery = (fendato.uql.util.HierQuery) query;
         XDataSource ds = query.getDataSource();
         XTableNode rows = ds instanceof fendato.uql.object.ObjectDataSource ?
            ((fendato.uql.object.ObjectDataSource) ds).execute(hquery.getRequest(), all) :
            ds instanceof fendato.uql.soap.SoapDataSource ?
            ((fendato.uql.soap.SoapDataSource) ds).execute(hquery.getRequest(), all) : null;

         if(rows != null) {
            return hquery.filter(rows, all);
         }
      }

      throw new UnsupportedOperationException("Query of " + query.getType() +
         " data source can't run here");
   }

   /**
    * Run a query.
    * @param wait read the rows now (the node then holds them in memory).
    */
   public Object execute(Object session, XQuery query, VariableTable vars, boolean wait)
      throws Exception
   {
      XTableNode table = execute(session, query, vars);
      return wait ? table.load() : table;
   }

   /**
    * The session of a user: the principal the user's queries run for.
    */
   public Object bind(String user) {
      return new XPrincipal(user);
   }

   private VariableTable getLogin(Object session, String name) {
      Map<String, VariableTable> map = logins.get(session);
      return map == null ? null : map.get(name);
   }

   // the logins of each session, dropped when the session is no longer referenced
   private final Map<Object, Map<String, VariableTable>> logins = new WeakHashMap<>();
}
