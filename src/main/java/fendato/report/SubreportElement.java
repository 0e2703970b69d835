package fendato.report;

/**
 * An element that shows another report in place.
 */
public interface SubreportElement extends ReportElement {
   /**
    * Get the field or element of the enclosing band that gives a parameter of the subreport, or
    * null.
    */
   public String getParameterLink(String param);

   public void setParameterLink(String param, String link);

   public void removeAllParameterLinks();
}
