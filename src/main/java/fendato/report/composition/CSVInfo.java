package fendato.report.composition;

import java.io.Serializable;

/**
 * How a CSV file is read into an embedded table.
 */
public class CSVInfo implements Serializable {
   public char getDelimiter() {
      return delimiter;
   }

   public void setDelimiter(char delimiter) {
      this.delimiter = delimiter;
   }

   public String getEncode() {
      return encode;
   }

   public void setEncode(String encode) {
      this.encode = encode;
   }

   public boolean isFirstRowAsHeader() {
      return header;
   }

   public void setFirstRowAsHeader(boolean header) {
      this.header = header;
   }

   public boolean isRemoveQuotationMark() {
      return unquote;
   }

   public void setRemoveQuotationMark(boolean unquote) {
      this.unquote = unquote;
   }

   /**
    * Create the info of the lines of a file: the delimiter is the one of
    * ",", ";", tab and "|" found most often in the first line. Null if there
    * are no lines.
    */
   public static CSVInfo getCSVInfo(String[] lines) {
      if(lines == null || lines.length == 0) {
         return null;
      }

      CSVInfo info = new CSVInfo();
      char[] delims = {',', ';', '\t', '|'};
      int best = 0;

      for(int i = 0; i < delims.length; i++) {
         int count = lines[0].split(java.util.regex.Pattern.quote(delims[i] + ""), -1).length;

         if(count > best) {
            best = count;
            info.delimiter = delims[i];
         }
      }

      info.lines = lines;
      return info;
   }

   /**
    * The lines of the file, which the analyzer reads and sends.
    */
   public String[] getLines() {
      return lines;
   }

   public void setLines(String[] lines) {
      this.lines = lines;
   }

   private char delimiter = ',';
   private String encode = "UTF-8";
   private boolean header = true;
   private boolean unquote = true;
   private String[] lines = new String[0];
}
