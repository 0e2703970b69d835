package fendato.report;

/**
 * A hyperlink of an element: the link (a URL, or the report it opens) that a click on the
 * element follows.
 */
public class Hyperlink implements Cloneable, java.io.Serializable {
   public Hyperlink() {
   }

   public Hyperlink(String link) {
      this.link = link;
   }

   public String getLink() {
      return link;
   }

   public void setLink(String link) {
      this.link = link;
   }

   public Object clone() {
      try {
         return super.clone();
      }
      catch(CloneNotSupportedException ex) {
         return null;
      }
   }

   public boolean equals(Object obj) {
      return obj instanceof Hyperlink && java.util.Objects.equals(link, ((Hyperlink) obj).link);
   }

   public int hashCode() {
      return link == null ? 0 : link.hashCode();
   }

   public String toString() {
      return link == null ? "" : link;
   }

   private String link;
}
