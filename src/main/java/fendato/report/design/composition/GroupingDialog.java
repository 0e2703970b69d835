/*
 * Runs a modal dialog that defines a named grouping: a name, a target that is either a plain data
 * type or a data source plus one attribute, an ordered list of named condition lists, and how
 * values matching no group are handled. Every edit from the add, edit, delete and move buttons and
 * from the nested ConditionListDialog goes into a clone of the NamedGroupInfo passed in, and only
 * the OK button hands that copy out in an EditGroupingOverEvent through the WSContext. Source-tree
 * and attribute data arrive later: the dialog fires RefreshQueryTreeEvent or
 * GetGroupingAttributesEvent, and the context answers through notify with "__data__", while
 * "__level__" with 0 closes the dialog. Changing the type, source or attribute removes all groups.
 * Each list row is a string whose leading group name is read back by cutting at the first hyphen.
 */
package fendato.report.design.composition;

import fendato.report.composition.AssetTreeModel;
import fendato.report.composition.AssetTreeModel.Node;
import fendato.report.composition.WSContext;
import fendato.report.composition.WSObserver;
import fendato.report.composition.event.EditGroupingOverEvent;
import fendato.report.composition.event.GetGroupingAttributesEvent;
import fendato.report.composition.event.RefreshQueryTreeEvent;
import fendato.report.design.ConditionPane;
import fendato.uql.ColumnSelection;
import fendato.uql.Condition;
import fendato.uql.ConditionItem;
import fendato.uql.ConditionList;
import fendato.uql.asset.AssetEntry;
import fendato.uql.asset.ColumnRef;
import fendato.uql.asset.NamedGroupInfo;
import fendato.uql.asset.SourceInfo;
import fendato.uql.asset.internal.MirrorAssemblyImpl;
import fendato.uql.asset.internal.MirrorAssemblyInfo;
import fendato.uql.asset.internal.WSAssemblyInfo;
import fendato.uql.erm.AttributeRef;
import fendato.uql.erm.DataRef;
import fendato.uql.schema.UserVariable;
import fendato.util.Catalog;
import fendato.util.Tool;
import fendato.util.gui.CommandPanel;
import fendato.util.gui.GuiTool;
import fendato.util.gui.JTextField2;
import fendato.util.gui.Property2Panel;
import fendato.util.gui.XComboBox;
import fendato.widget.ComboBase;
import fendato.widget.Grid2Layout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * This dialog is used to create or edit a named group.
 *
 */
public class GroupingDialog extends JDialog implements WSObserver {
   /**
    * Starts a new grouping: name, type and group info are null, so no field is preselected and a
    * fresh NamedGroupInfo is used.
    */
   public GroupingDialog(WSContext context, String[] vars) {
      this(context, null, null, null, vars);
   }

   /**
    * Opens a grouping bound only to a data type; source, attribute and attribute array are null,
    * so setComponentsSelection takes its dataType branch whenever dataType is non-null.
    */
   public GroupingDialog(WSContext context, String name, String dataType, NamedGroupInfo groupInfo, String[] vars) {
      this(context, name, dataType, null, null, null, groupInfo, vars);
   }

   public GroupingDialog(WSContext context, String name, String dataType,
      SourceInfo sinfo, DataRef attr, DataRef[] attrs, 
                         NamedGroupInfo groupInfo, String[] vars) {
      // The analyzer context is cast to Frame to act as owner, so a context returning any other
      // kind of object fails here with ClassCastException.
      super((Frame) context.getAnalyzerContext());

      setModal(true);
      this.context = context;
      this.name = name;
      this.dataType = dataType;
      this.sourceInfo = sinfo;
      this.attribute = attr;
      this.attributes = attrs;
      // Because the dialog works on a clone, Cancel or closing the window drops every group
      // change; the caller's object is untouched until OK passes the copy inside the event.
      this.groupInfo = groupInfo == null ? new NamedGroupInfo() : 
         (NamedGroupInfo) groupInfo.clone();
      this.vars = vars;
      setTitle(catalog.getString("User Defined Grouping"));
      setDefaultCloseOperation(DISPOSE_ON_CLOSE);
      // okB is a field initializer, so it already exists when it is made the default button here,
      // before any layout is built.
      getRootPane().setDefaultButton(okB);
      // initLayout must come first because it creates the two panes that place the shared field
      // components; initComponents then fills those components and attaches listeners last, so its
      // own initial selections do not trigger clear().
      initLayout();
      initComponents();
   }

   // @see fendato.report.composition.WSObserver
   public void notify(String name, Object event) {
      // A "__level__" event carries a number as a String; parseInt throws NumberFormatException on
      // any non-numeric text.
      if(name.equals("__level__")) {
         int level = Integer.parseInt((String) event);

         // Only level 0 closes the dialog; every other level is ignored.
         if(level == 0) {
            dispose();
         }
      }
      else if(name.equals("__data__")) {
         // An AssetTreeModel answers a tree refresh request; any other "__data__" payload is taken
         // as the DataRef array answering GetGroupingAttributesEvent, and a different type would
         // fail the cast.
         if (event instanceof AssetTreeModel) {
            AssetTreeModel tmodel = new AssetTreeModel() {
               // Root and data source entries are never leaves even before their children load, so
               // they stay expandable and cannot be picked; only childless ordinary entries count
               // as selectable leaves in TreeCombo2.
               public boolean isLeaf(Object node) {
                  int nodecnt = ((Node) node).getNodes().length;
                  AssetEntry entry = ((Node) node).getEntry();
                  return !entry.isRoot() && !entry.isDataSource() && nodecnt <= 0;
               }
            };

            // A new root wrapping the received root's entry lets the extra "(all)" node be put in
            // first without changing the received model's own root node.
            Node root = new Node(((Node) ((AssetTreeModel) event).getRoot()).getEntry());
            // The "(all)" entry is added ahead of every received child and is built without the
            // prefix, source or type properties that getSourceInfo and findNode0 read.
            AssetEntry entry = new AssetEntry(0, 37,
                                      catalog.getString("(all)"), null);
            root.addNode(new Node(entry));
            Node[] nodes = ((Node) ((AssetTreeModel) event).getRoot()).getNodes();

            for(int i = 0; i < nodes.length; i++) {
               root.addNode(nodes[i]);
            }

            // Installing the model runs populateTree, which expands every loaded branch and
            // reselects the current source node.
            tmodel.setRoot(root);
            sourceCombo.setTreeModel(tmodel);
         }
         else {
            attributes = (DataRef[]) event;
            refreshAttributeCombo();
         }
      }
   }

