/*
 * Builds a Swing form for choosing which tables to show: a scope radio group, a table-type combo,
 * an editable search combo with a history of recent searches, and a None/Basic/regular-expression
 * radio group. Scope and type changes go straight to registered listeners through applyFilters,
 * while entering or applying a search first records it with updateFilters and then notifies
 * listeners. The search history lives in a static vector shared by every panel; it is loaded from
 * the "partition.filters" design property when the class loads and written back on each update.
 * Callers read the chosen options through the getters after listeners fire.
 */
package fendato.uql.erm.gui;

import fendato.util.Catalog;
import fendato.util.Tool;
import fendato.util.gui.DesignEnv;
import fendato.widget.Grid2Layout;

import java.awt.AWTEventMulticaster;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Filter editor panel.
 */
public class TableFilterPanel extends JPanel {
   /**
    * Create a table filter panel.
    */
   public TableFilterPanel(boolean useCurrentSelection, boolean showApplyButton) {
      // Field initializers, including catalog and the three listeners, run before this body, so
      // they already exist when initComponents uses them.
      initComponents(useCurrentSelection, showApplyButton);
   }

   /**
    * Initialize the components of the form.
    */
   private void initComponents(boolean useCurrentSelection, boolean showApplyButton) {
      allRadio = new JRadioButton();
      userRadio = new JRadioButton();
      filterCombo = new JComboBox();
      noneRadio = new JRadioButton();
      basicRadio = new JRadioButton();
      reRadio = new JRadioButton();
      typeCombo = new JComboBox();

      Grid2Layout layout = new Grid2Layout(new Insets(2, 3, 2, 3));
      setLayout(layout);

      add(new JLabel(catalog.getString("Show") + ":"), layout.at(0, 0, 1, 1, 4));
      JPanel panel7 = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 2));
      ButtonGroup jGroup9 = new ButtonGroup();
      allRadio.setText(catalog.getString("All"));
      allRadio.setSelected(true);
      allRadio.addActionListener(applyListener);
      jGroup9.add(allRadio);
      panel7.add(allRadio);

      // The in/not-in-partition buttons are created only here, so incRadio and excRadio stay null
      // otherwise and their getters and setters check for that.
      if(useCurrentSelection) {
         incRadio = new JRadioButton();
         incRadio.setText(catalog.getString("designer.qb.selectTable.inPartition"));
         incRadio.addActionListener(applyListener);
         jGroup9.add(incRadio);
         panel7.add(incRadio);

         excRadio = new JRadioButton();
         excRadio.setText(catalog.getString("designer.qb.selectTable.notInPartition"));
         excRadio.addActionListener(applyListener);
         jGroup9.add(excRadio);
         panel7.add(excRadio);
      }

      userRadio.setText(catalog.getString("Owned by user"));
      userRadio.addActionListener(applyListener);
      jGroup9.add(userRadio);
      panel7.add(userRadio);

      add(panel7, layout.at(0, 1));

      add(new JLabel(catalog.getString("Type") + ":"), layout.at(1, 0, 1, 1, 4));
      typeCombo.addActionListener(applyListener);
      add(typeCombo, layout.at(1, 1, 1, 1, 1));

      add(new JLabel(catalog.getString("Search") + ":"), layout.at(2, 0, 1, 1, 4));
      JPanel panel9 = new JPanel(new BorderLayout(5, 0));
      // The search combo starts with the stored history, but nothing is selected and it is
      // disabled because None is the initial expression type, so getFilterExpression returns null
      // until the user picks another type.
      filterCombo.setModel(new DefaultComboBoxModel(filters));
      filterCombo.setEditable(true);
      filterCombo.setEnabled(false);
      filterCombo.setSelectedIndex(-1);
      panel9.add(filterCombo, BorderLayout.CENTER);
      
      // The Apply button is optional; without it, the combo's own action event (pressing Enter or
      // picking an entry) is what records and applies a search.
      if(showApplyButton) {
         filterButton = new JButton();
         filterButton.setText(catalog.getString("Apply"));
         filterButton.setEnabled(false);
         filterButton.addActionListener(filterListener);
         panel9.add(filterButton, BorderLayout.EAST);
      }
      
      filterCombo.addActionListener(filterListener);
      add(panel9, layout.at(2, 1, 1, 1, 64).setWeightX(100));

      JPanel panel8 = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 2));
      ButtonGroup jGroup10 = new ButtonGroup();
      noneRadio.setText(catalog.getString("None"));
      noneRadio.setSelected(true);
      noneRadio.addActionListener(exprTypeListener);
      jGroup10.add(noneRadio);
      panel8.add(noneRadio);
      basicRadio.setText(catalog.getString("Basic"));
      basicRadio.setToolTipText(catalog.getString("designer.qb.selectTable.basicWildcard"));
      basicRadio.addActionListener(exprTypeListener);
      jGroup10.add(basicRadio);
      panel8.add(basicRadio);
      reRadio.setText(catalog.getString("designer.qb.selectTable.regularExpression"));
      reRadio.setToolTipText(catalog.getString("designer.qb.selectTable.usePerl5RegularExpression"));
      reRadio.addActionListener(exprTypeListener);
      jGroup10.add(reRadio);
      panel8.add(reRadio);

      add(panel8, layout.at(3, 1, 1, 1, 64));
   }

   /**
    * Search controls are usable only for Basic or regular-expression matching; switching to None
    * also notifies listeners at once, because the search text no longer applies.
    */
   private void setEnabled() {
      filterCombo.setEnabled(!noneRadio.isSelected());

      if(filterButton != null) {
         filterButton.setEnabled(!noneRadio.isSelected());
      }

      if(noneRadio.isSelected()) {
         applyFilters();
      }
   }

   /**
    * Wraps every notification in one ACTION_PERFORMED event with this panel as source and the
    * command "Filter"; with no listeners registered it does nothing.
    */
   private void applyFilters() {
      if(clientListener != null) {
         clientListener.actionPerformed(
            new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "Filter")); // NOTRANS
      }
   }

   /**
    * Update the selected filter string.
    */
   public void updateFilters() {
      // update selected item
      String filter = (String) filterCombo.getSelectedItem();

      // Null or blank text is not recorded, so the history never holds empty entries.
      if(filter != null && filter.trim().length() > 0) {
         filter = filter.trim();

         // update combo box
         DefaultComboBoxModel model = (DefaultComboBoxModel) filterCombo.getModel();
         // The combo is kept most-recent-first: with entries [a, b, c], searching "c" (index 2)
         // removes it and reinserts it, giving [c, a, b]; a new "d" gives [d, a, b, c]; an entry
         // already at index 0 is left in place.
         int idx = model.getIndexOf(filter);

         if(idx < 0) {
            model.insertElementAt(filter, 0);

            // Caps the list at 15 entries; inserting a 16th pushes the oldest to index 15, which
            // is removed.
            if(model.getSize() > 15) {
               model.removeElementAt(15);
            }

            filterCombo.setSelectedIndex(0);
         }
         else if(idx > 0) {
            model.removeElementAt(idx);
            model.insertElementAt(filter, 0);
            filterCombo.setSelectedIndex(0);
         }

         // update filter list
         synchronized(filters) {
            // The same most-recent-first update, capped at 15, is applied to the static history
            // under its lock, since every panel instance shares that vector.
            idx = filters.indexOf(filter);

            if(idx < 0) {
               filters.insertElementAt(filter, 0);

               if(filters.size() > 15) {
                  filters.removeElementAt(15);
               }
            }
            else if(idx > 0) {
               filters.removeElementAt(idx);
               filters.insertElementAt(filter, 0);
            }

            // update filters
            StringBuffer buf = new StringBuffer();

            // Joins entries with "||", the separator the static block splits on, so [x, y] is
            // stored as "x||y" and read back as two entries.
            for(int i = 0; i < filters.size(); i++) {
               if(i > 0) {
                  buf.append("||");
               }

               buf.append((String) filters.get(i));
            }

            DesignEnv.setProperty("partition.filters", buf.toString());
         }
      }
   }

   public void addActionListener(ActionListener listener) {
      // The multicaster chains listeners into one, so clientListener stays null until the first
      // add and a single call reaches every listener.
      clientListener = AWTEventMulticaster.add(clientListener, listener);
   }

   public void removeActionListener(ActionListener listener) {
      clientListener = AWTEventMulticaster.remove(clientListener, listener);
   }

   /**
    * Get the selected filter string.
    */
   public String getFilterExpression() {
      String filter = (String) filterCombo.getSelectedItem();
      // Surrounding spaces are dropped and blank text becomes null, so callers can treat null as
      // "no search".
      filter = (filter == null || filter.trim().length() == 0) ? null : filter.trim();

      return filter;
   }

   /**
    * Set the filter string.
    */
   public void setFilterExpression(String filter) {
      if(filter != null && filter.trim().length() > 0) {
         // update selected item
         filterCombo.setSelectedItem(filter.trim());
         // Blank or null input is ignored and leaves the current selection and history unchanged.
         updateFilters();
      }
   }

   /**
    * Check if the expression is a filename type expression.
    */
   public boolean isBasicExpression() {
      return basicRadio.isSelected();
   }

   /**
    * Set if the expression is a filename type expression.
    */
   public void setBasicExpression(boolean basic) {
      // Passing false does not clear the selection, because radio buttons in a group cannot be
      // deselected directly; either way the search controls are re-enabled or disabled to match.
      if(basic) {
         basicRadio.setSelected(true);
      }

      setEnabled();
   }

   /**
    * Check if the expression is a regular expression.
    */
   public boolean isRegularExpression() {
      return reRadio.isSelected();
   }

   /**
    * Set if the expression is a regular expression.
    */
   public void setRegularExpression(boolean regular) {
      if(regular) {
         reRadio.setSelected(true);
      }

      setEnabled();
   }

   /**
    * Check if the tables must be owned by user.
    */
   public boolean isUserOwned() {
      return userRadio.isSelected();
   }

   /**
    * Set if the tables must be owned by user.
    */
   public void setUserOwned(boolean owned) {
      // Selecting here does not notify listeners, unlike a click, which goes through
      // applyListener.
      if(owned) {
         userRadio.setSelected(true);
      }
   }

   /**
    * Check if the views that occur in the current model should be included.
    */
   public boolean isViewIncluded() {
      // Always false for a panel built without the current-selection options, because incRadio is
      // then null.
      return incRadio != null && incRadio.isSelected();
   }

   /**
    * Set if the views that occur in the current model should be included.
    */
   public void setViewIncluded(boolean included) {
      if(included && incRadio != null) {
         incRadio.setSelected(true);
      }
   }

   /**
    * Check if the views that occur in the current model should be excluded.
    */
   public boolean isViewExcluded() {
      return excRadio != null && excRadio.isSelected();
   }

   /**
    * Set if the views that occur in the current model should be excluded.
    */
   public void setViewExcluded(boolean excluded) {
      if(excluded && excRadio != null) {
         excRadio.setSelected(true);
      }
   }

   /**
    * Check if the tables must be of a specified type.
    */
   public String getTableType() {
      String type = null;

      // Index 0 holds the "(Any)" entry and -1 means nothing is selected, so both give null,
      // meaning no type restriction.
      if(typeCombo.getSelectedIndex() > 0) {
         type = (String) typeCombo.getSelectedItem();
      }

      return type;
   }

   /**
    * Set if the tables must be of a specified type.
    */
   public void setTableType(String type) {
      DefaultComboBoxModel model = (DefaultComboBoxModel) typeCombo.getModel();

      // A type not in the list leaves the current selection as it was.
      if(model.getIndexOf(type) >= 0) {
         model.setSelectedItem(type);
      }
   }

   /**
    * Set the available table types that can be used.
    */
   public void setAvailableTableTypes(String[] types) {
      Vector items = new Vector();

      for(int i = 0; i < types.length; i++) {
         // Nulls and repeats are dropped while order is kept: {"TABLE", "VIEW", "TABLE", null}
         // yields [TABLE, VIEW].
         if(types[i] != null && !items.contains(types[i])) {
            items.addElement(types[i]);
         }
      }

      // The "(Any)" entry is always placed at index 0, which getTableType treats as no specific
      // type.
      items.insertElementAt(catalog.getString("(Any)") + "             ", 0); // NOTRANS
      typeCombo.setModel(new DefaultComboBoxModel(items));
   }

   // show option or table type changed
   private ActionListener applyListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         applyFilters();
      }
   };

   // search expression entered or applied
   private ActionListener filterListener = new ActionListener() {
      // The search is recorded before listeners run, so they read the trimmed text and the history
      // is already updated.
      public void actionPerformed(ActionEvent e) {
         updateFilters();
         applyFilters();
      }
   };

   // search expression type changed
   private ActionListener exprTypeListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         setEnabled();
      }
   };

   private ActionListener clientListener = null;
   private Catalog catalog = Catalog.getCatalog();

   private JRadioButton allRadio;
   private JRadioButton incRadio;
   private JRadioButton excRadio;
   private JRadioButton userRadio;
   private JComboBox filterCombo;
   private JButton filterButton;
   private JRadioButton noneRadio;
   private JRadioButton basicRadio;
   private JRadioButton reRadio;
   private JComboBox typeCombo;

   // historical filters
   private static Vector filters = new Vector();

   static {
      // initialize filter
      String[] flist = Tool.split(DesignEnv.getProperty("partition.filters", ""), "||", false);

      // Entries are added in their stored order, so the most recent search stays at the front as
      // updateFilters wrote it.
      for(int i = 0; i < flist.length; i++) {
         filters.add(flist[i]);
      }
   }
}
