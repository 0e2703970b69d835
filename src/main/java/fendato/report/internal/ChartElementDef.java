/*
 * Holds a chart's data source and display settings as attributes of the element, and each getter
 * and setter pair reads and writes one named attribute through BaseElement. Typed getters fall
 * back on a fixed default when the attribute is unset or holds another type, while object-valued
 * ones return null when unset. The data comes from a chart lens, a binding or a table, and the
 * descriptor is made and stored the first time it is asked for. Setting a primitive always stores
 * a value, so passing the default still adds the attribute.
 */
package fendato.report.internal;

import fendato.report.ReportSheet;
import java.awt.Color;
import java.awt.Font;
import java.text.Format;
import java.text.NumberFormat;

/**
 * A chart: its type (style), axes, titles, grid and legend.
 */
public class ChartElementDef extends PainterElementDef implements fendato.report.ChartElement,
   Groupable
{
   public ChartElementDef() {
   }

   public ChartElementDef(ReportSheet report) {
      super(report);
   }

   /**
    * Get the chart's data: a default chart of zeros until it is set or bound.
    */
   public fendato.report.ChartLens getChart() {
      // Unlike the descriptor, the default lens is made anew on every call and never stored, so
      // changes to the returned lens are lost unless it is passed to setChart.
      fendato.report.ChartLens chart = (fendato.report.ChartLens) getAttr("chart");
      return chart != null ? chart : new fendato.report.lens.DefaultChartLens(1, 6);
   }

   public void setChart(fendato.report.ChartLens chart) {
      setAttr("chart", chart);
   }

   public fendato.report.internal.binding.BindingAttr getBindingAttr() {
      // Null when the chart is not bound.
      return (fendato.report.internal.binding.BindingAttr) getAttr("binding");
   }

   public void setBindingAttr(fendato.report.internal.binding.BindingAttr attr) {
      setAttr("binding", attr);
   }

   /**
    * The table the chart's data was taken from, or null.
    */
   public fendato.report.TableLens getTable() {
      // getTable and getBaseTable read the same "table" attribute, and setTable and setBaseTable
      // write it, so each pair is one setting under two names.
      return (fendato.report.TableLens) getAttr("table");
   }

   public void setTable(fendato.report.TableLens table) {
      setAttr("table", table);
   }

   /**
    * The chart's descriptor (style ...), made when first asked for.
    */
   public fendato.report.chart.ChartDescriptor getChartDescriptor() {
      // Storing the new descriptor before returning it means later calls and the saved attributes
      // see edits made to the returned object.
      if(getAttr("descriptor") == null) {
         setAttr("descriptor", new fendato.report.chart.ChartDescriptor());
      }

      return (fendato.report.chart.ChartDescriptor) getAttr("descriptor");
   }

   public void setChartDescriptor(fendato.report.chart.ChartDescriptor desc) {
      setAttr("descriptor", desc);
   }

   /**
    * The chart's display infos (binding, descriptor).
    */
   public fendato.report.internal.info.ChartElementInfo getElementInfo() {
      // A new info object is made on each call, so two calls do not return the same instance.
      return new fendato.report.internal.info.ChartElementInfo(this);
   }

   public fendato.report.internal.dataview.DataViewAttr getDataViewAttr() {
      return (fendato.report.internal.dataview.DataViewAttr) getAttr("dataview");
   }

   public void setDataViewAttr(fendato.report.internal.dataview.DataViewAttr attr) {
      setAttr("dataview", attr);
   }

   public boolean isAdhocEnabled() {
      // The flag is stored as a Boolean; any other type under "adhoc" reads as false.
      return getBoolean("adhoc", false);
   }

   public void setAdhocEnabled(boolean adhoc) {
      setAttr("adhoc", Boolean.valueOf(adhoc));
   }

   /**
    * Get the data the chart is made from (its binding's rows), or null.
    */
   public fendato.report.TableLens getBaseTable() {
      return (fendato.report.TableLens) getAttr("table");
   }

   public void setBaseTable(fendato.report.TableLens table) {
      setAttr("table", table);
   }

   public int getStyle() {
      // Reads 1 when unset; as with every getInt-based getter, a value that is not a Number, such
      // as the String "3", also gives the default.
      return getInt("style", 1);
   }

   public void setStyle(int val) {
      setAttr("style", Integer.valueOf(val));
   }

   public Number getMaximum() {
      // Number getters cast directly, so null means the attribute is unset and a value of another
      // type under this name throws ClassCastException; passing null to the setter removes it.
      return (Number) getAttr("maximum");
   }

   public void setMaximum(Number val) {
      setAttr("maximum", val);
   }

   public Number getMinimum() {
      return (Number) getAttr("minimum");
   }

   public void setMinimum(Number val) {
      setAttr("minimum", val);
   }

   public Number getIncrement() {
      return (Number) getAttr("increment");
   }

   public void setIncrement(Number val) {
      setAttr("increment", val);
   }

   public Number getMinorIncrement() {
      return (Number) getAttr("minorIncrement");
   }

   public void setMinorIncrement(Number val) {
      setAttr("minorIncrement", val);
   }

   public int getGap() {
      return getInt("gap", 0);
   }

   public void setGap(int val) {
      // Boxing into an Integer matters: getInt only reads Number values, so the same setting
      // stored as a String would read back as 0.
      setAttr("gap", Integer.valueOf(val));
   }

   public String getXTitle() {
      return getString("xTitle");
   }

   public void setXTitle(String val) {
      setAttr("xTitle", val);
   }

   public String getYTitle() {
      return getString("yTitle");
   }

   public void setYTitle(String val) {
      setAttr("yTitle", val);
   }

   public Font getTitleFont() {
      // No default is supplied here, unlike BaseElement.getFont, which falls back on DEFAULT_FONT;
      // null means unset.
      return (Font) getAttr("titleFont");
   }

   public void setTitleFont(Font val) {
      setAttr("titleFont", val);
   }

   public int getGridStyle() {
      return getInt("gridStyle", 0);
   }

   public void setGridStyle(int val) {
      setAttr("gridStyle", Integer.valueOf(val));
   }

   public int getBorderStyle() {
      return getInt("borderStyle", 0);
   }

   public void setBorderStyle(int val) {
      setAttr("borderStyle", Integer.valueOf(val));
   }

   public boolean isShowValue() {
      // showValue and showPercentage are independent flags; setting one does not change the other.
      return getBoolean("showValue", false);
   }

   public void setShowValue(boolean val) {
      setAttr("showValue", Boolean.valueOf(val));
   }

   public boolean isShowPercentage() {
      return getBoolean("showPercentage", false);
   }

   public void setShowPercentage(boolean val) {
      setAttr("showPercentage", Boolean.valueOf(val));
   }

   public int getPrecision() {
      // No range is checked, so any int, negative included, is stored as given.
      return getInt("precision", 0);
   }

   public void setPrecision(int val) {
      setAttr("precision", Integer.valueOf(val));
   }

   public int getLegendPosition() {
      // Among the int settings only style (1), legendPosition (2), lineWidth (1), pointSize (4)
      // and firstDatasetOfSecondaryAxis (-1) have non-zero defaults; all others read 0 when unset.
      return getInt("legendPosition", 2);
   }

   public void setLegendPosition(int val) {
      setAttr("legendPosition", Integer.valueOf(val));
   }

   public NumberFormat getValueFormat() {
      // The value and y axis formats are typed NumberFormat, while the x axis takes any Format at
      // getXAxisFormat; another Format subclass stored under these names would fail at the cast.
      return (NumberFormat) getAttr("valueFormat");
   }

   public void setValueFormat(NumberFormat val) {
      setAttr("valueFormat", val);
   }

   public NumberFormat getSecondaryYAxisFormat() {
      return (NumberFormat) getAttr("secondaryYAxisFormat");
   }

   public void setSecondaryYAxisFormat(NumberFormat val) {
      setAttr("secondaryYAxisFormat", val);
   }

   public NumberFormat getYAxisFormat() {
      return (NumberFormat) getAttr("yAxisFormat");
   }

   public void setYAxisFormat(NumberFormat val) {
      setAttr("yAxisFormat", val);
   }

   public int getLineWidth() {
      return getInt("lineWidth", 1);
   }

   public void setLineWidth(int val) {
      setAttr("lineWidth", Integer.valueOf(val));
   }

   public int getPointSize() {
      return getInt("pointSize", 4);
   }

   public void setPointSize(int val) {
      setAttr("pointSize", Integer.valueOf(val));
   }

   public double getXLabelRotation() {
      return getDouble("xLabelRotation", 0);
   }

   public void setXLabelRotation(double val) {
      setAttr("xLabelRotation", Double.valueOf(val));
   }

   public double getYLabelRotation() {
      return getDouble("yLabelRotation", 0);
   }

   public void setYLabelRotation(double val) {
      setAttr("yLabelRotation", Double.valueOf(val));
   }

   public boolean isBarBorder() {
      return getBoolean("barBorder", false);
   }

   public void setBarBorder(boolean val) {
      setAttr("barBorder", Boolean.valueOf(val));
   }

   public int getFirstDatasetOfSecondaryAxis() {
      // Reads -1 when unset, the only negative default here; setting it back to -1 still stores
      // the attribute.
      return getInt("firstDatasetOfSecondaryAxis", -1);
   }

   public void setFirstDatasetOfSecondaryAxis(int val) {
      setAttr("firstDatasetOfSecondaryAxis", Integer.valueOf(val));
   }

   public int getVerticalGridStyle() {
      return getInt("verticalGridStyle", 0);
   }

   public void setVerticalGridStyle(int val) {
      setAttr("verticalGridStyle", Integer.valueOf(val));
   }

   public boolean isLogarithmicYScale() {
      // The primary and secondary y scales have separate logarithmic flags; setting one leaves the
      // other false unless it is set as well.
      return getBoolean("logarithmicYScale", false);
   }

   public void setLogarithmicYScale(boolean val) {
      setAttr("logarithmicYScale", Boolean.valueOf(val));
   }

   public boolean isSecondaryLogarithmicYScale() {
      return getBoolean("secondaryLogarithmicYScale", false);
   }

   public void setSecondaryLogarithmicYScale(boolean val) {
      setAttr("secondaryLogarithmicYScale", Boolean.valueOf(val));
   }

   public Number getSecondaryMaximum() {
      // Secondary axis bounds are attributes apart from the primary ones, so an unset secondary
      // bound reads null even when the primary one is set.
      return (Number) getAttr("secondaryMaximum");
   }

   public void setSecondaryMaximum(Number val) {
      setAttr("secondaryMaximum", val);
   }

   public Number getSecondaryMinimum() {
      return (Number) getAttr("secondaryMinimum");
   }

   public void setSecondaryMinimum(Number val) {
      setAttr("secondaryMinimum", val);
   }

   public Number getSecondaryIncrement() {
      return (Number) getAttr("secondaryIncrement");
   }

   public void setSecondaryIncrement(Number val) {
      setAttr("secondaryIncrement", val);
   }

   public Number getSecondaryMinorIncrement() {
      return (Number) getAttr("secondaryMinorIncrement");
   }

   public void setSecondaryMinorIncrement(Number val) {
      setAttr("secondaryMinorIncrement", val);
   }

   public String getSecondaryYTitle() {
      return getString("secondaryYTitle");
   }

   public void setSecondaryYTitle(String val) {
      setAttr("secondaryYTitle", val);
   }

   public Number getXMaximum() {
      // The x axis keeps its own maximum, minimum and increments under "x" names, each null until
      // set.
      return (Number) getAttr("xMaximum");
   }

   public void setXMaximum(Number val) {
      setAttr("xMaximum", val);
   }

   public Number getXMinimum() {
      return (Number) getAttr("xMinimum");
   }

   public void setXMinimum(Number val) {
      setAttr("xMinimum", val);
   }

   public Number getXIncrement() {
      return (Number) getAttr("xIncrement");
   }

   public void setXIncrement(Number val) {
      setAttr("xIncrement", val);
   }

   public Number getXMinorIncrement() {
      return (Number) getAttr("xMinorIncrement");
   }

   public void setXMinorIncrement(Number val) {
      setAttr("xMinorIncrement", val);
   }

   public boolean isLogarithmicXScale() {
      return getBoolean("logarithmicXScale", false);
   }

   public void setLogarithmicXScale(boolean val) {
      setAttr("logarithmicXScale", Boolean.valueOf(val));
   }

   public Format getXAxisFormat() {
      return (Format) getAttr("xAxisFormat");
   }

   public void setXAxisFormat(Format val) {
      setAttr("xAxisFormat", val);
   }

   public int getLegendBorder() {
      return getInt("legendBorder", 0);
   }

   public void setLegendBorder(int val) {
      setAttr("legendBorder", Integer.valueOf(val));
   }

   public boolean isLeaderLine() {
      return getBoolean("leaderLine", false);
   }

   public void setLeaderLine(boolean val) {
      setAttr("leaderLine", Boolean.valueOf(val));
   }

   public boolean isXAxisTick() {
      // The three tick flags read true when unset, unlike every other boolean setting of the
      // chart, which reads false.
      return getBoolean("xAxisTick", true);
   }

   public void setXAxisTick(boolean val) {
      setAttr("xAxisTick", Boolean.valueOf(val));
   }

   public boolean isY2AxisTick() {
      return getBoolean("y2AxisTick", true);
   }

   public void setY2AxisTick(boolean val) {
      setAttr("y2AxisTick", Boolean.valueOf(val));
   }

   public boolean isYAxisTick() {
      return getBoolean("yAxisTick", true);
   }

   public void setYAxisTick(boolean val) {
      setAttr("yAxisTick", Boolean.valueOf(val));
   }

   public int getXAxisLabelAt() {
      return getInt("xAxisLabelAt", 0);
   }

   public void setXAxisLabelAt(int val) {
      setAttr("xAxisLabelAt", Integer.valueOf(val));
   }

   public int getYAxisLabelAt() {
      return getInt("yAxisLabelAt", 0);
   }

   public void setYAxisLabelAt(int val) {
      setAttr("yAxisLabelAt", Integer.valueOf(val));
   }

   public int getValueLabelOffset() {
      return getInt("valueLabelOffset", 0);
   }

   public void setValueLabelOffset(int val) {
      setAttr("valueLabelOffset", Integer.valueOf(val));
   }

   public double getYTitleRotation() {
      return getDouble("yTitleRotation", 0);
   }

   public void setYTitleRotation(double val) {
      setAttr("yTitleRotation", Double.valueOf(val));
   }

   public double getXAxisAt() {
      // Read through getDouble, so an Integer stored under this name still counts: 3 reads as 3.0.
      return getDouble("xAxisAt", 0);
   }

   public void setXAxisAt(double val) {
      setAttr("xAxisAt", Double.valueOf(val));
   }

   public int getXAxisLeftGap() {
      return getInt("xAxisLeftGap", 0);
   }

   public void setXAxisLeftGap(int val) {
      setAttr("xAxisLeftGap", Integer.valueOf(val));
   }

   public int getXAxisRightGap() {
      return getInt("xAxisRightGap", 0);
   }

   public void setXAxisRightGap(int val) {
      setAttr("xAxisRightGap", Integer.valueOf(val));
   }

   public int getPieBorderLineStyle() {
      return getInt("pieBorderLineStyle", 0);
   }

   public void setPieBorderLineStyle(int val) {
      setAttr("pieBorderLineStyle", Integer.valueOf(val));
   }

   public Color getPieBorderColor() {
      // The only Color setting of the chart; it reads null until set.
      return (Color) getAttr("pieBorderColor");
   }

   public void setPieBorderColor(Color val) {
      setAttr("pieBorderColor", val);
   }

   public boolean isXAxisLabelBottom() {
      return getBoolean("xAxisLabelBottom", false);
   }

   public void setXAxisLabelBottom(boolean val) {
      setAttr("xAxisLabelBottom", Boolean.valueOf(val));
   }

   public int getGroupBarGap() {
      return getInt("groupBarGap", 0);
   }

   public void setGroupBarGap(int val) {
      setAttr("groupBarGap", Integer.valueOf(val));
   }

   public boolean isPlotAreaBorder() {
      return getBoolean("plotAreaBorder", false);
   }

   public void setPlotAreaBorder(boolean val) {
      setAttr("plotAreaBorder", Boolean.valueOf(val));
   }

   public double getSecondaryYLabelRotation() {
      // Each rotation (x labels, y labels, y title and the two secondary ones) is its own double
      // defaulting to 0, so rotating the primary y labels leaves the secondary labels at 0.
      return getDouble("secondaryYLabelRotation", 0);
   }

   public void setSecondaryYLabelRotation(double val) {
      setAttr("secondaryYLabelRotation", Double.valueOf(val));
   }

   public double getSecondaryYTitleRotation() {
      return getDouble("secondaryYTitleRotation", 0);
   }

   public void setSecondaryYTitleRotation(double val) {
      setAttr("secondaryYTitleRotation", Double.valueOf(val));
   }
}