   // initial and add component to the main dialog
   private void initLayout() {
      // The content pane holds the OK/Cancel command panel at the south and the property and
      // condition panes in the center.
      getContentPane().setLayout(new BorderLayout());

      JPanel cmdPane = new CommandPanel();
      JPanel mainPane = new JPanel();

      cmdPane.add(okB);
      cmdPane.add(cancelB);

      getContentPane().add(cmdPane, BorderLayout.SOUTH);

      // sets the preferred size
      mainPane.setPreferredSize(new Dimension(470, 370));
      mainPane.setLayout(new BorderLayout(2, 2));

      // Both panes are inner classes that add the shared field components (nameTF, the combos,
      // condList and the buttons) themselves; those are field initializers, so they already exist
      // at this point.
      propPane = new PropertyPane();
      condPane = new ConditionListPane();
      mainPane.add(propPane, BorderLayout.NORTH);
      mainPane.add(condPane, BorderLayout.CENTER);

      getContentPane().add(mainPane, BorderLayout.CENTER);

      // okListener and cancelListener are field initializers run before the constructor body, so
      // they are non-null when attached.
      okB.addActionListener(okListener);
      cancelB.addActionListener(cancelListener);
   }

   // populates components 
   private void initComponents() {
      // For a new grouping name stays null and the text field starts empty; okListener then treats
      // any typed name as a new name.
      if(name != null) {
         nameTF.setText(name);
      }

      // dataTypes[0] is a single space that acts as "no type": index 0 re-enables source and
      // attribute in the type listener, and only an index above 0 selects a data type.
      typeCombo.setModel(new DefaultComboBoxModel<>(dataTypes));
      // The model keeps raw type keys and only the rendering is localized, so okListener can read
      // dataTypes by the selected index.
      typeCombo.setRenderer(new TypeRenderer());
      // Starting with nothing selected means setComponentsSelection alone decides whether a type
      // is preset.
      typeCombo.setSelectedIndex(-1);
      sourceCombo.clearSelection();

      // The attribute combo is filled before setComponentsSelection so that a preset attribute can
      // be selected from it.
      refreshAttributeCombo();
      setComponentsSelection();

      // Others code 1 maps to "group all others together" and any other value to the leave option;
      // okListener writes back 1 or 2.
      if(groupInfo.getOthers() == 1) {
         putallRB.setSelected(true);
      }
      else {
         leaveRB.setSelected(true);
      }

      // disable outer mirror
      if(name != null) {
         // When editing an existing object that is an outer mirror assembly, OK is disabled so the
         // grouping can only be viewed, and a message tells the user why.
         WSObject obj = (WSObject) context.getObject(name);
         WSAssemblyInfo info = obj != null ? obj.getAssemblyInfo() : null;
         MirrorAssemblyImpl impl = null;
         
         if(info != null && info instanceof MirrorAssemblyInfo) {
            impl = ((MirrorAssemblyInfo) info).getImpl();
         }

         if(impl != null && impl.isOuterMirror()) {
            okB.setEnabled(false);
            GuiTool.showMessageDialog(this,
               catalog.getString("common.composition.outerMirror"));
         }
      }

      // Listeners come last so the preselection steps above do not wipe the groups through
      // clear().
      addListener();
   }

   /**
    * Renders the raw type keys of typeCombo through the catalog, so the blank entry and each key
    * appear localized while the selection stays the raw key.
    */
   private class TypeRenderer extends DefaultListCellRenderer {
      // @see javax.swing.DefaultListCellRenderer#getListCellRendererComponent
      public Component getListCellRendererComponent(JList list, 
         Object value, int index, boolean selected, boolean focused) {
         JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, selected, focused);

         if(value != null) {
            // Only the label text changes; the item passed in is left as is.
            label.setText(catalog.getString(value.toString()));
         }

