/*
 * Walks every report entry known to a server report manager and hands each one out wrapped in a
 * new RepletAsset. Report entries and archive entries are chained into one enumeration in the
 * constructor, and hasMoreElements and nextElement delegate to it.
 */
package fendato.common.dep;

import fendato.sree.internal.ServerReportManager;
import fendato.uql.asset.ReportEntry;
import fendato.util.EnumEnumeration;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * RepletEnumeration enumerates replet assets.
 */
public class RepletEnumeration implements XAssetEnumeration {
   /**
    * Create a new replet enumeration.
    */
   public RepletEnumeration() {
      super();
      manager = new ServerReportManager(null);
      Enumeration entries = manager.getReportEntries();
      Enumeration aentries = manager.getArchiveEntries();
      enumeration = new EnumEnumeration(
         new Enumeration[] { entries, aentries });
   }

   /**
    * Determine if there are any more elements.
    */
   public boolean hasMoreElements() {
      return enumeration.hasMoreElements();
   }

   /**
    * Get the next element.
    */
   public Object nextElement() throws NoSuchElementException {
      // Every element must be a ReportEntry, or the cast throws ClassCastException.
      ReportEntry entry = (ReportEntry) enumeration.nextElement();
      return new RepletAsset(entry);
   }

   private ServerReportManager manager;
   private Enumeration enumeration;
}
