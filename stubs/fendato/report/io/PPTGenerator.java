package fendato.report.io;

import fendato.report.StylePage;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Stand-in for the layout engine's PowerPoint writer: writes the generated pages as an RTF
 * outline (which the presentation program opens as slides), a slide a page: its first text the
 * slide's title, the others its lines.
 */
public class PPTGenerator extends Generator {
   public PPTGenerator(OutputStream output) {
      super(output);
   }

   protected void startDocument(fendato.report.ReportSheet report) throws IOException {
      output.write((RTFFormatter.HEAD + "{\\stylesheet{\\s1 heading 1;}{\\s2 heading 2;}}\n")
                   .getBytes("US-ASCII"));
   }

   protected void writePage(StylePage page, int index) throws IOException {
      Vector items = getItems(page);
      String title = "Page " + (index + 1);

      output.write(("\\pard\\s1\\outlinelevel0 ").getBytes("US-ASCII"));
      output.write(RTFFormatter.paragraph(title), 6, RTFFormatter.paragraph(title).length - 6);

      for(int i = 0; i < items.size(); i++) {
         byte[] par = RTFFormatter.paragraph(((Item) items.elementAt(i)).text);
         output.write("\\pard\\s2\\outlinelevel1 ".getBytes("US-ASCII"));
         output.write(par, 6, par.length - 6);
      }
   }

   protected void endDocument() throws IOException {
      output.write("}\n".getBytes("US-ASCII"));
   }
}
