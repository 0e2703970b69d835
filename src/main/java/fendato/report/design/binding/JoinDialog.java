/*
 * Runs a modal dialog that edits the join sources and join relations of one SourceAttr. The user
 * moves sources from a binding tree into a list and builds table rows that pair two fields, each
 * picked from a tree combo filled from a clone of the source. Edits stay in the list model, the
 * table model and the clone until OK, or Yes on the close prompt, runs update(). update() checks
 * that every row is complete, that there are no orphan sources or relations and no self-joins, and
 * that all sources are chained; only then does it write into the original SourceAttr. The flags
 * sourceChanged and relationChanged say when the combo's field tree and the cached orphan set must
 * be rebuilt, and changed drives the save prompt on close.
 */
package fendato.report.design.binding;

import fendato.report.ReportLog;
import fendato.report.internal.FilterContext;
import fendato.report.internal.binding.BindingTreeModel;
import fendato.report.internal.binding.Field;
import fendato.report.internal.binding.JoinInfo;
import fendato.report.internal.binding.SourceAttr;
import fendato.uql.ColumnSelection;
import fendato.uql.util.Config;
import fendato.util.Catalog;
import fendato.util.Tool;
import fendato.util.gui.CommandPanel;
import fendato.util.gui.Common2D;
import fendato.util.gui.GuiTool;
import fendato.widget.Grid2Layout;
import fendato.widget.STree;
import fendato.widget.TreeCombo;
import fendato.widget.VFlowLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.HashSet;
import java.util.Set;

import javax.swing.AbstractCellEditor;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * <tt>JoinDialog</tt> is the dialog for specifying the joins between the
 * data sources.
 */
public class JoinDialog extends JDialog
{
   /**
    * Creates a new instance of <tt>JoinDialog</tt>.
    * @param sourceAttr the source for which the joins are defined
    */
   public JoinDialog(Component comp, BindingTreeModel.Entry sourceRoot,
                     SourceAttr sourceAttr, FilterContext context)
   {
      super(Common2D.findFrame(comp));
      setModal(true);
      // Closing goes only through closeListener, so a window close can ask whether to save instead
      // of just vanishing.
      setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

      // comp must be a SourcePane; any other component throws ClassCastException here.
      SourcePane srcP = (SourcePane) comp;
      BindingTreeModel model = new BindingTreeModel(srcP);

      qtree.setModel(model);

      this.sourceAttr = sourceAttr;
      this.context = context;

      // The clone is a scratch copy: validation and the field combo rewrite its joins freely, and
      // the caller's sourceAttr stays untouched until update() succeeds.
      clonedSource = (SourceAttr) sourceAttr.clone();

      orphan_msg = catalog.getString("designer.binding.orphanSource");
      orphan2_msg = catalog.getString("designer.binding.orphanJoin");
      chained_msg = catalog.getString("designer.binding.chainedJoin");
      selfjoin_msg = catalog.getString("designer.binding.selfjoin");
      node_msg = catalog.getString("designer.binding.nodejoin");

      // OK, cancel button
      cancelB = new JButton(catalog.getString("Cancel"));
      okB = new JButton(catalog.getString("OK"));

      // A failure to load an icon resource is logged rather than stopping construction.
      try {
      removeB = new JButton(new ImageIcon(this.getClass().getResource(lgif)));
      addB = new JButton(new ImageIcon(this.getClass().getResource(rgif)));
      removeB.setName("removeB");
      addB.setName("addB");
      removeB.setToolTipText(catalog.getString("Remove Join"));
      addB.setToolTipText(catalog.getString("Add Join"));
      removeB.setPreferredSize(new Dimension(25, 25));
      addB.setPreferredSize(new Dimension(25, 25));
      removeB.setBorder(null);
      addB.setBorder(null);
      } catch (Exception e) {
	 ReportLog.print(e, ReportLog.ERROR);
      }

      // Pressing Enter triggers OK, which runs the full validation in update().
      getRootPane().setDefaultButton(okB);

      // dialog title
      setTitle(catalog.getString("Join Data"));
      getContentPane().setLayout(new BorderLayout(5, 5));

      JPanel pane = new JPanel();
      Grid2Layout gridLayout = new Grid2Layout(new Insets(1, 1, 1, 1));

      pane.setLayout(gridLayout);

      JPanel addremove = new JPanel();
      addremove.setLayout(new VFlowLayout(VFlowLayout.TOP, 15, 20));
      addremove.add(addB);
      addremove.add(removeB);

      JScrollPane treePane = new JScrollPane(qtree);
      JScrollPane sourcePane = new JScrollPane(list);

      treePane.setPreferredSize(new Dimension(220, 200));
      sourcePane.setPreferredSize(new Dimension(220, 200));

      pane.setBorder(new EmptyBorder(2, 2, 2, 2));
      JLabel lb = new JLabel(catalog.getString("Data Source") + ": " + sourceAttr);
      lb.setFont(lb.getFont().deriveFont(Font.BOLD));
      pane.add(lb, gridLayout.at(0, 0));
      pane.add(new JLabel(catalog.getString("Join With")), gridLayout.at(0, 2));
      pane.add(treePane, gridLayout.at(1, 0));
      pane.add(addremove, gridLayout.at(1, 1));
      pane.add(sourcePane, gridLayout.at(1, 2));

      getContentPane().add(pane, BorderLayout.NORTH);
      getContentPane().add(relPane, BorderLayout.CENTER);

      JPanel buttonPane = new CommandPanel();

      buttonPane.add(okB);
      buttonPane.add(cancelB);

      getContentPane().add(buttonPane, BorderLayout.SOUTH);

      addB.addActionListener(addListener);
      removeB.addActionListener(removeListener);
      cancelB.addActionListener(cancelListener);
      okB.addActionListener(okListener);
      list.setCellRenderer(new SourceRenderer());
      qtree.addTreeSelectionListener(treeListener);
      qtree.addMouseListener(right2Listener);
      list.addListSelectionListener(listListener);
      // populate runs after every listener is attached; it then resets changed itself, because
      // adding rows fires modelListener.
      populate();
      // Sets the initial button states: no tree node and no list item are selected yet, so add and
      // remove both start disabled.
      setEnabled();
      addWindowListener(closeListener);
   }

