/*
 * Swing editor for a HighlightGroup. On the left is a list of highlights, keyed by level and name,
 * with New, Delete and Rename buttons. On the right is a property panel that edits the selected
 * highlight's foreground, background, font and condition. Changing the selection first writes the
 * panel back into the previously shown highlight (updateGroup) and then loads the new one
 * (populateGroup), so lastGroup has to name the row whose highlight the panel holds. Callers set
 * the group with setHighlightGroup, fill the list with populate, and read the result with
 * getHighlightGroup, which flushes edits, validates, warns once per incomplete highlight and
 * returns null for an empty group. Registered listeners receive "Edit" and "Delete" action
 * commands.
 */
package fendato.report.design;

import fendato.report.ReportSheet;
import fendato.report.TableDataPath;
import fendato.report.filter.Highlight;
import fendato.report.filter.HighlightGroup;
import fendato.report.filter.TextHighlight;
import fendato.report.internal.binding.BaseField;
import fendato.report.internal.binding.Field;
import fendato.report.internal.binding.SourceAttr;
import fendato.uql.ColumnSelection;
import fendato.uql.ConditionList;
import fendato.uql.schema.StringType;
import fendato.uql.schema.XTypeNode;
import fendato.uql.util.XUtil;
import fendato.util.Catalog;
import fendato.util.Tool;
import fendato.util.gui.CommandPanel;
import fendato.util.gui.Common2D;
import fendato.util.gui.GuiTool;
import fendato.util.gui.Property2Panel;
import fendato.widget.ColorComboBox;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import javax.help.CSH;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Highlight panel.
 *
 * @layout("center") HighlightPropertyPane a panel for
 * highlight rule property.
 * @layout("west") JPanel a group of buttons: add, delete, rename.
 *
 * @see fendato.report.filter.Highlight
 */
