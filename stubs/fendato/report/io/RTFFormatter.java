package fendato.report.io;

import fendato.report.ReportElement;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Stand-in for the RTF writer: writes each element's text of a report as an RTF paragraph, a
 * table's cells apart by tabs.
 */
public class RTFFormatter extends Formatter {
   public RTFFormatter(OutputStream output) {
      super(output);
   }

   protected void startDocument(fendato.report.ReportSheet report) throws IOException {
      output.write(HEAD.getBytes("US-ASCII"));
   }

   protected void writeElement(ReportElement elem) throws IOException {
      String text = Generator.getText(elem);

      if(text != null) {
         output.write(paragraph(text));
      }
   }

   protected void endDocument() throws IOException {
      output.write("}\n".getBytes("US-ASCII"));
   }

   /**
    * A text as an RTF paragraph (line breaks as \line, tabs as \tab, other than ASCII as \\u).
    */
   static byte[] paragraph(String text) throws IOException {
      StringBuilder buf = new StringBuilder("\\pard ");

      for(char ch : text.toCharArray()) {
         if(ch == '\\' || ch == '{' || ch == '}') {
            buf.append('\\').append(ch);
         }
         else if(ch == '\n') {
            buf.append("\\line ");
         }
         else if(ch == '\t') {
            buf.append("\\tab ");
         }
         else if(ch > 127) {
            buf.append("\\u").append((int) (short) ch).append('?');
         }
         else {
            buf.append(ch);
         }
      }

      return buf.append("\\par\n").toString().getBytes("US-ASCII");
   }

   static final String HEAD = "{\\rtf1\\ansi\\deff0{\\fonttbl{\\f0 Helvetica;}}\\f0\\fs20\n";
}
