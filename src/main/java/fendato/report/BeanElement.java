package fendato.report;

/**
 * An element that shows a report bean of the library, by its name.
 */
public interface BeanElement extends ReportElement {
   public String getBeanName();

   public void setBeanName(String name);
}
