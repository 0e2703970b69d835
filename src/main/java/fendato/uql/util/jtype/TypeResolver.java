package fendato.uql.util.jtype;

/**
 * Tells the class of the elements of a collection the type parser can't see.
 */
public interface TypeResolver {
   /**
    * The class of the elements of the named collection; throws CancelException where the user
    * cancels.
    */
   Class getType(String name);
}
