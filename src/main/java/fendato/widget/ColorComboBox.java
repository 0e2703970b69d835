/*
 * Lists the thirteen common colors and then an Other entry; a transparent entry can sit at index
 * 0, and a recent color is inserted right after the common colors. The renderer draws colors as
 * swatches. The action listener opens a color chooser when Other is picked and otherwise remembers
 * each real choice in last, so a cancelled chooser goes back to it.
 */
package fendato.widget;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;

/**
 * A combo box of colors: the common colors, the most recent color, an entry that opens a color
 * chooser and, where allowed, a transparent (no color) entry.
 */
public class ColorComboBox extends JComboBox {
   public ColorComboBox() {
      for(int i = 0; i < COLORS.length; i++) {
         addItem(COLORS[i]);
      }

      addItem(OTHER);
      setRenderer(new DefaultListCellRenderer() {
         public Component getListCellRendererComponent(JList list, Object val, int idx,
                                                       boolean sel, boolean focus)
         {
            // An empty string goes to the super call, which gives selection colors and font; the
            // text and icon are set below by item kind.
            JLabel label = (JLabel) super.getListCellRendererComponent(list, "", idx, sel,
                                                                      focus);

            // A single space keeps the row's height for the swatch.
            if(val instanceof Color) {
               label.setIcon(new ColorIcon((Color) val));
               label.setText(" ");
            }
            else if(val == TRANSPARENT) {
               label.setIcon(null);
               label.setText(transparentLabel);
            }
            else {
               label.setIcon(null);
               label.setText(val == null ? "" : val.toString());
            }

            return label;
         }
      });

      super.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            // choosing stops a nested action event, such as the one setSelectedColor fires below,
            // from opening the chooser again.
            if(getSelectedItem() == OTHER && !choosing) {
               choosing = true;
               Color color = JColorChooser.showDialog(ColorComboBox.this,
                  fendato.util.Catalog.getString("Select Color"), getRecentColor());
               choosing = false;
               // A cancelled dialog gives null, so the last real choice is selected again; if that
               // is null too, setSelectedColor(null) picks the transparent entry where allowed and
               // otherwise leaves Other selected.
               setSelectedColor(color != null ? color : last);
            }
            else if(getSelectedItem() instanceof Color || getSelectedItem() == TRANSPARENT) {
               // Other itself is excluded here, so last only ever holds a color, or null after the
               // transparent entry.
               last = getSelectedColor();
            }
         }
      });
   }

   /**
    * Close the list if it is open.
    */
   public void popdown() {
      hidePopup();
   }

   /**
    * The selected color, or null for the transparent entry.
    */
   public Color getSelectedColor() {
      Object item = getSelectedItem();
      // While Other is selected, the last real choice is answered.
      return item instanceof Color ? (Color) item : item == OTHER ? last : null;
   }

   /**
    * Select a color; a color not in the list is added as the recent color. Null selects the
    * transparent entry where there is one.
    */
   public void setSelectedColor(Color color) {
      // Null without the transparent entry changes nothing.
      if(color == null) {
         if(transparent) {
            setSelectedItem(TRANSPARENT);
         }

         return;
      }

      for(int i = 0; i < getItemCount(); i++) {
         // Color.equals compares RGB with alpha, so an equal color made elsewhere selects the
         // listed entry instead of adding a copy.
         if(color.equals(getItemAt(i))) {
            setSelectedIndex(i);
            return;
         }
      }

      // A color not listed replaces any earlier recent color and is then selected.
      setRecentColor(color);
      setSelectedItem(color);
   }

   public Color getRecentColor() {
      return recent;
   }

   /**
    * Set the recent color: it is listed after the common colors.
    */
   public void setRecentColor(Color color) {
      // Only a recent color outside the common ones was inserted, so only such a one is removed.
      if(recent != null && !isCommon(recent)) {
         removeItem(recent);
      }

      recent = color;

      if(color != null && !isCommon(color)) {
         // The slot follows the common colors, shifted by one when the transparent entry is at
         // index 0: index 13 without it, 14 with it, just before Other in both cases.
         insertItemAt(color, COLORS.length + (transparent ? 1 : 0));
      }
   }

   private static boolean isCommon(Color color) {
      for(int i = 0; i < COLORS.length; i++) {
         if(COLORS[i].equals(color)) {
            return true;
         }
      }

      return false;
   }

   /**
    * Allow the transparent (no color) entry.
    */
   public void setAllowTransparent(boolean allow) {
      if(allow && !transparent) {
         // The flag is updated only after this, so both checks compare with the old state.
         insertItemAt(TRANSPARENT, 0);
      }
      else if(!allow && transparent) {
         removeItem(TRANSPARENT);
      }

      transparent = allow;
   }

   /**
    * The label of the transparent entry; setting one allows the entry.
    */
   public void setTransparentLabel(String label) {
      // The renderer shows this text for the transparent entry; setting it also adds the entry if
      // absent.
      this.transparentLabel = label;
      setAllowTransparent(true);
   }

   static class ColorIcon implements Icon {
      ColorIcon(Color color) {
         this.color = color;
      }

      public void paintIcon(Component c, Graphics g, int x, int y) {
         g.setColor(color);
         // The filled 40 by 10 area plus its outline covers 41 by 11 pixels, the icon's reported
         // size.
         g.fillRect(x, y, 40, 10);
         g.setColor(Color.black);
         g.drawRect(x, y, 40, 10);
      }

      public int getIconWidth() {
         return 41;
      }

      public int getIconHeight() {
         return 11;
      }

      private Color color;
   }

   private static final Color[] COLORS = {
      Color.black, Color.darkGray, Color.gray, Color.lightGray, Color.white, Color.red,
      Color.pink, Color.orange, Color.yellow, Color.green, Color.magenta, Color.cyan, Color.blue
   };
   private static final String OTHER = fendato.util.Catalog.getString("Other") + "...";
   /**
    * Matched by identity everywhere; the renderer shows transparentLabel for it, not this text.
    */
   private static final Object TRANSPARENT = new Object() {
      public String toString() {
         return fendato.util.Catalog.getString("None");
      }
   };
   private boolean transparent = false;
   private boolean choosing = false;
   private String transparentLabel = fendato.util.Catalog.getString("None");
   private Color recent, last;
}
