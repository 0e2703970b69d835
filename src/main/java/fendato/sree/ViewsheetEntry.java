package fendato.sree;

/**
 * A viewsheet in the report server's repository, as a link target: its identifier is the link.
 */
public class ViewsheetEntry {
   public ViewsheetEntry(String identifier) {
      this.identifier = identifier;
   }

   public String getIdentifier() {
      return identifier;
   }

   public String toString() {
      return identifier;
   }

   private String identifier;
}