   /**
    * Copies the existing join sources into the list and the existing relations into the table,
    * then marks the dialog as unchanged.
    */
   private void populate() {
      for(int i = 0; i < sourceAttr.getJoinSourceCount(); i++) {
         listMD.addElement(sourceAttr.getJoinSource(i));
      }

      relPane.populate();
      changed = false;
      // The list has no selection yet, so remove starts disabled even when sources were loaded.
      removeB.setEnabled(false);
   }

   private boolean update() {
      // Any cell still being edited is committed first, so the check below sees the value the user
      // just picked.
      TableCellEditor editor = relationTB.getCellEditor();

      if(editor != null) {
         editor.stopCellEditing();
      }

      // make sure the nodes are set
      for(int i = 0; i < relationMD.getRowCount(); i++) {
         // A cell is null when the row was added and never filled, or when the editor closed
         // without a column node selected; the bad row is selected to point the user to it.
         if(relationMD.getValueAt(i, 0) == null ||
            relationMD.getValueAt(i, 1) == null)
         {
            GuiTool.showMessageDialog(
               this, node_msg, Catalog.getCatalog().getString("Message"),
               JOptionPane.ERROR_MESSAGE);
            relationTB.setRowSelectionInterval(i, i);
            return false;
         }
      }

      // getOrphanSources also copies the table rows into clonedSource, and the self-join and chain
      // checks below rely on that refreshed clone.
      if(getOrphanSources().size() > 0) {
	 GuiTool.showMessageDialog(
	    this, orphan_msg, Catalog.getCatalog().getString("Message"),
	    JOptionPane.ERROR_MESSAGE);
	 return false;
      }

      if(getOrphanRelations().size() > 0) {
	 GuiTool.showMessageDialog(
	    this, orphan2_msg, Catalog.getCatalog().getString("Message"),
	    JOptionPane.ERROR_MESSAGE);
	 return false;
      }

      // no self-join
      for(int i = 0; i < clonedSource.getJoinRelationCount(); i++) {
	 JoinInfo info = clonedSource.getJoinRelation(i);

	 if(Tool.equals(info.getSource1(), info.getSource2())) {
	    GuiTool.showMessageDialog(
	       this, selfjoin_msg, Catalog.getCatalog().getString("Message"),
	       JOptionPane.ERROR_MESSAGE);
	    return false;
	 }
      }

      if(!isChained()) {
	 GuiTool.showMessageDialog(
	    this, chained_msg, Catalog.getCatalog().getString("Message"),
	    JOptionPane.ERROR_MESSAGE);
	 return false;
      }

      // Reached only when every check passed; the original source is written here and nowhere
      // else.
      updateSources(sourceAttr);
      relPane.update(sourceAttr);

      return true;
   }

