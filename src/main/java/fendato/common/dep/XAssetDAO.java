/*
 * Keeps a database index of assets and the dependencies between them, and can rebuild it. Static
 * dispatch turns a type string into an asset or an enumeration of assets. Instance methods share
 * one pooled connection in dbConn: helpers fetch it lazily, and the public methods return it to
 * the pool through dispose. The first construction loads per-database SQL scripts from an XML
 * resource into a static map that every instance shares. A rebuild empties both tables, then
 * enumerates each type, stores its assets, and links each type's unique dependencies by asset id.
 */
package fendato.common.dep;

import fendato.report.ReportEnv;
import fendato.report.ReportLog;
import fendato.util.Catalog;
import fendato.util.DisposableEnumeration;
import fendato.util.Tool;
import fendato.util.db.DBConfig;
import fendato.util.db.DBConnectionPool;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Instances come only from getXAssetDAO, because the constructor is private.
 */
public class XAssetDAO {

    /**
     * Create an instance of xasset.
     * @param type xasset type.
     * @param identifier a string which identifies a xasset.
     * @param owner owner name
     * @exception any error occured while creating.
     */
    public static XAsset createXAsset(String type, String identifier,
                                      String owner)
        throws Exception {
        XAsset asset = null;

        // The literal is compared first, so a null type matches no branch and reaches the
        // exception instead of failing on a null dereference.
        if("BEAN".equals(type)) {
            asset = new BeanAsset();
        }
        else if("DASHBOARD".equals(type)) {
            asset = new DashboardAsset();
        }
        else if("METAREPORT".equals(type)) {
            asset = new MetaReportAsset();
        }
        else if("METRIC".equals(type)) {
            asset = new MetricAsset();
        }
        else if("PARAMETERSHEET".equals(type)) {
            asset = new ParameterSheetAsset();
        }
        else if("REPLET".equals(type)) {
            asset = new RepletAsset();
        }
        else if("SCHEDULETASK".equals(type)) {
            asset = new ScheduleTaskAsset();
        }
        else if("TABLESTYLE".equals(type)) {
            asset = new TableStyleAsset();
        }
        else if("SCRIPT".equals(type)) {
            asset = new ScriptAsset();
        }
        else if("VIEWSHEET".equals(type)) {
            asset = new ViewsheetAsset();
        }
        else if("VSSNAPSHOT".equals(type)) {
            asset = new VSSnapshotAsset();
        }
        else if("WORKSHEET".equals(type)) {
            asset = new WorksheetAsset();
        }
        else if("XDATASOURCE".equals(type)) {
            asset = new XDataSourceAsset();
        }
        else if("XQUERY".equals(type)) {
            asset = new XQueryAsset();
        }
        else if("DATACYCLE".equals(type)) {
            asset = new DataCycleAsset();
        }
        else if("TARGET".equals(type)) {
            asset = new TargetAsset();
        }
        else if("XLOGICALMODEL".equals(type)) {
            asset = new XLogicalModelAsset();
        }
        else if("XPARTITION".equals(type)) {
            asset = new XPartitionAsset();
        }
        else if("VPM".equals(type)) {
            asset = new VirtualPrivateModelAsset();
        }
        else {
            // Unknown and null type strings both end here, so a non-null asset always reaches the
            // parse call below.
            throw new RuntimeException("Invalid XAsset type found: " + type);
        }

        // The concrete asset chosen above reads the identifier and owner itself, so how the
        // identifier string is split depends on that class.
        asset.parseIdentifier(identifier, owner);

        return asset;
    }

