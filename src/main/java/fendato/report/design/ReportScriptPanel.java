/*
 * A script editor panel for reports that adds shared library functions, picks value editors for
 * property assignments, and resolves identifiers through a ReportScriptEnv. Each library script
 * from LibManager is compiled into a private scope, and the names that compile are handed to the
 * superclass as user functions. setScriptEnv stores the environment and clears the cached global
 * ids, which getGlobalIds then fills on a background thread. getEditor reads backwards from the
 * caret to an assignment, walks the qualified name through the environment's scopes, and picks an
 * editor by Java type first, then by element type and property name, then by property name alone.
 */
package fendato.report.design;

import fendato.report.LibManager;
import fendato.report.Position;
import fendato.report.Presenter;
import fendato.report.ReportElement;
import fendato.report.ReportLog;
import fendato.report.Size;
import fendato.report.TOC;
import fendato.report.design.script.JSAlignmentEditor;
import fendato.report.design.script.JSArrayEditor;
import fendato.report.design.script.JSChartTypeEditor;
import fendato.report.design.script.JSColorEditor;
import fendato.report.design.script.JSFontEditor;
import fendato.report.design.script.JSFormatEditor;
import fendato.report.design.script.JSImageEditor;
import fendato.report.design.script.JSLineEditor;
import fendato.report.design.script.JSNumbersEditor;
import fendato.report.design.script.JSPresenterEditor;
import fendato.report.design.script.JSTOCEditor;
import fendato.report.internal.ReportScriptEnv;
import fendato.util.GroupedThread;
import fendato.util.Tool;
import fendato.util.gui.JSValueEditor;
import fendato.util.gui.ScriptPanel;
import fendato.util.script.TimeoutContext;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.text.DateFormat;
import java.text.Format;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import javax.swing.text.Document;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * ReportScriptPanel provides script editing and debugging support.
 * Set the environment by calling setScriptEnv().
 *
 */
public class ReportScriptPanel extends ScriptPanel {
   /**
    * Constructor.
    */
   public ReportScriptPanel() {
      super();
      initUserFunctions();
   }

   /**
    * Constructor.
    */
   public ReportScriptPanel(boolean expression, boolean debug, boolean global) {
      super(expression, debug, global);

      // Only a debug panel compiles library functions; other panels of this constructor get none.
      if(debug) {
         initUserFunctions();
      }
   }

   /**
    * Constructor.
    */
   public ReportScriptPanel(String desc) {
      super(desc);
      initUserFunctions();
   }

   /**
    * Constructor.
    */
   public ReportScriptPanel(boolean expression, boolean debug, boolean global,
                            String desc)
   {
      this(expression, debug, global);
      // Title is applied after the three-argument constructor has run.
      super.setTitle(desc);
   }

   /**
    * Initialize user defined functions.
    */
   private void initUserFunctions() {
      // Collects the names of library functions that compiled; an empty list is passed on when
      // nothing compiles.
      List vec = new ArrayList();

      addUserFunctions(vec);
      super.addUserFunctions(vec.toArray());
   }

   /**
    * Add user defined functions.
    */
   private void addUserFunctions(List vec) {
      // if report module is not available, don't add library functions
      if(!Tool.isComponentAvailable("Report")) {
         return;
      }

      // The standard objects are placed on a UserScope. Context.exit runs in finally so the
      // thread's context is left even if setup throws.
      Scriptable scope;

      try {
         scope = Context.enter().initStandardObjects(new UserScope());
      }
      finally {
         Context.exit();
      }
      LibManager manager = LibManager.getManager();

      for(Enumeration names = manager.getScripts();
         names.hasMoreElements(); )
      {
         String name = (String) names.nextElement();
         String script = manager.getScript(name);

         // A script that fails to compile is logged as a warning and skipped, so one bad function
         // does not stop the rest.
         try {
            addFunction(name, script, scope, vec);
         }
         catch(Exception e) {
            // log the problem but continue processing other functions
            ReportLog.print(e, ReportLog.WARNING);
         }
      }
   }

   private void addFunction(String name, String script, Scriptable scope,
                            List vec) throws Exception
   {
      // Null or empty scripts add nothing and need no context.
      if(script == null || script.length() == 0) {
         return;
      }

      Context ctx = TimeoutContext.enter();

      try {
         Function f = ctx.compileFunction(scope, script, "<" + name + ">", 1, null);

         if(f != null) {
            scope.put(name, scope, f);
            vec.add(name);
         }
      }
      finally {
         Context.exit();
      }
   }

   /**
    * Set the environment.
    */
   public void setScriptEnv(ReportScriptEnv env) {
      // Clearing reportIds makes the next getGlobalIds call recompute the ids for the new
      // environment.
      this.renv = env;
      this.reportIds = null;
      super.setScriptEnv(env);

      // An event value set earlier is copied into each new environment.
      if(this.event != null) {
         this.renv.put("event", event);
      }
   }