   /**
    * Replaces all join sources of the given source with the list contents, in list order; it is
    * called on both the clone and the original.
    */
   private void updateSources(SourceAttr sourceAttr) {
      sourceAttr.removeAllJoinSources();

      for(int i = 0; i < listMD.size(); i++) {
         sourceAttr.addJoinSource((SourceAttr) listMD.elementAt(i));
      }
   }

   /**
    * Get the list of sources not included in the join relations.
    */
   private Set getOrphanSources() {
      // Starts with every listed source and removes each one that appears as either end of a
      // relation. For example, a list {B, C} with the single relation A-B leaves {C}.
      Set sources = new HashSet();

      // start with all join sources
      for(int i = 0; i < listMD.size(); i++) {
         sources.add(listMD.elementAt(i));
      }

      // Side effect: clonedSource's relations are replaced by the current table rows, and rows
      // with a missing field are skipped, so they join nothing.
      relPane.update(clonedSource);

      for(int i = 0; i < clonedSource.getJoinRelationCount(); i++) {
	 JoinInfo info = clonedSource.getJoinRelation(i);
	 SourceAttr source1 = info.getSource1();
	 SourceAttr source2 = info.getSource2();

	 sources.remove(source1);
	 sources.remove(source2);
      }

      return sources;
   }

   /**
    * Get the list of join relations with orphan source.
    */
   private Set getOrphanRelations() {
      // Valid endpoints are the edited source itself plus the listed sources; a relation counts as
      // an orphan when either endpoint is outside that set, for example after its source was
      // removed from the list.
      Set sources = new HashSet();
      Set orphans = new HashSet();

      // add non-orphans
      sources.add(clonedSource);

      for(int i = 0; i < listMD.size(); i++) {
         sources.add(listMD.elementAt(i));
      }

      relPane.update(clonedSource);

      for(int i = 0; i < clonedSource.getJoinRelationCount(); i++) {
	 JoinInfo info = clonedSource.getJoinRelation(i);
	 SourceAttr source1 = info.getSource1();
	 SourceAttr source2 = info.getSource2();

	 if(!sources.contains(source1) || !sources.contains(source2)) {
	    orphans.add(info);
	 }
      }

      return orphans;
   }

   /**
    * Check if the source tables are chained together by a join condition.
    */
   private boolean isChained() {
      // With no relations there is nothing to connect, so this passes; the orphan-source check has
      // already rejected listed sources that have no join.
      if(clonedSource.getJoinRelationCount() == 0) {
         return true;
      }

      // Grows a set from the first relation's first source. Each pass adds the far end of any
      // relation touching the set, and the loop stops after a pass that adds nothing.
      Set chain = new HashSet();

      // init the chain
      chain.add(clonedSource.getJoinRelation(0).getSource1());

      // chain joins together
      while(true) {
         boolean added = false;

	 for(int i = 0; i < clonedSource.getJoinRelationCount(); i++) {
	    JoinInfo joinInfo = clonedSource.getJoinRelation(i);
	    SourceAttr source1 = joinInfo.getSource1();
	    SourceAttr source2 = joinInfo.getSource2();

	    if(chain.contains(source1) && !chain.contains(source2)) {
	       chain.add(source2);
	       added = true;
	    }
	    else if(chain.contains(source2) && !chain.contains(source1)) {
	       chain.add(source1);
	       added = true;
	    }
	 }

	 if(!added) {
	    break;
	 }
      }

      // The chain must reach every listed source plus the edited source. For example, list {B, C}
      // with A-B and B-C grows {A} to {A, B, C}, and 3 == 2 + 1 passes; with only A-B it stops at
      // {A, B}, and 2 != 3 fails.
      return chain.size() == listMD.size() + 1;
   }

