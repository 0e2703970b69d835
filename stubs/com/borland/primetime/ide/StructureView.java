/*
 * Stand-in for the IDE host's structure view (the JBuilder OpenTools API can't be had): shows the
 * active viewer's structure component.
 */
package com.borland.primetime.ide;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class StructureView extends JPanel {
   public StructureView() {
      super(new BorderLayout());
   }

   public void setStructureComponent(JComponent comp) {
      removeAll();

      if(comp != null) {
         add(comp, BorderLayout.CENTER);
      }

      this.comp = comp;
      revalidate();
      repaint();
   }

   public JComponent getStructureComponent() {
      return comp;
   }

   private JComponent comp;
}
