package fendato.util.gui;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * A list renderer that shows each item's text as its tool tip too (for items wider than the
 * list).
 */
public class ToolTipListRenderer extends DefaultListCellRenderer {
   public Component getListCellRendererComponent(JList list, Object value, int index,
      boolean sel, boolean focus)
   {
      super.getListCellRendererComponent(list, value, index, sel, focus);
      setToolTipText(value == null ? null : value.toString());
      return this;
   }
}