   /**
    * Add is enabled only for a usable tree node; remove is enabled only while a list item is
    * selected.
    */
   private void setEnabled() {
      TreePath path = qtree.getSelectionPath();
      BindingTreeModel.Entry node = path == null ? null :
            (BindingTreeModel.Entry) path.getLastPathComponent();

      addB.setEnabled(isValidSourceNode(node));

      if(listMD.size() > 0 && list.getSelectedIndex() >= 0) {
         removeB.setEnabled(true);
      }
      else {
         removeB.setEnabled(false);
      }
   }

   /**
    * Determine if the tree node is a valid source node to be selected as
    * join source.
    */
   private boolean isValidSourceNode(BindingTreeModel.Entry entry) {
      // Entries whose parent is a ReportDataFolder cannot be join sources.
      if(entry != null &&
         entry.getParent() instanceof BindingTreeModel.ReportDataFolder)
      {
         return false;
      }

      boolean b = false;

      // Besides null, data view and embedded data entries are rejected. For other entries a
      // temporary SourceAttr is built so that equals can compare it with the edited source and
      // with the listed sources.
      if(entry != null && !(entry instanceof BindingTreeModel.DataViewEntry) &&
	 !(entry instanceof BindingTreeModel.EmbeddedDataEntry))
      {
	 SourceAttr src = createSourceAttr(entry);
         b = !src.equals(sourceAttr) && !listMD.contains(src);
      }

      return b;
   }

   /**
    * Builds the SourceAttr that a tree entry stands for: its data source becomes the prefix, its
    * name the source, plus its type. isValidSourceNode and addListener compare sources through
    * this.
    */
   private SourceAttr createSourceAttr(BindingTreeModel.Entry entry) {
      SourceAttr src = new SourceAttr();
      src.setPrefix(entry.getDataSource());
      src.setSource(entry.getName());
      src.setType(entry.getType());

      return src;
   }

