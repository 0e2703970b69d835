package fendato.uql.erm.gui;

import fendato.uql.erm.XRelationship;

import java.util.EventObject;

/**
 * Event describes the change of a physical model partition.
 */
public class PartitionChangeEvent extends EventObject {
   /**
    * Create an empty partition change event.
    * @param source the event source.
    */
   public PartitionChangeEvent(Object source) {
      // Neither table nor relationship is set, so both getters return null.
      super(source);
   }

   /**
    * Create an partition change event.
    * @param source the event source.
    * @param rel the added relationship.
    */
   public PartitionChangeEvent(Object source, XRelationship rel) {
      // Each constructor sets at most one of table and relationship; the other stays null.
      super(source);
      this.relationship = rel;
   }

   /**
    * Create an partition change event.
    * @param source the event source.
    * @param table the name of the table that is added/removed/changed.
    */
   public PartitionChangeEvent(Object source, String table) {
      super(source);
      this.table = table;
   }

   /**
    * Get table name.
    */
   public String getTable() {
      // Returns null unless the table constructor was used.
      return table;
   }

   /**
    * Get the added relationship.
    */
   public XRelationship getRelationship() {
      return relationship;
   }

   private String table;
   private XRelationship relationship;
}
