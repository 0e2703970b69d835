/*
 * Models a physical view as table names mapped to diagram bounds, an alias map from alias name to
 * the table it stands for, auto-alias settings keyed by table, and a list of relationships between
 * table names. Removing a table and renaming an alias keep the relationships in step with the
 * table map. getStatus, getUnjoinedTables and getCycleRelationships walk the relationships as an
 * undirected graph through reach. applyAutoAliases works on a deep clone and leaves the view
 * itself unchanged, and writeXML and parse round-trip tables, aliases, relationships and auto
 * aliases.
 */
package fendato.uql.erm;

import fendato.uql.XMLUtil;
import java.awt.*;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.*;
import org.w3c.dom.Element;

/**
 * A physical view of a data model: tables (and aliases of tables) placed on a diagram, and the
 * relationships (joins) between them.
 */
public class XPartition implements Cloneable, Serializable {
   public XPartition(String name) {
      this.name = name;
   }

   public String getName() {
      return name;
   }

   public void setName(String name) {
      this.name = name;
   }

   public String getDescription() {
      return description;
   }

   public void setDescription(String description) {
      this.description = description;
   }

   // tables

   public void addTable(String table) {
      // Cascades new tables 30 pixels apart on both axes: the first lands at (20, 20) and the
      // second at (50, 50), each 120 by 150.
      addTable(table, new Rectangle(20 + 30 * tables.size(), 20 + 30 * tables.size(), 120, 150));
   }

   public void addTable(String table, Point loc) {
      addTable(table, new Rectangle(loc.x, loc.y, 120, 150));
   }

   public void addTable(String table, Rectangle bounds) {
      // Adding a name already present replaces its bounds but keeps its first insertion position
      // in the map.
      tables.put(table, bounds);
   }

   public void removeTable(String table) {
      tables.remove(table);
      aliases.remove(table);
      autoAliases.remove(table);
      // Relationships on the table are removed as well, so reach and getStatus see no join to a
      // table that is gone.
      relationships.removeIf(r -> r.involves(table));
   }

   public boolean containsTable(String table) {
      return containsTable(table, true);
   }

   /**
    * Check if the view has the table.
    * @param autoAlias count the aliases the auto aliases make too.
    */
   public boolean containsTable(String table, boolean autoAlias) {
      if(tables.containsKey(table)) {
         return true;
      }

      if(autoAlias) {
         // With autoAlias set, a name also counts if an auto alias would create it as an incoming
         // join's alias, even before applyAutoAliases makes that table.
         for(AutoAlias alias : autoAliases.values()) {
            for(int i = 0; i < alias.getIncomingJoinCount(); i++) {
               if(table.equals(alias.getIncomingJoin(i).getAlias())) {
                  return true;
               }
            }
         }
      }

      return false;
   }

   public Enumeration<String> getTables() {
      return Collections.enumeration(new ArrayList<>(tables.keySet()));
   }

   public int getTableCount() {
      return tables.size();
   }

   public Rectangle getBounds(String table) {
      // Returns the stored Rectangle itself, so changing it moves the table; the result is null
      // when the table is unknown.
      return tables.get(table);
   }

   public void setBounds(String table, Rectangle bounds) {
      // Only updates tables already present; bounds for an unknown name are ignored rather than
      // adding a table.
      if(tables.containsKey(table)) {
         tables.put(table, bounds);
      }
   }

   public Point getLocation(String table) {
      Rectangle bounds = tables.get(table);
      return bounds == null ? null : bounds.getLocation();
   }

   // aliases

   public boolean isAlias(String table) {
      return aliases.containsKey(table);
   }

   /**
    * The table an alias stands for, else null.
    */
   public String getAliasTable(String alias) {
      return aliases.get(alias);
   }

   /**
    * The table an alias stands for.
    * @param real follow aliases of aliases to the real table; a name that is no alias is
    * returned as it is.
    */
   public String getAliasTable(String alias, boolean real) {
      if(!real) {
         return getAliasTable(alias);
      }

      String table = alias;
      Set<String> seen = new HashSet<>();

      // Follows the chain until a name is no alias, and the seen set stops a loop. Example: with X
      // to Y and Y to T, X gives T; with X to Y and Y to X, X gives X.
      while(aliases.containsKey(table) && seen.add(table)) {
         table = aliases.get(table);
      }

      return table;
   }

   public void setAliasTable(String alias, String table) {
      if(table == null) {
         aliases.remove(alias);
      }
      else {
         aliases.put(alias, table);
      }
   }

