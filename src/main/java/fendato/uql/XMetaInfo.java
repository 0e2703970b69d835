/*
 * Pairs a column's format info with its drill info and keeps both fields non-null: they start as
 * new empty instances, and the setters swap a null for one. Emptiness, equals, hashCode and clone
 * each combine the two parts, and clone builds its copy from each part's own clone.
 */
package fendato.uql;

import java.io.Serializable;
import java.util.Objects;

/**
 * What a column carries besides its values: its format and its drill paths.
 */
public class XMetaInfo implements Cloneable, Serializable {
   public XFormatInfo getXFormatInfo() {
      return format;
   }

   public void setXFormatInfo(XFormatInfo format) {
      // A null argument becomes a new empty XFormatInfo, so isEmpty, equals and clone can call
      // methods on the field without a null check.
      this.format = format == null ? new XFormatInfo() : format;
   }

   public XDrillInfo getXDrillInfo() {
      return drill;
   }

   public void setXDrillInfo(XDrillInfo drill) {
      this.drill = drill == null ? new XDrillInfo() : drill;
   }

   public boolean isXFormatInfoEmpty() {
      return format.isEmpty();
   }

   public boolean isXDrillInfoEmpty() {
      return drill.isEmpty();
   }

   public boolean isEmpty() {
      return isXFormatInfoEmpty() && isXDrillInfoEmpty();
   }

   public Object clone() {
      XMetaInfo info = new XMetaInfo();
      info.format = (XFormatInfo) format.clone();
      info.drill = (XDrillInfo) drill.clone();
      return info;
   }

   public boolean equals(Object obj) {
      return obj instanceof XMetaInfo && format.equals(((XMetaInfo) obj).format) &&
         drill.equals(((XMetaInfo) obj).drill);
   }

   public int hashCode() {
      return Objects.hash(format, drill);
   }

   private XFormatInfo format = new XFormatInfo();
   private XDrillInfo drill = new XDrillInfo();
}
