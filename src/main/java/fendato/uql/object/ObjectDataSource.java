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
      return execute(Class.forName(getInterface()).getConstructor().newInstance(), request, vars);
   }

   private transient TypeResolver resolver;
}
