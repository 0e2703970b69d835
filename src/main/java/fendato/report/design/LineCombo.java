/*
 * Lists line style codes as Integer items and draws each one through a renderer. Real styles get a
 * line sample icon, while the NONE style and an optional default entry get text. A style's width
 * and dash are read from bits of its code, by getLineWidth and by LineIcon.
 */
package fendato.report.design;

import fendato.report.StyleConstants;
import fendato.util.Catalog;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;

/**
 * A combo box of line styles, each shown as a sample line.
 */
public class LineCombo extends JComboBox {
   /**
    * @param kind 2 for border styles (with "none"), 3 for shape lines (without).
    */
   public LineCombo(int kind) {
      // Only kind 3 leaves out the NONE entry; any other value, not just 2, includes it.
      if(kind != 3) {
         addItem(Integer.valueOf(StyleConstants.NONE));
      }

      for(int i = 0; i < STYLES.length; i++) {
         addItem(Integer.valueOf(STYLES[i]));
      }

      setRenderer(new DefaultListCellRenderer() {
         public Component getListCellRendererComponent(JList list, Object val, int idx,
                                                       boolean sel, boolean focus)
         {
            // An empty string is passed so the label never shows the Integer's own text; the icon
            // and text are set below.
            JLabel label = (JLabel) super.getListCellRendererComponent(list, "", idx, sel,
                                                                      focus);
            int style = ((Integer) val).intValue();

            // def is checked before NONE, so a default equal to NONE shows as "Default".
            if(style == def) {
               label.setIcon(null);
               label.setText(Catalog.getString("Default"));
            }
            else if(style == StyleConstants.NONE) {
               label.setIcon(null);
               label.setText(Catalog.getString("None"));
            }
            else {
               label.setIcon(new LineIcon(style));
               label.setText(" ");
            }

            return label;
         }
      });
   }

   /**
    * @param kind as for LineCombo(int).
    * @param def the value of a "Default" entry put first.
    */
   public LineCombo(int kind, int def) {
      this(kind);
      this.def = def;
      // The default entry goes first, even when the same code is already listed. Both entries then
      // render as "Default".
      insertItemAt(Integer.valueOf(def), 0);
   }

   public int getSelectedLineStyle() {
      Object item = getSelectedItem();
      return item == null ? StyleConstants.NONE : ((Integer) item).intValue();
   }

   public void setSelectedLineStyle(int style) {
      setSelectedItem(Integer.valueOf(style));
   }

   /**
    * The line width of a style, in points.
    */
   public static float getLineWidth(int style) {
      // The width is bits 12 to 15 of the code. For example, 0x3001 >> 12 is 3, and 3 & 0x0F gives
      // a width of 3.
      return style == StyleConstants.NONE ? 0 : (style >> 12) & 0x0F;
   }

   static class LineIcon implements Icon {
      LineIcon(int style) {
         this.style = style;
      }

      public void paintIcon(Component c, Graphics g, int x, int y) {
         Graphics2D g2 = (Graphics2D) g.create();
         // Zero-width styles are still drawn 1 point wide so the sample stays visible. The line is
         // dashed when either bit of 0x30 is set.
         float w = Math.max(1, getLineWidth(style));
         boolean dash = (style & 0x30) != 0;
         g2.setColor(Color.black);
         g2.setStroke(dash ? new BasicStroke(w, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER,
                                             10, new float[] {w * 3, w * 2}, 0) :
                      new BasicStroke(w));
         g2.drawLine(x, y + 5, x + 60, y + 5);
         g2.dispose();
      }

      public int getIconWidth() {
         return 61;
      }

      public int getIconHeight() {
         return 11;
      }

      private int style;
   }

   private static final int[] STYLES = {
      StyleConstants.THIN_LINE, StyleConstants.MEDIUM_LINE, StyleConstants.THICK_LINE,
      StyleConstants.DOT_LINE, StyleConstants.DASH_LINE, StyleConstants.MEDIUM_DASH,
      StyleConstants.LARGE_DASH, StyleConstants.DOUBLE_LINE
   };
   /**
    * Integer.MIN_VALUE marks that no default entry was added.
    */
   private int def = Integer.MIN_VALUE;
}
