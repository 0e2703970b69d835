package fendato.report.internal.binding;

import java.util.Vector;

/**
 * The data source of a binding: its kind, the prefix (data source or data model) and the
 * source (query, logical model or asset) it names, and the sources joined to it.
 */
public class SourceAttr implements java.io.Serializable, Cloneable {
   /**
    * A query of the query registry.
    */
   public static final int QUERY = 0;
   /**
    * A logical model of a data model.
    */
   public static final int MODEL = 1;
   /**
    * A query of the report itself.
    */
   public static final int LOCAL_QUERY = 4;
   /**
    * A data source.
    */
   public static final int DATASOURCE = 5;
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

   private int type = QUERY;
   private String prefix;
   private String source;
   private Vector joins = new Vector();
}
