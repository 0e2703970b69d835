/*
 * Edits an ordered list of tab stop positions inside a property panel. A numeric field feeds
 * positions into one DefaultListModel shared by the list, the Set, Clear and Clear All handlers,
 * and by the load and read-back methods. A new position is inserted before the first larger entry,
 * and a position equal to an existing one is ignored. setTabStops loads numbers as strings and
 * getTabStops parses the strings back to doubles. Every text change, selection change or list edit
 * calls setEnabled, so each button's enabled state follows the field text, the selection and the
 * list size.
 */
package fendato.report.design;

import fendato.util.Catalog;
import fendato.util.Tool;
import fendato.util.gui.NumField;
import fendato.util.gui.Property2Panel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.help.CSH;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * This pane configures tab stops.
 */
class TabStopsPane extends Property2Panel {
   /**
    * Create an instance of tab stops pane.
    */
   public TabStopsPane() {
      // The list scrolls on its own, and the two clear buttons are stacked in a separate panel so
      // they share one grid cell.
      JScrollPane pane = new JScrollPane(stops);
      JPanel panel = new JPanel();

      panel.setLayout(new BorderLayout(5, 10));
      panel.add(clearB, BorderLayout.NORTH);
      panel.add(clearAllB, BorderLayout.SOUTH);
      // Fixes the list viewport at 120 by 100 pixels, so an empty or long list does not resize the
      // pane.
      pane.setPreferredSize(new Dimension(120, 100));

      // Each inner array is one row: the position field beside Set, then the list beside the
      // column of clear buttons.
      add(Catalog.getCatalog().getString("Tab Stops"), new Object[][] {
         {pos, setB},
         {pane, panel}
      });

      clearAllB.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            model.removeAllElements();
            setEnabled();
         }
      });

      clearB.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            // getSelectedIndices is ascending, so removing from the highest index down keeps the
            // lower indices valid; with [1, 3] selected, removing 1 first would shift the old item
            // 3 to 2 and delete the wrong entry.
            int[] indices = stops.getSelectedIndices();
            for (int i = indices.length - 1; i >= 0; i--) {
               model.removeElementAt(indices[i]);
            }
            setEnabled();
         }
      });

      // Typing or deleting text re-evaluates whether Set is enabled.
      pos.getDocument().addDocumentListener(new DocumentListener() {
         public void insertUpdate(DocumentEvent e) {
            setEnabled();
         }

         public void removeUpdate(DocumentEvent e) {
            setEnabled();
         }

         public void changedUpdate(DocumentEvent e) {
            setEnabled();
         }
      });
      // Pressing Enter in the field and clicking Set run the same insertion logic.
      pos.addActionListener(setListener);
      setB.addActionListener(setListener);
      stops.addListSelectionListener(listListener);
      stops.setModel(model);
      setEnabled();

      // Help IDs are registered only when the designer has a context-sensitive help listener.
      if(Designer.getCSHelpListener() != null) {
         CSH.setHelpIDString(pos, "popup.tab.tabstop");
         CSH.setHelpIDString(stops, "popup.tab.stoplist");
         CSH.setHelpIDString(clearAllB, "popup.tab.clearall");
         CSH.setHelpIDString(setB, "popup.tab.set");
         CSH.setHelpIDString(clearB, "popup.tab.clear");
      }
   }

   /**
    * Set the tab stops.
    */
   public void setTabStops(double[] stops) {
      // The incoming stops replace the current ones rather than being merged with them.
      model.removeAllElements();

      for(int i = 0; i < stops.length; i++) {
         // Entries are stored as strings, so whatever Tool.toString returns here must parse with
         // Double.valueOf in getTabStops.
         model.addElement(Tool.toString(stops[i], 1));
      }

      this.stops.setModel(model);
      setEnabled();
   }

   /**
    * Get the tab stops.
    */
   public double[] getTabStops() {
      // Each entry is parsed with Double.valueOf, so a non-numeric entry would throw
      // NumberFormatException here.
      ListModel items = stops.getModel();
      double[] vals = new double[items.getSize()];

      for(int i = 0; i < vals.length; i++) {
         vals[i] = Double.valueOf((String) items.getElementAt(i)).doubleValue();
      }

      return vals;
   }

   /**
    * Set the state of components.
    */
   private void setEnabled() {
      setB.setEnabled(pos.getText().length() > 0);
      clearB.setEnabled(stops.getSelectedIndex() >= 0);
      clearAllB.setEnabled(model.size() > 0);
   }

   /**
    * Scans for the first entry not smaller than the typed value; for example, with 1.0 and 3.0 in
    * the list, typing 2 skips 1.0 and is inserted at index 1. A value larger than every entry is
    * appended. The typed text is stored as entered, not reformatted.
    */
   ActionListener setListener = new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            // Guards against Enter in an empty field, since the field's action event bypasses the
            // disabled Set button.
            if(pos.getText().length() == 0) {
               return;
            }

            // if duplicated, skip
            double value = Double.valueOf(pos.getText()).doubleValue();

            for(int i = 0; i < model.getSize(); i++) {
               if(value == Double.valueOf(model.getElementAt(i).toString()).doubleValue()) {
                  // On a duplicate the field keeps its text, so the user can see which value was
                  // rejected.
                  return;
               }
               else if(value < Double.valueOf(model.getElementAt(i).toString()).doubleValue()) {
                  model.insertElementAt(pos.getText(), i);
                  pos.setText("");
                  setEnabled();
                  return;
               }
            }

            model.addElement(pos.getText());
            pos.setText("");
            setEnabled();
         }
      };
   ListSelectionListener listListener = new ListSelectionListener() {
         public void valueChanged(ListSelectionEvent e) {
            setEnabled();
         }
      };
   NumField pos = new NumField(10, false); // tab stop position
   JList stops = new JList(); // list of tab stops
   JButton clearAllB = new JButton(Catalog.getCatalog().getString("Clear All"));
   /**
    * Set and Clear report Clear All's preferred size, so all three buttons lay out at the same
    * width.
    */
   JButton setB = new JButton(Catalog.getCatalog().getString("Set")) {
      public Dimension getPreferredSize() {
         return clearAllB.getPreferredSize();
      }
   };
   JButton clearB = new JButton(Catalog.getCatalog().getString("Clear")) {
      public Dimension getPreferredSize() {
         return clearAllB.getPreferredSize();
      }
   };
   DefaultListModel model = new DefaultListModel();
}
