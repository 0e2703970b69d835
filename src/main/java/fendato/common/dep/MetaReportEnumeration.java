/*
 * Enumerates meta-reports by turning each name from LibManager into a MetaReportAsset as it is
 * requested.
 */
package fendato.common.dep;

import fendato.report.LibManager;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * MetaReportEnumeration enumerates the meta-reports.
 *
 */
public class MetaReportEnumeration implements XAssetEnumeration {
   public MetaReportEnumeration() {
      LibManager manager = LibManager.getManager();
      menum = manager.getMetaReports();
   }

   public boolean hasMoreElements() {
      return menum.hasMoreElements();
   }

   public Object nextElement() throws NoSuchElementException {
      // Elements are cast to String, so the library must enumerate meta-report names.
      String name = (String) menum.nextElement();
      return new MetaReportAsset(name);
   }

   private Enumeration menum;
}
