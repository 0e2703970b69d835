/*
 * Color combo box whose recent color is shared by type across instances through a static map and
 * is stored as the DesignEnv property "recent.color.<type>".
 */
package fendato.report.design;

import fendato.util.gui.DesignEnv;
import fendato.widget.ColorComboBox;

import java.awt.Color;
import java.util.Hashtable;

/**
 * This component remembers the most recent color for each of a set of types. 
 *
 */
public class TypedColorComboBox extends ColorComboBox {
   public TypedColorComboBox(String type) {
      super();

      this.type = type;

      // Only the first instance of a type reads the stored setting. Later instances find the entry
      // in the map.
      if(recentmap.get(type) == null) {
	 Color recent = DesignEnv.getColor("recent.color." + type);

	 if(recent != null) {
	    setRecentColor(recent);
	 }
      }
   }

   public void setRecentColor(Color recentColor) {
      super.setRecentColor(recentColor);

      // A null color clears both the map entry and the stored property.
      if(recentColor == null) {
	 recentmap.remove(type);
	 DesignEnv.setProperty("recent.color." + type, null);
      }
      else {
	 recentmap.put(type, recentColor);
	 // Stored as the decimal ARGB int, e.g. Color.red becomes "-65536".
	 DesignEnv.setProperty("recent.color." + type, 
			       recentColor.getRGB() + "");
      }
   }

   public Color getRecentColor() {
      Color info = (Color) recentmap.get(type);
      return (info == null) ? super.getRecentColor() : info;
   }

   private static Hashtable recentmap = new Hashtable();
   private String type;
}
