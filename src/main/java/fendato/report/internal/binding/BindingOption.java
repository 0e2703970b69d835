package fendato.report.internal.binding;

/**
 * The options of how a binding's data is shown: table/section (TableOption, SectionOption),
 * crosstab (CrosstabOption) or chart (ChartOption).
 */
public abstract class BindingOption implements java.io.Serializable, Cloneable {
   public Object clone() {
      try {
         return super.clone();
      }
      catch(CloneNotSupportedException ex) {
         return null;
      }
   }
}
