package fendato.report.design;

import fendato.report.SectionBand;
import fendato.report.SectionLens;
import fendato.report.internal.info.SectionBandInfo;
import fendato.util.Catalog;

/**
 * SectionBandWrapper, represents a section band in the element tree.
 */
class SectionBandWrapper {
   /**
    * Create a section band wrapper.
    */
   public SectionBandWrapper(SectionLens section, int occ, int bandIdx) {
      int hcount, ccount;
  
      // Band indexes run headers first, then content, then footers. With 2 headers and 3 content
      // bands, index 4 is content band 2 and index 5 is footer 0.
      if(bandIdx < (hcount = getHeaderBandCount(section))) {
         obj = section.getSectionHeader()[bandIdx];

         if(obj != null) {
            String hstr = Catalog.getCatalog().getString("Header");

            this.id = hstr + ((occ > 0) ? ("#" + occ) : "");
         }
      }
      else if((bandIdx -= hcount) < (ccount = getContentBandCount(section))) {
         // Content that is not a band array counts as one slot, matching getContentBandCount().
         obj = section.getSectionContent();

         if(obj instanceof SectionLens) {
            obj = (SectionLens) obj;
         }
         else if(obj instanceof SectionBand[]) {
            obj = ((SectionBand[]) obj)[bandIdx];
         }

         if(obj != null) {  // only defined bands get an id
            String cstr = Catalog.getCatalog().getString("Content");

            // Content band 0 gets the plain label. Later bands add the code from SectionBandInfo.
            this.id = cstr + ((bandIdx > 0) ?
                                      (" " + SectionBandInfo.getBandCode(bandIdx)) : "");
         }
      }
      else {
         SectionBand[] footers = section.getSectionFooter();
         // bandIdx already had the header count subtracted, so removing the content count gives
         // the footer position.
         obj = footers[bandIdx - ccount];

         if(obj != null) {
            String fstr = Catalog.getCatalog().getString("Footer");

            this.id = fstr + ((occ > 0) ? ("#" + occ) : "");
         }
      }
   }

   public String getType() {
      return "SectionBand";
   }

   /**
    * Get the string representation of the section band wrapper.
    */
   public String toString() {
      return getID();
   }

   /**
    * Get the id of the wrapper.
    */
   public String getID() {
      return id;
   }

   /**
    * Get the section band object.
    */
   public Object getObject() {
      return obj;
   }

   /**
    * Check if equals to an object.
    */
   public boolean equals(Object obj) {
      // Equality depends only on the id label, not on the wrapped band.
      if(obj instanceof SectionBandWrapper) {
         return ((SectionBandWrapper) obj).getID().equals(getID());
      }

      return false;
   }

   /**
    * Get the number of header bands in a section lens.
    */
   public static int getHeaderBandCount(SectionLens section) {
      SectionBand[] bands = section.getSectionHeader();

      return bands == null ? 0 : bands.length;
   }

   /**
    * Get the number of content bands in a section lens.
    */
   public static int getContentBandCount(SectionLens section) {
      Object obj = section.getSectionContent();

      // Non-array content, including a nested SectionLens, occupies exactly one index.
      return obj instanceof SectionBand[] ? ((SectionBand[]) obj).length : 1;
   }

   /**
    * Get the number of footer bands in a section lens.
    */
   public static int getFooterBandCount(SectionLens section) {
      SectionBand[] bands = section.getSectionFooter();

      return bands == null ? 0 : bands.length;
   }

   /**
    * Get the section band index in a section lens.
    */
   public static int getBandIndex(SectionLens section, Object obj) {
      // Returns the same combined header, content, footer index used by the constructor, or -1 if
      // obj is not found. Matching is by identity.
      int idx = 0;

      SectionBand[] bands = section.getSectionHeader();
      
      for(int i = 0; i < bands.length; i++, idx++) {
         if(bands[i] == obj) {
            return idx;
         }
      }

      Object content = section.getSectionContent();

      if(content == obj) {
         return idx;
      }
      else if(content instanceof SectionBand[]) {
         bands = (SectionBand[]) content;

         for(int i = 0; i < bands.length; i++, idx++) {
            if(bands[i] == obj) {
               return idx;
            }
         }
      }
      else {
         // Skip the single slot taken by non-array content that did not match.
         idx++;
      }

      bands = section.getSectionFooter();

      for(int i = 0; i < bands.length; i++, idx++) {
         if(bands[i] == obj) {
            return idx;
         }
      }

      return -1;
   }

   String id = null;
   Object obj;
}
