package fendato.report.io;

import fendato.report.ReportSheet;
import fendato.report.StylePage;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Vector;

/**
 * Stand-in for the layout engine's Excel writer: writes the texts of the generated pages as an
 * XML spreadsheet, a row a text line and a cell a table cell. Mode "EXCEL" gives a worksheet a
 * page, "EXCEL_SHEET" one worksheet for all pages, "EXCEL_DATA" one worksheet of the tables'
 * rows only.
 */
public class ExcelGenerator extends Generator {
   public static ExcelGenerator createExcelGenerator(OutputStream output, String mode) {
      return new ExcelGenerator(output, mode == null ? "EXCEL" : mode);
   }

   protected ExcelGenerator(OutputStream output, String mode) {
      super(output);
      this.mode = mode;
      writer = new OutputStreamWriter(output, java.nio.charset.StandardCharsets.UTF_8);
   }

   protected void startDocument(ReportSheet report) throws IOException {
      writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Workbook " +
         "xmlns=\"urn:schemas-microsoft-com:office:spreadsheet\" " +
         "xmlns:ss=\"urn:schemas-microsoft-com:office:spreadsheet\">\n");

      if(!"EXCEL".equals(mode)) {
         writer.write("<Worksheet ss:Name=\"Sheet1\"><Table>\n");
      }
   }

   protected void writePage(StylePage page, int index) throws IOException {
      if("EXCEL".equals(mode)) {
         writer.write("<Worksheet ss:Name=\"Page " + (index + 1) + "\"><Table>\n");
      }

      Vector items = getItems(page);

      for(int i = 0; i < items.size(); i++) {
         String text = ((Item) items.elementAt(i)).text;

         if("EXCEL_DATA".equals(mode) &&
            !(((Item) items.elementAt(i)).elem instanceof fendato.report.TableElement))
         {
            continue;
         }

         for(String row : text.split("\n", -1)) {
            writer.write("<Row>");

            for(String cell : row.split("\t", -1)) {
               writer.write("<Cell><Data ss:Type=\"String\">" + HTMLGenerator.escape(cell) +
                            "</Data></Cell>");
            }

            writer.write("</Row>\n");
         }
      }

      if("EXCEL".equals(mode)) {
         writer.write("</Table></Worksheet>\n");
      }
   }

   protected void endDocument() throws IOException {
      writer.write("EXCEL".equals(mode) ? "</Workbook>\n" : "</Table></Worksheet></Workbook>\n");
      writer.flush();
   }

   private String mode;
   private Writer writer;
}