   /**
    * Clean up the pane and release resources.
    */
   public void dispose() {
      // Hides and releases the id window, and clears it so a second dispose call does nothing.
      if(idWin != null) {
         idWin.setVisible(false);
         idWin.dispose();
         idWin = null;
      }
   }

   /**
    * Set current element.
    */
   public void setElement(ReportElement elem) {
      this.elem = elem;
   }

   /**
    * Get current id.
    */
   protected Object getCurrentId() {
      return elem == null ? null : elem.getID();
   }

   /**
    * The scope comes from the inherited env, while its type name comes from renv.
    */
   protected String getType(Object id, Object id2) {
      Object scope = env.getScope(id, id2);
      return renv.getElementType(scope);
   }

   /**
    * Get global identifiers.
    */
   protected Object[] getGlobalIds() {
      // The first call starts a low-priority thread and returns null; later calls return the
      // cached ids once it is done. The renv == tenv check drops the result if setScriptEnv
      // switched environments during the lookup.
      if(this.reportIds != null) {
         return this.reportIds;
      }

      final ReportScriptEnv tenv = this.renv;

      new GroupedThread() {
         {
            setPriority(Thread.MIN_PRIORITY);
         }

         public void run() {
            Object[] ids = getIds(elem == null ? null : elem.getID(), null, true);

            if(renv == tenv) {
               reportIds = ids;
            }
         }
      }.start();

      return null;
   }

   /**
    * Get live property associated to ids of the object.
    */
   protected String getLiveProperty(Object[] ids) {
      // ids[0] is always skipped, and ids[1] is also skipped when it equals the current element's
      // id. The first kept id is written plainly, and later ones are appended with a dot if
      // isIdentifier accepts them, otherwise as a quoted bracket key. With no element, ids {root,
      // "Text1", "font"} give "Text1.font" when "font" passes isIdentifier.
      String live = "";

      for(int i = 1; i < ids.length; i++) {
         if(i == 1 && elem != null && elem.getID().equals(ids[i])) {
            continue;
         }

         if(live.length() > 0) {
            if(isIdentifier(ids[i])) {
               live += ("." + ids[i]);
            }
            else {
               live += ("['" + ids[i] + "']");
            }
         }
         else {
            live += ids[i];
         }
      }

      return live;
   }

   /**
    * Skips spaces and tabs back from the caret, requires '=' right before them, then skips
    * whitespace before the '=' so findID sees the name being assigned. Without an '=' there, no
    * editor is offered.
    */
   protected JSValueEditor getEditor(Document doc, int off) throws Exception {
      while(off > 0) {
         char ch = doc.getText(off - 1, 1).charAt(0);

         if(ch == ' ' || ch == '\t') {
            off--;
         }
         else {
            break;
         }
      }

      // check if there's a qualified object before '='
      if(off == 0 || doc.getText(off - 1, 1).charAt(0) != '=') {
         return null;
      }

      off--;

      while(off > 0) {
         char ch = doc.getText(off - 1, 1).charAt(0);

         if(ch == ' ' || ch == '\t') {
            off--;
         }
         else {
            break;
         }
      }

      Object[] objs = findID(doc, off);

      if(objs.length == 0) {
         return null;
      }

      Object scope;

      // when editing on an element, the root object should be 'this';
      // there is no object named 'this', so the element id is used
      scope = renv.getScope(elem == null ? null : elem.getID(), null);
      String pstype = renv.getElementType(scope);
      String name = null;

      // name starts as the first id only when the root scope has a known type. Each step of the
      // walk over all but the last id updates pstype and name only when the new scope's type is
      // known.
      if(pstype != null) {
         name = (String) objs[0];
      }

      for(int i = 0; scope != null && i < objs.length - 1; i++) {
         scope = renv.getScope(objs[i], scope);
         String sttype = renv.getElementType(scope);

         // only update name when the type is valid
         if(sttype != null) {
            pstype = sttype;
            name = (String) objs[i + 1];
         }
      }

      // Map lookups happen only when the final id has a type. For example, with root type
      // "TableElement" and the single id "cellAlignment", a type with no class editor leads to
      // "TableElement.cellAlignment", which yields the alignment editor.
      Class type = renv.getType(objs[objs.length - 1], scope);
      JSValueEditor lookup = null;

      if(type != null) {
         lookup = getEditor(type);

         if(lookup == null && name != null) {
            lookup = (JSValueEditor) editormap.get(pstype + "." + name);

            if(lookup == null) {
               lookup = (JSValueEditor) editormap.get(name);
            }
         }
      }

      return lookup;
   }

