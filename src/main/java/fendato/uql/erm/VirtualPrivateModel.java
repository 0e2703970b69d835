/*
 * Keeps a model's row conditions by name in insertion order, an optional HiddenColumns and a
 * lookup script. evaluate runs that script through run, which HiddenColumns and VpmCondition also
 * call, to decide if the model applies. The per-entity and per-attribute methods map the older
 * form onto the conditions map and the hidden column list. writeXML and parse write and read the
 * same parts, and clone copies them deeply.
 */
package fendato.uql.erm;

import fendato.uql.*;
import fendato.uql.jdbc.XFilterNode;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.*;
import org.mozilla.javascript.*;
import org.w3c.dom.Element;

/**
 * A virtual private model of a data model: conditions added to the queries on its tables and
 * columns hidden from some users. A lookup script decides if it applies to a query run; the
 * script sees the user, roles, groups, the query's tables and columns and the parameters.
 */
public class VirtualPrivateModel implements Cloneable, Serializable {
   public VirtualPrivateModel() {
   }

   public VirtualPrivateModel(String name) {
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

   /**
    * The lookup script: it applies where the script gives true (or is empty).
    */
   public String getScript() {
      return script;
   }

   public void setScript(String script) {
      this.script = script;
   }

   public void addCondition(VpmCondition cond) {
      // Conditions are keyed by name, so a second condition of the same name replaces the first
      // and keeps its place in the order.
      conditions.put(cond.getName(), cond);
   }

   public VpmCondition getCondition(String name) {
      return conditions.get(name);
   }

   public Enumeration<VpmCondition> getConditions() {
      return Collections.enumeration(new ArrayList<>(conditions.values()));
   }

   public void removeCondition(String name) {
      conditions.remove(name);
   }

   /**
    * The condition on an entity's table (the older form: a condition named by its entity, on
    * the table of the same name).
    */
   public XFilterNode getConditions(String entity) {
      VpmCondition cond = getCondition(entity);
      return cond == null ? null : cond.getCondition();
   }

   public void setConditions(String entity, XFilterNode condition) {
      VpmCondition cond = getCondition(entity);

      // A null condition removes the entry, and an existing one is changed in place. Otherwise a
      // new condition named after the entity is made on the table of the same name, so
      // setConditions("Orders", f) makes a condition Orders with table Orders.
      if(condition == null) {
         removeCondition(entity);
      }
      else if(cond != null) {
         cond.setCondition(condition);
      }
      else {
         cond = new VpmCondition(entity);
         cond.setTable(entity);
         cond.setCondition(condition);
         addCondition(cond);
      }
   }

   public String getPrivateName() {
      return getName();
   }

   public void setPrivateName(String name) {
      setName(name);
   }

   /**
    * The older form of the hidden columns: attributes by entity and name.
    */
   public int getHiddenAttributeCount() {
      // When no HiddenColumns object exists yet, nothing counts as hidden.
      return hidden == null ? 0 : Collections.list(hidden.getHiddenColumns()).size();
   }

   public AttributeRef getHiddenAttributeAt(int idx) {
      DataRef ref = Collections.list(hidden.getHiddenColumns()).get(idx);
      // Refs of another type are turned into an AttributeRef with the same entity and attribute.
      return ref instanceof AttributeRef ? (AttributeRef) ref :
         new AttributeRef(ref.getEntity(), ref.getAttribute());
   }

   public boolean isHidden(String entity, String attribute) {
      return hidden != null && Collections.list(hidden.getHiddenColumns()).contains(
         new AttributeRef(entity, attribute));
   }

   public void hideAttribute(String entity, String attribute) {
      if(hidden == null) {
         // The object is made on the first hide, so a model that never hides anything writes no
         // hidden element.
         hidden = new HiddenColumns();
      }

      // This check keeps the same attribute from being listed twice.
      if(!isHidden(entity, attribute)) {
         hidden.addHiddenColumn(new AttributeRef(entity, attribute));
      }
   }

   public void showAttribute(String entity, String attribute) {
      if(hidden != null) {
         // HiddenColumns has no way to remove a single column, so the list is copied, one match is
         // removed, and the rest are put back in their order.
         List<DataRef> refs = Collections.list(hidden.getHiddenColumns());
         refs.remove(new AttributeRef(entity, attribute));
         hidden.removeHiddenColumns();
         refs.forEach(hidden::addHiddenColumn);
      }
   }

   public HiddenColumns getHiddenColumns() {
      return hidden;
   }

   public void setHiddenColumns(HiddenColumns hidden) {
      this.hidden = hidden;
   }

   /**
    * Check if the model applies to a query run on the tables and columns.
    */
   public boolean evaluate(String[] tables, String[] columns, VariableTable vars,
                           XPrincipal user)
   {
      // An empty or blank script means the model applies to every run.
      if(script == null || script.trim().length() == 0) {
         return true;
      }

      Object val = run(script, tables, columns, vars, user);
      // Results that are not Boolean go through JavaScript truth rules: null (from undefined),
      // zero and the empty string count as false, and a non-empty string counts as true.
      return val instanceof Boolean ? (Boolean) val : Context.toBoolean(val);
   }

   /**
    * Run a script with the run's names: user, roles, groups, tables, columns, parameter.
    * Gives the script's value as a Java value.
    */
   static Object run(String script, String[] tables, String[] columns, VariableTable vars,
                     XPrincipal user)
   {
      // Each run enters a Rhino context for the current thread and leaves it in finally, even when
      // the script throws.
      Context cx = Context.enter();

      try {
         Scriptable scope = cx.initStandardObjects();
         // With no user, user is null and roles and groups are empty arrays.
         ScriptableObject.putProperty(scope, "user", user == null ? null : user.getName());
         ScriptableObject.putProperty(scope, "roles", array(cx, scope,
            user == null ? null : user.getRoles()));
         ScriptableObject.putProperty(scope, "groups", array(cx, scope,
            user == null ? null : user.getGroups()));
         ScriptableObject.putProperty(scope, "tables", array(cx, scope, tables));
         ScriptableObject.putProperty(scope, "columns", array(cx, scope, columns));
         Scriptable params = cx.newObject(scope);

         // Each parameter is put on the parameter object under its own key and converted to a
         // script value, so a script reads parameter.region for a key region.
         for(Enumeration<String> e = vars == null ? null : vars.keys();
             e != null && e.hasMoreElements();)
         {
            String key = e.nextElement();
            ScriptableObject.putProperty(params, key, Context.javaToJS(vars.get(key), scope));
         }

         ScriptableObject.putProperty(scope, "parameter", params);
         Object val = cx.evaluateString(scope, script, "vpm", 1, null);
         // An undefined result, such as from a script ending in a var statement, becomes null.
         return val instanceof Undefined ? null : Context.jsToJava(val, Object.class);
      }
      finally {
         Context.exit();
      }
   }

   private static Scriptable array(Context cx, Scriptable scope, String[] arr) {
      // A null array becomes an empty one, so scripts can test length without a null check.
      return cx.newArray(scope, arr == null ? new Object[0] :
         Arrays.copyOf(arr, arr.length, Object[].class));
   }

   void writeXML(PrintWriter writer) {
      writer.println("<vpm name=\"" + XMLUtil.encode(name) + "\">");

      if(description != null) {
         writer.println("<description>" + XMLUtil.encode(description) + "</description>");
      }

      if(script != null) {
         writer.println("<script>" + XMLUtil.encode(script) + "</script>");
      }

      for(VpmCondition cond : conditions.values()) {
         cond.writeXML(writer);
      }

      if(hidden != null) {
         hidden.writeXML(writer);
      }

      writer.println("</vpm>");
   }

   static VirtualPrivateModel parse(Element elem) {
      VirtualPrivateModel vpm = new VirtualPrivateModel(elem.getAttribute("name"));
      vpm.description = XMLUtil.getChildText(elem, "description");
      vpm.script = XMLUtil.getChildText(elem, "script");

      for(Element c : XMLUtil.getChildren(elem, "condition")) {
         vpm.addCondition(VpmCondition.parse(c));
      }

      Element h = XMLUtil.getChild(elem, "hidden");
      // A missing hidden element leaves hidden null, so the hidden-attribute methods treat the
      // model as hiding nothing.
      vpm.hidden = h == null ? null : HiddenColumns.parse(h);
      return vpm;
   }

   public Object clone() {
      try {
         VirtualPrivateModel vpm = (VirtualPrivateModel) super.clone();
         // A fresh map filled with cloned conditions, so edits to the copy's conditions do not
         // touch this model.
         vpm.conditions = new LinkedHashMap<>();

         for(VpmCondition cond : conditions.values()) {
            vpm.addCondition((VpmCondition) cond.clone());
         }

         vpm.hidden = hidden == null ? null : (HiddenColumns) hidden.clone();
         return vpm;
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
   private String script;
   private LinkedHashMap<String, VpmCondition> conditions = new LinkedHashMap<>();
   private HiddenColumns hidden;
}
