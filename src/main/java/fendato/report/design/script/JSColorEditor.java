/*
 * Lets the user pick a color and returns a script that constructs it, or null when the chooser is
 * cancelled.
 */
package fendato.report.design.script;

import fendato.util.gui.JSValueEditor;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JColorChooser;

/**
 * Editor of a color.
 */
public class JSColorEditor implements JSValueEditor {
   public String edit(Component parent) {
      Color color = JColorChooser.showDialog(parent, "Color", Color.black);
      // The mask drops alpha, so pure red yields new java.awt.Color(0xff0000).
      return color == null ? null :
         String.format("new java.awt.Color(0x%06x)", color.getRGB() & 0xffffff);
   }
}