    /**
     * Get xasset enumeration of specified type assets.
     * @param type xasset type.
     * @return an enumeration of specified type assets.
     * @exception any error occured while getting.
     */
    public static XAssetEnumeration getXAssetEnumeration(String type)
        throws Exception {
        XAssetEnumeration enumeration = null;

        // Uses the same type strings as createXAsset, so the two methods must be kept in step when
        // a type is added.
        if("BEAN".equals(type)) {
            enumeration = new BeanEnumeration();
        }
        else if("DASHBOARD".equals(type)) {
            // Unlike the other types, DASHBOARD can yield null when the component is absent or
            // dashboard.enabled is not exactly "true". updateXAssets(String) accepts a null
            // enumeration and stores nothing for that type.
            if(Tool.isComponentAvailable("Dashboard")
               && "true".equals(ReportEnv.getProperty("dashboard.enabled")))
            {
                enumeration = new DashboardEnumeration();
            }
        }
        else if("METAREPORT".equals(type)) {
            enumeration = new MetaReportEnumeration();
        }
        else if("METRIC".equals(type)) {
            enumeration = new MetricEnumeration();
        }
        else if("PARAMETERSHEET".equals(type)) {
            enumeration = new ParameterSheetEnumeration();
        }
        else if("REPLET".equals(type)) {
            enumeration = new RepletEnumeration();
        }
        else if("SCHEDULETASK".equals(type)) {
            enumeration = new ScheduleTaskEnumeration();
        }
        else if("TABLESTYLE".equals(type)) {
            enumeration = new TableStyleEnumeration();
        }
        else if("SCRIPT".equals(type)) {
            enumeration = new ScriptEnumeration();
        }
        else if("VIEWSHEET".equals(type)) {
            enumeration = new ViewsheetEnumeration();
        }
        else if("VSSNAPSHOT".equals(type)) {
            enumeration = new VSSnapshotEnumeration();
        }
        else if("WORKSHEET".equals(type)) {
            enumeration = new WorksheetEnumeration();
        }
        else if("XDATASOURCE".equals(type)) {
            enumeration = new XDataSourceEnumeration();
        }
        else if("XQUERY".equals(type)) {
            enumeration = new XQueryEnumeration();
        }
        else if("DATACYCLE".equals(type)) {
            enumeration = new DataCycleEnumeration();
        }
        else if("TARGET".equals(type)) {
            enumeration = new TargetEnumeration();
        }
        else if("XLOGICALMODEL".equals(type)) {
            enumeration = new XLogicalModelEnumeration();
        }
        else if("XPARTITION".equals(type)) {
            enumeration = new XPartitionEnumeration();
        }
        else if("VPM".equals(type)) {
            enumeration = new VirtualPrivateModelEnumeration();
        }
        else {
            throw new RuntimeException("Invalid XAsset type found: " + type);
        }

        return enumeration;
    }

    /**
     * Refreshes the shared static dbtype before testing it. A null or empty database setting
     * returns null, so callers must check the result before use.
     */
    public static XAssetDAO getXAssetDAO() {
        dbtype = DBConfig.getDBConfig().getDatabase();
        // if the database type is null, XAssetDAO is not available
        if(dbtype == null || dbtype.length() == 0) {
            return null;
        }
        return new XAssetDAO();
    }

    /**
     * Parsing happens inside a lock on the static sqlMap, so concurrent first constructions load
     * the schema only once. inited is set even when parsing throws, so a failed load is logged and
     * not attempted again.
     */
    private XAssetDAO() {
        dbtype = DBConfig.getDBConfig().getDatabase();

        synchronized(sqlMap) {
            if(!inited) {
                try {
                    InputStream inp =
                        this.getClass().getResourceAsStream(XASSET_DB_SCHEMA);
                    Document document = Tool.parseXML(inp);
                    // Only statements under the child element named after dbtype are kept, so the
                    // scripts match the configured database.
                    getScriptFromNode(document.getDocumentElement());
                    inp.close();
                }
                catch(Exception e) {
                    ReportLog.print(e, ReportLog.ERROR);
                }
                inited = true;
            }
        }
    }

