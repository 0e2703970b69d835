/*
 * Emits objects in call order: startDocument writes the header and font object 3 while reserving
 * ids 1 and 2, each writePage adds a content stream and its page object, and endDocument writes
 * the catalog and page tree last, then a cross-reference table built from the byte offsets that
 * pos counts across every write.
 */
package fendato.report.pdf;

import fendato.report.StylePage;
import fendato.report.io.Generator;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Stand-in for the layout engine's PDF writer: writes a PDF file of the generated pages, each
 * text drawn in Helvetica at its box on the page, a line of text a text line.
 */
public class PDF3Generator extends Generator {
   public static PDF3Generator getPDFGenerator(OutputStream output) {
      return new PDF3Generator(output);
   }

   protected PDF3Generator(OutputStream output) {
      super(output);
   }

   protected void startDocument(fendato.report.ReportSheet report) throws IOException {
      write("%PDF-1.4\n");
      offsets.addElement(null); // 1: catalog, written at the end
      offsets.addElement(null); // 2: pages
      object(3, "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica " +
             "/Encoding /WinAnsiEncoding >>");
   }

   protected void writePage(StylePage page, int index) throws IOException {
      Dimension dim = page.getPageDimension();
      StringBuilder buf = new StringBuilder();
      Vector items = getItems(page);

      for(int i = 0; i < items.size(); i++) {
         Item item = (Item) items.elementAt(i);
         Rectangle box = item.box;
         int size = item.elem.getFont() == null ? 10 : item.elem.getFont().getSize();
         String[] lines = item.text.split("\n", -1);

         for(int j = 0; j < lines.length; j++) {
            int y = dim.height - (box.y + size + j * size * 13 / 10);
            buf.append("BT /F1 " + size + " Tf " + (box.x + 2) + " " + y + " Td (" +
                       escape(lines[j].replace("\t", "  ")) + ") Tj ET\n");
         }
      }

      byte[] content = buf.toString().getBytes("Cp1252");
      int cid = offsets.size() + 1;
      object(cid, "<< /Length " + content.length + " >>\nstream\n", content, "\nendstream");
      object(cid + 1, "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + dim.width + " " +
             dim.height + "] /Resources << /Font << /F1 3 0 R >> >> /Contents " + cid +
             " 0 R >>");
      kids.append(cid + 1).append(" 0 R ");
      count++;
   }

   protected void endDocument() throws IOException {
      offsets.setElementAt(Integer.valueOf(pos), 0);
      write("1 0 obj\n<< /Type /Catalog /Pages 2 0 R >>\nendobj\n");
      offsets.setElementAt(Integer.valueOf(pos), 1);
      write("2 0 obj\n<< /Type /Pages /Kids [" + kids + "] /Count " + count + " >>\nendobj\n");
      int xref = pos;
      StringBuilder buf = new StringBuilder("xref\n0 " + (offsets.size() + 1) +
                                            "\n0000000000 65535 f \n");

      for(int i = 0; i < offsets.size(); i++) {
         buf.append(String.format("%010d 00000 n \n", offsets.elementAt(i)));
      }

      buf.append("trailer\n<< /Size " + (offsets.size() + 1) + " /Root 1 0 R >>\nstartxref\n" +
                 xref + "\n%%EOF\n");
      write(buf.toString());
   }

   private void object(int id, String body) throws IOException {
      object(id, body, null, "");
   }

   private void object(int id, String head, byte[] data, String tail) throws IOException {
      offsets.addElement(Integer.valueOf(pos));
      write(id + " 0 obj\n" + head);

      if(data != null) {
         output.write(data);
         pos += data.length;
      }

      write(tail + "\nendobj\n");
   }

   private void write(String str) throws IOException {
      byte[] data = str.getBytes("Cp1252");
      output.write(data);
      pos += data.length;
   }

   private static String escape(String s) {
      return s.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
   }

   private Vector offsets = new Vector(); // the file offset of each object, by id - 1
   private StringBuilder kids = new StringBuilder();
   private int count = 0;
   private int pos = 0;
}
