package fendato.report.design.script;

/**
 * Editor of a format: a pattern with y, M, d, H, m or s is a date format, else a number format.
 */
public class JSFormatEditor extends JSInputEditor {
   public JSFormatEditor() {
      super("Format Pattern");
   }

   String toScript(String str) {
      boolean date = str.matches(".*[yMdHms].*");
      return "new java.text." + (date ? "SimpleDateFormat(" : "DecimalFormat(") + quote(str) +
         ")";
   }
}
