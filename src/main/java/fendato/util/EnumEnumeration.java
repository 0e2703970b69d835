package fendato.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Enumerates the elements of several enumerations, one after another, in the given order.
 */
public class EnumEnumeration implements Enumeration {
   /**
    * Chain enumerations; null items are skipped.
    */
   public EnumEnumeration(Enumeration[] enums) {
      this.enums = enums;
   }

   @Override
   public boolean hasMoreElements() {
      while(idx < enums.length) {
         if(enums[idx] != null && enums[idx].hasMoreElements()) {
            return true;
         }

         idx++;
      }

      return false;
   }

   @Override
   public Object nextElement() {
      if(!hasMoreElements()) {
         throw new NoSuchElementException();
      }

      return enums[idx].nextElement();
   }

   private Enumeration[] enums;
   private int idx;
}
