package fendato.report.design.script;

/**
 * Editor of a chart's style (its style number).
 */
public class JSChartTypeEditor extends JSInputEditor {
   public JSChartTypeEditor() {
      super("Chart Style");
   }

   String toScript(String str) {
      return String.valueOf(Integer.parseInt(str));
   }
}
