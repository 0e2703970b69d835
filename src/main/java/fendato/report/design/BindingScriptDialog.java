package fendato.report.design;

import fendato.report.LibManager;
import fendato.report.ReportLog;
import fendato.report.TableLens;
import fendato.report.internal.Util;
import fendato.report.lens.CalcTableLens;
import fendato.report.lens.DefaultTableLens;
import fendato.report.script.TableRow;
import fendato.uql.ColumnSelection;
import fendato.util.Catalog;
import fendato.report.internal.KeyRing;
import fendato.util.Tool;
import fendato.util.gui.SimpleScriptDialog;
import fendato.util.script.TimeoutContext;

import java.awt.Component;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * BindingScriptDialog is the dialog to support the scripting for a
 * binding field.
 *
 */
public class BindingScriptDialog extends SimpleScriptDialog {
   /**
    * Create a script dialog.
    * @param parent parent component.
    * @param table table of the binding.
    * @param modal modal.
    */
   public BindingScriptDialog(Component parent, ColumnSelection table, boolean modal) {
      this(parent, table, modal, false);
   }

   /**
    * Create a script dialog.
    * @param parent parent component.
    * @param table table of the binding.
    * @param modal modal.
    * @param userFunc true to add user functions to a non-modal dialog.
    */
   public BindingScriptDialog(Component parent, ColumnSelection table, boolean modal,
                              boolean userFunc) {
      super(parent, modal);

      // update properties
      DefaultTableLens pdata = new DefaultTableLens(2, table.getAttributeCount());
      // Slot 0 holds the "Fields" heading, so column i goes to slot i + 1.
      String[] properties = new String[table.getAttributeCount() + 1];
      properties[0] = Catalog.getCatalog().getString("Fields");

      for(int i = 0; i < table.getAttributeCount(); i++) {
         String name = table.getAttribute(i).getName();
         pdata.setObject(0, i, name);

         // this is for the ColumnHeaderTree so it can correctly
         // display the header name for column that contains '.'
         int idx = name.lastIndexOf(".");
         // Only a dot after the first character splits the name, and each side is translated on
         // its own. For example, "Orders.Total" becomes the translation of "Orders" + "." + the
         // translation of "Total". A leading dot or no dot translates the whole name.
         String lname = (idx > 0) ? catalog.getString(name.substring(0, idx)) +
            "." + catalog.getString(name.substring(idx + 1)) :
            catalog.getString(name);

         // The format is tab, label, tab, expression. The label is localized, while the expression
         // keeps the raw name, e.g. "\tTotal\tfield['Orders.Total']".
         properties[i + 1] = "\t" + lname + "\tfield['" + name+ "']";
      }

      scriptenv.put("field", new TableRow(pdata, 1));

      script.setPropertyTree(properties);

      if(!modal && userFunc) {
         List functions = new ArrayList();
         addUserFunctions(functions);
         script.addUserFunctions(functions.toArray());
      }
   }

   /**
    * Create a script dialog.
    * @param parent parent component.
    * @param table table of the binding.
    * @param modal modal.
    */
   public BindingScriptDialog(Component parent, TableLens table, boolean modal) {
      super(parent, modal);

      // update properties
      String[] properties = new String[table.getColCount() + 1];
      properties[0] = Catalog.getCatalog().getString("Fields");

      for(int i = 0; i < table.getColCount(); i++) {
         Object header = Util.getHeader(table, i);

         // A column with a null header leaves its slot null.
         if (header != null) {
            properties[i + 1] = "\t" + catalog.getString(header.toString()) +
               "\tfield['" + header + "']";
         }
      }

      scriptenv.put("field", new TableRow(table, 1));

      script.setPropertyTree(properties);
   }

   public BindingScriptDialog(Component parent, CalcTableLens table) {
      super(parent, false);

      // update properties
      String[] cnames = table.getCellNames();
      String[] properties = new String[cnames.length + 1];
      properties[0] = Catalog.getCatalog().getString("Fields");

      for(int i = 0; i < cnames.length; i++) {
         String name = cnames[i];
         // Calc cells are referenced as "$name", with no catalog translation.
         properties[i + 1] = "\t" + name + "\t$" + name + "";
      }

      scriptenv.put("field", new TableRow(table, 1));
      script.setPropertyTree(properties);
   }

   /**
    * Automatically add user functions to the current dialog, which can
    * be invoked by scripts in other table cells.
    */
   private void addUserFunctions(List list) {
      // Without the Report component, the list stays empty and the dialog gets no user functions.
      if(!Tool.isComponentAvailable("Report")) {
         return;
      }

      Context cx = Context.enter();

      try {
         Scriptable scope = cx.initStandardObjects(new UserScope());
         LibManager lm = LibManager.getManager();

         // Each library script is compiled on its own. A failing script is logged and skipped, and
         // the rest are still added.
         for(Enumeration e = lm.getScripts(); e.hasMoreElements();) {
            String name = (String) e.nextElement();
            String script = lm.getScript(name);

            try {
               addFunction(name, script, scope, list);
            }
            catch(Exception ex) {
               ReportLog.print(ex, ReportLog.WARNING);
            }
         }
      }
      finally {
         Context.exit();
      }
   }

   /**
    * Add an user defined function.
    */
   private void addFunction(String name, String func, Scriptable scope,
                            List list) throws Exception
   {
      if(func == null || func.length() == 0) {
         return;
      }

      Context cx = TimeoutContext.enter();
      Function fn = null;

      try {
         // The "<name>" source name labels compile errors for this function. Numbering starts at
         // line 1.
         fn = cx.compileFunction(scope, func, "<" + name + ">", 1, null);

         if(fn != null) {
            // The function is registered under the same name in the shared scope, the script
            // environment and the returned list.
            scope.put(name, scope, fn);
            scriptenv.put(name, fn);
            list.add(name);
         }
      }
      finally {
         Context.exit();
      }
   }

   /**
    * Custom scriptable object that supports ids.
    */
   private static class UserScope extends ScriptableObject {
      /**
       * Get the class name. Overrides ScriptableObject.getClassName().
       */
      public String getClassName() {
         return "UserScope";
      }

      /**
       * Get all ids of this scope.
       */
      public Object[] getIds() {
         // Returns all ids, including those hidden from enumeration.
         return getAllIds();
      }
   };

   private Principal user = KeyRing.getContextPrincipal();
   /**
    * Field initializers run after super() returns, so catalog is usable in the constructor bodies
    * above but not during the superclass constructor.
    */
   private Catalog catalog = Catalog.getCatalog(user, Catalog.REPORT);
}