public class HighlightPane extends JPanel {
   /**
    * Constructor.
    */
   public HighlightPane() {
      super();

      // The left side is a titled, scrolled list of highlights with the command buttons stacked
      // under it; the property pane fills the center.
      JPanel pane = new JPanel();
      pane.setBorder(new TitledBorder(catalog.getString("Highlights")));
      pane.setLayout(new BorderLayout());
      JScrollPane scroll = new JScrollPane(groupLT);
      scroll.setPreferredSize(new Dimension(200, 80));
      pane.add(scroll, BorderLayout.CENTER);

      JPanel cpane = new CommandPanel(SwingConstants.VERTICAL);
      cpane.add(addB);
      cpane.add(deleteB);
      cpane.add(renameB);

      pane.add(cpane, BorderLayout.SOUTH);

      this.setLayout(new BorderLayout(5, 2));
      this.add(pane, BorderLayout.WEST);
      this.add(propertyPane, BorderLayout.CENTER);

      // Single selection keeps one highlight in the property pane at a time, and the selection
      // listener drives the save-then-load sequence.
      groupLT.setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);
      groupLT.addListSelectionListener(groupSelectionListener);
      addB.addActionListener(addListener);
      deleteB.addActionListener(deleteListener);
      renameB.addActionListener(renameListener);
      Common2D.setDeleteListener(groupLT, deleteListener);
   }

   /**
    * Set wether the condition text field should contain hide fields
    * @param hdflds true to include hide fields, false otherwise
    */
   public void setHideFields(boolean hdflds) {
      this.hdflds = hdflds;
   }

   /**
    * Check if contain hide fields.
    * @return true if contain hide fields, false otherwise.
    */
   public boolean isHideFields() {
      return hdflds;
   }

   /**
    * set type node.
    */
   public void setTypeNode(XTypeNode node) {
      typeNode = node;
   }

   /**
    * Get type node.
    */
   public XTypeNode getTypeNode() {
      return typeNode;
   }

   /**
    * Set column information which is used when editing the value of
    * condition.
    * @param cinfo table selection.
    */
   public void setColumnSelection(ColumnSelection cinfo) {
      this.cinfo = cinfo;
   }

   /**
    * Get column information currently set.
    * @return table selection.
    */
   public ColumnSelection getColumnSelection() {
      // Without hide fields, the stored column selection is returned as set, possibly null.
      if(!hdflds) {
         return cinfo;
      }

      ColumnSelection ncinfo = new ColumnSelection();
      // In hide-field mode the stored selection is ignored and a single field named after
      // typeNode, carrying its type, is offered instead; typeNode starts as a StringType.
      Field field = new BaseField(typeNode.getName());

      field.setDataType(typeNode.getType());
      ncinfo.addAttribute(field);

      return ncinfo;
   }

   /**
    * Set all highlights defined in other pane.
    */
   public void setAllHighlights(Enumeration highlightGroups,
                                Enumeration groupPaths) {
      // The list is rebuilt from scratch; a null highlightGroups leaves it empty.
      allHighlightsV.clear();

      if(highlightGroups != null) {
         while(highlightGroups.hasMoreElements()) {
            HighlightGroup highlightGroup = (HighlightGroup) highlightGroups.nextElement();
            // groupPaths is read in step with highlightGroups, one path per group, so it needs at
            // least as many elements; a shorter enumeration makes nextElement throw
            // NoSuchElementException.
            TableDataPath path = (TableDataPath) groupPaths.nextElement();
            String[] levels = highlightGroup.getLevels();

            for(int i = 0; i < levels.length; i++) {
               String[] names = highlightGroup.getNames(levels[i]);

               for(int j = 0; j < names.length; j++) {
                  LevelNameTuple tuple = new LevelNameTuple();

                  tuple.level = levels[i];
                  tuple.name = names[j];
                  tuple.path = path;
                  allHighlightsV.add(tuple);
               }
            }
         }
      }
   }

   /**
    * Set report.
    */
   public void setReport(ReportSheet report) {
      this.report = report;
   }

   /**
    * Get current report.
    */
   public ReportSheet getReport() {
      return this.report;
   }

   /**
    * Set source attribute for validation.
    */
   public void setSourceAttr(SourceAttr attr) {
      sourceAttr = attr;
   }

   /**
    * Set whether to validate highlight definition.
    */
   public void setValidating(boolean validating) {
      this.validating = validating;
   }

   /**
    * Return whether to validate highlight definition.
    */
   public boolean isValidating() {
      return validating;
   }

   /**
    * Set whether the components in this panel is enabled or disabled.
    * @param enable true to enable this panel, false otherwise.
    */
   @Override
   public void setEnabled(boolean enable) {
      groupLT.setEnabled(enable);
      addB.setEnabled(enable);
      deleteB.setEnabled(enable);
      renameB.setEnabled(enable);
      propertyPane.setEnabled(enable);
   }

   /**
    * Populate list.
    */
   public void populate() {
      // lastGroup is reset after clearing so that no later updateGroup writes the panel into a row
      // of the old list.
      groupMD.removeAllElements();
      lastGroup = -1;

      String[] levels = getLevelNames();

      // There is one row per highlight, ordered level by level as the group returns them; these
      // rows carry no table path.
      for(int i = 0; i < levels.length; i++) {
         String[] names = getHighlightNames(levels[i]);

         for(int j = 0; j < names.length; j++) {
            LevelNameTuple tuple = new LevelNameTuple();

            tuple.level = levels[i];
            tuple.name = names[j];
            groupMD.addElement(tuple);
         }
      }

      // Selects and loads the first row; on an empty list populateGroup only disables the panel
      // and the Delete and Rename buttons.
      groupLT.setSelectedIndex(0);
      populateGroup(0);
   }

   /**
    * Update group being populated.
    */
   public void update() {
      updateGroup();
   }

   /**
    * Set highlight group associated with this panel.
    */
   public void setHighlightGroup(HighlightGroup group) {
      this.group = group;

      // A missing or empty group starts a fresh edit, so every highlight may be warned about
      // again.
      if(this.group == null || this.group.isAllLevelsEmpty()) {
         warned.clear(); // clear warned list at top group level to report again
      }
   }

   /**
    * return highlight group associated with this panel.
    */
   public HighlightGroup getHighlightGroup() {
      // Pending panel edits are flushed into the current highlight before the group is validated
      // and read.
      update();

      if(group != null) {
         group.validate();
      }

      // check whether should clear warn list at top group level to report again
      boolean clearwarned = false;
      // cnt counts highlights over all levels. warned is kept only when it has exactly that many
      // entries and every current level and name is in it. Example: warned holds a and b and the
      // group still has a and b, so it is kept and no repeat warning appears. If b is renamed c, c
      // is missing, the set is cleared, and all highlights are checked again.
      int cnt = group == null ? 0 : group.getAllLevelsHighlightCount();

      if(group != null && warned != null && warned.size() == cnt) {
         // any change conditions?
         String[] levels = group.getLevels();

         outer:
         for(int i = 0; i < levels.length; i++) {
            String[] names = group.getNames(levels[i]);

            for(int j = 0; j < names.length; j++) {
               LevelNameTuple tuple = new LevelNameTuple();

               tuple.level = levels[i];
               tuple.name = names[j];

               if(!warned.contains(tuple)) {
                  clearwarned = true;
                  break outer;
               }
            }
         }
      }
      // group missing or changed, should report again
      else if(warned != null) {
         // This branch is reached when the group is null or the counts differ, for example after a
         // highlight was added or removed.
         clearwarned = true;
      }

      if(clearwarned) {
         warned.clear(); // clear warned list at top group level to report again
      }

      // Only a non-empty group is checked and returned; an empty one yields null.
      if(group != null && !group.isAllLevelsEmpty()) {
         warnUser();
      }

      return (group != null && !group.isAllLevelsEmpty()) ? group : null;
   }

   /**
    * Set available level names.
    */
   public void setAvailableLevels(String[] levels) {
      this.levelNames = levels;
   }

   /**
    * Get available level names.
    */
   public String[] getAvailableLevels() {
      return levelNames;
   }

   /**
    * Get all highlight names.
    */
   public String[] getHighlightNames() {
      // These name and level getters create an empty group on first use instead of failing on
      // null.
      if(group == null) {
         group = new HighlightGroup();
      }

      return group.getNames();
   }

   /**
    * Get all highlight names for specified level name.
    */
   public String[] getHighlightNames(String level) {
      if(group == null) {
         group = new HighlightGroup();
      }

      return group.getNames(level);
   }

   /**
    * Get all level names.
    */
   public String[] getLevelNames() {
      if(group == null) {
         group = new HighlightGroup();
      }

      return group.getLevels();
   }

   /**
    * Get highlight by index.
    */
   public Highlight getHighlight(int index) {
      // A list row reaches its highlight through the row's level and name, so groupMD and group
      // must stay in step.
      LevelNameTuple tuple = (LevelNameTuple) groupMD.elementAt(index);
      return group.getHighlight(tuple.level, tuple.name);
   }

   /**
    * Add highlight by name.
    */
   public void addHighlight(String name, Highlight attr) {
      group.addHighlight(name, attr);
   }

   /**
    * Add highlight by name for specified level name.
    */
   public void addHighlight(String level, String name, Highlight attr) {
      group.addHighlight(level, name, attr);
   }

   /**
    * Remove highlight by index.
    */
   public void removeHighlight(int index) {
      // The tuple is read from the list here, so callers remove the list row only after this call.
      LevelNameTuple tuple = (LevelNameTuple) groupMD.elementAt(index);
      group.removeHighlight(tuple.level, tuple.name);
      allHighlightsV.removeElement(tuple);
   }

   /**
    * Rename highlight by name.
    */
   public void renameHighlight(String oldname, String name) {
      // The highlight is fetched before it is removed and then re-added under the new key, so the
      // same object keeps all its settings.
      Highlight attr = group.getHighlight(oldname);
      attr.setName(name);
      group.removeHighlight(oldname);
      group.addHighlight(name, attr);
   }

   /**
    * Rename highlight by name for the specified level name.
    */
   public void renameHighlight(String oldLevel, String oldname,
                               String level, String name) {
      // Same steps as the single-name form, but the highlight may also move to another level.
      Highlight attr = group.getHighlight(oldLevel, oldname);
      attr.setName(name);
      group.removeHighlight(oldLevel, oldname);
      group.addHighlight(level, name, attr);
   }

   /**
    * Get number of highlights.
    */
   public int getHighlightCount() {
      // Counts rows in the list, not entries in the group.
      return groupMD.size();
   }

   /**
    * Add action listener. The listener is called when a highlight
    * is being edited. Currently only ActionEvent.ACTION_PERFORMED
    * is generated.
    */
   public void addActionListener(ActionListener a) {
      listeners.add(a);
   }

   /**
    * Remove action listener.
    */
   public void removeActionListener(ActionListener a) {
      listeners.remove(a);
   }

   private void fireActionEvent(String cmd) {
      // Each listener is called in order of registration on the calling thread, with this pane as
      // the event source.
      ActionEvent e = new ActionEvent(HighlightPane.this,
                                      ActionEvent.ACTION_PERFORMED,
                                      cmd);

      for(int i = 0; i < listeners.size(); i++) {
         ((ActionListener) listeners.get(i)).actionPerformed(e);
      }
   }

   private void populateGroup(int index) {
      // An empty list disables the property panel and the Delete and Rename buttons, while New
      // stays enabled.
      if(groupMD.size() == 0) {
         propertyPane.setEnabled(false);
         deleteB.setEnabled(false);
         renameB.setEnabled(false);
         return;
      }

      // The lookup uses the index clamped to the last entry, and lastGroup keeps that clamped
      // index.
      lastGroup = Math.min(index, groupMD.size() - 1);

      // A negative index, such as -1 from a cleared selection, also disables editing.
      if(lastGroup < 0) {
         propertyPane.setEnabled(false);
         deleteB.setEnabled(false);
         renameB.setEnabled(false);
         return;
      }

      // Enabling comes before populate because the property pane's setEnabled clears the condition
      // text, which populate then refills.
      propertyPane.setEnabled(true);
      deleteB.setEnabled(true);
      renameB.setEnabled(true);

      Highlight attr = getHighlight(lastGroup);
      propertyPane.setHighlight(attr);
      propertyPane.populate();
   }

   private void updateGroup() {
      // Writes back only when lastGroup names an existing row; the property pane's own update also
      // returns early while it is disabled.
      if(lastGroup < 0 || lastGroup >= groupMD.size()) {
         return;
      }

      propertyPane.update();
   }

   /**
    * Warn user if the highlight definition is incomplete.
    */
   private void warnUser() {
      // With validation off nothing is reported and warned is left unchanged.
      if(!validating) {
         return;
      }

      String message = "";
      String[] levels = getLevelNames();

      for(int i = 0; i < levels.length; i++) {
         String[] names = group.getNames(levels[i]);

         for(int j = 0; j < names.length; j++) {
            LevelNameTuple tuple = new LevelNameTuple();

            tuple.level = levels[i];
            tuple.name = names[j];

            // no need to report if already warned during current edit
            if(!warned.contains(tuple)) {
               // A highlight counts as incomplete when it sets none of foreground, background and
               // font, or when its condition is empty. Because && binds tighter than ||, either
               // case alone is enough.
               Highlight attr = group.getHighlight(tuple.level, tuple.name);

               if(attr.getForeground() == null && attr.getBackground() == null
                  && attr.getFont() == null || attr.isConditionEmpty())
               {
                  // Names are collected as [name] or [name (level)] using LevelNameTuple.toString,
                  // and each flagged tuple joins warned so it is reported only once.
                  message += "[" + tuple.toString() + "]";
                  warned.add(tuple);
               }
            }
         }
      }

      // All newly flagged highlights go into one dialog, and nothing is shown when none were
      // found.
      if(!message.equals("")) {
         GuiTool.showMessageDialog(this, catalog.getString(
            "designer.highlight.incompleteDef", message),
            catalog.getString("Warning"), JOptionPane.WARNING_MESSAGE);
      }
   }

   // property panel collects highlight attribute properties and
   // condition
   private class HighlightPropertyPane extends JPanel {
      /**
       * Lays out the three checkbox and editor pairs plus the condition button on the left, and a
       * read-only condition text on the right, so the condition changes only through the condition
       * dialog.
       */
      public HighlightPropertyPane() {
         super();
         setLayout(new BorderLayout(5, 2));
         setBorder(new TitledBorder(catalog.getString("Properties")));

         cndtxt.setEditable(false);
         Property2Panel prop = new Property2Panel();
         prop.add("", new Object[][] {{fgCK, fgCB},
                                      {bgCK, bgCB},
                                      {fontCK, fontC},
                                      {cndbtn}});

         add(prop, BorderLayout.WEST);

         JScrollPane scroll = new JScrollPane(cndtxt);

         scroll.setPreferredSize(new Dimension(240, 80));
         add(scroll, BorderLayout.CENTER);

         fgCK.setFont(new Font("Dialog", Font.PLAIN, 10));
         bgCK.setFont(new Font("Dialog", Font.PLAIN, 10));
         fontCK.setFont(new Font("Dialog", Font.PLAIN, 10));

         fgCK.addItemListener(fgListener);
         bgCK.addItemListener(bgListener);
         fontCK.addItemListener(fontListener);
         cndbtn.addActionListener(cndListener);

         // The combo listeners fire "Edit", and populate detaches them while it loads values.
         addListeners();

         // Help IDs are registered only when the designer has a context-help listener.
         if(Designer.getCSHelpListener() != null) {
            CSH.setHelpIDString(groupLT, "popup.highlight.group");
            CSH.setHelpIDString(fgCK, "popup.highlight.foreground");
            CSH.setHelpIDString(bgCK, "popup.highlight.background");
            CSH.setHelpIDString(fontCK, "popup.highlight.font");
            CSH.setHelpIDString(cndtxt, "popup.highlight.condition");
         }
      }

      /**
       * Set highlight to display and edit.
       */
      public void setHighlight(Highlight attr) {
         // Only stores the reference; populate must follow for the panel to show it.
         this.attr = attr;
      }

      private void addListeners() {
         fgCB.addActionListener(attrListener);
         bgCB.addActionListener(attrListener);
         fontC.addActionListener(attrListener);
      }

      private void removeListeners() {
         fgCB.removeActionListener(attrListener);
         bgCB.removeActionListener(attrListener);
         fontC.removeActionListener(attrListener);
      }

      /**
       * Populate highlight attribute to dialog for user to edit.
       */
      public void populate() {
         // Listeners are removed while values load, so these programmatic changes do not fire
         // "Edit". Each checkbox shows whether its attribute is set and enables its editor to
         // match.
         Color color = attr.getForeground();
         removeListeners();

         fgCK.setSelected(color != null);
         fgCB.setEnabled(color != null);
         fgCB.setSelectedColor(color);
         color = attr.getBackground();
         bgCK.setSelected(color != null);
         bgCB.setEnabled(color != null);
         bgCB.setSelectedColor(color);
         Font font = attr.getFont();
         fontCK.setSelected(font != null);
         fontC.setEnabled(font != null);
         fontC.setDisplayFont(font);
         ConditionList condition = attr.getConditionGroup();
         cndtxt.setText(condition.toString());

         addListeners();
      }

      /**
       * Update highlight attribute to internal.
       */
      public void update() {
         // A disabled pane has no selected highlight to edit, so nothing is written.
         if(!isEnabled()) {
            return;
         }

         // An unchecked box writes null, which clears that attribute. The condition is not written
         // here because dlgListener sets it directly on OK.
         attr.setForeground(fgCK.isSelected() ? fgCB.getSelectedColor() : null);
         attr.setBackground(bgCK.isSelected() ? bgCB.getSelectedColor() : null);
         attr.setFont(fontCK.isSelected() ? fontC.getDisplayFont() : null);
      }

      /**
       * Set whether this panel is enabled or disabled.
       */
      @Override
      public void setEnabled(boolean enable) {
         super.setEnabled(enable);

         // The condition text is cleared on every call, so code that enables the pane must
         // repopulate it afterwards.
         cndtxt.setText("");

         fgCK.setEnabled(enable);
         fgCB.setEnabled(enable);
         bgCK.setEnabled(enable);
         bgCB.setEnabled(enable);
         fontCK.setEnabled(enable);
         fontC.setEnabled(enable);
         cndbtn.setEnabled(enable);
      }

      ////////////////////////////////////////////////////////////////////
      // Listeners
      ////////////////////////////////////////////////////////////////////
      ItemListener fgListener = new ItemListener() {
         public void itemStateChanged(ItemEvent e) {
            // Unchecking clears the chosen color and disables the combo; checking only re-enables
            // it, with whatever color it shows.
            if(!fgCK.isSelected()) {
               fgCB.setSelectedColor(null);
            }

            fgCB.setEnabled(fgCK.isSelected());
         }
      };

      ItemListener bgListener = new ItemListener() {
         public void itemStateChanged(ItemEvent e) {
            if(!bgCK.isSelected()) {
               bgCB.setSelectedColor(null);
            }

            bgCB.setEnabled(bgCK.isSelected());
         }
      };

      ItemListener fontListener = new ItemListener() {
         public void itemStateChanged(ItemEvent e) {
            // Same rule for the font: unchecking empties the font canvas, and checking re-enables
            // it.
            if(!fontCK.isSelected()) {
               fontC.setDisplayFont(null);
            }

            fontC.setEnabled(fontCK.isSelected());
         }
      };

      ActionListener attrListener = new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            fireActionEvent("Edit");
         }
      };

      ActionListener cndListener = new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            // The dialog edits a clone of the condition, so cancelling leaves the highlight
            // untouched; only dlgListener copies a result back.
            ConditionDialog dlg =
               new ConditionDialog(Common2D.findFrame(HighlightPane.this),
                                   hdflds, report);
            dlg.initLayout();

            // The hide-field type node is passed only in hide-field mode, matching what
            // getColumnSelection offers.
            if(hdflds) {
               dlg.setTypeNode(typeNode);
            }

            dlg.setSourceInfo(sourceAttr); // source information
            dlg.cndpane.setBrowsable(XUtil.isQueryBrowsable(sourceAttr, report));
            dlg.validate(getColumnSelection()); // column information
            dlg.populate((ConditionList) attr.getConditionGroup().clone());
            dlg.addActionListener(dlgListener);
            Tool.show(dlg);
            // "Edit" is fired after the show call whether or not the condition was changed.
            fireActionEvent("Edit");
         }
      };

      ActionListener dlgListener = new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            // Event IDs other than OK_ACTION are ignored, and the existing condition stays.
            if(e.getID() == ConditionDialog.OK_ACTION) {
               ConditionList cmds = ((ConditionDialog) e.getSource()).getCondtionList();
               attr.setConditionGroup(cmds);
               cndtxt.setText(cmds.toString());
            }
         }
      };

      ////////////////////////////////////////////////////////////////////
      private Highlight attr; // reference to edit

      private JCheckBox fgCK = new JCheckBox(catalog.getString("Foreground"));
      private ColorComboBox fgCB = new TypedColorComboBox("foreground");

      private JCheckBox bgCK = new JCheckBox(catalog.getString("Background"));
      private ColorComboBox bgCB = new TypedColorComboBox("background");

      private JCheckBox fontCK = new JCheckBox(catalog.getString("Font"));
      private FontCanvas fontC = new FontCanvas();

      private JButton cndbtn = new JButton(catalog.getString("Edit Condition"));
      private JTextArea cndtxt = new JTextArea();
   }

   // dialog for entering the level and name of a highlight
   private class HighlightNameDialog extends JDialog {
      /**
       * Modal name dialog owned by the pane's frame. A level row appears only when levelNames is
       * set, and the name row then moves down one grid row.
       */
      public HighlightNameDialog() {
         super(Common2D.findFrame(HighlightPane.this),
               catalog.getString("Highlight Name"), true);

         // Places the dialog's top-left corner at the center of the screen.
         Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
         setLocation((int) (size.getWidth() / 2),
                     (int) (size.getHeight() / 2));

         Container pane = getContentPane();
         pane.setLayout(new BorderLayout());

         JPanel pane1 = new JPanel(new GridBagLayout());
         pane.add(pane1, BorderLayout.CENTER);

         JPanel cpane = new CommandPanel();
         pane.add(cpane, BorderLayout.SOUTH);

         if(levelNames != null) {
            JLabel levelL = new JLabel(catalog.getString("Level") + ":");
            GridBagConstraints cons = new GridBagConstraints();
            cons.gridx = 0;
            cons.gridy = 0;
            cons.anchor = GridBagConstraints.EAST;
            cons.insets = new Insets(4, 4, 2, 1);
            pane1.add(levelL, cons);

            levelCombo = new JComboBox(levelNames);
            // Shows each level as its catalog text, while the selected item stays the raw level
            // string that callers store in the tuple.
            levelCombo.setRenderer(new DefaultListCellRenderer() {
               @Override
               public Component getListCellRendererComponent(JList list,
                                                             Object value,
                                                             int index,
                                                             boolean isSelected,
                                                             boolean cellHasFocus)
               {
                  JLabel comp = (JLabel) super.getListCellRendererComponent(list,
                     value, index, isSelected, cellHasFocus);

                  if(value != null) {
                     comp.setText(catalog.getString(value.toString()));
                  }

                  return comp;
               }
            });
            cons = new GridBagConstraints();
            cons.gridx = 1;
            cons.gridy = 0;
            cons.anchor = GridBagConstraints.CENTER;
            cons.fill = GridBagConstraints.HORIZONTAL;
            cons.weightx = 1;
            cons.insets = new Insets(4, 1, 2, 4);
            pane1.add(levelCombo, cons);
         }

         JLabel nameL = new JLabel(catalog.getString("Name") + ":");
         GridBagConstraints cons = new GridBagConstraints();
         cons.gridx = 0;
         cons.anchor = GridBagConstraints.EAST;

         // The insets switch so that the outer margins stay 4 pixels whether the name row comes
         // first or second.
         if(levelNames != null) {
            cons.gridy = 1;
            cons.insets = new Insets(2, 4, 4, 1);
         }
         else {
            cons.gridy = 0;
            cons.insets = new Insets(4, 4, 4, 1);
         }

         pane1.add(nameL, cons);
         nameField = new JTextField(25);
         cons = new GridBagConstraints();
         cons.gridx = 1;
         cons.anchor = GridBagConstraints.CENTER;
         cons.fill = GridBagConstraints.HORIZONTAL;
         cons.weightx = 1;

         if(levelNames != null) {
            cons.gridy = 1;
            cons.insets = new Insets(2, 1, 4, 4);
         }
         else {
            cons.gridy = 0;
            cons.insets = new Insets(4, 1, 4, 4);
         }

         pane1.add(nameField, cons);

         JButton okB = new JButton(catalog.getString("OK"));
         okB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               // An invalid name returns early, which keeps the dialog open with ok still false.
               if(!Tool.isValidName(nameField.getText(),
                                    HighlightNameDialog.this)) {
                  return;
               }

               // ok is read by the caller after the modal dialog has closed.
               ok = true;
               dispose();
            }
         });

         cpane.add(okB);
         getRootPane().setDefaultButton(okB);

         JButton cancelB = new JButton(catalog.getString("Cancel"));
         cancelB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               ok = false;
               dispose();
            }
         });

         cpane.add(cancelB);

         pack();
      }

      /**
       * levelCombo stays null when levelNames is null, so callers check levelNames before touching
       * it.
       */
      private JComboBox levelCombo = null;
      private JTextField nameField = null;
      private boolean ok = false;
   }

   /**
    * Key for one highlight: a level and a name, plus an optional table path carried by tuples from
    * other panes. Equality needs the same level and name and either both paths null or equal
    * paths. hashCode joins all three, so a null path gives text such as null|Group1|Over.
    */
   private static class LevelNameTuple {
      @Override
      public int hashCode() {
         return (path + "|" + level + "|" + name).hashCode();
      }

      @Override
      public boolean equals(Object obj) {
         boolean result = false;

         if(obj instanceof LevelNameTuple) {
            LevelNameTuple tuple = (LevelNameTuple) obj;
            result = level.equals(tuple.level) && name.equals(tuple.name);

            if(path == null) {
               result = result && path == tuple.path;
            }
            else {
               result = result && path.equals(tuple.path);
            }
         }

         return result;
      }

      @Override
      public String toString() {
         // The default level is hidden in display text: Over at {DEFAULT} shows as Over, and at
         // Group1 as Over (Group1).
         if("{DEFAULT}".equals(level)) {
            return name;
         }
         else {
            return name + " (" + level + ")";
         }
      }

      TableDataPath path = null;
      String level = null;
      String name = null;
   }

   private Catalog catalog = Catalog.getCatalog();
   private ReportSheet report = null;
   private boolean hdflds = false;
   /**
    * The group being edited; the name and level getters create an empty one if none is set.
    */
   private HighlightGroup group;
   /**
    * When null there is no level choice, and new or renamed highlights go under {DEFAULT}.
    */
   private String[] levelNames = null;
   private ColumnSelection cinfo; // table header information
   private XTypeNode typeNode = new StringType(); // hide field type
   /**
    * -1 means the panel holds no row to write back.
    */
   private int lastGroup = -1; // last index in the group list
   private SourceAttr sourceAttr;

   /**
    * Holds one LevelNameTuple per row, and row order is how list indexes reach the group.
    */
   private DefaultListModel groupMD = new DefaultListModel();
   private JList groupLT = new JList(groupMD);
   private JButton addB = new JButton(catalog.getString("New"));
   private JButton deleteB = new JButton(catalog.getString("Delete"));
   private JButton renameB = new JButton(catalog.getString("Rename"));
   private HighlightPropertyPane propertyPane =
      new HighlightPropertyPane();
   /**
    * Tuples already reported by warnUser during the current edit, so each incomplete highlight is
    * warned once.
    */
   private Set warned = new HashSet();
   /**
    * Tuples from other panes, each with its table path, filled by setAllHighlights and consulted
    * when names are checked.
    */
   private Vector allHighlightsV = new Vector();
   private Vector listeners = new Vector();
   private boolean validating = true;

   ListSelectionListener groupSelectionListener = new ListSelectionListener()
   {
      public void valueChanged(ListSelectionEvent e) {
         // The previous row is saved before the new one loads; reversing these calls would
         // overwrite unsaved edits with the new highlight's values.
         HighlightPane.this.updateGroup();
         int index = HighlightPane.this.groupLT.getSelectedIndex();
         HighlightPane.this.populateGroup(index);
      }
   };

   ActionListener addListener = new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
         HighlightNameDialog dialog = new HighlightNameDialog();
         Tool.show(dialog);

         if(dialog.ok) {
            String level = null;

            if(levelNames != null) {
               level = (String) dialog.levelCombo.getSelectedItem();
            }
            else {
               // Without levels every highlight goes under the {DEFAULT} level.
               level = "{DEFAULT}";
            }

            String name = dialog.nameField.getText();

            // An empty name reopens the dialog by calling this listener again.
            if(name.length() == 0) {
               actionPerformed(evt);
               return;
            }

            LevelNameTuple tuple = new LevelNameTuple();
            tuple.level = level;
            tuple.name = name;

            // A name matching, by LevelNameTuple.equals, a listed tuple or one in allHighlightsV
            // is rejected with an error, and nothing is added.
            if(allHighlightsV.contains(tuple) || groupMD.indexOf(tuple) >= 0) {
               GuiTool.showMessageDialog(HighlightPane.this,
                                  catalog.getString(
                                     "designer.highlight.groupNameExist"),
                                  catalog.getString("Error"),
                                  JOptionPane.ERROR_MESSAGE);
               return;
            }

            // Edits on the current row are saved first; lastGroup is then -1 so the selection
            // change below does not write them again.
            updateGroup();
            lastGroup = -1;
            Highlight attr = new TextHighlight();
            attr.setName(name);
            addHighlight(level, name, attr);
            groupMD.addElement(tuple);
            // Selecting the row runs the selection listener, and populateGroup is then called
            // directly with the new row so the panel is loaded either way.
            groupLT.setSelectedIndex(groupMD.size() - 1);
            lastGroup = groupMD.size() - 1;
            populateGroup(lastGroup);
         }
      }
   };

   ActionListener deleteListener = new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
         if(groupMD.isEmpty()) {
            return;
         }

         int index = groupLT.getSelectedIndex();

         if(index < 0) {
            return;
         }

         // The group entry goes first because removeHighlight reads the tuple at index from the
         // list.
         removeHighlight(index);
         groupMD.removeElementAt(index);
         // lastGroup -1 keeps the selection listener from writing the panel into the removed
         // highlight. Example: with rows 0 to 2, deleting row 2 moves the selection to min(2, 1) =
         // 1, and populateGroup(2) clamps to row 1.
         lastGroup = -1;
         groupLT.setSelectedIndex(Math.min(index, groupMD.size() - 1));
         populateGroup(index);
         fireActionEvent("Delete");
      }
   };

   ActionListener renameListener = new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
         int index = groupLT.getSelectedIndex();

         if(index < 0) {
            return;
         }

         LevelNameTuple tuple = (LevelNameTuple) groupMD.elementAt(index);
         HighlightNameDialog dialog = new HighlightNameDialog();
         // The dialog opens with the current name and level filled in; it is modal, so setVisible
         // returns only after it closes.
         dialog.nameField.setText(tuple.name);

         if(levelNames != null) {
            dialog.levelCombo.setSelectedItem(tuple.level);
         }

         dialog.setVisible(true);

         if(dialog.ok) {
            LevelNameTuple ntuple = new LevelNameTuple();
            ntuple.name = dialog.nameField.getText();

            if(levelNames != null) {
               ntuple.level = (String) dialog.levelCombo.getSelectedItem();
            }
            else {
               ntuple.level = "{DEFAULT}";
            }

            // A clash with a listed or other-pane tuple shows an error and leaves the highlight as
            // it was.
            if(allHighlightsV.contains(ntuple) ||
               groupMD.indexOf(ntuple) >= 0)
            {
               GuiTool.showMessageDialog(HighlightPane.this,
                                  catalog.getString("designer.highlight.groupNameExist"),
                                  catalog.getString("Error"),
                                  JOptionPane.ERROR_MESSAGE);
               return;
            }

            // The group is renamed first, then the row is replaced at the same index, so list
            // order and selection position are kept.
            renameHighlight(tuple.level, tuple.name, ntuple.level, ntuple.name);
            groupMD.removeElementAt(index);
            groupMD.insertElementAt(ntuple, index);
            // lastGroup -1 stops the selection listener's updateGroup from running before the
            // renamed row is reloaded.
            lastGroup = -1;
            groupLT.setSelectedIndex(Math.min(index, groupMD.size() - 1));
            populateGroup(index);
         }
      }
   };
}
