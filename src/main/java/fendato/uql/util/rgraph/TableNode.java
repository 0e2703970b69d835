package fendato.uql.util.rgraph;

import fendato.uql.XNode;
import java.awt.Point;
import java.util.*;

/**
 * A table of the relation graph: its name and alias, its columns (with their type nodes), the
 * relations from its columns, the foreign keys its columns refer to, and where it stands.
 */
public class TableNode implements Cloneable {
   public TableNode(String name) {
      this.name = name;
      this.alias = name;
   }

   public String getName() {
      return name;
   }

   public void setName(String name) {
      this.name = name;
   }

   public String getAlias() {
      return alias;
   }

   public void setAlias(String alias) {
      this.alias = alias;
   }

   /**
    * The table type (TABLE, VIEW ...).
    */
   public String getType() {
      return type;
   }

   public void setType(String type) {
      this.type = type;
   }

   public Object getUserObject() {
      return userObject;
   }

   public void setUserObject(Object obj) {
      this.userObject = obj;
   }

   public Point getLocation() {
      return location;
   }

   public void setLocation(Point location) {
      this.location = location;
   }

   public Point getScrollLocation() {
      return scroll;
   }

   public void setScrollLocation(Point scroll) {
      this.scroll = scroll;
   }

   public void addColumn(String column, XNode type) {
      columns.add(column);
      types.add(type);
   }

   public int getColumnCount() {
      return columns.size();
   }

   public String getColumn(int idx) {
      return columns.get(idx);
   }

   public XNode getColumnType(int idx) {
      return types.get(idx);
   }

   public int findColumn(String column) {
      return columns.indexOf(column);
   }

   public void addRelation(String column, Relation rel) {
      relations.computeIfAbsent(column, k -> new ArrayList<>()).add(rel);
   }

   public void removeRelation(String column, Relation rel) {
      List<Relation> list = relations.get(column);

      if(list != null) {
         list.remove(rel);
      }
   }

   public Relation[] getRelations(String column) {
      List<Relation> list = relations.get(column);
      return list == null ? new Relation[0] : list.toArray(new Relation[0]);
   }

   /**
    * Remove the relations to a table.
    */
   public void removeRelations(TableNode table) {
      for(List<Relation> list : relations.values()) {
         list.removeIf(r -> r.getTable() == table);
      }
   }

   /**
    * Record that a column refers to the column of another table ("table.column").
    */
   public void addForeignKey(String column, String ref) {
      keyMeta = true;
      int dot = ref.lastIndexOf('.');
      fkeys.computeIfAbsent(column, k -> new Vector<>()).add(
         new String[] {ref.substring(0, dot), ref.substring(dot + 1)});
   }

   /**
    * The {table, column} pairs a column refers to, or null.
    */
   public List<String[]> getForeignKeys(String column) {
      return fkeys.get(column);
   }

   /**
    * Check if the database gave the key relations of the table.
    */
   public boolean isKeyMetaDataAvailable() {
      return keyMeta;
   }

   public void setKeyMetaDataAvailable(boolean keyMeta) {
      this.keyMeta = keyMeta;
   }

   public Object clone() {
      try {
         TableNode node = (TableNode) super.clone();
         node.columns = new ArrayList<>(columns);
         node.types = new ArrayList<>(types);
         node.relations = new LinkedHashMap<>();
         node.fkeys = new LinkedHashMap<>(fkeys);
         return node;
      }
      catch(CloneNotSupportedException ex) {
         throw new RuntimeException(ex);
      }
   }

   public String toString() {
      return alias;
   }

   private String name;
   private String alias;
   private String type = "TABLE";
   private Object userObject;
   private Point location;
   private Point scroll;
   private boolean keyMeta;
   private List<String> columns = new ArrayList<>();
   private List<XNode> types = new ArrayList<>();
   private Map<String, List<Relation>> relations = new LinkedHashMap<>();
   private Map<String, List<String[]>> fkeys = new LinkedHashMap<>();
}