   /**
    * Rename an alias table.
    * @param source the data source (unused by the view itself).
    */
   public void renameAlias(String source, String oldName, String newName) {
      // Either entry may be absent: only what exists under the old name is moved, so renaming a
      // plain table also works.
      Rectangle bounds = tables.remove(oldName);
      String table = aliases.remove(oldName);

      if(bounds != null) {
         tables.put(newName, bounds);
      }

      if(table != null) {
         aliases.put(newName, table);
      }

      for(XRelationship r : relationships) {
         if(oldName.equals(r.getIndependentTable())) {
            r.setIndependentTable(newName);
         }

         if(oldName.equals(r.getDependentTable())) {
            r.setDependentTable(newName);
         }
      }
   }

   public AutoAlias getAutoAlias(String table) {
      return autoAliases.get(table);
   }

   public void setAutoAlias(String table, AutoAlias alias) {
      if(alias == null) {
         autoAliases.remove(table);
      }
      else {
         autoAliases.put(table, alias);
      }
   }

   /**
    * A copy of the view where each auto alias is made: a table gets an alias for each table
    * that joins to it, and those joins go to the alias.
    */
   public XPartition applyAutoAliases() {
      // Cloning first means the tables and relationships changed below belong only to the copy;
      // clearing the copy's auto aliases leaves it with none still to apply.
      XPartition copy = (XPartition) clone();
      copy.autoAliases.clear();

      for(Map.Entry<String, AutoAlias> e : autoAliases.entrySet()) {
         String table = e.getKey();
         AutoAlias auto = e.getValue();
         // Collects every source table of the incoming joins, so kept outgoing joins are not
         // copied for tables that get their own alias.
         Set<String> sources = new HashSet<>();

         for(int i = 0; i < auto.getIncomingJoinCount(); i++) {
            sources.add(auto.getIncomingJoin(i).getSourceTable());
         }

         for(int i = 0; i < auto.getIncomingJoinCount(); i++) {
            AutoAlias.IncomingJoin join = auto.getIncomingJoin(i);
            String alias = join.getAlias();
            Rectangle bounds = getBounds(table);
            // Each alias is offset 20 pixels per position from the original table's bounds, which
            // are read from this view: the second alias lands 40 pixels right and down. Without
            // bounds it goes to the origin.
            copy.addTable(alias, bounds == null ? new Rectangle(0, 0, 120, 150) :
               new Rectangle(bounds.x + 20 * (i + 1), bounds.y + 20 * (i + 1),
               bounds.width, bounds.height));
            copy.setAliasTable(alias, table);

            // Iterates a copy of the list, since matching relationships are removed and added
            // inside the loop.
            for(XRelationship r : new ArrayList<>(copy.relationships)) {
               // A join between the table and this join's source is moved onto the alias,
               // replacing the original.
               if(r.involves(table) && r.involves(join.getSourceTable())) {
                  copy.relationships.remove(r);
                  copy.relationships.add(replace(r, table, alias));
               }
               else if(join.isKeepOutgoing() && r.involves(table)) {
                  String other = table.equals(r.getIndependentTable()) ?
                     r.getDependentTable() : r.getIndependentTable();

                  if(!sources.contains(other)) {
                     copy.relationships.add(replace(r, table, alias));
                  }
               }
            }
         }

         // the table stays only for the joins no incoming join took
         boolean used = false;

         for(XRelationship r : copy.relationships) {
            used |= r.involves(table);
         }

         if(!used) {
            copy.tables.remove(table);
         }
      }

      return copy;
   }

   private static XRelationship replace(XRelationship r, String table, String alias) {
      // Clones before renaming, so the relationship being replaced keeps its tables; both ends
      // change for a self-join.
      XRelationship rel = (XRelationship) r.clone();

      if(table.equals(rel.getIndependentTable())) {
         rel.setIndependentTable(alias);
      }

      if(table.equals(rel.getDependentTable())) {
         rel.setDependentTable(alias);
      }

      return rel;
   }

   // relationships

   public void addRelationship(XRelationship rel) {
      // Relies on XRelationship equality, so a relationship equal to one already in the list is
      // not added twice.
      if(!relationships.contains(rel)) {
         relationships.add(rel);
      }
   }

   public void removeRelationship(XRelationship rel) {
      relationships.remove(rel);
   }

   public Enumeration<XRelationship> getRelationships() {
      return Collections.enumeration(new ArrayList<>(relationships));
   }