   /**
    * A double-click in the tree adds the selected node exactly as the add button does; the
    * listener ignores the null event.
    */
   MouseListener right2Listener = new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
         if(e.getClickCount() == 2) {
            addListener.actionPerformed(null);
         }
      }
   };

   // add button
   ActionListener addListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         TreePath path = qtree.getSelectionPath();
         BindingTreeModel.Entry node = path == null ? null :
               (BindingTreeModel.Entry) path.getLastPathComponent();

         // A double-click can reach this with no valid selection, so the node is checked again
         // here.
         if(node == null || !isValidSourceNode(node)) {
            return;
         }

         SourceAttr src = createSourceAttr(node);

         // avoid adding the current source
         if(sourceAttr.equals(src)) {
            return;
         }

         // already exists
         for(int i = 0; i < listMD.size(); i++) {
            if(listMD.elementAt(i).equals(src)) {
               return;
            }
         }

         listMD.addElement(src);
         // sourceChanged must be true before sourceChangedListener runs, because that listener
         // rebuilds the field combo from the clone only when the flag is set.
         sourceChanged = true;
         ((FieldCellEditor) editor).sourceChangedListener.actionPerformed(null);
         // Makes SourceRenderer recompute orphans, so the new source shows in red until a relation
         // uses it.
         relationChanged = true;
         changed = true;
         // The added node is no longer valid; clearing the selection fires treeListener, which
         // disables add.
         qtree.clearSelection();
      }
   };

   // remove button
   ActionListener removeListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         // Relations that point at the removed source stay in the table; update() later reports
         // them as orphan relations.
         int index = list.getSelectedIndex();

         if(index >= 0) {
            listMD.removeElementAt(index);
            sourceChanged = true;
            ((FieldCellEditor) editor).sourceChangedListener.actionPerformed(null);
            changed = true;
            // Repaints the tree so the removed source's node is drawn enabled again.
            qtree.repaint();
            setEnabled();
         }
      }
   };

   ListSelectionListener listListener = new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
         setEnabled();
      }
   };

   // Relation Pane where relationships between data sources can be defined.
   class RelationPane extends JPanel
   {
      public RelationPane() {
	 setBorder(new TitledBorder(
	    Catalog.getCatalog().getString("Join Relations")));
	 setLayout(new BorderLayout(2, 2));

	 // Each column holds an Object[] of {SourceAttr, Field} for one side of a join.
	 relationMD.setColumnIdentifiers(new Object[] {
	    Catalog.getCatalog().getString("Field") + "1",
	    Catalog.getCatalog().getString("Field") + "2"});

	 JScrollPane scroll = new JScrollPane(relationTB);

	 scroll.setPreferredSize(new Dimension(280, 150));

	 add(scroll, BorderLayout.CENTER);

	 JPanel cmdPane = new CommandPanel(true);
	 cmdPane.add(addB);
	 cmdPane.add(deleteB);
	 add(cmdPane, BorderLayout.EAST);

	 addB.addActionListener(addListener);
	 deleteB.addActionListener(deleteListener);
	 relationTB.getSelectionModel().addListSelectionListener(tableListener);
	 relationTB.setModel(relationMD);
	 relationTB.addKeyListener(keyListener);
	 relationMD.addTableModelListener(modelListener);

	 setEnabled();
      }

      /**
       * Loads one table row per existing relation. An endpoint that equals the edited source is
       * replaced by the sourceAttr instance itself, so those cells hold the dialog's own object.
       */
      public void populate() {
	 for(int i = 0; i < sourceAttr.getJoinRelationCount(); i++) {
	    JoinInfo info = sourceAttr.getJoinRelation(i);
	    Object[] elem1 = new Object[] {
	       sourceAttr.equals(info.getSource1()) ? sourceAttr :
		  info.getSource1(), info.getField1() };
	    Object[] elem2 = new Object[] {
	       sourceAttr.equals(info.getSource2()) ? sourceAttr :
		  info.getSource2(), info.getField2() };
	    relationMD.addRow(new Object[] { elem1, elem2 });
	 }

	 setEnabled();
      }

      /**
       * The parameter hides the dialog's field, so this can rebuild either the clone or the
       * original. Its relations are replaced by one JoinInfo per table row in which both cells
       * hold a source and a field; incomplete rows are dropped.
       */
      public void update(SourceAttr sourceAttr) {
	 TableCellEditor editor = relationTB.getCellEditor();

	 if(editor != null) {
	    editor.stopCellEditing();
	 }

	 sourceAttr.removeAllJoinRelations();

	 for(int i = 0; i < relationMD.getRowCount(); i++) {
	    Object[] elem0 = (Object[]) relationMD.getValueAt(i, 0);
	    Object[] elem1 = (Object[]) relationMD.getValueAt(i, 1);

	    if(elem0 != null && elem0.length == 2 && elem0[0] != null
	       && elem0[1] != null && elem1 != null && elem1.length == 2
	       && elem1[0] != null && elem1[1] != null)
            {
	       JoinInfo info =
		  new JoinInfo((SourceAttr) elem0[0], (Field) elem0[1],
			       (SourceAttr) elem1[0], (Field) elem1[1]);
	       sourceAttr.addJoinRelation(info);
	    }
	 }
      }

      /**
       * Delete is enabled only while at least one table row is selected.
       */
      private void setEnabled() {
	 int row = relationTB.getSelectedRow();
	 deleteB.setEnabled(row >= 0);
      }

      ActionListener addListener = new ActionListener() {
	 public void actionPerformed(ActionEvent e) {
	    // Appends an empty row; update() rejects it until both fields are chosen.
	    relationMD.addRow(new Object[] { null, null });
	 }
      };

      ActionListener deleteListener = new ActionListener() {
	 public void actionPerformed(ActionEvent e) {
	    TableCellEditor editor = relationTB.getCellEditor();

	    if(editor != null) {
	       editor.stopCellEditing();
	    }

	    // Rows are removed from the highest index down, so each removal leaves the remaining
	    // indexes unchanged. With rows {1, 3} selected, row 3 goes first and row 1 still points at
	    // the right row.
	    int[] rows = relationTB.getSelectedRows();

	    for(int i = rows.length - 1; i >= 0; i--) {
	       relationMD.removeRow(rows[i]);
	    }
	 }
      };

      TableModelListener modelListener = new TableModelListener() {
	 // Every add, delete or edit of a row marks the relations dirty, so orphan colouring is
	 // recomputed and closing asks to save.
	 public void tableChanged(TableModelEvent e) {
	    relationChanged = true;
            changed = true;

            // The list repaint is deferred until after the current event, so SourceRenderer
            // recomputes orphans from the finished table change; 50 is the longest delay in
            // milliseconds.
            SwingUtilities.invokeLater(new Runnable() {
	       public void run() {
                  list.repaint(50);
               }
            });
	 }
      };

      ListSelectionListener tableListener = new ListSelectionListener() {
	 public void valueChanged(ListSelectionEvent e) {
	    setEnabled();
	 }
      };

      KeyListener keyListener = new KeyAdapter() {
	 public void keyPressed(KeyEvent e) {
	    if(e.getKeyCode() == KeyEvent.VK_TAB) {
	       // Tab while editing the second column of the last row appends a new empty row; when no
	       // cell is being edited, getEditingRow is -1 and nothing is added.
	       if(relationTB.getEditingRow() == relationMD.getRowCount() - 1
		  && relationTB.getEditingColumn() == 1) {
		  addListener.actionPerformed(null);
	       }
	    }
	 }
      };

      JButton addB = new JButton(Catalog.getCatalog().getString("Add"));
      JButton deleteB =
	 new JButton(Catalog.getCatalog().getString("Delete"));
   }

   // field cell editor
   class FieldCellEditor extends AbstractCellEditor
      implements TableCellEditor
   {
      /**
       * One editor instance serves every cell of both columns and keeps a single combo.
       */
      public FieldCellEditor() {
	 combo = new TreeCombo() {
	    protected String itemToString(STree.Node node) {
	       return Tool.replaceAll(node.getPath(), "\uFFFE", ".");
	    }

	    public void popdown() {
	       super.popdown();
	       // Choosing a field closes the popup and ends editing at once, so the pick goes into the
	       // table model straight away.
	       FieldCellEditor.this.stopCellEditing();
	    }
	 };

	 combo.setSeparator(FilterPane.PATHSEP);
	 combo.setSelectLeafOnly(true);
      }

      /**
       * Returns {source, field} for a selected column node; any other selection gives null, and
       * update() rejects that row.
       */
      public Object getCellEditorValue() {
	 Object result = null;
	 STree.Node node = combo.getTree().getSelectedNode();

	 if(node != null && node.getUserData() instanceof FilterPane.ColumnNode) {
	    FilterPane.ColumnNode column = (FilterPane.ColumnNode) node.getUserData();

	    result = new Object[] { column.getSourceAttr(), column.getField() };
	 }

	 return result;
      }

      public Component getTableCellEditorComponent(JTable table, Object value,
	 boolean fixed, int row, int col)
      {
	 ColumnSelection columns = new ColumnSelection();

	 try {
	    // only reformat as needed
	    if(sourceChanged) {
	       updateSources(clonedSource);
	       combo.removeAll();
               FilterPane.addAllFields(clonedSource, null, combo.getRoot(),
                  context, columns);
               sourceChanged = false;
	    }

	    combo.clearSelection();
	    combo.collapseAll();

	    // Preselects the field already in the cell by rebuilding its path key. For a non-model
	    // source described "orders" with field "id", the key is "orders" + PATHSEP + "id". A model
	    // source adds entity and attribute, and its data source prefix with "." only when it has
	    // no join sources.
	    if(value != null) {
	       Object[] obj = (Object[]) value;
	       String key = "";

	       if(obj[0] != null && obj[1] != null) {
		  SourceAttr source = (SourceAttr) obj[0];
		  Field field = (Field) obj[1];

		  if(source.getType() == SourceAttr.MODEL) {
		     String prefix = source.getJoinSourceCount() == 0 ?
                        source.getPrefix() + "." : "";
		     key = prefix + source.getDescription() + FilterPane.PATHSEP +
			field.getEntity() + FilterPane.PATHSEP + field.getAttribute();
		  }
		  else {
		     key = source.getDescription() + FilterPane.PATHSEP + field.getName();
		  }

		  combo.setSelected(key, true);
	       }
	    }
	 }
	 catch(Exception e) {
	    // Errors while filling or selecting are logged, and the combo is still returned as the
	    // editor.
	    ReportLog.print(e, ReportLog.ERROR);
	 }

	 return combo;
      }

      /**
       * Rebuilds the combo tree at once when sources are added or removed. The selected path is
       * kept when a node with that key still exists after the rebuild.
       */
      ActionListener sourceChangedListener = new ActionListener() {
	 public void actionPerformed(ActionEvent e) {
	    if(sourceChanged) {
	       String key = combo.getSelectedPath();
	       ColumnSelection columns = new ColumnSelection();

	       updateSources(clonedSource);
	       combo.removeAll();

	       try {
      	          FilterPane.addAllFields(clonedSource, null, combo.getRoot(),
			               context, columns);
		  // The flag is cleared only when the rebuild succeeds, so a failed rebuild is tried again
		  // on the next cell edit.
		  sourceChanged = false;
	       }
	       catch(Exception ex) {
		  ReportLog.print(ex, ReportLog.ERROR);
	       }

	       if(key != null && combo.findNode(key, false) != null) {
		  combo.setSelected(key, true);
	       }
	    }
	 }
      };

      private TreeCombo combo;
   }

   // field cell renderer
   static class FieldCellRenderer extends DefaultTableCellRenderer
   {
      /**
       * Shows a cell as "description.fieldName", or as empty text for a null or incomplete cell.
       */
      public Component getTableCellRendererComponent(JTable table, Object value,
         boolean isSelected, boolean hasFocus, int row, int column)
      {
         JLabel comp = (JLabel) super.getTableCellRendererComponent(
            table, value, isSelected, hasFocus, row, column);
	 String text = "";

	 if(value != null) {
	    Object[] obj = (Object[]) value;

	    if(obj[0] != null && obj[1] != null) {
	       SourceAttr source = (SourceAttr) obj[0];
	       Field field = (Field) obj[1];
	       text = source.getDescription() + "." + field.getName();
	    }
	 }

	 comp.setText(text);
         return comp;
      }
   }

   // Renderer for source list. If one of the list items is not used in any join
   // relation, it is shown in red.
   class SourceRenderer extends DefaultListCellRenderer
   {
      public Component getListCellRendererComponent(JList list, Object value,
                                                    int index, boolean isSelected,
                                                    boolean cellHasFocus)
      {
         JLabel comp = (JLabel) super.getListCellRendererComponent(
            list, value, index, isSelected, cellHasFocus);

         if(value instanceof SourceAttr) {
            comp.setText(value.toString());

            // The orphan set is cached and recomputed only after sources or relations change. The
            // recomputation also rewrites clonedSource's relations from the table.
            if(relationChanged) {
               orphanSources = getOrphanSources();
               relationChanged = false;
            }

            if(orphanSources.contains(value)) {
               comp.setForeground(Color.red);
            }
         }

	 // Every row shows the same query icon, whatever its orphan state.
	 comp.setIcon(icon);
         return comp;
      }

      Icon icon = new ImageIcon(Config.getQueryIcon());
   }

   static String lgif = "/fendato/report/design/images/leftarrow.gif";
   static String rgif = "/fendato/report/design/images/rightarrow.gif";
   final String orphan_msg, orphan2_msg, chained_msg, selfjoin_msg,
      node_msg;

   private DefaultTableModel relationMD = new DefaultTableModel();
   private TableCellEditor editor = new FieldCellEditor();
   private TableCellRenderer renderer = new FieldCellRenderer();
   /**
    * Every cell is editable, and both columns use the single shared field editor and renderer.
    */
   private JTable relationTB = new JTable() {
      public boolean isCellEditable(int row, int column) {
	 return true;
      }
      public TableCellEditor getCellEditor(int row, int column) {
	 return editor;
      }
      public TableCellRenderer getCellRenderer(int row, int column) {
	 return renderer;
      }
   };

   WindowListener closeListener = new WindowAdapter() {
      public void windowClosing(WindowEvent evt) {
         // Yes saves only when validation passes and otherwise keeps the dialog open; No discards;
         // Cancel keeps editing.
         if(changed) {
            int result = GuiTool.showConfirmDialog(JoinDialog.this, exitMsg);

            switch(result) {
               case JOptionPane.YES_OPTION:
                  if(update()) {
		     dispose();
		  }
                  break;
               case JOptionPane.NO_OPTION:
                  dispose();
                  break;
               case JOptionPane.CANCEL_OPTION:
                  break;
            }
         }
         else {
            dispose();
         }
      }
   };

   ActionListener cancelListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         // Discards without writing: all edits live in the list, the table and the clone, so the
         // original sourceAttr is unchanged.
         dispose();
      }
   };

   ActionListener okListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         if(update()) {
	    dispose();
	 }
      }
   };

   private class JoinSourceTree extends JTree {
      public JoinSourceTree() {
         super();
         setCellRenderer(new JoinSourceTreeRenderer());
      }
   }

   private class JoinSourceTreeRenderer extends DefaultTreeCellRenderer {
      public Component getTreeCellRendererComponent(JTree tree, Object value,
         boolean selected, boolean expanded, boolean leaf, int row,
         boolean hasFocus)
      {
         // Nodes that cannot be added are drawn disabled and never highlighted, even when
         // selected.
         BindingTreeModel.Entry node = value instanceof BindingTreeModel.Entry ?
            (BindingTreeModel.Entry) value : null;
         boolean isValid = isValidSourceNode(node);

         JLabel comp = (JLabel) super.getTreeCellRendererComponent(
            tree, value, selected && isValid, expanded, leaf, row, hasFocus);

         comp.setEnabled(isValid);

         if(node != null && node.getIcon() != null) {
             comp.setIcon(node.getIcon());
         }

         if(value != null) {
            // Node labels are translated through the report catalog.
            comp.setText(Catalog.getCatalog(null, Catalog.REPORT).getString(value.toString()));
         }

         return comp;
      }
   }

   TreeSelectionListener treeListener = new TreeSelectionListener() {
      public void valueChanged(TreeSelectionEvent e) {
         // The listener detaches itself while it removes selections, so removeSelectionPath does
         // not call it again recursively.
         qtree.removeTreeSelectionListener(this);

         if(e.isAddedPath()) {
            TreePath[] paths = e.getPaths();
            TreePath pivot = e.getOldLeadSelectionPath();

            for(int i = 0; i < paths.length; i++) {
               BindingTreeModel.Entry entry =
                  (BindingTreeModel.Entry) paths[i].getLastPathComponent();

               // only non-folder nodes may stay selected
               if(entry == null || entry instanceof BindingTreeModel.Folder) {
                  qtree.removeSelectionPath(paths[i]);
               }
            }
         }

         qtree.addTreeSelectionListener(this);
         setEnabled();
      }
   };

   private JButton cancelB = null;
   private JButton okB = null;
   private JoinSourceTree qtree = new JoinSourceTree();
   private DefaultListModel listMD = new DefaultListModel();
   private JList list = new JList(listMD);
   private JButton addB, removeB;
   /**
    * Must come after relationMD and relationTB: field initializers run in declaration order, and
    * RelationPane's constructor uses both.
    */
   private RelationPane relPane = new RelationPane();
   private SourceAttr sourceAttr, clonedSource;
   private FilterContext context;
   /**
    * sourceChanged and relationChanged start true so that the first cell edit builds the field
    * tree and the first list render computes orphans; changed starts false and is reset again by
    * populate.
    */
   private boolean changed = false, sourceChanged = true, relationChanged = true;
   private Set orphanSources = new HashSet();
   private Catalog catalog = Catalog.getCatalog();
   private String exitMsg = catalog.getString("common.saveUnsavedChanges");
}
