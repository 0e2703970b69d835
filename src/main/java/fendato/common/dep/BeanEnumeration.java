package fendato.common.dep;

import fendato.report.LibManager;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * A specialized enumeration factory for getting report bean entries.
 *
 */
public class BeanEnumeration implements XAssetEnumeration {
   /**
    * Create a report bean asset enumerator instance.
    */
   public BeanEnumeration() {
      // The bean names are taken once, when the enumeration is created.
      benum = LibManager.getManager().getBeans();
   }

   /**
    * Get a boolean value to indicate whether there are more elements to be
    * iterated. This method is identical to the method in Enumeration
    * interface. The elements in this type of enumerator are XAssets.
    * @return a boolean value to indicate whether there are more elements
    * to be iterated.
    */
   public boolean hasMoreElements() {
      return benum.hasMoreElements();
   }

   /**
    * Get the next element in this iterator. This method is identical to the
    * method in Enumeration interface. The elements in this type of enumerator
    * are XAssets. Each element is an object of BeanAsset.
    * @return the next element (XAsset) in this iterator.
    * @throws NoSuchElementException if no more elements exist.
    */
   public Object nextElement() throws NoSuchElementException {
      String bean = (String) benum.nextElement();
      // Each name is wrapped in a new BeanAsset, so its path is the bean name. Past the end, the
      // underlying enumeration throws NoSuchElementException.
      return new BeanAsset(bean);
   }

   private Enumeration benum;
}
