package fendato.report;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Objects;

/**
 * A hyperlink of an element: the link (a URL, or the report it opens) that a click on the
 * element follows, the frame it opens in, its tool tip, and the report parameters it passes
 * (parameter name to the field whose value it takes).
 */
public class Hyperlink implements Cloneable, java.io.Serializable {
   public Hyperlink() {
   }

   public Hyperlink(String link) {
      this.link = link;
   }

   public String getLink() {
      return link;
   }

   public void setLink(String link) {
      this.link = link;
   }

   /**
    * The kind of link: 0 a report, 1 a web address, 8 a viewsheet.
    */
   public int getLinkType() {
      return linkType;
   }

   public void setLinkType(int type) {
      this.linkType = type;
   }

   /**
    * The window (frame name) the link opens in, or null for the same one.
    */
   public String getTargetFrame() {
      return targetFrame;
   }

   public void setTargetFrame(String frame) {
      this.targetFrame = frame;
   }

   public String getToolTip() {
      return toolTip;
   }

   public void setToolTip(String tip) {
      this.toolTip = tip;
   }

   /**
    * Check if the report's own parameters are passed on to the linked report.
    */
   public boolean isSendReportParameters() {
      return sendParams;
   }

   public void setSendReportParameters(boolean send) {
      this.sendParams = send;
   }

   /**
    * Check if the linked report opens without prompting for its parameters.
    */
   public boolean isDisablePrompting() {
      return noPrompt;
   }

   public void setDisablePrompting(boolean disable) {
      this.noPrompt = disable;
   }

   /**
    * The names of the parameters the link passes.
    */
   public Enumeration getParameterNames() {
      return params.keys();
   }

   /**
    * The field whose value a parameter takes, or null.
    */
   public String getParameterField(String name) {
      return (String) params.get(name);
   }

   /**
    * Set the field a parameter takes its value from; null removes the parameter.
    */
   public void setParameterField(String name, String field) {
      if(field == null) {
         params.remove(name);
      }
      else {
         params.put(name, field);
      }
   }

   public Object clone() {
      try {
         Hyperlink link = (Hyperlink) super.clone();
         link.params = (Hashtable) params.clone();
         return link;
      }
      catch(CloneNotSupportedException ex) {
         return null;
      }
   }

   public boolean equals(Object obj) {
      if(!(obj instanceof Hyperlink)) {
         return false;
      }

      Hyperlink hl = (Hyperlink) obj;
      return Objects.equals(link, hl.link) && linkType == hl.linkType &&
         Objects.equals(targetFrame, hl.targetFrame) && Objects.equals(toolTip, hl.toolTip) &&
         sendParams == hl.sendParams && noPrompt == hl.noPrompt && params.equals(hl.params);
   }

   public int hashCode() {
      return link == null ? 0 : link.hashCode();
   }

   public String toString() {
      return link == null ? "" : link;
   }

   private String link;
   private int linkType;
   private String targetFrame;
   private String toolTip;
   private boolean sendParams;
   private boolean noPrompt;
   private Hashtable params = new Hashtable();
}