   public int getRelationshipCount() {
      return relationships.size();
   }

   /**
    * The first relationship between two tables (either way), else null.
    */
   public XRelationship findRelationship(String table1, String table2) {
      for(XRelationship r : relationships) {
         // Passing the same name twice returns the first relationship involving that table, not
         // only a self-join.
         if(r.involves(table1) && r.involves(table2)) {
            return r;
         }
      }

      return null;
   }

   /**
    * The state of the view: 0 all tables joined without cycles, 1 the joins make a cycle,
    * 2 some tables are not joined to the others.
    */
   public int getStatus() {
      // A cycle outranks unjoined tables, so a view with both reports 1; an empty view reports 0.
      if(!getCycleRelationships().isEmpty()) {
         return 1;
      }

      return getUnjoinedTables().length > 0 ? 2 : 0;
   }

   /**
    * The tables not joined to the first table, directly or through others.
    */
   public String[] getUnjoinedTables() {
      if(tables.isEmpty()) {
         return new String[0];
      }

      // The walk starts from the first table in insertion order and counts weak joins as links.
      // Example: tables A, B and C with only A joined to B give [C].
      Set<String> reached = reach(tables.keySet().iterator().next(), null);
      java.util.List<String> list = new ArrayList<>();

      for(String table : tables.keySet()) {
         if(!reached.contains(table)) {
            list.add(table);
         }
      }

      return list.toArray(new String[0]);
   }

   public Set<XRelationship> getCycleRelationships() {
      return getCycleRelationships(true);
   }

   /**
    * The relationships that lie on a cycle of joins: their tables stay joined without them.
    * @param ignoreWeak leave weak joins out.
    */
   public Set<XRelationship> getCycleRelationships(boolean ignoreWeak) {
      Set<XRelationship> set = new HashSet<>();

      for(XRelationship r : relationships) {
         // Skips self-joins, and weak joins when ignoreWeak is set; && binds tighter than ||.
         if(ignoreWeak && r.isWeakJoin() || r.getIndependentTable().equals(r.getDependentTable()))
         {
            continue;
         }

         XRelationship[] pair = {r};

         // A relationship is on a cycle when its dependent table is still reachable from its
         // independent table with every join between those two tables left out, so parallel joins
         // between one pair do not count. Example: A-B, B-C and C-A each report a cycle; two A-B
         // joins alone report none.
         if(reach(r.getIndependentTable(), pair, ignoreWeak).contains(r.getDependentTable())) {
            set.add(r);
         }
      }

      return set;
   }

   private Set<String> reach(String from, XRelationship[] without) {
      return reach(from, without, false);
   }

   /**
    * The tables joined to a table, leaving out the joins between the tables of a relationship.
    */
   private Set<String> reach(String from, XRelationship[] without, boolean ignoreWeak) {
      Set<String> reached = new HashSet<>();
      Deque<String> todo = new ArrayDeque<>();
      // Breadth-first walk that treats each relationship as undirected; reached doubles as the
      // visited set, so each table is queued at most once.
      reached.add(from);
      todo.add(from);

      while(!todo.isEmpty()) {
         String table = todo.poll();

         for(XRelationship r : relationships) {
            // Leaves out every join between the two tables of without[0] in either direction, weak
            // joins when asked, and joins that don't touch the current table.
            if(without != null && r.involves(without[0].getIndependentTable()) &&
               r.involves(without[0].getDependentTable()) || ignoreWeak && r.isWeakJoin() ||
               !r.involves(table))
            {
               continue;
            }

            String other = table.equals(r.getIndependentTable()) ? r.getDependentTable() :
               r.getIndependentTable();

            if(reached.add(other)) {
               todo.add(other);
            }
         }
      }

      return reached;
   }