   /**
    * Get an editor for the specified type.
    */
   private JSValueEditor getEditor(Class type) {
      // Uses exact class equality, so a subclass such as DecimalFormat matches none of these and
      // the name lookups are tried instead.
      if(type == Color.class) {
         return colorEditor;
      }
      else if(type == Font.class) {
         return fontEditor;
      }
      else if(type == Insets.class) {
         return insetsEditor;
      }
      else if(type == Dimension.class) {
         return dimensionEditor;
      }
      else if(type == Point.class) {
         return pointEditor;
      }
      else if(type == Position.class) {
         return positionEditor;
      }
      else if(type == Size.class) {
         return sizeEditor;
      }
      else if(type == TOC.class) {
         return tocEditor;
      }
      else if(type == NumberFormat.class) {
         return formatEditor;
      }
      else if(type == DateFormat.class) {
         return formatEditor;
      }
      else if(type == Format.class) {
         return formatEditor;
      }
      else if(type == Presenter.class) {
         return presenterEditor;
      }
      else if(type == Image.class) {
         return imageEditor;
      }
      else if(type == double[].class) {
         return doublesEditor;
      }
      else if(type == Object[].class || type == String[].class) {
         return stringsEditor;
      }
      else if(type == int[].class) {
         return intsEditor;
      }

      return null;
   }

   /**
    * Top-level scope for library functions. getIds returns getAllIds, so ids hidden from
    * enumeration are listed too.
    */
   private static class UserScope extends ScriptableObject {
      public String getClassName() {
         return "UserScope";
      }

      public Object[] getIds() {
         return getAllIds();
      }
   }

   /**
    * renv and elem are set from the UI thread; reportIds is also written by the thread started in
    * getGlobalIds.
    */
   ReportScriptEnv renv = null;
   ReportElement elem = null;
   Object[] reportIds = null;

   /**
    * Editors are static, so every panel shares one instance of each.
    */
   private static JSValueEditor colorEditor = new JSColorEditor();
   private static JSValueEditor fontEditor = new JSFontEditor();
   private static JSValueEditor insetsEditor = new JSNumbersEditor(new String[] {
      "Top", "Left", "Bottom", "Right"}, "Insets", false);
   private static JSValueEditor dimensionEditor = new JSNumbersEditor(new String[] {
      "Width", "Height"}, "Dimension", false);
   private static JSValueEditor pointEditor = new JSNumbersEditor(new String[] {
      "X", "Y"}, "Point", false);
   private static JSValueEditor positionEditor = new JSNumbersEditor(new String[] {
      "X", "Y"}, "Position", true);
   private static JSValueEditor sizeEditor = new JSNumbersEditor(new String[] {
      "Width", "Height"}, "Size", true);
   private static JSValueEditor tocEditor = new JSTOCEditor();
   private static JSValueEditor formatEditor = new JSFormatEditor();
   private static JSValueEditor imageEditor = new JSImageEditor();
   private static JSValueEditor doublesEditor =
      new JSArrayEditor(double.class);
   private static JSValueEditor stringsEditor =
      new JSArrayEditor(String.class);
   private static JSValueEditor intsEditor = new JSArrayEditor(int.class);
   private static JSValueEditor presenterEditor = new JSPresenterEditor();
   private static JSValueEditor alignmentEditor = new JSAlignmentEditor();
   private static JSValueEditor lineEditor = new JSLineEditor();
   private static JSValueEditor chartTypeEditor = new JSChartTypeEditor();

   /**
    * Keys are either "ElementType.property" or a bare property name; getEditor tries the qualified
    * key before the bare one.
    */
   private static Hashtable editormap = new Hashtable();

   static {
      // The bare "alignment" key matches that property on any element type whose qualified key is
      // not mapped.
      editormap.put("alignment", alignmentEditor);
      editormap.put("TableElement.cellAlignment", alignmentEditor);
      editormap.put("TableElement.colAlignment", alignmentEditor);
      editormap.put("TableElement.rowAlignment", alignmentEditor);

      // Line Style
      editormap.put("TabElement.fillStyle", lineEditor);
      editormap.put("SeparatorElement.style", lineEditor);

      // Section Band
      editormap.put("SectionBand.topBorder", lineEditor);
      editormap.put("SectionBand.leftBorder", lineEditor);
      editormap.put("SectionBand.bottomBorder", lineEditor);
      editormap.put("SectionBand.rightBorder", lineEditor);

      // Chart Element
      editormap.put("ChartElement.gridStyle", lineEditor);
      editormap.put("ChartElement.borderStyle", lineEditor);
      editormap.put("ChartElement.lineStyle", lineEditor);
      editormap.put("ChartElement.verticalGridStyle", lineEditor);
      editormap.put("ChartElement.axisLineStyle", lineEditor);
      editormap.put("ChartElement.legendBorder", lineEditor);
      editormap.put("ChartElement.pieBorderLineStyle", lineEditor);

      // Table Element.
      editormap.put("TableElement.cellRowBorder", lineEditor);
      editormap.put("TableElement.cellColBorder", lineEditor);
      editormap.put("TableElement.colBorder", lineEditor);
      editormap.put("TableElement.rowBorder", lineEditor);

      // Chart Element
      editormap.put("ChartElement.style", chartTypeEditor);
   }
}
