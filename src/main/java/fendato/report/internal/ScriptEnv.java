package fendato.report.internal;

import fendato.report.ReportElement;
import fendato.report.ReportSheet;

import java.util.Enumeration;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeJavaObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * The script environment of a report (Rhino): the report's elements by ID and the values put
 * in it, the objects' properties listed for the script editors, and scripts checked and run.
 */
public class ScriptEnv {
   public ScriptEnv() {
      Context cx = Context.enter();

      try {
         scope = cx.initStandardObjects();
      }
      finally {
         Context.exit();
      }
   }

   /**
    * The environment of a report: each element is a variable named by its ID.
    */
   public ScriptEnv(ReportSheet report) {
      this();

      for(Enumeration e = ElementIterator.elements(report); e.hasMoreElements();) {
         ReportElement elem = (ReportElement) e.nextElement();

         if(elem.getID() != null && isIdentifier(elem.getID())) {
            put(elem.getID(), elem);
         }
      }
   }

   private static boolean isIdentifier(String id) {
      return fendato.util.Tool.isValidIdentifier(id);
   }

   /**
    * Put a value in the environment under a name.
    */
   public void put(String name, Object val) {
      Context.enter();

      try {
         ScriptableObject.putProperty(scope, name, Context.javaToJS(val, scope));
      }
      finally {
         Context.exit();
      }
   }

   public void remove(String name) {
      scope.delete(name);
   }

   /**
    * The scope of an object: the object named in a parent scope (the environment with null),
    * or the parent itself with a null name. Null if there is no such object.
    */
   public Object getScope(String name, Object parent) {
      Scriptable sc = parent instanceof Scriptable ? (Scriptable) parent : scope;

      if(name == null) {
         return sc;
      }

      Context.enter();

      try {
         Object val = ScriptableObject.getProperty(sc, name);
         return val instanceof Scriptable ? val : null;
      }
      finally {
         Context.exit();
      }
   }

   /**
    * The forms of getScope, getIds and getType that take names as any object (an element's ID,
    * or a name found in a script's text).
    */
   public Object getScope(Object name, Object parent) {
      return getScope(name == null ? null : name.toString(), parent);
   }

   public Class getType(Object name, Object parent) {
      return getType(name == null ? null : name.toString(), parent);
   }

   public Object[] getIds(Object name, Object parent, boolean all) {
      return getIds(name == null ? null : name.toString(), parent, all);
   }

   /**
    * The names of the properties of an object in a scope (of the scope with a null name).
    * @param all true to list the standard objects of the environment too.
    */
   public Object[] getIds(String name, Object parent, boolean all) {
      Object sc = getScope(name, parent);

      if(!(sc instanceof Scriptable)) {
         return new Object[0];
      }

      Context.enter();

      try {
         return all && sc instanceof ScriptableObject ?
            ((ScriptableObject) sc).getAllIds() : ((Scriptable) sc).getIds();
      }
      finally {
         Context.exit();
      }
   }

   /**
    * The element type of the element a scope wraps ("Text", "Table" ...), or null.
    */
   public String getElementType(Object sc) {
      Object obj = sc instanceof NativeJavaObject ? ((NativeJavaObject) sc).unwrap() : null;
      return obj instanceof ReportElement ? ((ReportElement) obj).getType() : null;
   }

   /**
    * The Java class of a property of a scope's object, or null.
    */
   public Class getType(String name, Object parent) {
      Object sc = getScope(null, parent);

      if(!(sc instanceof Scriptable) || name == null) {
         return null;
      }

      Context.enter();

      try {
         Object val = ScriptableObject.getProperty((Scriptable) sc, name);

         if(val instanceof NativeJavaObject) {
            return ((NativeJavaObject) val).unwrap().getClass();
         }

         return val == null || val == Scriptable.NOT_FOUND ? null : val.getClass();
      }
      finally {
         Context.exit();
      }
   }

   /**
    * Check a script: a syntax error is thrown with its line.
    */
   public void compile(String script) throws Exception {
      Context cx = Context.enter();

      try {
         cx.compileString(script == null ? "" : script, "script", 1, null);
      }
      finally {
         Context.exit();
      }
   }

   /**
    * Check the script of a function: a syntax error is thrown.
    */
   public void checkFunction(String name, String script) throws Exception {
      compile("function " + (name == null || name.length() == 0 ? "f" : name) + "() {\n" +
              (script == null ? "" : script) + "\n}");
   }

   /**
    * Run a script in the environment and give its value.
    */
   public Object exec(String script) throws Exception {
      Context cx = Context.enter();

      try {
         Object val = cx.evaluateString(scope, script, "script", 1, null);
         return val instanceof NativeJavaObject ? ((NativeJavaObject) val).unwrap() : val;
      }
      finally {
         Context.exit();
      }
   }

   private Scriptable scope;
}