   void writeXML(PrintWriter writer) {
      writer.println("<partition name=\"" + XMLUtil.encode(name) + "\">");

      if(description != null) {
         writer.println("<description>" + XMLUtil.encode(description) + "</description>");
      }

      for(Map.Entry<String, Rectangle> e : tables.entrySet()) {
         Rectangle b = e.getValue();
         // The alias attribute carries the table an alias stands for; alias entries whose name is
         // not in the table map are not written.
         String alias = aliases.get(e.getKey());
         writer.println("<table name=\"" + XMLUtil.encode(e.getKey()) + "\" x=\"" + b.x +
            "\" y=\"" + b.y + "\" w=\"" + b.width + "\" h=\"" + b.height + "\"" +
            (alias == null ? "" : " alias=\"" + XMLUtil.encode(alias) + "\"") + "/>");
      }

      for(XRelationship r : relationships) {
         r.writeXML(writer);
      }

      for(Map.Entry<String, AutoAlias> e : autoAliases.entrySet()) {
         writer.println("<autoalias table=\"" + XMLUtil.encode(e.getKey()) + "\">");
         AutoAlias auto = e.getValue();

         for(int i = 0; i < auto.getIncomingJoinCount(); i++) {
            AutoAlias.IncomingJoin j = auto.getIncomingJoin(i);
            // Each incoming join is written with its source, alias, prefix and keep flag, and
            // parse reads them back under the same attribute names.
            writer.println("<join source=\"" + XMLUtil.encode(j.getSourceTable()) +
               "\" alias=\"" + XMLUtil.encode(j.getAlias()) + "\" prefix=\"" +
               XMLUtil.encode(j.getPrefix()) + "\" keep=\"" + j.isKeepOutgoing() + "\"/>");
         }

         writer.println("</autoalias>");
      }

      writer.println("</partition>");
   }

   static XPartition parse(Element elem) {
      XPartition p = new XPartition(elem.getAttribute("name"));
      p.description = XMLUtil.getChildText(elem, "description");

      for(Element t : XMLUtil.getChildren(elem, "table")) {
         // Bounds must be whole numbers: a missing or non-numeric x, y, w or h makes
         // Integer.parseInt throw NumberFormatException.
         p.tables.put(t.getAttribute("name"), new Rectangle(
            Integer.parseInt(t.getAttribute("x")), Integer.parseInt(t.getAttribute("y")),
            Integer.parseInt(t.getAttribute("w")), Integer.parseInt(t.getAttribute("h"))));

         if(t.hasAttribute("alias")) {
            p.aliases.put(t.getAttribute("name"), t.getAttribute("alias"));
         }
      }

      for(Element r : XMLUtil.getChildren(elem, "relationship")) {
         p.relationships.add(XRelationship.parse(r));
      }

      for(Element a : XMLUtil.getChildren(elem, "autoalias")) {
         AutoAlias auto = new AutoAlias();

         for(Element j : XMLUtil.getChildren(a, "join")) {
            AutoAlias.IncomingJoin join = new AutoAlias.IncomingJoin();
            join.setSourceTable(j.getAttribute("source"));
            join.setAlias(j.getAttribute("alias"));
            join.setPrefix(j.getAttribute("prefix"));
            join.setKeepOutgoing("true".equals(j.getAttribute("keep")));
            auto.addIncomingJoin(join);
         }

         p.autoAliases.put(a.getAttribute("table"), auto);
      }

      return p;
   }

   public Object clone() {
      try {
         XPartition p = (XPartition) super.clone();
         // Rectangles are copied because they are mutable and handed out by getBounds; a
         // LinkedHashMap keeps the table order.
         p.tables = new LinkedHashMap<>();

         for(Map.Entry<String, Rectangle> e : tables.entrySet()) {
            p.tables.put(e.getKey(), new Rectangle(e.getValue()));
         }

         p.aliases = new HashMap<>(aliases);
         p.autoAliases = new LinkedHashMap<>();

         for(Map.Entry<String, AutoAlias> e : autoAliases.entrySet()) {
            p.autoAliases.put(e.getKey(), (AutoAlias) e.getValue().clone());
         }

         p.relationships = new ArrayList<>();

         for(XRelationship r : relationships) {
            p.relationships.add((XRelationship) r.clone());
         }

         return p;
      }
      catch(CloneNotSupportedException ex) {
         throw new RuntimeException(ex);
      }
   }

   public String toString() {
      return name;
   }

   private String name;
   private String description;
   /**
    * Insertion order matters: getUnjoinedTables starts from the first key, and writeXML writes
    * tables in this order.
    */
   private LinkedHashMap<String, Rectangle> tables = new LinkedHashMap<>();
   /**
    * Maps an alias name to the table it stands for, which may itself be an alias.
    */
   private Map<String, String> aliases = new HashMap<>();
   /**
    * Keyed by the table whose incoming joins get aliases in applyAutoAliases.
    */
   private LinkedHashMap<String, AutoAlias> autoAliases = new LinkedHashMap<>();
   private java.util.List<XRelationship> relationships = new ArrayList<>();
}
