package fendato.util;

import java.util.Enumeration;

/**
 * An enumeration that holds resources, released by dispose() when it is no longer used.
 */
public interface DisposableEnumeration extends Enumeration {
   /**
    * Release the resources held by this enumeration.
    */
   public void dispose();
}
