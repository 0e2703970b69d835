package fendato.report.io;

import fendato.report.ReportElement;
import fendato.report.TableElement;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Writes a report's data as delimited text (CSV by default): each table a line a row, each text
 * element a line of one field. Fields holding the delimiter, quotes or line breaks are quoted.
 */
public class DelimitedFormatter extends Formatter {
   public DelimitedFormatter(OutputStream output) {
      this(output, ",");
   }

   public DelimitedFormatter(OutputStream output, String delim) {
      super(output);
      this.delim = delim;
      writer = new OutputStreamWriter(output, java.nio.charset.StandardCharsets.UTF_8);
   }

   protected void writeElement(ReportElement elem) throws IOException {
      if(elem instanceof TableElement) {
         String[][] rows = Generator.getTable((TableElement) elem);

         for(int r = 0; r < rows.length; r++) {
            writeLine(rows[r]);
         }
      }
      else {
         String text = Generator.getText(elem);

         if(text != null) {
            writeLine(new String[] {text});
         }
      }
   }

   private void writeLine(String[] fields) throws IOException {
      for(int i = 0; i < fields.length; i++) {
         String val = fields[i];

         if(val.contains(delim) || val.indexOf('"') >= 0 || val.indexOf('\n') >= 0 ||
            val.indexOf('\r') >= 0)
         {
            val = '"' + val.replace("\"", "\"\"") + '"';
         }

         writer.write(i > 0 ? delim + val : val);
      }

      writer.write("\r\n");
   }

   protected void endDocument() throws IOException {
      writer.flush();
   }

   private String delim;
   private Writer writer;
}
