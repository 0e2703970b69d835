package fendato.uql.soap;

import fendato.uql.*;
import fendato.uql.schema.XTypeNode;
import fendato.uql.util.HierDataSource;
import fendato.uql.util.jtype.*;
import java.lang.reflect.*;

/**
 * A data source of a SOAP web service: its address and login, and the operations of the
 * service's interface class as requests (parameters from the arguments, output from the
 * result class).
 */
public class SoapDataSource extends HierDataSource {
   public String getType() {
      return SOAP;
   }

   public String getURL() {
      return getProperty("url");
   }

   public void setURL(String url) {
      setProperty("url", url);
   }

   public String getUser() {
      return getProperty("user");
   }

   public void setUser(String user) {
      setProperty("user", user);
   }

   public String getPassword() {
      return getProperty("password");
   }

   public void setPassword(String password) {
      setProperty("password", password);
   }

   /**
    * Check if the requests are sent by http post (else get).
    */
   public boolean isPost() {
      return getBoolean("post");
   }

   public void setPost(boolean post) {
      setBoolean("post", post);
   }

   public boolean isRequireLogin() {
      return getBoolean("requireLogin");
   }

   public void setRequireLogin(boolean login) {
      setBoolean("requireLogin", login);
   }

   /**
    * The service's interface class.
    */
   public String getInterface() {
      return getProperty("interface");
   }

   /**
    * Run a request through a new binding stub: the stub's method of the request answers it, as
    * a data loader's does for an object data source.
    */
   public XTableNode execute(String request, VariableTable vars) throws Exception {
      return execute(Class.forName(getInterface()).getConstructor().newInstance(), request, vars);
   }

   /**
    * Make a request of each operation (public method returning a value) of the interface.
    */
   public void importInterface(Class cls) {
      setProperty("interface", cls.getName());
      removeAllRequests();
      JTypeParser parser = new JTypeParser(2);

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
         setRequestOutputType(name, parser.parse("_output_", m.getReturnType()));
      }
   }
}
