package fendato.report.io;

import fendato.report.StylePage;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Stand-in for the layout engine's SVG writer: draws the generated pages one under the other,
 * each text at its box on the page, a line of text a text line.
 */
public class SVGGenerator extends Generator {
   public SVGGenerator(OutputStream output) {
      super(output);
   }

   protected void writePage(StylePage page, int index) throws IOException {
      Dimension dim = page.getPageDimension();
      StringBuilder buf = new StringBuilder();
      buf.append("<g transform=\"translate(0," + top + ")\">\n<rect width=\"" + dim.width +
                 "\" height=\"" + dim.height + "\" fill=\"white\" stroke=\"gray\"/>\n");
      Vector items = getItems(page);

      for(int i = 0; i < items.size(); i++) {
         Item item = (Item) items.elementAt(i);
         Rectangle box = item.box;
         int size = item.elem.getFont() == null ? 10 : item.elem.getFont().getSize();
         String[] lines = item.text.split("\n", -1);

         for(int j = 0; j < lines.length; j++) {
            buf.append("<text x=\"" + (box.x + 2) + "\" y=\"" + (box.y + size + j * size * 13 /
               10) + "\" font-size=\"" + size + "\">" +
               HTMLGenerator.escape(lines[j].replace("\t", "  ")) + "</text>\n");
         }
      }

      body.write(buf.append("</g>\n").toString().getBytes("UTF-8"));
      top += dim.height + 10;
      width = Math.max(width, dim.width);
   }

   protected void endDocument() throws IOException {
      output.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<svg " +
         "xmlns=\"http://www.w3.org/2000/svg\" width=\"" + width + "\" height=\"" + top +
         "\">\n").getBytes("UTF-8"));
      body.writeTo(output);
      output.write("</svg>\n".getBytes("UTF-8"));
   }

   private ByteArrayOutputStream body = new ByteArrayOutputStream();
   private int top = 0;
   private int width = 0;
}
