package fendato.report.io;

import fendato.report.StylePage;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Vector;

/**
 * Writes the generated pages of a report as plain text: the texts of each page in reading
 * order, a line each, the pages apart by form feeds.
 */
public class TextGenerator extends Generator {
   public TextGenerator(OutputStream output) {
      super(output);
      writer = new OutputStreamWriter(output, java.nio.charset.StandardCharsets.UTF_8);
   }

   protected void writePage(StylePage page, int index) throws IOException {
      if(index > 0) {
         writer.write('\f');
      }

      Vector items = getItems(page);

      for(int i = 0; i < items.size(); i++) {
         writer.write(((Item) items.elementAt(i)).text.replace("\t", "  "));
         writer.write(NL);
      }
   }

   protected void endDocument() throws IOException {
      writer.flush();
   }

   private static final String NL = System.getProperty("line.separator");
   private Writer writer;
}
