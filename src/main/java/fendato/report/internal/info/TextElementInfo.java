package fendato.report.internal.info;

import fendato.report.internal.TextElementDef;

import java.util.Enumeration;

/**
 * The display infos of a text element (or text box): its ID, its user properties and its
 * look (font, colors, alignment, spacing, size, text layout).
 */
public class TextElementInfo {
   public TextElementInfo(TextElementDef elem) {
      this.elem = elem;
   }

   /**
    * Take the infos of another text element.
    */
   public void copy(TextElementInfo info) {
      TextElementDef from = info.elem;
      elem.setID(from.getID());

      for(Enumeration e = from.getPropertyNames(); e.hasMoreElements();) {
         String name = (String) e.nextElement();
         elem.setProperty(name, from.getProperty(name));
      }

      for(String name : ATTRS) {
         elem.setAttr(name, from.getAttr(name));
      }
   }

   private static final String[] ATTRS = {"font", "foreground", "background", "alignment",
      "indent", "spacing", "padding", "cssClass", "visible", "keepWithNext", "size",
      "fillStyle", "justify", "orphanControl", "tabStops", "textAdvance"};
   private TextElementDef elem;
}
