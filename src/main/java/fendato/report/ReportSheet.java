package fendato.report;

import fendato.report.internal.BurstInfo;
import fendato.report.internal.StyleCore;
import fendato.report.parameter.ParameterSheetFlow;
import fendato.uql.XQuery;
import fendato.uql.schema.UserVariable;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

/**
 * A report: its elements (body, page headers and footers), page settings, report scripts,
 * queries and named properties. The kinds of report (style, tabular, bean, parameter sheet and
 * the meta templates) extend it.
 */
public abstract class ReportSheet extends StyleCore implements StyleConstants, Cloneable,
   fendato.uql.XQueryRepository
{
   /**
    * Report type names as the template files carry them.
    */
   public abstract String getReportType();

   // ------------------------------------------------------------ elements

   /**
    * All elements of the body.
    */
   public Vector getElements() {
      return elements;
   }

   public int getElementCount() {
      return elements.size();
   }

   public ReportElement getElement(int idx) {
      return (ReportElement) elements.elementAt(idx);
   }

   /**
    * Find an element (in the body, headers and footers) by its ID.
    */
   /**
    * Set the text of the text element with the ID (in the body, headers and footers).
    */
   public void setElement(String id, String text) {
      ReportElement elem = getElement(id);

      if(elem instanceof fendato.report.internal.TextBased) {
         ((fendato.report.internal.TextBased) elem).setText(text);
      }
   }

   /**
    * Set the table of the table element with the ID.
    */
   public void setElement(String id, TableLens table) {
      ReportElement elem = getElement(id);

      if(elem instanceof TableElement) {
         ((TableElement) elem).setTable(table);
      }
   }

   public ReportElement getElement(String id) {
      for(Enumeration e = getAllElements().elements(); e.hasMoreElements();) {
         ReportElement elem = (ReportElement) e.nextElement();

         if(id != null && id.equals(elem.getID())) {
            return elem;
         }

         ReportElement found = elem instanceof SectionElement && id != null ?
            getBandElement((SectionElement) elem, id) : null;

         if(found != null) {
            return found;
         }
      }

      return null;
   }

   /**
    * An element in the bands of a section (or of a section in them) by its ID.
    */
   private static ReportElement getBandElement(SectionElement section, String id) {
      ReportElement[] found = {null};

      if(section.getSection() != null) {
         section.getSection().visit((band, info) -> {
            for(int i = 0; found[0] == null && i < band.getElementCount(); i++) {
               ReportElement elem = band.getElement(i);
               found[0] = id.equals(elem.getID()) ? elem : elem instanceof SectionElement ?
                  getBandElement((SectionElement) elem, id) : null;
            }
         });
      }

      return found[0];
   }

   public int getElementIndex(ReportElement elem) {
      return indexOf(elements, elem);
   }

   public void addElement(ReportElement elem) {
      insertElement(elements.size(), elem);
   }

   public void insertElement(int idx, ReportElement elem) {
      elem.setReport(this);

      // an element made by code (a wizard) is named as the design pane names one
      for(int i = 1; elem.getID() == null; i++) {
         elem.setID(getElement(elem.getType() + i) == null ? elem.getType() + i : null);
      }

      elements.insertElementAt(elem, Math.max(0, Math.min(idx, elements.size())));
   }

   public void removeElement(int idx) {
      elements.removeElementAt(idx);
   }

   /**
    * Elements of the body, headers and footers.
    */
   public Vector getAllElements() {
      Vector all = new Vector(elements);
      all.addAll(headers);
      all.addAll(footers);

      for(Hashtable map : new Hashtable[] {pageTargets, elemHeaders, elemFooters}) {
         for(Object vec : map.values()) {
            all.addAll((Vector) vec);
         }
      }

      return all;
   }

   /**
    * The element headers: for an element ID, the elements of the header printed on the pages
    * where that element is.
    */
   public Hashtable getElementHeaders() {
      return elemHeaders;
   }

   /**
    * The element footers: for an element ID, the elements of its footer.
    */
   public Hashtable getElementFooters() {
      return elemFooters;
   }

   /**
    * The elements of a target: 0 the body, 256 the page header, 257 the first page's, 258 the
    * even pages' and 259 the odd pages' header, 512 to 515 the same footers.
    */
   public Vector getElements(int target) {
      if(target == 0) {
         return elements;
      }
      else if(target == 256) {
         return headers;
      }
      else if(target == 512) {
         return footers;
      }

      Vector vec = (Vector) pageTargets.get(Integer.valueOf(target));

      if(vec == null) {
         pageTargets.put(Integer.valueOf(target), vec = new Vector());
      }

      return vec;
   }

   /**
    * Edit another header than the page header: its elements (null for the page header).
    */
   public void setOverrideHeader(Vector header) {
      this.overrideHeader = header;
   }

   public void setOverrideFooter(Vector footer) {
      this.overrideFooter = footer;
   }

   /**
    * Set the header edited: a target (256 to 259) or an element ID.
    */
   public void setCurrentHeader(int target) {
      this.currentHeader = Integer.valueOf(target);
   }

   public void setCurrentHeader(String id) {
      this.currentHeader = id;
   }

   public void setCurrentFooter(int target) {
      this.currentFooter = Integer.valueOf(target);
   }

   public void setCurrentFooter(String id) {
      this.currentFooter = id;
   }

   /**
    * The header edited: a target (Integer) or an element ID (String); null for the page header.
    */
   public Object getCurrentHeader() {
      return currentHeader;
   }

   public Object getCurrentFooter() {
      return currentFooter;
   }

   /**
    * The elements of the header edited (the page header unless another is set).
    */
   public Vector getHeaderElements() {
      return overrideHeader != null ? overrideHeader : headers;
   }

   /**
    * The elements of the footer edited (the page footer unless another is set).
    */
   public Vector getFooterElements() {
      return overrideFooter != null ? overrideFooter : footers;
   }

   public void addHeaderElement(ReportElement elem) {
      elem.setReport(this);
      getHeaderElements().addElement(elem);
   }

   public void addFooterElement(ReportElement elem) {
      elem.setReport(this);
      getFooterElements().addElement(elem);
   }

   public int getHeaderElementIndex(ReportElement elem) {
      return indexOf(getHeaderElements(), elem);
   }

   public int getFooterElementIndex(ReportElement elem) {
      return indexOf(getFooterElements(), elem);
   }

   public void removeHeaderElement(int idx) {
      getHeaderElements().removeElementAt(idx);
   }

   public void removeFooterElement(int idx) {
      getFooterElements().removeElementAt(idx);
   }

   private static int indexOf(Vector v, Object obj) {
      for(int i = 0; i < v.size(); i++) {
         if(v.elementAt(i) == obj) {
            return i;
         }
      }

      return -1;
   }

   // ------------------------------------------------------------ properties

   /**
    * A named property of the report (title, author, ... and the designer's own settings).
    */
   public String getProperty(String name) {
      return (String) props.get(name);
   }

   public void setProperty(String name, String val) {
      if(val == null) {
         props.remove(name);
      }
      else {
         props.put(name, val);
      }
   }

   public Enumeration getPropertyNames() {
      return props.keys();
   }

   // ------------------------------------------------------------ page

   // ------------------------------------------------------------ running totals

   public int getRunningTotalCount() {
      return runningTotals.size();
   }

   public RunningTotal getRunningTotal(int idx) {
      return (RunningTotal) runningTotals.elementAt(idx);
   }

   public void addRunningTotal(RunningTotal total) {
      runningTotals.addElement(total);
   }

   public void removeRunningTotal(int idx) {
      runningTotals.removeElementAt(idx);
   }

   /**
    * The font of the elements that set none.
    */
   public java.awt.Font getCurrentFont() {
      return fendato.report.internal.BaseElement.DEFAULT_FONT;
   }

   /**
    * The tab stops (in inches) the indent commands move an element's indent between.
    */
   public double[] getCurrentTabStops() {
      return tabStops;
   }

   public void setCurrentTabStops(double[] stops) {
      this.tabStops = stops;
   }

   public Size getPageSize() {
      return pageSize;
   }

   public void setPageSize(Size size) {
      this.pageSize = size;
      updatePrintBox();
   }

   public int getOrientation() {
      return orientation;
   }

   public void setOrientation(int orient) {
      this.orientation = orient;
      updatePrintBox();
   }

   public Margin getMargin() {
      return margin;
   }

   public void setMargin(Margin margin) {
      this.margin = margin;
      updatePrintBox();
   }

   /**
    * Keep printBox the page (turned for landscape) less the margins, in points.
    */
   private void updatePrintBox() {
      Size page = pageSize == null ? new Size(8.5, 11) : pageSize;
      page = orientation == LANDSCAPE ? page.rotate() : page;
      Margin m = margin == null ? new Margin(0, 0, 0, 0) : margin;
      printBox = new java.awt.Rectangle((int) (m.left * 72), (int) (m.top * 72),
         (int) ((page.width - m.left - m.right) * 72),
         (int) ((page.height - m.top - m.bottom) * 72));
   }

   public Locale getLocale() {
      return locale;
   }

   public void setLocale(Locale locale) {
      this.locale = locale;
   }

   // ------------------------------------------------------------ scripts

   public String getOnInit() {
      return onInit;
   }

   public void setOnInit(String script) {
      this.onInit = script;
   }

   public String getOnLoad() {
      return onLoad;
   }

   public void setOnLoad(String script) {
      this.onLoad = script;
   }

   public String getOnPrint() {
      return onPrint;
   }

   public void setOnPrint(String script) {
      this.onPrint = script;
   }

   public String getOnPageBreak() {
      return onPageBreak;
   }

   public void setOnPageBreak(String script) {
      this.onPageBreak = script;
   }

   public boolean hasOnPrint() {
      return onPrint != null && onPrint.trim().length() > 0;
   }

   // ------------------------------------------------------------ parameters, bursting

   /**
    * Get how the report is burst, or null.
    */
   public BurstInfo getBurstInfo() {
      return burstInfo;
   }

   public void setBurstInfo(BurstInfo info) {
      this.burstInfo = info;
   }

   /**
    * Check if the report was made from a meta template.
    */
   public boolean isFromMetaTemplate() {
      return metaTemplate != null;
   }

   /**
    * Get the name of the meta template the report was made from, or null.
    */
   public String getMetaTemplate() {
      return metaTemplate;
   }

   public void setMetaTemplate(String name) {
      this.metaTemplate = name;
   }

   /**
    * Get a parameter sheet the report holds itself (e.g. its embedded sheet), or null.
    */
   public ParameterSheet getParameterSheet(String name) {
      return (ParameterSheet) psheets.get(name);
   }

   /**
    * Set the report's embedded parameter sheet; null removes it.
    */
   public void setParameterSheet(ParameterSheet sheet) {
      if(sheet == null) {
         psheets.remove(fendato.report.parameter.ParameterSheetFlow.EMBEDDED);
      }
      else {
         setParameterSheet(fendato.report.parameter.ParameterSheetFlow.EMBEDDED, sheet);
      }
   }

   public void setParameterSheet(String name, ParameterSheet sheet) {
      psheets.put(name, sheet);
   }

   /**
    * Check if the report asks its parameters with a prompt rather than parameter sheets.
    */
   public boolean isParameterPrompting() {
      return prompting;
   }

   public void setParameterPrompting(boolean prompting) {
      this.prompting = prompting;
   }

   /**
    * Get the parameter sheets the report asks its parameters with, or null.
    */
   public ParameterSheetFlow getParameterSheetFlow() {
      return flow;
   }

   public void setParameterSheetFlow(ParameterSheetFlow flow) {
      this.flow = flow;
   }

   /**
    * The report's settings that a template keeps beside its elements, pages and queries:
    * running totals, options, bursting, parameter sheets and their flow, and parameters.
    */
   public Hashtable getSettings() {
      Object[] vals = {runningTotals, hwrap, maxPages, cssLocation, formats, scriptLanguage,
                       burstInfo, metaTemplate, psheets, prompting, flow, parameters};
      Hashtable map = new Hashtable();

      for(int i = 0; i < vals.length; i++) {
         if(vals[i] != null) {
            map.put(SETTINGS[i], vals[i]);
         }
      }

      return map;
   }

   /**
    * Set the settings a template kept (those of getSettings).
    */
   public void setSettings(Hashtable map) {
      runningTotals = (Vector) map.getOrDefault(SETTINGS[0], runningTotals);
      hwrap = (Boolean) map.getOrDefault(SETTINGS[1], hwrap);
      maxPages = (Integer) map.getOrDefault(SETTINGS[2], maxPages);
      cssLocation = (String) map.getOrDefault(SETTINGS[3], cssLocation);
      formats = (Hashtable) map.getOrDefault(SETTINGS[4], formats);
      scriptLanguage = (Integer) map.getOrDefault(SETTINGS[5], scriptLanguage);
      burstInfo = (BurstInfo) map.getOrDefault(SETTINGS[6], burstInfo);
      metaTemplate = (String) map.getOrDefault(SETTINGS[7], metaTemplate);
      psheets = (Hashtable) map.getOrDefault(SETTINGS[8], psheets);
      prompting = (Boolean) map.getOrDefault(SETTINGS[9], prompting);
      flow = (ParameterSheetFlow) map.getOrDefault(SETTINGS[10], flow);
      parameters = (Vector) map.getOrDefault(SETTINGS[11], parameters);
   }

   private static final String[] SETTINGS = {
      "runningTotals", "hwrap", "maxPages", "cssLocation", "formats", "scriptLanguage",
      "burstInfo", "metaTemplate", "psheets", "prompting", "flow", "parameters"};

   /**
    * Get the number of the report's parameters.
    */
   public int getParameterCount() {
      return parameters.size();
   }

   public UserVariable getParameter(int idx) {
      return (UserVariable) parameters.elementAt(idx);
   }

   public void addParameter(UserVariable var) {
      parameters.addElement(var);
   }

   public void removeAllParameters() {
      parameters.removeAllElements();
   }

   // ------------------------------------------------------------ data views

   public int getDataViewCount() {
      return dataviews.size();
   }

   public fendato.report.internal.dataview.DataView getDataView(int idx) {
      return (fendato.report.internal.dataview.DataView) dataviews.elementAt(idx);
   }

   /**
    * Get the data view of a name, or null.
    */
   public fendato.report.internal.dataview.DataView getDataView(String name) {
      for(int i = 0; i < dataviews.size(); i++) {
         if(getDataView(i).getName().equals(name)) {
            return getDataView(i);
         }
      }

      return null;
   }

   public void addDataView(fendato.report.internal.dataview.DataView view) {
      dataviews.addElement(view);
   }

   public void removeAllDataViews() {
      dataviews.removeAllElements();
   }

   // ------------------------------------------------------------ local queries

   /**
    * Get the names of the report's own queries.
    */
   public Enumeration getQueryNames() {
      return new Vector(queries.keySet()).elements();
   }

   /**
    * Get a query of the report's own, or null.
    */
   public XQuery getQuery(String name) {
      return (XQuery) queries.get(name);
   }

   public void setQuery(String name, XQuery query) {
      queries.put(name, query);
   }

   public void removeQuery(String name) {
      queries.remove(name);
   }

   // ------------------------------------------------------------ output settings

   /**
    * True if the pages continue to the right (a wide grid's columns) before going down.
    */
   public boolean isHorizontalWrap() {
      return hwrap;
   }

   public void setHorizontalWrap(boolean wrap) {
      this.hwrap = wrap;
   }

   /**
    * The most pages generated (0 for no limit).
    */
   public int getMaxPages() {
      return maxPages;
   }

   public void setMaxPages(int max) {
      this.maxPages = max;
   }

   /**
    * The style sheet the HTML output links, or null.
    */
   public String getCSSLocation() {
      return cssLocation;
   }

   public void setCSSLocation(String loc) {
      this.cssLocation = loc;
   }

   /**
    * The format of the values of a type (dates, times ...) in the report, or null.
    */
   public java.text.Format getFormat(Class type) {
      return (java.text.Format) formats.get(type);
   }

   public void addFormat(Class type, java.text.Format fmt) {
      formats.put(type, fmt);
   }

   public void removeFormat(Class type) {
      formats.remove(type);
   }

   /**
    * The language of the report's scripts (0 JavaScript).
    */
   public int getScriptLanguage() {
      return scriptLanguage;
   }

   public void setScriptLanguage(int lang) {
      this.scriptLanguage = lang;
   }

   /**
    * The parameter values the report was last run with, or null.
    */
   public fendato.uql.VariableTable getVariableTable() {
      return vars;
   }

   public void setVariableTable(fendato.uql.VariableTable vars) {
      this.vars = vars;
   }

   /**
    * The script environment of the report: its elements by ID.
    */
   public fendato.report.internal.ReportScriptEnv getScriptEnv() {
      return new fendato.report.internal.ReportScriptEnv(this);
   }

   // ------------------------------------------------------------ mode

   /**
    * How the report is run: 0 in a designer, 1 saved as it is designed, 3 as a meta template
    * generates it.
    */
   public int getReportMode() {
      return reportMode;
   }

   public void setReportMode(int mode) {
      this.reportMode = mode;
   }

   /**
    * The orientation the next page takes (a page layout may change it), or null for the
    * report's own.
    */
   public Integer getNextOrientation() {
      return nextOrientation;
   }

   public void setNextOrientation(Integer orient) {
      this.nextOrientation = orient;
   }

   // ------------------------------------------------------------ clone

   public Object clone() {
      try {
         ReportSheet sheet = (ReportSheet) super.clone();
         sheet.props = (Hashtable) props.clone();
         sheet.queries = new java.util.LinkedHashMap(queries);
         sheet.runningTotals = (Vector) runningTotals.clone();
         sheet.parameters = (Vector) parameters.clone();
         sheet.psheets = (Hashtable) psheets.clone();
         sheet.formats = (Hashtable) formats.clone();
         sheet.elements = cloneElements(sheet, elements);
         sheet.headers = cloneElements(sheet, headers);
         sheet.footers = cloneElements(sheet, footers);
         sheet.pageTargets = cloneTargets(sheet, pageTargets);
         sheet.elemHeaders = cloneTargets(sheet, elemHeaders);
         sheet.elemFooters = cloneTargets(sheet, elemFooters);
         sheet.overrideHeader = sheet.overrideFooter = null;
         sheet.currentHeader = sheet.currentFooter = null;
         sheet.margin = margin == null ? null : (Margin) margin.clone();
         sheet.dataviews = new Vector();

         for(int i = 0; i < dataviews.size(); i++) {
            sheet.dataviews.addElement(getDataView(i).clone());
         }

         return sheet;
      }
      catch(CloneNotSupportedException ex) {
         return null;
      }
   }

   /**
    * Clone the report; a shallow clone (deep false) shares the elements with this report.
    */
   public Object clone(boolean deep) {
      if(deep) {
         return clone();
      }

      try {
         ReportSheet sheet = (ReportSheet) super.clone();
         sheet.props = (Hashtable) props.clone();
         return sheet;
      }
      catch(CloneNotSupportedException ex) {
         return null;
      }
   }

   /**
    * Set whether the report is generated for a printer or an export, not for the design view.
    */
   public void setPrintMode(boolean print) {
      this.printMode = print;
   }

   public boolean isPrintMode() {
      return printMode;
   }

   private static Hashtable cloneTargets(ReportSheet sheet, Hashtable map) {
      Hashtable copy = new Hashtable();

      for(Object key : map.keySet()) {
         copy.put(key, cloneElements(sheet, (Vector) map.get(key)));
      }

      return copy;
   }

   private static Vector cloneElements(ReportSheet sheet, Vector v) {
      Vector nv = new Vector();

      for(int i = 0; i < v.size(); i++) {
         ReportElement elem = (ReportElement) ((ReportElement) v.elementAt(i)).clone();
         elem.setReport(sheet);
         nv.addElement(elem);
      }

      return nv;
   }

   protected Vector elements = new Vector();
   protected Vector headers = new Vector();
   protected Vector footers = new Vector();
   private Hashtable pageTargets = new Hashtable(); // first, even and odd page headers/footers
   private Hashtable elemHeaders = new Hashtable();
   private Hashtable elemFooters = new Hashtable();
   private Vector overrideHeader, overrideFooter;
   private Object currentHeader, currentFooter;
   protected Hashtable props = new Hashtable();
   /**
    * Get the horizontal alignment the elements added to the report take: they are added left
    * aligned (H_LEFT).
    */
   public int getCurrentAlignment() {
      return H_LEFT;
   }

   private Size pageSize = new Size(8.5, 11);
   private int orientation = PORTRAIT;
   private Margin margin = new Margin(1, 1, 1, 1);
   /**
    * The printable part of the page in points.
    */
   public java.awt.Rectangle printBox = new java.awt.Rectangle(72, 72, 468, 648);
   private Vector runningTotals = new Vector();
   private Locale locale = null;
   private String onInit, onLoad, onPrint, onPageBreak;
   private int reportMode = 0;
   private boolean hwrap = false;
   private boolean printMode = false;
   private double[] tabStops = {0.5, 1, 1.5, 2, 2.5, 3, 3.5, 4, 4.5, 5, 5.5, 6, 6.5, 7, 7.5};
   private int maxPages = 0;
   private String cssLocation;
   private Hashtable formats = new Hashtable();
   private int scriptLanguage = 0;
   private transient fendato.uql.VariableTable vars;
   private Integer nextOrientation;
   private BurstInfo burstInfo;
   private String metaTemplate;
   private Hashtable psheets = new Hashtable();
   private boolean prompting = true;
   private ParameterSheetFlow flow;
   private Vector parameters = new Vector();
   private java.util.LinkedHashMap queries = new java.util.LinkedHashMap();
   private Vector dataviews = new Vector();
}
