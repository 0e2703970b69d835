/*
 * Adapts an iterator to the enumeration interface by passing each call straight to it, so an
 * exhausted iterator throws on nextElement.
 */
package fendato.util;

import java.util.Enumeration;
import java.util.Iterator;

/**
 * An enumeration over an iterator.
 */
public class IteratorEnumeration implements Enumeration {
   public IteratorEnumeration(Iterator iterator) {
      this.iterator = iterator;
   }

   public boolean hasMoreElements() {
      return iterator.hasNext();
   }

   public Object nextElement() {
      return iterator.next();
   }

   private Iterator iterator;
}