    /**
     * Rebuilds the index from scratch. The deletes are committed before any asset is re-added, so
     * the tables stay empty if a later type fails. Each type then commits on its own.
     */
    public void updateXAssets() throws Exception {
        dbConn = getConnection();

        if(dbConn == null) {
            throw new RuntimeException(
                Catalog.getCatalog().getString("designer.deploy.connectionerror"));
        }

        try {
            // delete all dependencies
            executeUpdate(DELETE_XASSET_DEP);
            // delete all assets
            executeUpdate(DELETE_XASSET);

            dbConn.commit();

            // re-populate
            List xassetTypes = XAssetUtil.getXAssetTypes();
            String type = null;

            for(int i = 0; i < xassetTypes.size(); i++) {
                type = (String) xassetTypes.get(i);
                // Types are processed in list order. A dependency on an asset of a later type
                // creates a placeholder row (existing=0), which insertAsset reuses when that
                // type's turn comes.
                updateXAssets(type);
            }
        }
        catch(Exception e) {
            try {
                dbConn.rollback();
            }
            catch(Exception ex) {
            }

            throw e;
        }
        finally {
            // The helpers called above all reuse dbConn, so the connection is released only here,
            // on success or failure.
            dispose();
        }
    }

    /**
     * initialize.
     */
    public void setUp() throws Exception {
        dbConn = getConnection();

        if(dbConn == null) {
            throw new RuntimeException(
                Catalog.getCatalog().getString("designer.deploy.connectionerror"));
        }

        // The setUp statements are in document order for the configured database type.
        ArrayList list = (ArrayList) sqlMap.get(NODE_SETUP);

        try {
            for(int i = 0; i < list.size(); i++) {
                // executeUpdate already rolls back before rethrowing. The rollback below repeats
                // that for any other failure.
                executeUpdate((String) list.get(i));
            }

            // One commit covers every setUp statement, so the statements are committed together or
            // rolled back at the first failure.
            dbConn.commit();
        }
        catch(Exception e) {
            try {
                dbConn.rollback();
            }
            catch(Exception ex) {
            }

            throw e;
        }
        finally {
            dispose();
        }
    }

    /**
     * finalize.
     */
    public void tearDown() throws Exception {
        dbConn = getConnection();

        if(dbConn == null) {
            throw new RuntimeException(
                Catalog.getCatalog().getString("designer.deploy.connectionerror"));
        }

        // Mirrors setUp but runs the tearDown statements, with the same single commit and rollback
        // on failure.
        ArrayList list = (ArrayList) sqlMap.get(NODE_TEARDOWN);

        try {
            for(int i = 0; i < list.size(); i++) {
                executeUpdate((String) list.get(i));
            }

            dbConn.commit();
        }
        catch(Exception e) {
            try {
                dbConn.rollback();
            }
            catch(Exception ex) {
            }

            throw e;
        }
        finally {
            dispose();
        }
    }

    /**
     * check if there is right tables.
     */
    public boolean isAvailable() {
        try{
            // Reports true only if a pooled connection is available and the first check statement
            // runs as a query. Any exception, such as a missing table, yields false.
            dbConn = getConnection();

            if(dbConn == null) {
                return false;
            }

            ArrayList list = (ArrayList) sqlMap.get(NODE_CHECK);

            // Discards any uncommitted work left on the pooled connection before the probe query
            // runs.
            dbConn.rollback();

            // Only the first check statement is used; any others in the list are ignored.
            PreparedStatement stmt = dbConn.prepareStatement((String)list.get(0));

            try {
                stmt.executeQuery();
            }
            finally {
                stmt.close();
            }
        }
        catch(Exception e) {
            return false;
        }
        finally {
            dispose();
        }

        return true;
    }

    /**
     * Dispose the data connection.
     */
    public void dispose() {
        // Nulling the field makes the next getConnection fetch a fresh pooled connection, and
        // makes a repeat call do nothing.
        if(dbConn != null) {
            DBConnectionPool.getDBConnectionPool().releaseConnection(dbConn);
            dbConn = null;
        }
    }

    /**
     * Finalize.
     */
    protected void finalize() throws Throwable {
        // Returns a connection still held when the object is collected.
        dispose();
        super.finalize();
    }

