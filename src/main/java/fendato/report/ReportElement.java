package fendato.report;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.util.Enumeration;

/**
 * An element of a report: text, table, chart, image, section and the others. Every element has
 * an ID, a style (font, colors, alignment, spacing) and a set of named properties.
 */
public interface ReportElement extends StyleConstants, Cloneable {
   public String getID();
   public void setID(String id);
   public String getType();
   public String getFullName();

   public Object getParent();
   public void setParent(Object parent);
   public ReportSheet getReport();
   public void setReport(ReportSheet report);

   public String getProperty(String name);
   public void setProperty(String name, String value);
   public Enumeration getPropertyNames();

   public Font getFont();
   public void setFont(Font font);
   public Color getForeground();
   public void setForeground(Color fg);
   public Color getBackground();
   public void setBackground(Color bg);
   public int getAlignment();
   public void setAlignment(int align);
   public double getIndent();
   public void setIndent(double indent);
   public int getSpacing();
   public void setSpacing(int spacing);
   public Insets getPadding();
   public void setPadding(Insets padding);

   /**
    * The style sheet class of the element in HTML output, or null.
    */
   public String getCSSClass();
   public void setCSSClass(String cls);

   /**
    * The size (points) the element takes in its report.
    */
   public Size getPreferredSize();

   public boolean isVisible();
   public void setVisible(boolean vis);
   public boolean isKeepWithNext();
   public void setKeepWithNext(boolean keep);

   public String getScript();
   public void setScript(String script);
   public String getOnClick();
   public void setOnClick(String script);

   public Object clone();
}
