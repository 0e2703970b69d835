package fendato.report;

import java.text.MessageFormat;
import java.util.Map;

/**
 * Fills a text with parameter values: each {name} is replaced by the parameter's value, and
 * {name,type,style} by the value formatted as a message format element would, e.g.
 * "Total: {sum,number,#,##0.00}".
 */
public class ParameterFormat {
   /**
    * Format a pattern with the parameters.
    * @throws IllegalArgumentException where a brace is unmatched or a format is not valid.
    */
   public String formatObj(Object pattern, Map params) {
      if(pattern == null) {
         return null;
      }

      String str = pattern.toString();
      StringBuilder buf = new StringBuilder();

      for(int i = 0; i < str.length(); i++) {
         char ch = str.charAt(i);

         if(ch == '}') {
            throw new IllegalArgumentException("Unmatched } in " + str);
         }
         else if(ch != '{') {
            buf.append(ch);
            continue;
         }

         int end = str.indexOf('}', i);

         if(end < 0) {
            throw new IllegalArgumentException("Unmatched { in " + str);
         }

         String ref = str.substring(i + 1, end);
         int comma = ref.indexOf(',');
         Object val = params.get((comma < 0 ? ref : ref.substring(0, comma)).trim());

         if(comma < 0) {
            buf.append(val == null ? "" : val);
         }
         else {
            buf.append(new MessageFormat("{0" + ref.substring(comma) + "}")
               .format(new Object[] {val}));
         }

         i = end;
      }

      return buf.toString();
   }
}
