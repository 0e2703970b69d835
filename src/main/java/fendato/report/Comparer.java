package fendato.report;

/**
 * Compares two values for sorting.
 */
public interface Comparer {
   /**
    * Negative, zero or positive as the first value sorts before, with or after the second.
    */
   int compare(Object v1, Object v2);
}
