package fendato.uql;

/**
 * An object that holds a condition list.
 */
public interface ConditionListWrapper {
   ConditionList getConditionList();
}
