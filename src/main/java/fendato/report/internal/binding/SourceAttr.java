package fendato.report.internal.binding;

import java.util.Vector;

/**
 * The data source of a binding: its kind, the prefix (data source or data model) and the
 * source (query, logical model or asset) it names, and the sources joined to it.
 */
public class SourceAttr implements java.io.Serializable, Cloneable,
   fendato.uql.util.XSourceInfo
{
   /**
    * A query of the query registry.
    */
   public static final int QUERY = 0;
   /**
    * A logical model of a data model.
    */
   public static final int MODEL = 1;
   /**
    * The data of another element of the report.
    */
   public static final int REPORT = 2;
   /**
    * A parameter of the report.
    */
   public static final int PARAMETER = 3;
   /**
    * A query of the report itself.
    */
   public static final int LOCAL_QUERY = 4;
   /**
    * A data source.
    */
   public static final int DATASOURCE = 5;
   /**
    * The data embedded in the element.
    */
   public static final int EMBEDDED_DATA = 6;
   /**
    * An asset (worksheet) of the asset repository, by its entry identifier.
    */
   public static final int ASSET = 7;

   public SourceAttr() {
   }

   public SourceAttr(int type, String prefix, String source) {
      this.type = type;
      this.prefix = prefix;
      this.source = source;
   }

   public int getType() {
      return type;
   }

   public void setType(int type) {
      this.type = type;
   }

   public void setPrefix(String prefix) {
      this.prefix = prefix;
   }

   public void setSource(String source) {
      this.source = source;
   }

   /**
    * Get the label of the source: the description set, else the source it names.
    */
   public String getDescription() {
      return desc != null ? desc : source;
   }

   public void setDescription(String desc) {
      this.desc = desc;
   }

   /**
    * Get a property of the source (e.g. a query's parameter), or null.
    */
   public String getProperty(String name) {
      return (String) props.get(name);
   }

   /**
    * Set a property; null removes it.
    */
   public void setProperty(String name, String value) {
      if(value == null) {
         props.remove(name);
      }
      else {
         props.put(name, value);
      }
   }

   /**
    * Get the names of the properties.
    */
   public java.util.Enumeration getProperties() {
      return props.keys();
   }

   /**
    * Same as isEmpty: the binding names no source.
    */
   public boolean isBlank() {
      return isEmpty();
   }

   public String getPrefix() {
      return prefix;
   }

   public String getSource() {
      return source;
   }

   /**
    * Check if the binding names no source.
    */
   public boolean isEmpty() {
      return source == null || source.length() == 0;
   }

   public int getJoinSourceCount() {
      return joins.size();
   }

   public SourceAttr getJoinSource(int idx) {
      return (SourceAttr) joins.elementAt(idx);
   }

   public void addJoinSource(SourceAttr attr) {
      joins.addElement(attr);
   }

   public void removeAllJoinSources() {
      joins.removeAllElements();
   }

   public int getJoinRelationCount() {
      return relations.size();
   }

   public JoinInfo getJoinRelation(int idx) {
      return (JoinInfo) relations.elementAt(idx);
   }

   public void addJoinRelation(JoinInfo info) {
      relations.addElement(info);
   }

   public void removeAllJoinRelations() {
      relations.removeAllElements();
   }

   /**
    * Get a key that names the source (its type, prefix and source) uniquely.
    */
   public String getUniqueKey() {
      return type + ":" + (prefix == null ? "" : prefix) + ":" + source;
   }

   public boolean equals(Object obj) {
      if(!(obj instanceof SourceAttr)) {
         return false;
      }

      SourceAttr attr = (SourceAttr) obj;
      return type == attr.type && java.util.Objects.equals(prefix, attr.prefix) &&
         java.util.Objects.equals(source, attr.source);
   }

   public int hashCode() {
      return source == null ? type : source.hashCode() + type;
   }

   public String toString() {
      return prefix == null || prefix.length() == 0 ? String.valueOf(source) :
         prefix + "." + source;
   }

   public Object clone() {
      try {
         SourceAttr attr = (SourceAttr) super.clone();
         attr.joins = new Vector();

         for(int i = 0; i < joins.size(); i++) {
            attr.joins.addElement(getJoinSource(i).clone());
         }

         attr.relations = (Vector) relations.clone();
         attr.props = (java.util.Hashtable) props.clone();
         return attr;
      }
      catch(CloneNotSupportedException ex) {
         return null;
      }
   }

   private int type = QUERY;
   private String prefix;
   private String source;
   private String desc;
   private Vector joins = new Vector();
   private Vector relations = new Vector();
   private java.util.Hashtable props = new java.util.Hashtable();
}