    // get different statements for different database types.
    private void getScriptFromNode(Element element) {
        // Narrows the root to the child element named after the database type. The three blocks
        // below then read setUp, tearDown and check beneath it.
        element = Tool.getChildNodeByTagName(element, dbtype);

        // setUp
        Element node = Tool.getChildNodeByTagName(element, NODE_SETUP);
        NodeList statements = Tool.getChildNodesByTagName(node, NODE_STATEMENT);
        int len = statements.getLength();
        ArrayList sqlList = new ArrayList();

        for(int i = 0; i < len; i++) {
            // Only element children become statements, and each statement's text, from
            // Tool.getValue, is stored in document order.
            if(statements.item(i) instanceof Element) {
                sqlList.add(i, Tool.getValue(((Element) statements.item(i)),
                    true, true));
            }
        }
        sqlMap.put(NODE_SETUP, sqlList);

        // tearDown
        node = Tool.getChildNodeByTagName(element, NODE_TEARDOWN);
        statements = Tool.getChildNodesByTagName(node, NODE_STATEMENT);
        len = statements.getLength();
        sqlList = new ArrayList();

        for(int i = 0; i < len; i++) {
            if(statements.item(i) instanceof Element) {
                sqlList.add(i, Tool.getValue(((Element) statements.item(i)),
                    true, true));
            }
        }
        sqlMap.put(NODE_TEARDOWN, sqlList);

        // check
        node = Tool.getChildNodeByTagName(element, NODE_CHECK);
        statements = Tool.getChildNodesByTagName(node, NODE_STATEMENT);
        len = statements.getLength();
        sqlList = new ArrayList();

        for(int i = 0; i < len; i++) {
            if(statements.item(i) instanceof Element) {
                sqlList.add(i, Tool.getValue(((Element) statements.item(i)),
                    true, true));
            }
        }
        sqlMap.put(NODE_CHECK, sqlList);
    }

    /**
     * Stores every asset of one type, then its dependencies. With a null enumeration the loop is
     * skipped, and an empty dependency set is committed.
     */
    private void updateXAssets(String xassetType) throws Exception {
        XAssetEnumeration enu = null;

        try {
            enu = getXAssetEnumeration(xassetType);
            XAsset asset = null;
            XAssetDependency[] dep = null;
            // contains relies on XAssetDependency equality, so a dependency reported by several
            // assets of this type is stored once. Dependencies repeated across types are not
            // filtered.
            Vector depCol = new Vector();

            dbConn = getConnection();

            while(enu != null && enu.hasMoreElements()) {
                asset = (XAsset) enu.nextElement();

                insertAsset(asset);

                dep = asset.getDependencies();

                for(int j = 0; j < dep.length; j++) {
                    if(!depCol.contains(dep[j])) {
                        depCol.add(dep[j]);
                    }
                }
            }

            // Releases the enumeration before committing. Setting enu to null stops the catch
            // block from disposing it a second time.
            if(enu instanceof DisposableEnumeration) {
                ((DisposableEnumeration) enu).dispose();
                enu = null;
            }

            // Asset rows are committed before dependencies are written, so they persist even if
            // updateDeps fails and rolls back.
            dbConn.commit();

            updateDeps(depCol);
        }
        catch(Exception e) {
            if(enu instanceof DisposableEnumeration) {
                ((DisposableEnumeration) enu).dispose();
            }

            try {
                dbConn.rollback();
            }
            catch(Exception ex) {
            }

            throw e;
        }
    }

