/*
 * Turns the text behind a text data source's request into a table. open builds a reader over a web
 * address or file; execute reads it line by line, splits each line with split or cut, strips
 * quotes and converts each selected field with convert. The selected columns and their aliases
 * come from the query where it sets them, else from the request's TextOutput.
 */
package fendato.uql.text;

import fendato.uql.*;
import fendato.uql.path.XSelection;
import java.io.*;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.*;

/**
 * Reads text into rows: splits lines at a delimiter (quotes keep delimiters), or cuts them at
 * fixed lengths, and converts the fields to their columns' types.
 */
public class TextHandler {
   /**
    * Split a line at a delimiter; a field in double quotes may hold the delimiter.
    */
   public static String[] split(String line, String delim) {
      // Quote state flips on every double quote and the quote stays in the field, so stripOffQuote
      // must run afterwards; split("a,\"b,c\",d", ",") gives a, "b,c" and d.
      List<String> list = new ArrayList<>();
      StringBuilder buf = new StringBuilder();
      boolean quoted = false;

      if(delim == null || delim.length() == 0) {
         return new String[] {line};
      }

      for(int i = 0; i < line.length(); i++) {
         char c = line.charAt(i);

         if(c == '"') {
            quoted = !quoted;
            buf.append(c);
         }
         else if(!quoted && line.startsWith(delim, i)) {
            list.add(buf.toString());
            buf.setLength(0);
            // Skips the rest of a multi-character delimiter; the loop's increment moves past its
            // last character.
            i += delim.length() - 1;
         }
         else {
            buf.append(c);
         }
      }

      // The last field is always added, so a trailing delimiter gives an empty last field and an
      // empty line gives one empty field.
      list.add(buf.toString());
      return list.toArray(new String[0]);
   }

   /**
    * Take off the double quotes around a field ("" inside stands for one quote).
    */
   public static String stripOffQuote(String val) {
      // "\"a\"\"b\"" becomes a"b; a lone quote character is returned unchanged because it is
      // shorter than two.
      if(val != null && val.length() >= 2 && val.startsWith("\"") && val.endsWith("\"")) {
         return val.substring(1, val.length() - 1).replace("\"\"", "\"");
      }

      return val;
   }

   /**
    * Cut a line at fixed lengths.
    */
   public static String[] cut(String line, int[] lengths) {
      String[] vals = new String[lengths.length];
      int pos = 0;

      for(int i = 0; i < lengths.length; i++) {
         // Lengths running past the line's end are clipped: cut("abcde", {2,5,3}) gives "ab",
         // "cde" and "".
         int end = Math.min(line.length(), pos + lengths[i]);
         vals[i] = pos < end ? line.substring(pos, end).trim() : "";
         pos = end;
      }

      return vals;
   }

   /**
    * Open the text of a request: a web address (with the request's parameters) or a file.
    */
   public static Reader open(TextDataSource ds, String request) throws IOException {
      String url = ds.getURL();
      InputStream in;

      // Only http, https and file: addresses get the request's parameters; any other value is
      // opened as a local file path.
      if(url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file:")) {
         StringBuilder buf = new StringBuilder(url);
         XNode params = ds.getRequestParameters(request);
         // The parameters are the children of the first child of the request's parameter tree,
         // each with a name and a value.
         XNode root = params == null || params.getChildCount() == 0 ? null : params.getChild(0);

         for(int i = 0; root != null && i < root.getChildCount(); i++) {
            XNode param = root.getChild(i);
            Object name = param.getValue("this.name");
            XNode value = param.getNode("this.value");

            if(name != null && value != null && value.getValue() != null) {
               // The first parameter adds '?' unless the address already holds one, later ones add
               // '&'; a parameter whose name or value is null is left out.
               buf.append(buf.indexOf("?") < 0 ? '?' : '&')
                  .append(fendato.uql.util.XUtil.encodeHttp(name.toString())).append('=')
                  .append(fendato.uql.util.XUtil.encodeHttp(value.getValue().toString()));
            }
         }

         in = new URL(buf.toString()).openStream();
      }
      else {
         in = new FileInputStream(url);
      }

      return new BufferedReader(new InputStreamReader(in, ds.getRequestEncode(request)));
   }

   /**
    * Read a text query's rows: the columns it selects, named and typed as its spec tells.
    */
   public static XTableNode execute(TextQuery query) throws Exception {
      TextDataSource ds = (TextDataSource) query.getDataSource();
      TextOutput out = (TextOutput) ds.getRequestOutputType(query.getRequest());

      if(out == null) {
         throw new IllegalStateException("No output of request " + query.getRequest());
      }

      // The query's selection and spec replace the output's as a whole; they are not merged.
      int[] cols = query.getSelectedCols() != null ? query.getSelectedCols() :
         out.getSelectedCols();
      XSelection spec = query.getTableSpec() != null ? query.getTableSpec() :
         out.getTableSpec();
      String[] names = new String[cols.length];
      String[] types = new String[cols.length];

      for(int i = 0; i < cols.length; i++) {
         // An alias from the spec in use wins; otherwise the output supplies the name, such as
         // "Column[2]".
         String alias = cols[i] < spec.getColumnCount() ? spec.getAlias(cols[i]) : null;
         names[i] = alias == null ? out.getColumnName(cols[i]) : alias;
         types[i] = out.getColumnType(cols[i]);
      }

      List<Object[]> rows = new ArrayList<>();

      try(BufferedReader reader = new BufferedReader(open(ds, query.getRequest()))) {
         String line;
         // The first line is skipped only when both the request's output and the query treat it as
         // a header.
         boolean first = out.isFirstHeaderRow() && query.isFirstHeaderRow();

         while((line = reader.readLine()) != null) {
            if(first) {
               first = false;
               continue;
            }

            if(line.trim().length() == 0) {
               continue;
            }

            // Fixed widths apply only when the flag is on and lengths are set; otherwise the line
            // is split at the output's delimiter.
            String[] vals = out.isLengthFixed() && out.getFixedLengths() != null ?
               cut(line, out.getFixedLengths()) : split(line, out.getDelimiter());
            Object[] row = new Object[cols.length];

            for(int i = 0; i < cols.length; i++) {
               // A selected column past the fields of this line gives null instead of an error.
               String val = cols[i] < vals.length ? stripOffQuote(vals[cols[i]].trim()) : null;
               row[i] = convert(val, types[i], out.getColumnFormat(cols[i]));
            }

            rows.add(row);

            // A maximum of zero or less means no limit.
            if(query.getMaxRows() > 0 && rows.size() >= query.getMaxRows()) {
               break;
            }
         }
      }

      return new XTableNode(names, types, rows);
   }

   /**
    * Convert a field to a type; a date is read with its format where one is given.
    */
   static Object convert(String val, String type, String format) throws Exception {
      // An empty field becomes null whatever the column's type.
      if(val == null || val.length() == 0) {
         return null;
      }

      // A format is used only for date types: "date" gives java.sql.Date, "time" gives
      // java.sql.Time, and any other date type gives java.sql.Timestamp.
      if(format != null && format.length() > 0 &&
         fendato.uql.schema.XSchema.isDateType(type))
      {
         Date date = new SimpleDateFormat(format).parse(val);
         return "date".equals(type) ? new java.sql.Date(date.getTime()) :
            "time".equals(type) ? new java.sql.Time(date.getTime()) :
            new java.sql.Timestamp(date.getTime());
      }

      return AbstractCondition.getObject(type, val);
   }
}
