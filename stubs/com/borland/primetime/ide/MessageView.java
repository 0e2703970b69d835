/*
 * Stand-in for the IDE host's message view (the JBuilder OpenTools API can't be had): a tab of
 * message lines for each category.
 */
package com.borland.primetime.ide;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

public class MessageView extends JTabbedPane {
   public static final String CATEGORY_ERROR = "Errors";

   public void addMessage(String category, String message) {
      JTextArea area = getArea(category);
      area.append(message);
      area.append("\n");
   }

   /** The messages of a category, one a line. */
   public String getMessages(String category) {
      return getArea(category).getText();
   }

   public void showTab(String category) {
      setSelectedComponent(getArea(category).getParent().getParent());
   }

   private synchronized JTextArea getArea(String category) {
      JTextArea area = areas.get(category);

      if(area == null) {
         area = new JTextArea(5, 60);
         area.setEditable(false);
         areas.put(category, area);
         addTab(category, new JScrollPane(area));
      }

      return area;
   }

   private final Map<String, JTextArea> areas = new HashMap<>();
}
