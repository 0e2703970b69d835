package fendato.uql.object;

import fendato.uql.schema.XTypeNode;

/**
 * Tells the attributes (columns) of the objects of a class, where the bean properties don't.
 */
public interface DataHelper {
   XTypeNode[] getAttributes(Class cls);
}