    /**
     * Writes one row per dependency: from_id is the depended-on asset, to_id is the depending
     * asset, and the description is the dependency's toString. Each insert prepares and closes its
     * own statement.
     */
    private void updateDeps(Vector depCol) throws Exception {
        try {
            Iterator iterator = depCol.iterator();
            XAssetDependency dependency = null;
            int fromID = 0;
            int toID = 0;
            String description = "";
            PreparedStatement stmt = null;

            dbConn = getConnection();

            while(iterator.hasNext()) {
                dependency = (XAssetDependency) iterator.next();

                // getAssetID can insert a placeholder row here when the depended-on asset has not
                // been stored yet.
                fromID = getAssetID(dependency.getDependedXAsset());
                toID = getAssetID(dependency.getDependingXAsset());
                description = dependency.toString();

                stmt = dbConn.prepareStatement(INSERT_INTO_ASSETS_DEPENDENCY_TABLE);
                stmt.setInt(1, fromID);
                stmt.setInt(2, toID);
                stmt.setString(3, description);
                stmt.executeUpdate();

                stmt.close();
            }

            dbConn.commit();
        }
        catch(Exception e) {
            try {
                dbConn.rollback();
            }
            catch(Exception ex) {
            }

            throw e;
        }
    }

    /**
     * Stores one enumerated asset. If getAssetID already made a placeholder for the same type,
     * owner and path, that row is marked existing. Otherwise a new row is inserted with the next
     * free id.
     */
    private void insertAsset(XAsset asset) throws Exception {
        int id = -1;
        String type = asset.getType();
        String path = asset.getPath();
        String user = asset.getUser();
        // A null user is stored as NONE, so owner matches the value that getAssetID writes and
        // looks up.
        String owner = user == null ? NONE : user;

        dbConn = getConnection();

        try {
            PreparedStatement stmt =
                dbConn.prepareStatement(GET_INEXISTENT_XASSET_ID);
            stmt.setString(1, type);
            stmt.setString(2, owner);
            stmt.setString(3, path);

            ResultSet rset = stmt.executeQuery();

            if(rset.next()) {
                id = rset.getInt(1);
            }

            rset.close();
            stmt.close();

            // A negative id means no placeholder was found; with ids 1 to 5 stored, the new row
            // gets id 6 from getXAssetMaxID.
            if(id < 0) {
                stmt = dbConn.prepareStatement(INSERT_INTO_ASSETS_TABLE);

                stmt.setInt(1, getXAssetMaxID());
                stmt.setString(2, type);
                stmt.setString(3, owner);
                stmt.setString(4, path);

                stmt.executeUpdate();

                stmt.close();
            }
            else {
                // Sets existing=1 on every row with this type, owner and path. The placeholder
                // keeps its id, so dependency rows that already point to it stay valid.
                stmt = dbConn.prepareStatement(UPGRATE_XASSET_EXISTING_STATUS);
                stmt.setString(1, type);
                stmt.setString(2, owner);
                stmt.setString(3, path);
                stmt.executeUpdate();
                stmt.close();
            }
        }
        catch(Exception e) {
            try {
                dbConn.rollback();
            }
            catch(Exception ex) {
            }

            throw e;
        }
    }

    /**
     * Returns the id of the stored row for this asset. If none exists, it inserts a row with the
     * next id and existing=0 and returns that id, so a dependency can be recorded before its
     * target is enumerated.
     */
    private int getAssetID(XAsset dependedXAsset) throws Exception {
        int id = -1;
        String type = dependedXAsset.getType();
        String path = dependedXAsset.getPath();
        String owner = dependedXAsset.getUser();

        dbConn = getConnection();

        try {
            PreparedStatement stmt = dbConn.prepareStatement(GET_XASSET_ID);
            stmt.setString(1, type);
            stmt.setString(2, owner == null ? NONE : owner);
            stmt.setString(3, path);

            ResultSet rset = stmt.executeQuery();

            if(rset.next()) {
                id = rset.getInt(1);
            }

            rset.close();
            stmt.close();

            if(id < 0) {
                stmt = dbConn.prepareStatement(INSERT_INTO_ASSETS_TABLE_VIRTUAL);

                id = getXAssetMaxID();

                stmt.setInt(1, id);
                stmt.setString(2, type);
                stmt.setString(3, owner == null ? NONE : owner);
                stmt.setString(4, path);
                // A zero here marks the row as a placeholder that GET_INEXISTENT_XASSET_ID can
                // find later.
                stmt.setInt(5, 0);  // 0 - setted as inexistent by default

                stmt.executeUpdate();

                stmt.close();
            }
        }
        catch(Exception e) {
            try {
                dbConn.rollback();
            }
            catch(Exception ex) {
            }

            throw e;
        }

        return id;
    }

