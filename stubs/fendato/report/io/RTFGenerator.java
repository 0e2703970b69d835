package fendato.report.io;

import fendato.report.StylePage;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Stand-in for the layout engine's RTF layout writer: writes the texts of the generated pages
 * as RTF paragraphs, a page break between pages.
 */
public class RTFGenerator extends Generator {
   public RTFGenerator(OutputStream output) {
      super(output);
   }

   protected void startDocument(fendato.report.ReportSheet report) throws IOException {
      output.write(RTFFormatter.HEAD.getBytes("US-ASCII"));
   }

   protected void writePage(StylePage page, int index) throws IOException {
      if(index > 0) {
         output.write("\\page\n".getBytes("US-ASCII"));
      }

      Vector items = getItems(page);

      for(int i = 0; i < items.size(); i++) {
         output.write(RTFFormatter.paragraph(((Item) items.elementAt(i)).text));
      }
   }

   protected void endDocument() throws IOException {
      output.write("}\n".getBytes("US-ASCII"));
   }
}
