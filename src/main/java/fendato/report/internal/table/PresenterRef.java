package fendato.report.internal.table;

import fendato.report.Presenter;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.HashMap;

/**
 * A presenter named by its class, with the values given to its bean properties.
 */
public class PresenterRef {
   public PresenterRef(String cls) {
      this.cls = cls;
   }

   /**
    * The bean properties of the presenter class (those of Object left out).
    */
   public PropertyDescriptor[] getPropertyDescriptors() throws Exception {
      return Introspector.getBeanInfo(Class.forName(cls), Object.class)
         .getPropertyDescriptors();
   }

   /**
    * A new presenter of the class, its properties set from the parameters.
    */
   public Presenter createPresenter() throws Exception {
      Presenter presenter = (Presenter)
         Class.forName(cls).getDeclaredConstructor().newInstance();

      for(PropertyDescriptor desc : getPropertyDescriptors()) {
         Object value = params.get(desc.getName());

         if(value != null && desc.getWriteMethod() != null) {
            desc.getWriteMethod().invoke(presenter, value);
         }
      }

      return presenter;
   }

   public Object getParameter(String name) {
      return params.get(name);
   }

   public void setParameter(String name, Object value) {
      params.put(name, value);
   }

   private String cls;
   private HashMap<String, Object> params = new HashMap<>();
}
