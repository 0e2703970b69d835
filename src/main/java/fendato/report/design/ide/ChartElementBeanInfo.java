/*
 * Describes the chart element's editable properties to a bean-aware GUI builder, on top of
 * whatever its painter parent registers. Each property is added by name through the inherited
 * sorted insert, so getPropertyDescriptors returns them alphabetically whatever the call order
 * here. A property that needs a custom editor gets a class looked up by name and kept in a static
 * field, so later properties and later instances reuse it. A property the described class does not
 * expose is logged and dropped, while a missing editor class aborts construction.
 */
package fendato.report.design.ide;

/**
 * ChartElementBeanInfo is a BeanInfo for ChartElement in the
 * GUI.
 */
public class ChartElementBeanInfo extends PainterElementBeanInfo {
   /**
    * Create a ChartElementBeanInfo.
    */
   public ChartElementBeanInfo() {
      // Runs the parent constructors first, so the described class is resolved and the base
      // properties are already in the list before any chart property is inserted; each addProperty
      // below depends on that class.
      super();

      // The conditional assignment is the caching idiom used on every editor-backed line: while
      // the static field is null, loadClass is evaluated and its result is stored and passed on;
      // otherwise the stored class is passed directly.
      addProperty("Style", chartTypePropertyEditorClass == null ?
         (chartTypePropertyEditorClass =
         loadClass("fendato.report.design.ide.ChartTypePropertyEditor"))
         : chartTypePropertyEditorClass);
      // On a first construction the number editor is loaded here, and the later number properties
      // take the cached branch. Sort example: Minimum compares greater than Maximum at the second
      // letter, so it is inserted after it.
      addProperty("Maximum", numberPropertyEditorClass ==  null ?
         (numberPropertyEditorClass =
         loadClass("fendato.report.design.ide.NumberPropertyEditor"))
         : numberPropertyEditorClass);
      addProperty("Minimum", numberPropertyEditorClass ==  null ?
         (numberPropertyEditorClass =
         loadClass("fendato.report.design.ide.NumberPropertyEditor"))
         : numberPropertyEditorClass);
      addProperty("Increment", numberPropertyEditorClass == null ?
         (numberPropertyEditorClass =
         loadClass("fendato.report.design.ide.NumberPropertyEditor"))
         : numberPropertyEditorClass);
      addProperty("MinorIncrement", numberPropertyEditorClass == null ?
         (numberPropertyEditorClass =
         loadClass("fendato.report.design.ide.NumberPropertyEditor"))
         : numberPropertyEditorClass);
      // A null editor leaves the descriptor's editor class unset, so the tool falls back to its
      // own editor lookup for the property type.
      addProperty("Gap", null);
      addProperty("XTitle", null);
      addProperty("YTitle", null);
      addProperty("TitleFont", fontPropertyEditorClass == null ?
         (fontPropertyEditorClass =
         loadClass("fendato.report.design.ide.FontPropertyEditor"))
         : fontPropertyEditorClass);
      // GridStyle, BorderStyle, VerticalGridStyle, LegendBorder and PieBorderLineStyle all share
      // the line editor; GridStyle comes first in this sequence, so it is the one that loads it.
      addProperty("GridStyle", linePropertyEditorClass == null ?
         (linePropertyEditorClass =
         loadClass("fendato.report.design.ide.LinePropertyEditor"))
         : linePropertyEditorClass);
      addProperty("BorderStyle", linePropertyEditorClass == null ?
         (linePropertyEditorClass =
         loadClass("fendato.report.design.ide.LinePropertyEditor"))
         : linePropertyEditorClass);
      addProperty("ShowValue", null);
      addProperty("ShowPercentage", null);
      addProperty("Precision", null);
      addProperty("LegendPosition", legendPositionPropertyEditorClass == null ?
         (legendPositionPropertyEditorClass =
         loadClass("fendato.report.design.ide.LegendPositionPropertyEditor"))
         : legendPositionPropertyEditorClass);
      // ValueFormat and both Y axis formats use the decimal format editor, while XAxisFormat
      // further down uses a separate format editor kept in a different field.
      addProperty("ValueFormat", numberFormatEditorClass == null ?
         (numberFormatEditorClass =
         loadClass("fendato.report.design.ide.NumberFormatEditor"))
         : numberFormatEditorClass);
      addProperty("SecondaryYAxisFormat", numberFormatEditorClass == null ?
         (numberFormatEditorClass =
         loadClass("fendato.report.design.ide.NumberFormatEditor"))
         : numberFormatEditorClass);
      addProperty("YAxisFormat", numberFormatEditorClass == null ?
         (numberFormatEditorClass =
         loadClass("fendato.report.design.ide.NumberFormatEditor"))
         : numberFormatEditorClass);
      addProperty("LineWidth", null);
      addProperty("PointSize", null);
      // The label and title rotation properties for the X, Y and secondary Y axes all share the
      // angle editor, which is loaded here on first use.
      addProperty("XLabelRotation", anglePropertyEditorClass == null ?
         (anglePropertyEditorClass =
         loadClass("fendato.report.design.ide.AnglePropertyEditor"))
         : anglePropertyEditorClass);
      addProperty("YLabelRotation", anglePropertyEditorClass == null ?
         (anglePropertyEditorClass =
         loadClass("fendato.report.design.ide.AnglePropertyEditor"))
         : anglePropertyEditorClass);
      addProperty("BarBorder", null);
      addProperty("FirstDatasetOfSecondaryAxis", null);
      addProperty("VerticalGridStyle", linePropertyEditorClass == null ?
         (linePropertyEditorClass =
         loadClass("fendato.report.design.ide.LinePropertyEditor"))
         : linePropertyEditorClass);
      addProperty("LogarithmicYScale", null);
      addProperty("SecondaryLogarithmicYScale", null);
      addProperty("SecondaryMaximum", numberPropertyEditorClass ==  null ?
         (numberPropertyEditorClass =
         loadClass("fendato.report.design.ide.NumberPropertyEditor"))
         : numberPropertyEditorClass);
      addProperty("SecondaryMinimum", numberPropertyEditorClass ==  null ?
         (numberPropertyEditorClass =
         loadClass("fendato.report.design.ide.NumberPropertyEditor"))
         : numberPropertyEditorClass);
      addProperty("SecondaryIncrement", numberPropertyEditorClass ==  null ?
         (numberPropertyEditorClass =
         loadClass("fendato.report.design.ide.NumberPropertyEditor"))
         : numberPropertyEditorClass);
      addProperty("SecondaryMinorIncrement", numberPropertyEditorClass ==  null ?
         (numberPropertyEditorClass =
         loadClass("fendato.report.design.ide.NumberPropertyEditor"))
         : numberPropertyEditorClass);
      addProperty("SecondaryYTitle", null);
      // The X axis range and step settings reuse the number editor that Maximum has already
      // cached, so no class lookup happens here.
      addProperty("XMaximum", numberPropertyEditorClass == null ?
         (numberPropertyEditorClass =
         loadClass("fendato.report.design.ide.NumberPropertyEditor"))
         : numberPropertyEditorClass);
      addProperty("XMinimum", numberPropertyEditorClass ==  null ?
         (numberPropertyEditorClass =
         loadClass("fendato.report.design.ide.NumberPropertyEditor"))
         : numberPropertyEditorClass);
      addProperty("XIncrement", numberPropertyEditorClass ==  null ?
         (numberPropertyEditorClass =
         loadClass("fendato.report.design.ide.NumberPropertyEditor"))
         : numberPropertyEditorClass);
      addProperty("XMinorIncrement", numberPropertyEditorClass ==  null ?
         (numberPropertyEditorClass =
         loadClass("fendato.report.design.ide.NumberPropertyEditor"))
         : numberPropertyEditorClass);
      addProperty("LogarithmicXScale", null);
      addProperty("XAxisFormat", formatPropertyEditorClass == null ?
         (formatPropertyEditorClass =
         loadClass("fendato.report.design.ide.FormatPropertyEditor"))
         : formatPropertyEditorClass);
      addProperty("LegendBorder", linePropertyEditorClass == null ? 
         (linePropertyEditorClass =
         loadClass("fendato.report.design.ide.LinePropertyEditor"))
         : linePropertyEditorClass);
      addProperty("LeaderLine", null);
      addProperty("XAxisTick", null);
      addProperty("YAxisTick", null);
      addProperty("Y2AxisTick", null);
      addProperty("XAxisLabelAt", null);
      addProperty("YAxisLabelAt", null);
      addProperty("ValueLabelOffset", null);
      addProperty("YTitleRotation", anglePropertyEditorClass == null ? 
         (anglePropertyEditorClass =
         loadClass("fendato.report.design.ide.AnglePropertyEditor"))
         : anglePropertyEditorClass);
      addProperty("XAxisAt", null);
      addProperty("XAxisLeftGap", null);
      addProperty("XAxisRightGap", null);
      addProperty("PieBorderLineStyle", linePropertyEditorClass == null ? 
         (linePropertyEditorClass =
         loadClass("fendato.report.design.ide.LinePropertyEditor"))
         : linePropertyEditorClass);
      addProperty("PieBorderColor", colorPropertyEditorClass == null ?
         (colorPropertyEditorClass =
         loadClass("fendato.report.design.ide.ColorPropertyEditor"))
         : colorPropertyEditorClass);
      addProperty("XAxisLabelBottom", null);
      addProperty("GroupBarGap", null);
      addProperty("PlotAreaBorder", null);
      addProperty("SecondaryYLabelRotation", anglePropertyEditorClass == null ? 
         (anglePropertyEditorClass =
         loadClass("fendato.report.design.ide.AnglePropertyEditor"))
         : anglePropertyEditorClass);
      addProperty("SecondaryYTitleRotation", anglePropertyEditorClass == null ?
         (anglePropertyEditorClass =
         loadClass("fendato.report.design.ide.AnglePropertyEditor"))
         : anglePropertyEditorClass);
   }

   /**
    * Resolves an editor class by its fully qualified name. The result is kept by the caller in a
    * static field, so later instances skip the lookup.
    */
   static Class loadClass(String name) {
      try {
         return Class.forName(name);
      }
      catch(ClassNotFoundException ex) {
	 // This is an Error, not an Exception, so it escapes the catch in the base addProperty. Since
	 // the argument is evaluated before addProperty is even called, the failure propagates out of
	 // the constructor and leaves the field null.
	 throw new NoClassDefFoundError(ex.getMessage());
      }
   }

   /**
    * These fields are static, so the cached editor classes are shared by all chart bean infos;
    * null means the class is not yet loaded.
    */
   static Class chartTypePropertyEditorClass = null;
   static Class numberPropertyEditorClass = null;
   static Class fontPropertyEditorClass = null;
   static Class linePropertyEditorClass = null;
   static Class legendPositionPropertyEditorClass = null;
   static Class numberFormatEditorClass = null;
   static Class anglePropertyEditorClass = null;
   static Class formatPropertyEditorClass = null;
   static Class colorPropertyEditorClass = null;
}
