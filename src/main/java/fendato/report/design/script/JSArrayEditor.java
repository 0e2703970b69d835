/*
 * Turns comma-separated typed text into an array literal, parsing the items as int or double for
 * those element types and quoting them otherwise.
 */
package fendato.report.design.script;

/**
 * Editor of an array: its items separated by commas.
 */
public class JSArrayEditor extends JSInputEditor {
   public JSArrayEditor(Class type) {
      super("Items (comma separated)");
      this.type = type;
   }

   String toScript(String str) {
      StringBuilder buf = new StringBuilder("[");
      // Empty text yields "[]"; for int, "1, 2" yields "[1, 2]", and a non-numeric item makes
      // parseInt throw NumberFormatException.
      String[] items = str.length() == 0 ? new String[0] : str.split(",");

      for(int i = 0; i < items.length; i++) {
         String item = items[i].trim();

         if(i > 0) {
            buf.append(", ");
         }

         if(type == int.class) {
            buf.append(Integer.parseInt(item));
         }
         else if(type == double.class) {
            buf.append(Double.parseDouble(item));
         }
         else {
            buf.append(quote(item));
         }
      }

      return buf.append("]").toString();
   }

   private Class type;
}
