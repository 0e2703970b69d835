/*
 * Holds the name, colors, font and conditions of one highlight. A copy shares the colors and font
 * but gets its own condition list, and equality compares all five.
 */
package fendato.report.filter;

import fendato.uql.ConditionList;

import java.awt.Color;
import java.awt.Font;

/**
 * A highlight: the colors and font given to a value when its conditions hold.
 */
public abstract class Highlight implements java.io.Serializable, Cloneable {
   public String getName() {
      return name;
   }

   public void setName(String name) {
      this.name = name;
   }

   public Color getForeground() {
      return foreground;
   }

   public void setForeground(Color color) {
      this.foreground = color;
   }

   public Color getBackground() {
      return background;
   }

   public void setBackground(Color color) {
      this.background = color;
   }

   public Font getFont() {
      return font;
   }

   public void setFont(Font font) {
      this.font = font;
   }

   public ConditionList getConditionGroup() {
      return conditions;
   }

   public void setConditionGroup(ConditionList conditions) {
      // A null argument becomes an empty list, which keeps conditions set for isConditionEmpty,
      // clone and equals, since they call it directly.
      this.conditions = conditions == null ? new ConditionList() : conditions;
   }

   public boolean isConditionEmpty() {
      return conditions.isEmpty();
   }

   public Object clone() {
      try {
         Highlight attr = (Highlight) super.clone();
         // The condition list is cloned so that editing a copy's conditions leaves this
         // highlight's alone; the colors and font are shared by reference.
         attr.conditions = (ConditionList) conditions.clone();
         return attr;
      }
      catch(CloneNotSupportedException ex) {
         return null;
      }
   }

   public boolean equals(Object obj) {
      // This needs an exact class match, so two highlights of different subclasses are unequal
      // even when all their fields match.
      if(obj == null || obj.getClass() != getClass()) {
         return false;
      }

      Highlight attr = (Highlight) obj;
      // Conditions compare by their text form rather than by ConditionList equality.
      return java.util.Objects.equals(name, attr.name) &&
         java.util.Objects.equals(foreground, attr.foreground) &&
         java.util.Objects.equals(background, attr.background) &&
         java.util.Objects.equals(font, attr.font) &&
         conditions.toString().equals(attr.conditions.toString());
   }

   public int hashCode() {
      // Conditions are left out of the hash; equal highlights still hash equal, because equals
      // only adds a further check on top of these four fields.
      return java.util.Objects.hash(name, foreground, background, font);
   }

   private String name;
   private Color foreground;
   private Color background;
   private Font font;
   private ConditionList conditions = new ConditionList();
}
