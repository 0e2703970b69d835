/*
 * Edits the named groups of a sort inside a modal dialog: each group has a name and a condition
 * list, and the groups are written back to the OrderInfo only when OK is pressed and every group
 * has conditions. The list model keeps the group order, the conditions table holds each group's
 * list by name, and the shared condition pane shows the selected group, whose index is kept in
 * lastGroup. Each selection change, move or OK first saves the pane into the table through
 * updateGroup. Call setContext before setSourceAttr, and call populate before showing the dialog.
 */
package fendato.report.design.binding;

import fendato.report.ReportLog;
import fendato.report.ReportSheet;
import fendato.report.composition.DateRangeProvider;
import fendato.report.composition.execution.ReportWorksheetProcessor;
import fendato.report.design.ConditionPane;
import fendato.report.design.DesignFilterContext;
import fendato.report.internal.binding.ExpertNamedGroupInfo;
import fendato.report.internal.binding.Field;
import fendato.report.internal.binding.OrderInfo;
import fendato.report.internal.binding.SourceAttr;
import fendato.uql.ColumnSelection;
import fendato.uql.ConditionList;
import fendato.uql.XQuery;
import fendato.uql.XQueryRepository;
import fendato.uql.asset.WorksheetProcessor;
import fendato.uql.util.XNamedGroupInfo;
import fendato.uql.util.XUtil;
import fendato.util.Catalog;
import fendato.util.gui.CommandPanel;
import fendato.util.gui.Common2D;
import fendato.util.gui.GuiTool;
import fendato.util.gui.Property2Panel;
import fendato.widget.Grid2Layout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class NamedGroupDialog extends JDialog {
   public NamedGroupDialog(Frame parent, ColumnSelection columns,
		     OrderInfo sort)
   {
      // The instance fields, including groupPane and the listeners it registers, are already set
      // up when this body runs, because field initializers run right after super.
      super(parent);
      this.columns = columns;
      this.sort = sort;

      setModal(true);
      setTitle(catalog.getString("Named Group Definition"));
      getContentPane().add(groupPane, BorderLayout.CENTER);
      JPanel okp = new CommandPanel();
      okp.add(okB);
      okp.add(cancelB);
      getContentPane().add(okp, BorderLayout.SOUTH);
      
      okB.addActionListener(okListener);
      cancelB.addActionListener(cancelListener);
   }

   public void setSourceAttr(SourceAttr sattr) {
      if(sattr != null) {
         cond.setSourceInfo(sattr);
      }

      // The context must already be set, or context.getReport() throws NullPointerException;
      // browsability is set even when sattr is null.
      cond.setBrowsable(XUtil.isQueryBrowsable(sattr, context.getReport()));
   }

   private void setEnabled() {
      // The condition pane is editable only when groups exist and one is selected, so there is
      // never a place to edit conditions with no owning group.
      cond.setEnabled(groupMD.size() > 0 && groupLT.getSelectedIndex() >= 0);
      groupPane.setEnabled();
   }

   public void setContext(DesignFilterContext context) {
      this.context = context;
   }

   public DesignFilterContext getContext() {
      return context;
   }

   private void validateConditionList(ConditionList clist) {
      // Every second entry is checked, counting down from the last; a list of size 5 checks 4, 2
      // and 0.
      for(int i = clist.getSize() - 1; i >= 0; i -= 2) {
	 Field field = (Field) clist.getConditionItem(i).getAttribute();
	 
	 if(!columns.containsAttribute(field)) {
	    // One unknown column empties the whole group rather than the bad entry, so update will
	    // later reject that group as incomplete until it is filled in again.
	    clist.removeAllItems();
	    return;
	 }
      }
   }

   public void populate() {
      // The pane is bound to the current columns before any group is loaded, and reset clears data
      // left from an earlier call.
      cond.validate(columns);
      reset();

      XNamedGroupInfo ninfo = sort.getNamedGroupInfo();

      // Types 2 and 4 are replaced by a fresh ExpertNamedGroupInfo instead of loading their
      // groups.
      if(ninfo != null && ninfo.getType() == 2) {
	 ninfo = new ExpertNamedGroupInfo();
      }
      else if(ninfo != null && ninfo.getType() == 4) {
	 ninfo = new ExpertNamedGroupInfo();
      }

      String[] groups = ninfo == null ? new String[0] : ninfo.getGroups();

      for(int i = 0; i < groups.length; i++) {
	 groupMD.addElement(groups[i]);

	 ConditionList clist = ninfo.getGroupCondition(groups[i]);
	 validateConditionList(clist);
	 conditions.put(groups[i], clist);
      }

      // Any other value keeps the radio button already selected, which starts as putallRB.
      switch(sort.getOthers()) {
      case OrderInfo.GROUP_OTHERS:
	 putallRB.setSelected(true);
	 break;
      case OrderInfo.LEAVE_OTHERS:
	 leaveRB.setSelected(true);
	 break;
      }

      if(groupMD.size() != 0) {
	 // Selecting the first group fires groupListener, which loads its conditions into the pane.
	 groupLT.setSelectedIndex(0);
      }
   }

   private boolean update() {
      // The group still shown in the pane is saved first; if the user cancels or the save fails,
      // OK does nothing.
      if(lastGroup >= 0 && !updateGroup(lastGroup)) {
	 return false;
      }

      // A new info is built from list order, so the sort is changed only after every group passes
      // the empty check.
      ExpertNamedGroupInfo ninfo = new ExpertNamedGroupInfo();

      for(int i = 0; i < groupMD.size(); i++) {
	 String name = (String) groupMD.elementAt(i);
	 ConditionList clist = (ConditionList) conditions.get(name);

	 if(clist.getSize() == 0) {
	    GuiTool.showMessageDialog(this, Catalog.getCatalog().getString(
		"designer.namedgroup.incompleteDef", name),
				      Catalog.getCatalog().getString("Warning"),
				      JOptionPane.WARNING_MESSAGE);
	    return false;
	 }

	 ninfo.setGroupCondition(name, clist);
      }

      sort.setNamedGroupInfo(ninfo);

      if(putallRB.isSelected()) {
	 sort.setOthers(OrderInfo.GROUP_OTHERS);
      }
      else if(leaveRB.isSelected()) {
	 sort.setOthers(OrderInfo.LEAVE_OTHERS);
      }

      return true;
   }

   private void reset() {
      groupMD.removeAllElements();
      conditions.clear();

      // -1 tells the selection listener there is no group in the pane to save, so stale pane
      // content is not written into the new data.
      lastGroup = -1;
      setEnabled();
   }

   ActionListener okListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
	 if(update()) {
	    dispose();
	 }
      }
   };

   ActionListener cancelListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
	 dispose();
      }
   };

   /**
    * Stores the pane's conditions under the name now at index, so a rename between load and save
    * still reaches the right entry. Returns false only when the user cancels or closes the prompt
    * or the save is refused.
    */
   public boolean updateGroup(int index) {
      String name = (String) groupMD.elementAt(index);

      if(cond.isChanged()) {
	 String title = Catalog.getCatalog().getString("Confirm");
	 String msg = Catalog.getCatalog().getString("designer.common.design.saveChangesOnCondition");
	 int result = GuiTool.showConfirmDialog(this, msg, title, JOptionPane.YES_NO_CANCEL_OPTION);

	 if(result == JOptionPane.YES_OPTION) {
	    if(!cond.saveConditionChange()) {
	       return false;
	    }
	 }
	 else if(result != JOptionPane.NO_OPTION) {
	    return false;
	 }
      }

      conditions.put(name, cond.getConditionList());
      return true;
   }

   ListSelectionListener groupListener = new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e){
	 int index = groupLT.getSelectedIndex();

	 if(index != -1) {
	    // Reselecting the same group skips the save; a refused save puts the selection back.
	    if(index != lastGroup && lastGroup >= 0 && 
	       !updateGroup(lastGroup)) 
	    { 
	       // The listener is removed while the selection is restored so that setSelectedIndex does
	       // not call this handler again.
	       groupLT.removeListSelectionListener(groupListener);
	       groupLT.setSelectedIndex(lastGroup);
	       groupLT.addListSelectionListener(groupListener);
	       return;
	    }
	    
	    lastGroup = Math.min(index,groupMD.size()-1);
	    
	    if(lastGroup >=0) {
	       String name = (String) groupMD.elementAt(index);
	       cond.validate(columns);
	       ConditionList clist = 
		  (ConditionList) conditions.get(name);
	       // A clone goes to the pane so edits do not touch the stored list until updateGroup puts
	       // the pane's list back.
	       cond.populate((ConditionList) clist.clone());
	    }
	    else {
	       cond.validate(columns);
	       cond.populate(null);
	    }
	 }
	 else {
	    // With no selection the pane is bound to an empty column set and cleared.
	    cond.validate(new ColumnSelection());
	    cond.populate(null);
	 }

	 setEnabled();
      }
   };

   ActionListener deleteGroupListener = new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
	 // what index is selected
	 int index = groupLT.getSelectedIndex();

	 if(index != -1) {
	    // get its name
	    String name = (String) groupMD.elementAt(index);

	    // remove the name and condition list
	    groupMD.removeElementAt(index);
	    conditions.remove(name);

	    // select an appropriate next condition
	    int newIndex = index >= groupMD.size() ? groupMD.size()-1 : index;

	    // update states
	    lastGroup = newIndex;
	    groupLT.setSelectedIndex(newIndex);
	 }

	 setEnabled();
      }
   };

   /**
    * Prompts again on a blank or duplicate name and returns the answer from that later prompt;
    * null means the user cancelled.
    */
   private String getNewNamedGroupName() {
      String newName = GuiTool.showInputDialog(this, catalog.getString("Group Name"), catalog.getString("Input"), JOptionPane.QUESTION_MESSAGE);

      if(newName != null) {
	 if(newName.length() == 0) {
	    GuiTool.showMessageDialog(this, blank_group);

	    newName = getNewNamedGroupName();
	 }
	 else if(groupMD.contains(newName)) {
	    GuiTool.showMessageDialog(this, dup_group);

	    newName = getNewNamedGroupName();
	 }
      }

      return newName;
   }

   private String getRenamedNamedGroupName(String name) {
      String newName = (String) GuiTool.showInputDialog(this, catalog.getString("Group Name"),
            catalog.getString("Rename Group"),
	    JOptionPane.QUESTION_MESSAGE, null, null, name);

      if(newName != null) {
	 if(newName.length() == 0) {
	    GuiTool.showMessageDialog(this, blank_group);

	    newName = getRenamedNamedGroupName(name);
	 }
	 else if(groupMD.contains(newName)) {
	    // Keeping the current name counts as a valid answer, not as a duplicate.
	    if(!newName.equals(name)) {
	       GuiTool.showMessageDialog(this, dup_group);

	       newName = getRenamedNamedGroupName(name);
	    }
	 }
      }

      return newName;
   }

   ActionListener newGroupListener = new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
	 // get the new name
	 String name = getNewNamedGroupName();

	 // add the new name into the group
	 if(name != null && name.length() > 0) {
	    // The new group starts with an empty condition list, so OK warns until conditions are
	    // added.
	    groupMD.addElement(name);

	    // create a new condition list
	    conditions.put(name, new ConditionList());
	 }

	 // select the last group
	 groupLT.setSelectedIndex(groupMD.size()-1);

	 // update states
	 setEnabled();
      }
   };

   ActionListener renameGroupListener = new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
	 // what index is selected
	 int index = groupLT.getSelectedIndex();

	 if(index != -1) {
	    // get the new name
	    String name = (String) groupMD.elementAt(index);
	    String newName = getRenamedNamedGroupName(name);

	    // put the new name into the group
	    if(newName != null && newName.length() > 0) {
	       groupMD.setElementAt(newName, index);

	       // get and re-insert the condition list
	       ConditionList conds = (ConditionList) conditions.get(name);
	       conditions.remove(name);
	       conditions.put(newName, conds);
	    }
	 }

	 // update states
	 setEnabled();
      }
   };

   /**
    * Moves the selected group by direction, -1 up and +1 down, by swapping the two names;
    * conditions are keyed by name, so the table needs no change.
    */
   class GroupMoveListener implements ActionListener {
      public GroupMoveListener(int dir) {
	 this.direction = dir;
      }

      public void actionPerformed(ActionEvent e) {
	 int index = groupLT.getSelectedIndex();

	 if(index < 0) {
	    return;
	 }

	 int nindex = index + direction;

	 if(nindex >= 0 && nindex < groupMD.size()) {
            // A refused save keeps the group and its pane edits where they are.
            if(!updateGroup(lastGroup)) {
               return;
            }

            String oname = (String) groupMD.elementAt(nindex);
	    
            groupMD.setElementAt(groupMD.elementAt(index), nindex);
            groupMD.setElementAt(oname, index);
            index = nindex;
            // -1 stops the reselection from saving the pane again and makes it reload the moved
            // group from the table.
            lastGroup = -1;
         }

	 // Setting the model again clears the selection, and the reselect below reloads the pane
	 // through groupListener.
	 groupLT.setModel(groupMD);

         groupLT.setSelectedIndex(index);
      }

      int direction = 1;
   }

   ActionListener clearListener = new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
	 reset();
      }
   };

   class NamedGroupPane extends JPanel {
      public NamedGroupPane() {
	 JScrollPane scroll = new JScrollPane(groupLT);
	 scroll.setName("Groups");
	 scroll.setPreferredSize(new Dimension(150, 150));

	 try {
             // If an icon cannot be loaded, the error is logged and the pane is still built.
             upGroupB = new JButton(
                new ImageIcon(
                   getClass().getResource("/fendato/report/design/images/small_uparrow.gif")));
             upGroupB.setName("upGroupB");
             downGroupB = new JButton(
                new ImageIcon(
                   getClass().getResource("/fendato/report/design/images/small_downarrow.gif")));
             downGroupB.setName("downGroupB");
	    upGroupB.setPreferredSize(new Dimension(15, 15));
	    downGroupB.setPreferredSize(new Dimension(15, 15));
	    upGroupB.setBorder(null);
	    downGroupB.setBorder(null);
	 }
	 catch(Exception ex) {
	    ReportLog.print(ex, ReportLog.ERROR);
	 }

	 JPanel toolbar = new JPanel();
	 FlowLayout flayout = new FlowLayout(FlowLayout.LEFT, 5, 2);
	 toolbar.setLayout(flayout);
	 toolbar.add(new JLabel(catalog.getString("Group Names") + ": "));
	 toolbar.add(upGroupB);
	 toolbar.add(downGroupB);

	 toolbar.setMinimumSize(new Dimension(140, 20));

	 JPanel groupVPane = new JPanel();
	 Grid2Layout layout = new Grid2Layout(new Insets(0, 0, 0, 0));
	 groupVPane.setLayout(layout);
	 groupVPane.add(toolbar, layout.at(0, 0, 1, 1).setWeightY(0));
	 groupVPane.add(scroll, layout.at(1, 0, 1, 1).setWeightY(1));

	 JPanel lastRow = new JPanel();
	 flayout = new FlowLayout(FlowLayout.LEFT, 5, 2);
	 lastRow.setLayout(flayout);
	 lastRow.add(newGroupB);
	 lastRow.add(deleteGroupB);
	 lastRow.add(renameGroupB);
	 lastRow.add(clearB);

	 Grid2Layout layout2 = new Grid2Layout(new Insets(0, 0, 0, 2));
	 setLayout(layout2);
	 add(lastRow, layout2.at(0, 0, 1, 2, 1));	 
	 add(groupVPane, layout2.at(1, 0, 1, 1, 128).setWeightX(0));	 
	 add(cond, layout2.at(1, 1, 1, 1, 192).setWeightX(1));

	 Property2Panel oppanel = new Property2Panel();
	 Property2Panel others_p = new Property2Panel();
	 others_p.add(catalog.getString("Others"), 
		      new Object[][] {{putallRB, leaveRB}});

	 ButtonGroup bg = new ButtonGroup();
	 bg.add(putallRB);
	 bg.add(leaveRB);
	 // Group all others together is the default until populate reads the sort.
	 putallRB.setSelected(true);
	 
	 add(others_p, layout2.at(2, 0, 1, 2, 64).setWeightY(0));

	 groupLT.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	 groupLT.addListSelectionListener(groupListener);

	 newGroupB.addActionListener(newGroupListener);
	 deleteGroupB.addActionListener(deleteGroupListener);
	 renameGroupB.addActionListener(renameGroupListener);
	 Common2D.setDeleteListener(groupLT, deleteGroupListener);
	 upGroupB.addActionListener(new GroupMoveListener(-1));
	 downGroupB.addActionListener(new GroupMoveListener(1));
	 clearB.addActionListener(clearListener);
      }

      public void setEnabled() {
	 int index = groupLT.getSelectedIndex();
	 boolean selected = index >= 0;

	 // if there is something selected then enable the relevant buttons
	 deleteGroupB.setEnabled(
	    selected && groupMD.size() > 0);
	 renameGroupB.setEnabled(
	    selected && groupMD.size() > 0);
         // With three groups, index 0 enables only down and index 2 enables only up.
         upGroupB.setEnabled(index > 0);
         downGroupB.setEnabled(index < groupMD.size() - 1);
	 clearB.setEnabled(
	    groupMD.size() > 0);
          
	 boolean flag = groupMD.size() > 0;
	 // The others option matters only when there are groups, so it is disabled with none.
	 putallRB.setEnabled(flag);
	 leaveRB.setEnabled(flag);
      }
   }

   /**
    * Queries come from the report of the dialog's context. Only getLocalQuery handles a null
    * context. The other overrides require setContext to have been called. With no design view
    * (a report wizard's binding) there is no report to ask, so null is returned.
    */
   class BindingConditionPane extends ConditionPane {
      @Override
      protected XQuery getLocalQuery(String name) {
         if(context == null || context.getDesignView() == null) {
            return null;
         }

         return context.getDesignView().getReport().getQuery(name);
      }

      @Override
      protected WorksheetProcessor getWorksheetProcessor() {
         if(context.getDesignView() == null) {
            return null;
         }

         ReportSheet report = context.getDesignView().getReport();
         return new ReportWorksheetProcessor(report);
      }

      @Override
      protected DateRangeProvider getDateRangeProvider() {
         if(context.getDesignView() == null) {
            return null;
         }

         return getDateRangeProvider(context.getDesignView().getReport());
      }

      @Override
      protected XQueryRepository getLocalQueryRepository() {
         if(context.getDesignView() == null) {
            return null;
         }

         return context.getDesignView().getReport();
      }
   }

   private final String dup_group = Catalog.getCatalog().getString("designer.binding.namedGroup.existed");
   private final String blank_group = Catalog.getCatalog().getString("designer.binding.namedGroup.notBlank");

   private ColumnSelection columns;
   private DefaultListModel groupMD = new DefaultListModel();
   /**
    * Maps each group name to its ConditionList; the keys must match the names in groupMD.
    */
   private Hashtable conditions = new Hashtable();
   private JList groupLT = new JList(groupMD);

   private Catalog catalog = Catalog.getCatalog();
   private JButton upGroupB;
   private JButton downGroupB;
   private JButton newGroupB = new JButton(catalog.getString("New"));
   private JButton deleteGroupB = new JButton(catalog.getString("Delete"));
   private JButton renameGroupB = new JButton(catalog.getString("Rename"));
   private JButton clearB = new JButton(catalog.getString("Clear All"));
   private JButton okB = new JButton(catalog.getString("OK"));
   private JButton cancelB = new JButton(catalog.getString("Cancel"));
   private JRadioButton putallRB = new JRadioButton(catalog.getString("Group all others together"));
   private JRadioButton leaveRB = new JRadioButton(catalog.getString("designer.binding.namedGroup.leaveOthers"));
   private ConditionPane cond = new BindingConditionPane();
   /**
    * Index in groupMD of the group whose conditions the pane is showing, or -1 when none is
    * loaded.
    */
   private int lastGroup = -1;
   /**
    * Must stay after every field it uses: its constructor reads groupLT, cond, the buttons and the
    * listeners, which are set up in textual order.
    */
   private NamedGroupPane groupPane = new NamedGroupPane();
   private OrderInfo sort;
   private DesignFilterContext context;
}
