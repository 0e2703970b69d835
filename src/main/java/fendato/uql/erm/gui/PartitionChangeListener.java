/*
 * Declares four callbacks for partition changes; each receives a PartitionChangeEvent carrying a
 * table name, a relationship, or neither.
 */
package fendato.uql.erm.gui;

/**
 * Interface for listening to partition changes.
 */
public interface PartitionChangeListener {
   public void relationshipAdded(PartitionChangeEvent event);
   public void tableRemoved(PartitionChangeEvent event);
   public void aliasAdded(PartitionChangeEvent event);
   public void tablePropertiesChanged(PartitionChangeEvent event);
}