    /**
     * Returns MAX(id)+1. On an empty table MAX yields SQL NULL, which getInt reads as 0, so the
     * first id is 1. With a largest id of 7 it returns 8.
     */
    private int getXAssetMaxID() throws Exception {
        int id = 0;

        dbConn = getConnection();

        try {
            PreparedStatement stmt = dbConn.prepareStatement(GET_XASSET_MAX_ID);
            ResultSet rset = stmt.executeQuery();
            rset.next();
            id = rset.getInt(1) + 1;

            rset.close();
            stmt.close();

            return id;
        }
        catch(Exception e) {
            try {
                dbConn.rollback();
            }
            catch(Exception ex) {
            }

            throw e;
        }
    }

    private Connection createConnection() {
        return DBConnectionPool.getDBConnectionPool().getConnection();
    }

    /**
     * Reuses the connection held in dbConn and takes one from the pool only when none is held. The
     * pool may return null, which the public methods check for.
     */
    private Connection getConnection() {
        if(dbConn == null) {
            dbConn = createConnection();
        }

        return dbConn;
    }

    /**
     * Expects dbConn to be set already. On failure it rolls back and rethrows, so the caller's own
     * rollback runs on a connection with nothing left to undo.
     */
    private void executeUpdate(String sql) throws Exception {
        try {
            PreparedStatement stmt = dbConn.prepareStatement(sql);
            stmt.executeUpdate();
            stmt.close();
        }
        catch(Exception e) {
            try {
                dbConn.rollback();
            }
            catch(Exception ex) {
            }

            throw e;
        }
    }

    /**
     * The one connection shared by all of this instance's methods. It is set lazily and cleared by
     * dispose.
     */
    private Connection dbConn;
    /**
     * Static across instances. It maps setUp, tearDown and check to lists of SQL strings, and also
     * serves as the lock for the one-time load.
     */
    private static HashMap sqlMap = new HashMap();
    private static boolean inited = false;
    /**
     * Static, so every call to getXAssetDAO or the constructor overwrites it for all instances.
     */
    private static String dbtype = null;
    private static final String DELETE_XASSET_DEP =
        "delete from assets_dependency_table";
    private static final String DELETE_XASSET = "delete from assets_table";
    private static final String GET_XASSET_ID =
        "select id from assets_table where type=? and owner=? and path=?";
    private static final String GET_XASSET_MAX_ID =
        "select MAX(id) from assets_table";
    private static final String INSERT_INTO_ASSETS_TABLE =
        "insert into assets_table(id, type, owner, path) values(?, ?, ?, ?)";
    private static final String INSERT_INTO_ASSETS_TABLE_VIRTUAL =
        "insert into assets_table" +
        "(id, type, owner, path, existing) values(?, ?, ?, ?, ?)";
    private static final String INSERT_INTO_ASSETS_DEPENDENCY_TABLE =
        "insert into assets_dependency_table" +
        "(from_id, to_id, description) values(?, ?, ?)";
    /**
     * Matches only placeholder rows, the existing=0 rows created by getAssetID.
     */
    private static final String GET_INEXISTENT_XASSET_ID =
        "select id from assets_table where type=? and owner=? and path=? " +
        "and existing=0";
    private static final String UPGRATE_XASSET_EXISTING_STATUS =
        "update assets_table set existing=1 " +
        "where type=? and owner=? and path=?";
    /**
     * A relative name, so getResourceAsStream resolves it inside this class's package.
     */
    private static String XASSET_DB_SCHEMA = "XAssetDBSchema.xml";
    private static String NODE_SETUP =  "setUp";
    private static String NODE_TEARDOWN = "tearDown";
    private static String NODE_CHECK = "check";
    private static String NODE_STATEMENT = "statement";
    /**
     * Stored owner for assets without a user, so owner lookups never bind null.
     */
    private static String NONE = "NONE";
}
