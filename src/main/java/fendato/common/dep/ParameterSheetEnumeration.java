/*
 * Enumerates parameter sheets by wrapping each name from LibManager in a ParameterSheetAsset as it
 * is requested.
 */
package fendato.common.dep;

import fendato.report.LibManager;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * ParameterSheetEnumeration enumerates the parameter sheets.
 *
 */
public class ParameterSheetEnumeration implements XAssetEnumeration {
   public ParameterSheetEnumeration() {
      LibManager manager = LibManager.getManager();
      penum = manager.getParameterSheets();
   }

   public boolean hasMoreElements() {
      return penum.hasMoreElements();
   }

   public Object nextElement() throws NoSuchElementException {
      // Elements are cast to String, so the library must enumerate parameter sheet names.
      String name = (String) penum.nextElement();
      return new ParameterSheetAsset(name);
   }

   private Enumeration penum;
}
