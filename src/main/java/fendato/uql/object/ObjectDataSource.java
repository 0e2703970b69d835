package fendato.uql.object;

import fendato.uql.*;
import fendato.uql.schema.*;
import fendato.uql.util.HierDataSource;
import fendato.uql.util.jtype.*;
import java.lang.reflect.*;
import java.util.*;

/**
 * A data source of Java objects: the methods of a loader class are its requests; a request's
 * parameters are the method's arguments and its output the objects the method returns (their
 * bean properties, or the attributes a data helper class tells).
 */
public class ObjectDataSource extends HierDataSource {
   public String getType() {
      return OBJECT;
   }

   /**
    * The loader class.
    */
   public String getInterface() {
      return getProperty("interface");
   }

   public String getDataHelper() {
      return getProperty("datahelper");
   }

   public void setDataHelper(String helper) {
      setProperty("datahelper", helper == null || helper.length() == 0 ? null : helper);
   }

   public String getRequestOutputClass(String request) {
      return getProperty("output." + request);
   }

   public void setRequestOutputClass(String request, String cls) {
      setProperty("output." + request, cls);
   }

   public void setTypeResolver(TypeResolver resolver) {
      this.resolver = resolver;
   }

   /**
    * Make a request of each public method of the loader class that returns a value.
    */
   public void importInterface(Class cls) {
      setProperty("interface", cls.getName());
      removeAllRequests();
      JTypeParser parser = new JTypeParser(2);
      parser.setTypeResolver(resolver);

      for(Method m : cls.getMethods()) {
         if(m.getDeclaringClass() == Object.class || m.getReturnType() == void.class ||
            Modifier.isStatic(m.getModifiers()))
         {
            continue;
         }

         String name = m.getName();
         addRequest(name);
         XTypeNode input = new XTypeNode("_input_");
         Class[] types = m.getParameterTypes();

         for(int i = 0; i < types.length; i++) {
            input.addChild(parser.parse("arg" + i, types[i]));
         }

         setRequestInputType(name, input);
         setRequestParameters(name, input.newInstance());
         XTypeNode output = parser.parse("_output_", m.getReturnType());
         setRequestOutputType(name, output);
         setRequestOutputClass(name, m.getReturnType().getName());
      }
   }

   /**
    * Call a request's method on a new loader object: the returned object(s) as rows of the
    * output's columns.
    */
   public XTableNode execute(String request, VariableTable vars) throws Exception {
      Class cls = Class.forName(getInterface());
      XTypeNode input = getRequestInputType(request);
      int argc = input == null ? 0 : input.getChildCount();
      Method method = null;

      for(Method m : cls.getMethods()) {
         if(m.getName().equals(request) && m.getParameterCount() == argc) {
            method = m;
         }
      }

      if(method == null) {
         throw new NoSuchMethodException(request);
      }

      XNode params = getRequestParameters(request);
      Object[] args = new Object[argc];

      for(int i = 0; i < argc; i++) {
         XNode p = params == null || i >= params.getChildCount() ? null : params.getChild(i);
         Object val = p == null ? null : p.getValue();

         if(p instanceof XValueNode && ((XValueNode) p).getVariable() != null && vars != null) {
            val = vars.get(((XValueNode) p).getVariable());
         }

         args[i] = val instanceof String ? AbstractCondition.getObject(
            ((XTypeNode) input.getChild(i)).getType(), (String) val) : val;
      }

      Object result = method.invoke(cls.getConstructor().newInstance(), args);
      XTypeNode out = getRequestOutputType(request);
      List<XTypeNode> cols = new ArrayList<>();

      if(out.isPrimitive() || out.getChildCount() == 0) {
         cols.add(out);
      }
      else {
         for(int i = 0; i < out.getChildCount(); i++) {
            if(((XTypeNode) out.getChild(i)).isPrimitive()) {
               cols.add((XTypeNode) out.getChild(i));
            }
         }
      }

      String[] names = new String[cols.size()];
      String[] types = new String[names.length];

      for(int i = 0; i < names.length; i++) {
         names[i] = cols.get(i).getName();
         types[i] = cols.get(i).getType();
      }

      List<Object> objs = new ArrayList<>();

      if(result instanceof Collection) {
         objs.addAll((Collection) result);
      }
      else if(result != null && result.getClass().isArray()) {
         for(int i = 0; i < Array.getLength(result); i++) {
            objs.add(Array.get(result, i));
         }
      }
      else if(result != null) {
         objs.add(result);
      }

      List<Object[]> rows = new ArrayList<>();

      for(Object obj : objs) {
         Object[] row = new Object[names.length];

         for(int i = 0; i < row.length; i++) {
            row[i] = cols.get(i) == out ? obj : property(obj, names[i]);
         }

         rows.add(row);
      }

      return new XTableNode(names, types, rows);
   }

   private static Object property(Object obj, String name) throws Exception {
      for(java.beans.PropertyDescriptor prop :
          java.beans.Introspector.getBeanInfo(obj.getClass()).getPropertyDescriptors())
      {
         if(prop.getName().equals(name) && prop.getReadMethod() != null) {
            return prop.getReadMethod().invoke(obj);
         }
      }

      return null;
   }

   private transient TypeResolver resolver;
}
