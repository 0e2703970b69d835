/*
 * A tab UI that draws each tab's icon and a dashed focus rectangle on the selected tab, and no tab
 * text. paintTab caps the tab, icon and text heights at the tallest tab height and pins the tab to
 * y = 0. It then lets layoutLabel place the icon and text rectangles before painting.
 */
package fendato.report.design.composition;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.plaf.basic.BasicGraphicsUtils;
import javax.swing.plaf.basic.BasicTabbedPaneUI;

/**
 * IconTabbedPaneUI paints each tab with its icon and focus indicator only.
 *
 */
public class IconTabbedPaneUI extends BasicTabbedPaneUI {
   protected void paintTab(Graphics g, int tabPlacement, Rectangle[] rects,
         int tabIndex, Rectangle iconRect, Rectangle textRect) {
      // tabRect is the array element itself, so the y and height changes below alter the stored
      // rectangle, not a copy.
      Rectangle tabRect = rects[tabIndex];
      boolean selected = tabPane.getSelectedIndex() == tabIndex;
      Icon icon = getIconForTab(tabIndex);
      String title = tabPane.getTitleAt(tabIndex);
      FontMetrics fm = g.getFontMetrics(tabPane.getFont());
      // The height of the tallest tab caps each rectangle, so no tab grows past it.
      int max = calculateMaxTabHeight(tabPlacement);

      tabRect.y = 0;
      tabRect.height = Math.min(max, tabRect.height);
      iconRect.y = 2;
      iconRect.height = Math.min(max, iconRect.height);
      textRect.y = 2;
      textRect.height = Math.min(max, textRect.height);

      layoutLabel(tabPlacement, fm, tabIndex, title, icon, tabRect, iconRect,
                  textRect, selected);
      // The title is laid out, but no text painting follows, so only the icon appears.
      paintIcon(g, tabPlacement, tabIndex, icon, iconRect, selected);
      paintFocusIndicator(g, tabPlacement, rects, tabIndex, iconRect,
                          textRect, selected);
   }

   protected void paintFocusIndicator(Graphics g, int tabPlacement,
                                      Rectangle[] rects, int tabIndex,
                                      Rectangle iconRect, Rectangle textRect,
                                      boolean selected) {
      int x, y, w, h;
      Rectangle tabRect = rects[tabIndex];

      // Unselected tabs get no indicator; focus is the color field inherited from
      // BasicTabbedPaneUI.
      if(selected) {
         g.setColor(focus);

         // Each placement insets the rectangle a little differently. For example, a TOP tab at
         // (10, 0) sized 60 by 20 gets a dashed rectangle at (13, 3) sized 54 by 15.
         switch (tabPlacement) {
         case LEFT:
            x = tabRect.x + 3;
            y = tabRect.y + 3;
            w = tabRect.width - 5;
            h = tabRect.height - 6;
            break;
         case BOTTOM:
            x = tabRect.x + 3;
            y = tabRect.y + 2;
            w = tabRect.width - 6;
            h = tabRect.height - 5;
            break;
         case RIGHT:
            x = tabRect.x + 2;
            y = tabRect.y + 3;
            w = tabRect.width - 5;
            h = tabRect.height - 6;
            break;
         case TOP:
         default:
            x = tabRect.x + 3;
            y = tabRect.y + 3;
            w = tabRect.width - 6;
            h = tabRect.height - 5;
         }

         BasicGraphicsUtils.drawDashedRect(g, x, y, w, h);
      }
   }
}
