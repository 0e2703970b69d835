package fendato.uql.erm.gui;

import fendato.uql.*;
import fendato.uql.builder.PropertyPane;
import fendato.uql.erm.XDataModel;
import fendato.uql.jdbc.JDBCDataSource;
import fendato.uql.jdbc.util.JDBCUtil;
import fendato.uql.schema.XTypeNode;
import fendato.uql.util.XAgent;
import fendato.uql.util.rgraph.TableNode;
import java.util.*;

/**
 * The base of the data model panes: the data model edited, and the database meta data of its
 * data source (the tables, each table's columns and keys), read when asked to refresh.
 */
public abstract class MetaDataProperty extends PropertyPane implements MetaDataProvider {
   public void setDataModel(XDataModel model) throws Exception {
      this.model = model;
   }

   public XDataModel getDataModel() {
      return model;
   }

   /**
    * The data source of the data model.
    */
   public XDataSource getDataSource() {
      return model == null ? null : XFactory.getRepository().getDataSource(model.getDataSource());
   }

   /**
    * Read the data source's tables again.
    */
   public void refreshMetaData() throws Exception {
      XDataSource ds = getDataSource();
      tableMeta.clear();
      JDBCUtil.clearTableMeta();
      XNode root = ds == null ? null :
         XFactory.getRepository().getMetaData(getSession(), ds, null);
      meta = root == null ? null : new XNode(root.getName());
      tables = null;

      if(root != null) {
         tables = new XNode[root.getChildCount()];

         for(int i = 0; i < tables.length; i++) {
            tables[i] = root.getChild(i);
            String type = (String) tables[i].getAttribute("type");
            XNode parent = type == null ? meta : meta.getChild(type);

            if(parent == null) {
               meta.addChild(parent = new XNode(type));
            }

            parent.addChild(tables[i]);
         }
      }
   }

   /**
    * The meta data root (the tables under their types: TABLE, VIEW), or null before it is read.
    */
   public XNode getMetaData() {
      return meta;
   }

   /**
    * The tables of the data source, or null before they are read.
    */
   public XNode[] getTables() {
      return tables;
   }

   /**
    * A table with its columns and the foreign keys of its columns.
    */
   public TableNode getTableMetaData(XNode node) {
      XDataSource ds = getDataSource();
      String name = XAgent.getAgent(ds).getQualifiedName(node, ds);
      TableNode table = tableMeta.get(name);

      if(table != null || !(ds instanceof JDBCDataSource)) {
         return table;
      }

      table = new TableNode(name);
      table.setType((String) node.getAttribute("type"));
      table.setUserObject(node);

      try {
         XTypeNode cols = JDBCUtil.getTableColumns(node, XFactory.getRepository(), getSession(),
            (JDBCDataSource) ds);

         for(int i = 0; cols != null && i < cols.getChildCount(); i++) {
            table.addColumn(cols.getChild(i).getName(), cols.getChild(i));
         }

         XNode keys = (XNode) node.clone();
         keys.setAttribute("type", "FOREIGNKEY");
         XNode fks = XFactory.getRepository().getMetaData(getSession(), ds, keys);
         table.setKeyMetaDataAvailable(true);

         for(int i = 0; i < fks.getChildCount(); i++) {
            XNode fk = fks.getChild(i);
            table.addForeignKey((String) fk.getAttribute("fkColumnName"),
               fk.getAttribute("pkTableName") + "." + fk.getAttribute("pkColumnName"));
         }
      }
      catch(Exception ex) {
         XLog.print(ex);
      }

      tableMeta.put(name, table);
      return table;
   }

   /**
    * The primary key columns of a table (children with pkColumnName).
    */
   public XNode getPrimaryKeys(XNode node) throws Exception {
      XNode keys = (XNode) node.clone();
      keys.setAttribute("type", "PRIMARYKEY");
      return XFactory.getRepository().getMetaData(getSession(), getDataSource(), keys);
   }

   private XDataModel model;
   private XNode meta;
   private XNode[] tables;
   private final Map<String, TableNode> tableMeta = new HashMap<>();
}
