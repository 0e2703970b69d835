package fendato.uql.asset.internal;

import fendato.uql.asset.AssetEntry;
import fendato.util.Tool;
import fendato.util.XMLSerializable;

import java.io.PrintWriter;

/**
 * A folder of the asset repository: the entries it holds.
 */
public class AssetFolder implements XMLSerializable {
   public AssetFolder(AssetEntry[] entries) {
      this.entries = entries;
   }

   /**
    * Get the entries of the folder.
    */
   public AssetEntry[] getEntries() {
      return entries;
   }

   /**
    * Write the folder as an assetFolder element with an assetEntry element of each entry's
    * identifier.
    */
   public void writeXML(PrintWriter writer) {
      writer.println("<assetFolder>");

      for(int i = 0; i < entries.length; i++) {
         writer.println("<assetEntry>" + Tool.escape(entries[i].toIdentifier()) +
            "</assetEntry>");
      }

      writer.println("</assetFolder>");
   }

   private AssetEntry[] entries;
}