         return label;
      }
   }

   // refresh the values in atttribute combobox
   private void refreshAttributeCombo() {
      // A null attribute array gives an empty model; this is the state for type-only groupings and
      // after a type is chosen.
      attributeCombo.setModel(attributes == null ? new DefaultComboBoxModel<>() :
                              new DefaultComboBoxModel<>(attributes));
      // Leaves no attribute selected, so the user, or setComponentsSelection, must pick one.
      attributeCombo.setSelectedIndex(-1);
   }

   // displays the choose of data source
   private void setComponentsSelection() {
      // A preset data type takes precedence over a preset source: the type is selected and source
      // and attribute are locked.
      if(dataType != null) {
         typeCombo.setSelectedItem(dataType);
         sourceCombo.setEnabled(false);
         attributeCombo.setEnabled(false);
      }
      else if(sourceInfo != null && attribute != null) {
         // The tree is not loaded yet, so a node is built from sourceInfo with the same prefix,
         // source and type properties the tree entries carry; populateTree later replaces it with
         // the matching loaded node via findNode. For prefix "p" and source "s" the display path
         // is "p/s".
         String path = sourceInfo.getPrefix() + "/" + sourceInfo.getSource();
         AssetEntry entry = new AssetEntry(0, 37, path, null);

         entry.setProperty("prefix", sourceInfo.getPrefix());
         entry.setProperty("source", sourceInfo.getSource());
         // The type is stored as text, for example 3 becomes "3", because findNode0 compares it as
         // a String and getSourceInfo parses it back with parseInt.
         entry.setProperty("type", sourceInfo.getType() + "");

         Node node = new Node(entry);

         sourceCombo.setSelected(node);
         attributeCombo.setSelectedItem(attribute);
         // With a source preset the type combo is locked, since a grouping targets either a type
         // or a source attribute.
         typeCombo.setEnabled(false);
      }

      // sets the condition list
      refreshConditions();
   }

   /**
    * Rebuilds the rows from groupInfo in its group order, so row index equals group index; the
    * move buttons and the edit dialog rely on that match.
    */
   private void refreshConditions() {
      if(groupInfo != null) {
         DefaultListModel model = (DefaultListModel) condList.getModel();

         model.clear();

         // groupInfo is never null after the constructor, so the guard above always passes here.
         String[] s = groupInfo.getGroups();
         String[] values = new String[s.length];

         for(int i = 0; i < s.length; i++) {
            ConditionList list = groupInfo.getGroupCondition(s[i]);
            // Rows have the form "name - (conditions)"; edit and delete take everything before the
            // first hyphen minus one character, so for "Sales - (x)" indexOf gives 6 and the name
            // read back is "Sales". Group names therefore may not contain a hyphen.
            String value = s[i] + " - (" + list.toString() + ")";
            // Long rows are cut to 48 characters plus "...)", or just past the separator when the
            // group name is longer; for example, a 60-character row with a short name becomes 52.
            // The leading group name must stay intact for the edit and delete parsing.
            values[i] = (value.length() > 52) ?
               (value.substring(0, Math.max(48, s[i].length() + 4))) + "...)" : value;
            model.addElement(values[i]);
         }
      }
   }

   /**
    * Action listener for 'add' condition button.
    */
   ActionListener addListener = new ActionListener() {
      // Adding requires either a selected attribute or a type above the blank entry, because
      // ConditionListDialog builds its single column from one of them.
      public void actionPerformed(ActionEvent e) {
         if(attributeCombo.getSelectedItem() == null &&
            typeCombo.getSelectedIndex() <= 0) {
            GuiTool.showMessageDialog(GroupingDialog.this,
               catalog.getString("common.composition.userGrouping.selectDataTypeNull"));
            return;
         }

         // Add mode keeps the nested dialog's defaults of an empty group name and index -1, so its
         // OK appends a new group.
         ConditionListDialog condlstDialog = new ConditionListDialog(true);
         condlstDialog.populateCondListDialog();
         condlstDialog.setModal(true);

         Tool.show(condlstDialog);
      }
   };

   /**
    * Action listener for 'edit' condition button.
    */
   ActionListener editListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         // editB is enabled only while a row is selected (see ConditionListPane.setEnabled), which
         // keeps getSelectedValue from returning null here.
         ConditionListDialog condlstDialog = new ConditionListDialog(false);
         String name = condList.getSelectedValue().toString();
         // The group name is cut from the row text at the first hyphen, dropping the space before
         // it; this is why ConditionListDialog rejects names containing '-'.
         String groupName = name.substring(0, name.indexOf("-") - 1);
         ConditionList list = groupInfo.getGroupCondition(groupName);

         condlstDialog.setGroupName(groupName);
         // The row index is passed so OK puts the group back at the same position even when it is
         // renamed.
         condlstDialog.setGroupIndex(condList.getSelectedIndex());
         // The nested dialog edits a clone so its Cancel leaves groupInfo unchanged; a name with
         // no stored list starts from an empty ConditionList.
         condlstDialog.setConditionList(list != null ? (ConditionList) list.clone() : 
                                        new ConditionList());
         condlstDialog.populateCondListDialog();
         condlstDialog.setModal(true);

         Tool.show(condlstDialog);
      }
   };

   /**
    * Action listener for 'delete' condition button.
    */
   ActionListener deleteListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         // Same row parsing as edit: the group name is the text before the first hyphen minus the
         // separating space.
         String selectedString = condList.getSelectedValue().toString();
         String groupName = selectedString.substring(0,
            selectedString.indexOf("-") - 1);
         // Only the working copy loses the group; the list is rebuilt from it right after.
         groupInfo.removeGroup(groupName);
         refreshConditions();
      }
   };

   /**
    * Action listener for 'ok'.
    */
   ActionListener okListener = new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
         EditGroupingOverEvent event = null;
         // The text is trimmed before comparing and validating, so surrounding spaces never change
         // the name.
         String newName = nameTF.getText().trim();
         String oldName = name;

         // A new dialog has name null, so equals is false and any typed name goes through
         // validation and the duplicate check.
         if(!newName.equals(name)) {
            // On an invalid name this listener just returns, leaving the dialog open; it shows no
            // message of its own.
            boolean isValid = context.isValidName(newName, false, true);

            if(!isValid) {
               return;
            }

            // name already exists
            if(context.getObject(newName) != null) {
               GuiTool.showMessageDialog(GroupingDialog.this,
                  catalog.getString("common.composition.duplicateName"));
               return;
            }

            // For a new grouping oldName becomes newName, so the event carries the same name as
            // old and new.
            if(oldName == null) {
               oldName = newName;
            }
         }

         // if put all others
         if(putallRB.isSelected()) {
            // Others is written before the empty-list check, so the working copy records the
            // choice even when OK is then refused.
            groupInfo.setOthers(1);
         }
         else if(leaveRB.isSelected()){
            groupInfo.setOthers(2);
         }

         // condition list must add at least one
         int size = condList.getModel().getSize();
         // At least one group is required; the size comes from the list rows, which mirror
         // groupInfo.
         if(size <= 0) {
            GuiTool.showMessageDialog(GroupingDialog.this,
               catalog.getString("common.composition.userGrouping.nullConditionList"));
            return;
         }

         // A type above the blank entry wins; index 0 or -1 falls through to the source branch.
         if(typeCombo.getSelectedIndex() > 0) {
            dataType = dataTypes[typeCombo.getSelectedIndex()];
            event = new EditGroupingOverEvent(oldName, newName, dataType,
               groupInfo);
         }
         else if(sourceCombo.getSelected() != null) {
            // data source
            SourceInfo sinfo = getSourceInfo(sourceCombo.getSelected());

            if(sinfo.getSource() == null) {
               GuiTool.showMessageDialog(getParent(),
                  catalog.getString("common.composition.userGrouping.sourceInvalid"));
               return;
            }

            // column
            if(attributeCombo.getSelectedIndex() < 0) {
               GuiTool.showMessageDialog(getParent(),
                  catalog.getString("common.composition.userGrouping.attributeInvalid"));
               return;
            }

            // The combo model was built from this same array, so the selected index maps straight
            // to the attribute.
            attribute = attributes[attributeCombo.getSelectedIndex()];
            event = new EditGroupingOverEvent(oldName, newName, sinfo, attribute,
               groupInfo);
         }

         // Reaching here with no event means neither a type nor a source was chosen.
         if(event == null) {
            GuiTool.showMessageDialog(getParent(),
               catalog.getString("common.composition.userGrouping.typeInvalid"));
            return;
         }

         // fire the edit over event
         name = oldName;
         // The dialog is not disposed here; it stays open until cancel, the window close, or a
         // notify with level 0.
         context.fireAssetEvent(event, GroupingDialog.this);
      }
   };

   /**
    * Action listener for cancel action.
    */
   ActionListener cancelListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         // Disposing drops the cloned group info and every edit made to it.
         dispose();
      }
   };

   /**
    * Property pane for this dialog.
    */
   class PropertyPane extends JPanel {
      // initial the property pane
      public PropertyPane() {
         // Rows: 0 holds the name, 1 the type, 2 the source and attribute side by side, and 3 the
         // others radio buttons spanning all four columns.
         Grid2Layout gridlay = new Grid2Layout(new Insets(3, 3, 2, 3));
         setLayout(gridlay);

         add(new JLabel(catalog.getString("Name") + ":"),
            gridlay.at(0, 0, 1, 1, 4).
            setWeightX(0).setWeightY(0));
         add(nameTF, gridlay.at(0, 1, 1, 3).setWeightY(0));
         nameTF.setPreferredSize(new Dimension((int) nameTF.getPreferredSize().
                                               getWidth(), 22));

         add(new JLabel(catalog.getString("Type") + ":"),
            gridlay.at(1, 0, 1, 1, 4).
            setWeightX(0).setWeightY(0));
         add(typeCombo, gridlay.at(1, 1, 1, 1).setWeightY(0));
         typeCombo.setPreferredSize(new Dimension((int) typeCombo.
                                                  getPreferredSize().getWidth(), 22));

         add(new JLabel(catalog.getString("Only for") + ":"),
            gridlay.at(2, 0, 1, 1, 4).
            setWeightX(0).setWeightY(0));
         add(sourceCombo, gridlay.at(2, 1, 1, 1).setWeightY(0));
         sourceCombo.setPreferredSize(new Dimension((int) typeCombo.
                                                    getPreferredSize().getWidth(), 22));

         add(new JLabel(catalog.getString("Attribute") + ":"),
            gridlay.at(2, 2, 1, 1, 4).
            setWeightX(0).setWeightY(0));
         add(attributeCombo, gridlay.at(2, 3, 1, 1).setWeightY(0));
         attributeCombo.setPreferredSize(new Dimension((int) attributeCombo.
                                                       getPreferredSize().getWidth(), 22));

         Property2Panel pane = new Property2Panel();
         pane.add(catalog.getString("Others"),
                  new Object[][] {{putallRB, leaveRB}});

         // The ButtonGroup makes the two options exclusive; initComponents later overrides this
         // default selection from groupInfo.getOthers().
         ButtonGroup grp = new ButtonGroup();
         grp.add(putallRB);
         grp.add(leaveRB);
         putallRB.setSelected(true);

         add(pane, gridlay.at(3, 0, 1, 4, 64).
            setWeightY(0));
      }
   }

   /**
    * Condition list pane for this dialog.
    */
   class ConditionListPane extends JPanel {
      // initial the condition list pane
      public ConditionListPane() {
         // A titled list of condition rows in the center and a vertical button column at the east.
         setLayout(new BorderLayout());
         setBorder(BorderFactory.createCompoundBorder(
                      BorderFactory.createTitledBorder(catalog.getString("Conditions")),
                      BorderFactory.createEmptyBorder(5, 5, 5, 5)));

         JScrollPane scroller = new JScrollPane(condList);
         // Single selection keeps edit, delete and the move buttons working on exactly one row.
         condList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
         scroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
         scroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
         add(scroller, BorderLayout.CENTER);

         JPanel btnPane = new CommandPanel(true);
         btnPane.add(addB);
         btnPane.add(editB);
         btnPane.add(deleteB);
         btnPane.add(moveupB);
         btnPane.add(movedownB);
         // At construction the list is empty, so every row button starts disabled; the selection
         // listener added in addListener keeps the states current after that.
         setEnabled();

         // Only the move buttons get their listeners here; add, edit and delete are attached later
         // in addListener.
         moveupB.addActionListener(moveUpListener);
         movedownB.addActionListener(moveDownListener);
         add(btnPane, BorderLayout.EAST);
      }

      /**
       * Action listener for move down button.
       */
      private ActionListener moveDownListener = new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            int idx = condList.getSelectedIndex();
            DefaultListModel model = (DefaultListModel) condList.getModel();

            // Moves only when a row below exists; for example, with 3 rows and row 1 selected,
            // groups 1 and 2 are swapped and row 2 is selected.
            if(idx >= 0 && idx < model.getSize() - 1) {
               groupInfo.exchange(idx, idx + 1);
               refreshConditions();
               idx++;
            }

            // refreshConditions clears the model and so the selection, which is why the row is
            // reselected at its new index.
            condList.setSelectedIndex(idx);
         }
      };

      /**
       * Action listener for move up button.
       */
      private ActionListener moveUpListener = new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            int idx = condList.getSelectedIndex();

            // Moves only when a row above exists; for row 2 groups 2 and 1 are swapped and row 1
            // becomes selected.
            if(idx > 0) {
               groupInfo.exchange(idx, idx - 1);
               refreshConditions();
               idx--;
            }

            condList.setSelectedIndex(idx);
         }
      };

      /**
       * Set enabled states.
       */
      private void setEnabled() {
         int idx = condList.getSelectedIndex();
         DefaultListModel model = (DefaultListModel) condList.getModel();
         // sel is true only with a selected row in a non-empty list.
         boolean sel = (idx >= 0 && model.getSize() > 0);

         editB.setEnabled(sel);
         deleteB.setEnabled(sel);
         // Down needs a row below the selection and up needs a row above, so the last row disables
         // down and the first disables up.
         movedownB.setEnabled(sel && idx < model.getSize() - 1);
         moveupB.setEnabled(sel && idx > 0);
      }
   }

   /**
    * Inner class for 'Add Condition List' and 'Edit Condition List' dialog.
    */
   class ConditionListDialog extends JDialog {
      /**
       * Reads the parent's current source, type and attribute while building, so the column
       * offered for conditions matches what is selected in the parent when it opens.
       */
      public ConditionListDialog(boolean add) {
         super(GroupingDialog.this);
         setTitle(add ? catalog.getString("Add Condition List") : 
                  catalog.getString("Edit Condition List"));
         setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
         getRootPane().setDefaultButton(okButton);
         getContentPane().setLayout(new BorderLayout());

         JPanel cmdPane = new CommandPanel();
         JPanel mainPane = new JPanel();

         cmdPane.add(okButton);
         cmdPane.add(cancelButton);

         getContentPane().add(cmdPane, BorderLayout.SOUTH);
         getContentPane().add(mainPane, BorderLayout.CENTER);

         mainPane.setLayout(new BorderLayout());

         JPanel namePane = new JPanel();

         namePane.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 2));
         namePane.add(new JLabel(catalog.getString("Group Name") + ": "));
         namePane.add(groupnameTF);

         mainPane.add(namePane, BorderLayout.NORTH);

         // The condition pane gets the selected source info (null when no source node is selected)
         // and the parent's variables, with value and variable as input choices.
         cndpane = new AssetConditionPane(
            context, null, getSourceInfo(sourceCombo.getSelected()), 
            vars, new String[]{"Value", "Variable"});

         ColumnSelection allAttributes = new ColumnSelection();

         // With no attribute array, as in type-only mode, a single column named by the localized
         // "this" is made with the chosen type; trim strips the padding of the blank entry's kind.
         if(attributes == null) {
            ColumnRef column = new ColumnRef(new AttributeRef(catalog.getString("this")));
            column.setDataType(dataTypes[typeCombo.getSelectedIndex()].trim());
            allAttributes.addAttribute(column);
         }
         else {
            // Otherwise the one selected attribute, taken from the same array that fills the
            // combo, is the only column.
            allAttributes.addAttribute(attributes[attributeCombo.getSelectedIndex()]);
         }

         // The pane is validated against a selection holding just that one column.
         cndpane.validate(allAttributes);
         cndpane.setEnabled(true);
         mainPane.add(cndpane, BorderLayout.CENTER);

         okButton.addActionListener(okListener);
         cancelButton.addActionListener(cancelListener);
      }

      /**
       * Must be called after the setters: it copies groupName into the field and loads the list
       * into the pane; add mode loads the defaults "" and an empty list.
       */
      public void populateCondListDialog() {
         groupnameTF.setText(groupName);
         cndpane.populate(list);
      }

      // sets the name of condition list
      public void setGroupName(String name) {
         groupName = name;
      }

      // returns the name of condition list
      public String getGroupName() {
         return groupName;
      }

      // sets the condition list
      public void setConditionList(ConditionList conlst) {
         list = conlst;
      }

      // returns the condition list
      public ConditionList getCondtionList() {
         return list;
      }

      // sets the index of selected group
      public void setGroupIndex(int idx) {
         index = idx;
      }

      // returns the index of selected group
      public int getGroupIndex() {
         return index;
      }

      /**
       * Checks in order: group name, unsaved pane edits, conditions, name clash, then stores the
       * group and rebuilds the parent list.
       */
      ActionListener okListener = new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            if(!isNameValid()) {
               return;
            }
           
            // Unsaved pane edits prompt: Yes saves and aborts if saving fails, No closes the whole
            // dialog without storing, Cancel stays open.
            if(cndpane.isChanged()) {
               int res = 
                 GuiTool.showConfirmDialog(ConditionListDialog.this, 
                 Catalog.getCatalog().getString(
                       "designer.common.design.saveChangesOnCondition"),
                 Catalog.getCatalog().getString("Confirm"),
                 JOptionPane.YES_NO_CANCEL_OPTION);

               if(res == JOptionPane.YES_OPTION) {
                  if(!cndpane.saveConditionChange()) {
                     return;
                  }
               }
               else if(res == JOptionPane.NO_OPTION) {
                  dispose();
                  return;
               }
               else {
                  return;
               }
            }

            // isConditionValid can empty a condition's values, so it runs after any save that
            // changes the list.
            if(!isConditionValid()) {
               return;
            }

            // if the name has changed
            if(!groupName.equals(groupnameTF.getText())) {
               // check for duplicated name
               String[] grpNames = groupInfo.getGroups();

               // Runs only when the name changed, comparing the raw text with every existing group
               // so a rename or add cannot take another group's name.
               for(int i = 0; i < grpNames.length; i++) {
                  if(groupnameTF.getText().equals(grpNames[i])) {
                     GuiTool.showMessageDialog(
                        ConditionListDialog.this, 
                        catalog.getString("common.composition.duplicateName"),
                        catalog.getString("Conditions"), 
                        JOptionPane.WARNING_MESSAGE);
                     return;
                  }
               }

               // remove the old group
               groupInfo.removeGroup(groupName);
               // The old group is removed before storing under the new name; in add mode groupName
               // is "".
               groupName = groupnameTF.getText();
            }

            // The group gets the pane's current list, replacing the clone passed in.
            list = cndpane.getConditionList();

            // Index -1 (add) stores by name alone; an edit stores at its original index so the
            // group keeps its place.
            if(index < 0) {
               groupInfo.setGroupCondition(groupName, list);
            }
            else {
               groupInfo.setGroupCondition(index, groupName, list);
            }

            // The parent rows are rebuilt before closing so the new or edited group shows right
            // away.
            refreshConditions();
            dispose();
         }
      };

      ActionListener cancelListener = new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            dispose();
         }
      };

      /**
       * Check group name is valid.
       */
      private boolean isNameValid() {
         // Blank names are refused, and so is any hyphen, since the parent reads group names back
         // from row text by splitting at the first '-'.
         String name = groupnameTF.getText().trim();

         if(name.equals("")) {
            GuiTool.showMessageDialog(ConditionListDialog.this,
               catalog.getString("common.composition.userGrouping.conditionListNameError"),
               catalog.getString("Conditions"), JOptionPane.WARNING_MESSAGE);
            return false;
         }
         else if(name.indexOf("-") != -1) {
            GuiTool.showMessageDialog(ConditionListDialog.this,
               catalog.getString("common.composition.userGrouping.conditionListNameWithBar"),
               catalog.getString("Conditions"), JOptionPane.WARNING_MESSAGE);
            return false;
         }

         return true;
      }

      /**
       * Check conditions validation.
       */
      private boolean isConditionValid() {
         // An empty list is refused; after that each plain Condition is checked on its own.
         ConditionList list = cndpane.getConditionList();

         if(list.getSize() <= 0) {
            GuiTool.showMessageDialog(ConditionListDialog.this,
               catalog.getString("common.composition.userGrouping.nullConditionList"),
               catalog.getString("Conditions"), JOptionPane.WARNING_MESSAGE);
            return false;
         }

         for(int i = 0; i < list.getSize(); i++) {
            ConditionItem item = list.getConditionItem(i);

            if(item != null && item.getXCondition() instanceof Condition) {
               Condition cd = item.getCondition();

               // operation 2 takes a list of values
               if(cd.getOperation() == 2) {
                  // An operation-2 condition with no values is rejected.
                  if(cd.getValueCount() == 0) {
                     GuiTool.showMessageDialog(ConditionListDialog.this, 
                        catalog.getString("common.composition.condition.oneofZero"),
                        catalog.getString("Warning"), JOptionPane.WARNING_MESSAGE);

                     return false;
                  }

                  // cnt counts variable values; once one is seen while the condition has more than
                  // one value, all its values are cleared and the list is rejected. For values [1,
                  // var] the check trips at k = 1.
                  int cnt = 0;

                  for(int k = 0; k < cd.getValueCount(); k++) {
                     if(cd.getValue(k) instanceof UserVariable) {
                        cnt++;
                     }

                     if(cnt >= 1 && cd.getValueCount() > 1) {
                        // This clears the values inside the pane's list itself, so the user sees
                        // the condition emptied when the warning appears.
                        cd.removeAllValues();
                        GuiTool.showMessageDialog(ConditionListDialog.this,
                           catalog.getString("common.composition.condition.oneofVariable"),
                           catalog.getString("Warning"), JOptionPane.WARNING_MESSAGE);
                        return false;
                     }
                  }
               }
            }
         }

         return true;
      }

      /**
       * An empty name and index -1 are add mode; edit mode sets both through the setters before
       * populateCondListDialog.
       */
      private String groupName = "";
      private ConditionList list = new ConditionList();
      private int index = -1;

      private JTextField groupnameTF = new JTextField(49);
      private ConditionPane cndpane = null;
      private JButton okButton = new JButton(catalog.getString("OK"));
      private JButton cancelButton = new JButton(catalog.getString("Cancel"));
   }

   /**
    * A TreeCombo is a combo box with a TreePane hidden in it. Clicking the combo
    * box down arrow will drop down the tree pane.
    */
   private class TreeCombo2 extends ComboBase {
      /**
       * A combo whose popup holds a tree of asset nodes; selecting a leaf sets the combo text and
       * fires an action event.
       */
      public TreeCombo2() {
         super();
      }

      /**
       * Expands every loaded node that has children, from the root down.
       */
      public void expandAll() {
         AssetTreeModel tmodel = (AssetTreeModel) getTreeModel();
         Node root = (Node) tmodel.getRoot();

         if(root != null) {
            expandTree0(tmodel, root, tree);
         }
      }

      private void expandTree0(TreeModel model, Node node, JTree tree) {
         Node[] nodes = node.getNodes();

         if(nodes.length > 0) {
            // The full path from the root is needed because JTree expands by TreePath, not by
            // node.
            Node[] path = ((AssetTreeModel) model).getPathToRoot(node);
            tree.expandPath(new TreePath(path));

            for(int i = 0; i < nodes.length; i++) {
               expandTree0(model, nodes[i], tree);
            }
         }
      }

      /**
       * Find a node equals to the specified SourceInfo.
       */
      public Node findNode(SourceInfo src) {
         // Depth-first search; each child is checked before its subtree and the first match wins.
         return findNode0((Node) ((AssetTreeModel) getTreeModel()).getRoot(), src);
      }

      private Node findNode0(Node node, SourceInfo src) {
         Node[] children = node.getNodes();
         String prefix = src.getPrefix();
         String source = src.getSource();
         String type = src.getType() + "";

         for(int i = 0; i < children.length; i++) {
            AssetEntry entry = children[i].getEntry();

            // match on prefix, source and type
            if(prefix.equals(entry.getProperty("prefix")) &&
               source.equals(entry.getProperty("source")) &&
               type.equals(entry.getProperty("type")))
            {
               return children[i];
            }

            Node r = findNode0(children[i], src);

            if(r != null) {
               return r;
            }
         }

         return null;
      }

      /**
       * Get the JTree.
       */
      public JTree getTree() {
         return tree;
      }

      /**
       * Set the TreeModel.
       */
      public void setTreeModel(TreeModel model) {
         // Each new model goes through populateTree so expansion and the current selection are
         // restored.
         tree.setModel(model);
         populateTree();
      }

      /**
       * Get the TreeModel.
       */
      public TreeModel getTreeModel() {
         return tree.getModel();
      }

      /**
       * Set the entry has been selected.
       */
      public void setSelected(Node node) {
         // The combo text is the node's toString; null clears the text.
         selected = node;
         setText(selected != null ? selected.toString() : "");
      }

      /**
       * Get the entry has been selected.
       */
      public Node getSelected() {
         return selected;
      }

      /**
       * Clear the selection.
       */
      public void clearSelection() {
         // Clears only the tree selection; the selected node and the combo text stay as they are.
         tree.clearSelection();
      }

      /**
       * Fire an action event.
       */
      public void fireActionEvent(ActionEvent evt) {
         eventMgr.postEvent(evt);
      }

      /**
       * Add a listener for action event.
       */
      public void addActionListener(ActionListener l) {
         eventMgr.addActionListener(l);
      }

      /**
       * Remove a listener for action event.
       */
      public void removeActionListener(ActionListener l) {
         eventMgr.removeActionListener(l);
      }

      /**
       * Initialize the components.
       */
      protected void init() {
         // Builds the tree that the popup shows in TreeWin and attaches all of its listeners.
         super.init();

         tree = new JTree();
         // The root is hidden with handles shown, so its children appear as the top level and can
         // be expanded.
         tree.setRootVisible(false);
         tree.setShowsRootHandles(true);
         tree.getSelectionModel().setSelectionMode(
            TreeSelectionModel.SINGLE_TREE_SELECTION);

         initListeners();
      }

      /**
       * Create the TreeWin.
       */
      protected JPanel createMenu() {
         return new TreeWin();
      }

      /**
       * Initialize the listeners.
       */
      private void initListeners() {
         // Keyboard or programmatic selection of a single leaf closes the popup and, only when it
         // differs from the current node, selects it and fires an action event, which drives the
         // source listener in addListener.
         changelistener = new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent evt) {
               if(evt.isAddedPath()) {
                  TreePath[] paths = evt.getPaths();

                  // Only a single added path is handled; multi-path events are ignored.
                  if(paths.length != 1) {
                     return;
                  }

                  AssetTreeModel model = (AssetTreeModel) getTreeModel();
                  Node node = (Node) paths[0].getLastPathComponent();

                  if(model.isLeaf(node)) {
                     popdown();

                     if(!node.equals(getSelected())) {
                        setSelected(node);
                        fireActionEvent(new ActionEvent(TreeCombo2.this, 
                           ActionEvent.ACTION_PERFORMED, "popdown"));
                     }
                  }
               }
            }
         };

         // Clicks cover choosing the leaf that is already selected, which fires no selection
         // event; the popup closes and the equals check stops a second action event.
         clickListener = new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
               TreePath path = tree.getPathForLocation(evt.getX(), evt.getY());

               if(path != null) {
                  Node node = (Node) path.getLastPathComponent();
                  AssetTreeModel model =
                     (AssetTreeModel) tree.getModel();

                  if(model.isLeaf(node)) {
                     popdown();

                     if(!node.equals(getSelected())) {
                        setSelected(node);
                        fireActionEvent(new ActionEvent(TreeCombo2.this, 
                           ActionEvent.ACTION_PERFORMED, "popdown"));
                     }
                  }
               }
            }
         };

         // On the first popup before any model has arrived, tree data is requested: the whole tree
         // when no source was preset, otherwise the root and the preset data source folder so that
         // branch loads.
         combobaseChangeListener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
               String oldVal = (String) evt.getOldValue();
               String newVal = (String) evt.getNewValue();

               // treeModelAvailable turns true in populateTree, so later popups make no new
               // request.
               if(oldVal.equals("") && newVal.equals("popup") && 
                  !treeModelAvailable) {
                  if(sourceInfo == null) {
                     context.fireAssetEvent(
                        new RefreshQueryTreeEvent(), GroupingDialog.this);
                  }
                  else {
                     AssetEntry root = new AssetEntry(0, 1, "/", null);
                     AssetEntry ds = new AssetEntry(0, 69,
                        sourceInfo.getPrefix(), null);
                     ds.setProperty("prefix", sourceInfo.getPrefix());
                     AssetEntry[] entries = new AssetEntry[] {root, ds};
                     context.fireAssetEvent(
                        new RefreshQueryTreeEvent(entries), GroupingDialog.this);
                  }
               }
            }
         };

         treeExpansionListener = new TreeExpansionListener() {
            public void treeCollapsed(TreeExpansionEvent evt) {
            }

            // Children load lazily: expanding a node not yet requested asks for a refresh listing
            // every expanded entry plus this one, so the answering model keeps those branches
            // open.
            public void treeExpanded(TreeExpansionEvent evt) {
               Node node = (Node) evt.getPath().getLastPathComponent();

               // request children not loaded yet
               if(!node.isRequested()) {
                  fireEvent(node.getEntry());
               }
            }
         };

         addComboBaseChangeListener(combobaseChangeListener);
         tree.addTreeSelectionListener(changelistener);
         tree.addMouseListener(clickListener);
         tree.addTreeExpansionListener(treeExpansionListener);
      }

      /**
       * Populate the tree to select the right item.
       */
      private void populateTree() {
         // Expansion happens before selection so the selected node's path is visible.
         expandAll();

         if(selected != null) {
            // Listeners are taken off so the programmatic addSelectionPath below does not close
            // the popup or fire an action event.
            tree.removeTreeSelectionListener(changelistener);
            tree.removeMouseListener(clickListener);
            // Before the first model the selected node was built outside this tree, so the
            // matching node is looked up by its source info; after that the held node is used as
            // is.
            Node node = treeModelAvailable ? selected :
               findNode(getSourceInfo(selected));

            // find the old node if different instance
            if(node != null) {
               setSelected(node);
               Node[] path = ((AssetTreeModel) getTreeModel()).getPathToRoot(node);
               TreePath tp = new TreePath(path);
               tree.addSelectionPath(tp);
            }

            tree.addTreeSelectionListener(changelistener);
            tree.addMouseListener(clickListener);
         }

         // Marks the tree as loaded, which stops the popup listener from requesting data again.
         treeModelAvailable = true;
      }

      // fire RefreshQueryTreeEvent
      private void fireEvent(AssetEntry entry) {
         context.fireAssetEvent(new RefreshQueryTreeEvent(getExpandedNodes(entry)),
            GroupingDialog.this);
      }

      // get expand nodes
      private AssetEntry[] getExpandedNodes(AssetEntry pentry) {
         // Collects the entries of all expanded nodes under the root, then the entry being
         // expanded, to be sent in the refresh request.
         ArrayList list = new ArrayList<>();
         Node node = (Node) getTreeModel().getRoot();
         TreePath path = new TreePath(node);
         // JTree returns null when the root path is not expanded, which the loop condition allows
         // for.
         Enumeration enumeration = tree.getExpandedDescendants(path);

         while(enumeration != null && enumeration.hasMoreElements()) {
            node = (Node) ((TreePath) enumeration.nextElement()).
               getLastPathComponent();
            list.add(node.getEntry());
         }

         if(pentry != null) {
            list.add(pentry);
         }

         AssetEntry[] entries = new AssetEntry[list.size()];
         list.toArray(entries);
         return entries;
      }

      /**
       * False until the first model is installed; it controls both the popup data request and the
       * findNode lookup in populateTree.
       */
      private boolean treeModelAvailable = false;

      private TreeSelectionListener changelistener;
      private MouseAdapter clickListener;
      private PropertyChangeListener combobaseChangeListener;
      private TreeExpansionListener treeExpansionListener;

      private JTree tree;
      private Node selected;

      private class TreeWin extends JPanel {
         public TreeWin() {
            setLayout(new BorderLayout());

            // The popup is at least 200 pixels wide, or as wide as the combo, and 200 pixels high.
            Dimension dim = TreeCombo2.this.getSize();
            JScrollPane spane = new JScrollPane(TreeCombo2.this.getTree());
            spane.setPreferredSize(new Dimension(
               Math.max(200, dim.width), 200));

            add(spane, BorderLayout.CENTER);
         }
      }
   }

   /**
    * Add listeners.
    */
   private void addListener() {
      // Row buttons get their listeners here, after initComponents has set the initial state.
      addB.addActionListener(addListener);
      editB.addActionListener(editListener);
      deleteB.addActionListener(deleteListener);

      // adds listener to condition list
      condList.addListSelectionListener(new ListSelectionListener() {
         public void valueChanged(ListSelectionEvent e) {
            // Row selection changes recompute which row buttons are enabled.
            condPane.setEnabled();
         }
      });

      // adds listener for attribute combo
      attributeCombo.addItemListener(new ItemListener() {
         public void itemStateChanged(ItemEvent ev) {
            // Any attribute change removes every group, since the conditions were written for the
            // previous attribute.
            clear();
         }
      });

      // adds action listener for data source combo
      sourceCombo.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            // The listener runs only after a leaf is chosen in the source tree; a null SourceInfo
            // means no node is selected and nothing changes.
            SourceInfo sinfo = getSourceInfo(sourceCombo.getSelected());

            if(sinfo != null) {
               // A real source locks the type, enables the attribute combo and asks for the
               // source's attributes; the answer comes back through notify "__data__", which
               // replaces the combo model.
               if(sinfo.getSource() != null) {
                  typeCombo.setSelectedIndex(-1);
                  attributeCombo.setEnabled(true);
                  typeCombo.setEnabled(false);
                  GetGroupingAttributesEvent evt = new GetGroupingAttributesEvent(sinfo);
                  context.fireAssetEvent(evt, GroupingDialog.this);
               }
               else {
                  // An entry without a source, such as a folder, disables the attribute combo and
                  // unlocks the type.
                  attributeCombo.setSelectedIndex(-1);
                  attributeCombo.setEnabled(false);
                  typeCombo.setEnabled(true);
               }

               // Groups are cleared on every source change that yields source info.
               clear();
            }
         }
      });

      // adds listener for type combo
      typeCombo.addItemListener(new ItemListener() {
         public void itemStateChanged(ItemEvent ev) {
            // A real type clears the source selection and the attribute list and locks both;
            // choosing the blank entry at index 0 unlocks them again.
            if(typeCombo.getSelectedIndex() > 0) {
               sourceCombo.clearSelection();
               attributes = null;
               refreshAttributeCombo();
               sourceCombo.setEnabled(false);
               sourceCombo.setSelected(null);
               attributeCombo.setEnabled(false);
            }
            else if(typeCombo.getSelectedIndex() == 0) {
               sourceCombo.setEnabled(true);
               attributeCombo.setEnabled(true);
            }

            // JComboBox fires an ItemEvent for the deselected item and another for the selected
            // one, so one change can run clear twice.
            clear();
         }
      });
   }

   // clear contained group information
   private void clear() {
      // Every group is removed by name and the list rebuilt, leaving no groups or rows.
      Object[] strs = groupInfo.getGroups();
   
      for(int i = 0; i < strs.length; i++) {
         groupInfo.removeGroup((String) strs[i]);
      }

      refreshConditions();
   }

   // gets source info from source combobox.
   private SourceInfo getSourceInfo(Node node) {
      // No selected node gives null, which callers treat as "no source chosen".
      if(node == null) {
         return null;
      }

      try {
         AssetEntry entry = node.getEntry();
         String prefix = entry.getProperty("prefix");
         String source = entry.getProperty("source");
         String type = entry.getProperty("type");

         // The type property is parsed as an int, for example "3" gives 3; a missing or
         // non-numeric type raises NumberFormatException, which yields a default SourceInfo
         // instead.
         return new SourceInfo(Integer.parseInt(type), prefix, source);
      }
      catch(NumberFormatException exc) {
         return new SourceInfo();
      }
   }

   // sets up sample values for testing
   private void setupForTest() {
      // Replaces the dialog's state with a fixed string-typed grouping holding three groups with
      // empty condition lists and two attribute refs.
      name = "Test Grouping";
      dataType = "string";
      sourceInfo = null;
      attribute = null;
      attributes = new DataRef[] { new AttributeRef("order", "orders"),
                                   new AttributeRef("customer", "name") };
      groupInfo = new NamedGroupInfo();
      groupInfo.setGroupCondition("group66", new ConditionList());
      groupInfo.setGroupCondition("group77", new ConditionList());
      groupInfo.setGroupCondition("group88", new ConditionList());
   }

   /**
    * Index 0 is the blank "no type" entry; the other entries are the type keys shown through the
    * catalog and passed on in the event.
    */
   private String[] dataTypes = {" ", "string", "boolean", "byte", 
                                 "character", "double", "float", "integer", 
                                 "long", "short", "date", "timeInstant",
                                 "time"};
   private WSContext context;
   /**
    * The attributes of the chosen source, filled through notify; null in type-only mode and after
    * a type is chosen.
    */
   private DataRef[] attributes;
   private String name;
   private String dataType;
   private SourceInfo sourceInfo;
   private DataRef attribute;
   /**
    * The working copy of the groups; every button and the nested dialog change this object, never
    * the caller's.
    */
   private NamedGroupInfo groupInfo;

   // for data source panel
   private Catalog catalog = Catalog.getCatalog();
   private JButton okB = new JButton(catalog.getString("OK"));
   private JButton cancelB = new JButton(catalog.getString("Cancel"));
   private JTextField nameTF = new JTextField2(20);
   private JComboBox typeCombo = new JComboBox();
   /**
    * The source picker; its selected node, not a tree selection, is what getSourceInfo reads.
    */
   private TreeCombo2 sourceCombo = new TreeCombo2();
   private XComboBox attributeCombo = new XComboBox();

   // for condition list pane
   private JButton addB = new JButton(catalog.getString("Add"));
   private JButton editB = new JButton(catalog.getString("Edit"));
   private JButton deleteB = new JButton(catalog.getString("Delete"));
   private JButton moveupB = new JButton(catalog.getString("Up"));
   private JButton movedownB = new JButton(catalog.getString("Down"));
   /**
    * The model must stay a DefaultListModel because refreshConditions and the move listeners cast
    * to it.
    */
   private JList condList = new JList(new DefaultListModel());

   private PropertyPane propPane;
   private ConditionListPane condPane;
   private String[] vars;

   // for 'others'
   private JRadioButton putallRB = 
      new JRadioButton(catalog.getString("Group all others together"));
   /**
    * The two radio buttons share one ButtonGroup built in PropertyPane, so exactly one others mode
    * is selected at a time.
    */
   private JRadioButton leaveRB = 
      new JRadioButton(catalog.getString("designer.binding.namedGroup.leaveOthers"));

}
