package fendato.report.io;

import fendato.report.StylePage;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Vector;

/**
 * Stand-in for the layout engine's HTML writer: writes the texts of the generated pages as an
 * HTML document, each page a block (page breaks between them when paginated), each text a
 * paragraph, a table's rows a table.
 */
public class HTMLGenerator extends Generator {
   public HTMLGenerator(OutputStream output) {
      this(output, true);
   }

   public HTMLGenerator(OutputStream output, boolean paginate) {
      super(output);
      this.paginate = paginate;
      writer = new OutputStreamWriter(output, java.nio.charset.StandardCharsets.UTF_8);
   }

   /**
    * The folder for the files an HTML page refers to (the stand-in writes none).
    */
   public void setDataOutput(File dir) {
      this.dataDir = dir;
   }

   protected void startDocument(fendato.report.ReportSheet report) throws IOException {
      writer.write("<html><head><meta charset=\"UTF-8\"></head><body>\n");
   }

   protected void writePage(StylePage page, int index) throws IOException {
      writer.write(paginate && index > 0 ? "<div style=\"page-break-before:always\">\n" :
                   "<div>\n");
      Vector items = getItems(page);

      for(int i = 0; i < items.size(); i++) {
         String text = ((Item) items.elementAt(i)).text;

         if(text.indexOf('\t') >= 0) {
            writer.write("<table border=\"1\">\n");

            for(String row : text.split("\n", -1)) {
               writer.write("<tr><td>" + escape(row).replace("\t", "</td><td>") +
                            "</td></tr>\n");
            }

            writer.write("</table>\n");
         }
         else {
            writer.write("<p>" + escape(text).replace("\n", "<br>") + "</p>\n");
         }
      }

      writer.write("</div>\n");
   }

   protected void endDocument() throws IOException {
      writer.write("</body></html>\n");
      writer.flush();
   }

   static String escape(String s) {
      return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
         .replace("\"", "&quot;");
   }

   private boolean paginate;
   private File dataDir;
   private Writer writer;
}
