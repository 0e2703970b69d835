package fendato.report;

/**
 * An element that shows a report bean of the library, by its name.
 */
public interface BeanElement extends ReportElement {
   public String getBeanName();

   public void setBeanName(String name);

   /**
    * The value passed to a bean property, or null.
    */
   public Object getBeanProperty(String name);

   public void setBeanProperty(String name, Object value);

   public void removeAllBeanProperties();

   /**
    * The bean of the library the element shows, or null.
    */
   public BeanSheet getBean();
}
