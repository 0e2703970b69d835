package fendato.report.design.script;

import fendato.util.gui.JSValueEditor;

import java.awt.Component;

import javax.swing.JFileChooser;

/**
 * Editor of an image: an image file, loaded by the toolkit.
 */
public class JSImageEditor implements JSValueEditor {
   public String edit(Component parent) {
      JFileChooser chooser = new JFileChooser();

      if(chooser.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION) {
         return null;
      }

      return "java.awt.Toolkit.getDefaultToolkit().getImage(" +
         JSInputEditor.quote(chooser.getSelectedFile().getPath()) + ")";
   }
}
