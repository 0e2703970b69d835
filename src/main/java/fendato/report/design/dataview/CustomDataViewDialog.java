/*
 * Lets a user edit a copy of a DataView in a dialog. The left side is a tree of condition views,
 * column views, and the group and summary views inside each column view. The right side is a card
 * panel that shows the editor or list pane for the selected node. The constructor clones the
 * caller's view and builds the tree and panes from that clone. Selecting a node first writes the
 * previous node's pane back into its view object, then fills and shows the pane for the new one.
 * Toolbar and popup actions add, delete, reorder and rename nodes directly in the tree model and
 * announce renames to registered RenameListeners at once; the OK button runs update() to copy the
 * clone back into the caller's view, while Cancel and closing the window dispose without it.
 */
package fendato.report.design.dataview;

import fendato.report.design.DesignFilterContext;
import fendato.report.internal.binding.ColumnSelectionAttr;
import fendato.report.internal.binding.CrosstabAttr;
import fendato.report.internal.binding.GroupAttr;
import fendato.report.internal.binding.SourceAttr;
import fendato.report.internal.dataview.AbstractView;
import fendato.report.internal.dataview.AggregateFieldsView;
import fendato.report.internal.dataview.ColumnView;
import fendato.report.internal.dataview.ConditionView;
import fendato.report.internal.dataview.DataView;
import fendato.report.internal.dataview.SummaryView;
import fendato.util.Catalog;
import fendato.util.RenameEvent;
import fendato.util.RenameListener;
import fendato.util.Tool;
import fendato.util.gui.CommandPanel;
import fendato.util.gui.GuiTool;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.border.TitledBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * The editor of custom data view type.
 */
public class CustomDataViewDialog
    extends JDialog
{
	/* constructor */
	public CustomDataViewDialog(Frame parent, 
    	    DataView dataView, DesignFilterContext context)
	{
	    // Delegates with a null column view, so init builds the tree from the data view alone and
	    // titles the dialog with the data view's name.
	    this(parent, dataView, null, context);
	}
	/**
	 * Passing a column view titles the dialog with that column view's name and hands it to
	 * DataViewTree as a second argument.
	 */
	public CustomDataViewDialog(Frame parent, 
    	    DataView dataView, ColumnView columnView, DesignFilterContext context)
	{
	    super(parent);

	    // Runs after the superclass constructor and the field initializers, so catalog and every
	    // listener field that init attaches are already set.
	    init(dataView, columnView, context);
	}
	/* constructor */
	public CustomDataViewDialog(Dialog parent, 
    	    DataView dataView, DesignFilterContext context)
	{
	    this(parent, dataView, null, context);
	}
	/**
	 * Same as the Frame-owned constructor above; only the owner type differs.
	 */
	public CustomDataViewDialog(Dialog parent, 
    	    DataView dataView, ColumnView columnView, DesignFilterContext context)
	{
	    super(parent);

	    init(dataView, columnView, context);
	}
	
	// init
	private void init(DataView selectedDataView, ColumnView columnView, DesignFilterContext context)
	{
	    // Keeps the caller's object as the target for update() and edits only a clone, so changes
	    // made in the dialog stay off the caller's view until update() copies them back.
	    this.selectedDataView = selectedDataView;
	    dataView = (DataView)selectedDataView.clone();
	        if(columnView == null)
	            setTitle(catalog.getString("designer.customDataView", dataView.getName()));
	        else
	            setTitle(catalog.getString("designer.customColView", columnView.getName()));
            
		// A fresh JPanel becomes the content pane so it can be given a preferred size of 840 by
		// 560 pixels, with BorderLayout gaps of 5 horizontal and 10 vertical.
		JPanel contentPane = new JPanel();
		setContentPane(contentPane);
		((JPanel)getContentPane()).setPreferredSize(new Dimension(840, 560));
		contentPane.setLayout(new BorderLayout(5, 10));

        JPanel jPanel1 = new JPanel();
        contentPane.add(jPanel1, BorderLayout.CENTER);
        jPanel1.setLayout(new BorderLayout(4, 0));

        JPanel treePane = new JPanel();
        jPanel1.add(treePane, "West");
        treePane.setLayout(new BorderLayout(0, 3));
        treePane.setBorder(new TitledBorder(catalog.getString("DataView")));

        // With a column view the tree is built from both objects; without one it is built from the
        // working copy only.
        if(columnView == null)
            dataViewTree = new DataViewTree(dataView);
        else
            dataViewTree = new DataViewTree(dataView, columnView);
            JScrollPane treeScroller = new JScrollPane(dataViewTree);
        treePane.add(treeScroller, BorderLayout.CENTER);
        treeScroller.setPreferredSize(new Dimension(220, 100));
        // Every selection change goes through dataViewTreeSelectionListener, which commits the old
        // pane, switches the card and resets the buttons.
        dataViewTree.addTreeSelectionListener(dataViewTreeSelectionListener);
        
        JToolBar toolBar = new JToolBar();
        treePane.add(toolBar, "North");
        toolBar.setFloatable(false);
        
        // The five toolbar buttons start enabled; their state is first set by
        // checkControlButtonEnabled after a selection change.
        addButton = new JButton(new ImageIcon(getClass().getResource("/fendato/report/design/images/addview.gif")));
        toolBar.add(addButton);
        addButton.setToolTipText(catalog.getString("Add"));
       
        addButton.addActionListener(addActionListener);
        
        removeButton = new JButton(new ImageIcon(getClass().getResource("/fendato/report/design/images/removeview.gif")));
        toolBar.add(removeButton);
        removeButton.setToolTipText(catalog.getString("Delete"));
       
        removeButton.addActionListener(removeActionListener);
        
        moveupButton = new JButton(new ImageIcon(getClass().getResource("/fendato/report/design/images/moveup.gif")));
        toolBar.add(moveupButton);
        moveupButton.setToolTipText(catalog.getString("Move Up"));
        
        moveupButton.addActionListener(moveupActionListener);
         
        movedownButton = new JButton(new ImageIcon(getClass().getResource("/fendato/report/design/images/movedown.gif")));
        toolBar.add(movedownButton);
        movedownButton.setToolTipText(catalog.getString("Move Down"));
       
        movedownButton.addActionListener(movedownActionListener);
       
        renameButton = new JButton(new ImageIcon(getClass().getResource("/fendato/report/design/images/rename.gif")));
        toolBar.add(renameButton);
        renameButton.setToolTipText(catalog.getString("Rename"));
        
        renameButton.addActionListener(renameActionListener);
        
        // Each pane is added under a card name, and the selection listener shows panes by these
        // exact strings, so renaming a card here needs the same change in its show() call.
        centerCardPane = new JPanel();
        jPanel1.add(centerCardPane, "Center");
        centerCardLayout = new CardLayout();
        centerCardPane.setLayout(centerCardLayout);

        // Four ViewListPane instances serve the four folder nodes; the other panes edit single
        // views and receive the DesignFilterContext.
        conditionFolderPane = new ViewListPane(catalog.getString("Condition List"));
        centerCardPane.add(conditionFolderPane, "ConditionFolder");
        
        conditionAttrEditPane = new ConditionAttrEditPane();
        conditionAttrEditPane.setContext(context);
        centerCardPane.add(conditionAttrEditPane, "Condition");

        columnViewFolderPane = new ViewListPane(catalog.getString("ColumnView List"));
        centerCardPane.add(columnViewFolderPane, "ColumnViewFolder");

        columnViewEditPane = new ColumnViewEditPane();
        columnViewEditPane.setContext(context);
        centerCardPane.add(columnViewEditPane, "ColumnView");
        
        groupFolderPane = new ViewListPane(catalog.getString("Group List"));
        centerCardPane.add(groupFolderPane, "ColumnViewGroupFolder");

        normalEditPane = new NormalEditPane();
        normalEditPane.setContext(context);
        centerCardPane.add(normalEditPane, "Normal");
        
        // The Normal, Crosstab and Chart panes correspond to SummaryView types 1, 2 and 3 in
        // updateTreePathPane and the selection listener.
        crosstabEditPane = new CrosstabEditPane();
        crosstabEditPane.setContext(context);
        centerCardPane.add(crosstabEditPane, "Crosstab");
       
        chartEditPane = new ChartEditPane();
        chartEditPane.setContext(context);
        centerCardPane.add(chartEditPane, "Chart");
        
        aggregateFolderPane = new ViewListPane(catalog.getString("Summary List"));
        centerCardPane.add(aggregateFolderPane, "ColumnViewSummaryFolder");

        summaryViewEditPane = new SummaryViewEditPane();
        summaryViewEditPane.setContext(context);
        centerCardPane.add(summaryViewEditPane, "SummaryView");
        
        // OK commits through update(); Cancel only disposes, which drops the clone.
        JPanel commandPanel = new CommandPanel();
        contentPane.add(commandPanel, BorderLayout.SOUTH);
        
        JButton okBt = null;
        commandPanel.add(okBt = new JButton(catalog.getString("OK")));
        
        okBt.addActionListener(okListener);
        

        JButton cancelBt = null;
        commandPanel.add(cancelBt = new JButton(catalog.getString("Cancel")));
        
        cancelBt.addActionListener(cancelListener);
        dataViewTree.addMouseListener(mouseListener);
        
        // The popup offers add, delete and rename with the same listeners as the toolbar; moving
        // is available only on the toolbar. The items' enabled state is copied from the buttons at
        // the end of checkControlButtonEnabled.
        popupmenu = new JPopupMenu();
        addM = new JMenuItem(catalog.getString("New View"));
        removeM = new JMenuItem(catalog.getString("Delete"));
        renameM = new JMenuItem(catalog.getString("Rename"));
        popupmenu.add(addM);
        popupmenu.add(removeM);
        popupmenu.add(renameM);
        dataViewTree.add(popupmenu);         
        addM.addActionListener(addActionListener);
        removeM.addActionListener(removeActionListener);
        renameM.addActionListener(renameActionListener);
        
        // Closing the window is routed to the listener below, which disposes like Cancel and does
        // not call update().
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e)
            {
                CustomDataViewDialog.this.dispose();
            }
        });
	}
	
	/*
	 * Populate the data view tree.
	 */
	public void populate()
	{
	    // init does not call this, so filling the tree from the working copy waits until a caller
	    // does.
	    dataViewTree.populate();
	}

	/*
	 * Update settings to dataView of selectedTreeNode node
	 */
	public void update()
	{
	    // Commits the pane of the currently selected node first, since panes write back only when
	    // the selection leaves a node; without this the edits still on screen would be lost.
	    updateTreePathPane(dataViewTree.getSelectionPath());
	    // Runs before anything is read from dataView below, so whatever the tree writes into the
	    // working copy is included.
	    dataViewTree.update();
	    
	    selectedDataView.setName(dataView.getName());
	    // The source attribute is cloned so that the caller and the working copy don't share one
	    // object; a null source is passed on as null.
	    SourceAttr sourceAttr = dataView.getSourceAttr();
	    if(sourceAttr == null)
	        selectedDataView.setSourceAttr(null);
	    else
	    selectedDataView.setSourceAttr((SourceAttr)sourceAttr.clone());
	    selectedDataView.setDescription(dataView.getDescription());
	    
	    // Views are copied by position: index i of the working copy goes to index i of the
	    // caller's view, which keeps none of its own.
	    selectedDataView.clear();
	    for(int i = 0; i < dataView.getConditionViewCount(); i++)
	        selectedDataView.setConditionView(dataView.getConditionView(i), i);
	    for (int i = 0; i < dataView.getColumnViewCount(); i++)
            selectedDataView.setColumnView(dataView.getColumnView(i), i);
	}
	
	/**
	 * Add rename listener.
	 */
	public void addRenameListener(RenameListener listener)
	{
	    // Listeners are kept in a Vector, so adding the same listener twice makes it notified
	    // twice.
	    renameListeners.addElement(listener);
	}
	
	/**
	 * Remove rename listener.
	 */
	public void removeRenameListener(RenameListener listener)
	{
	    // removeElement drops only the first occurrence of a listener that was added more than
	    // once.
	    renameListeners.removeElement(listener);
	}

	/**
	 * Invoke when a view was renamed.
	 */
	protected void fireRenameEvent(String oldName, String newName, String identifier)
	{
	    // The identifier lets listeners tell which data view and which kind of view was renamed,
	    // for example "Orders:ColumnView".
	    RenameEvent event = 
	        new RenameEvent(this, oldName, newName, identifier);
	    
	    // Listeners are called in the order they were added, on the thread that fires the event.
	    for(int i = 0; i < renameListeners.size(); i++)
	    {
	        RenameListener listener = (RenameListener)renameListeners.elementAt(i);
	        listener.valueChanged(event);
	    }
	}
	
	/**
	 * Writes the editor pane's contents back into the view object held by the given node; this is
	 * how edits reach the working copy. The selection listener passes the path being left, and
	 * update() passes the current one. A null path, or a folder node whose user object is a
	 * String, changes nothing.
	 */
	private void updateTreePathPane(TreePath preTreePath)
    {
        if(preTreePath != null)
        {
            DefaultMutableTreeNode preNode = (DefaultMutableTreeNode)preTreePath.getLastPathComponent();
            Object preObject = preNode.getUserObject();
            if(preObject instanceof ConditionView)
            {
                conditionAttrEditPane.update((ConditionView)preObject);
            }
            else if(preObject instanceof ColumnView)
            {
                columnViewEditPane.update((ColumnView)preObject);
            }
            else if(preObject instanceof SummaryView)
            {
                SummaryView summaryView = (SummaryView)preObject;
                // The type chooses the pane as in the selection listener: 1 Normal, 2 Crosstab, 3
                // Chart; any other value leaves the view unchanged.
                int type = summaryView.getType();
                if(type == 1)
                    normalEditPane.update(summaryView);
                else if(type == 2)
                    crosstabEditPane.update(summaryView);
                else if(type == 3)
                    chartEditPane.update(summaryView);
            }
            else if(preObject instanceof AggregateFieldsView)
                summaryViewEditPane.update((AggregateFieldsView)preObject);
            else if(preObject instanceof String)
            {
                ;
            }
        }
    }
	
	/*
	 * Check whether the name is duplicated. If it is duplicated , show a warning message 
	 */
	private boolean checkName(String name, TreeNode parentNode)
	{
	    // Returns true when no child of parentNode holds a view with this name, using
	    // case-sensitive equals; otherwise shows an error naming it and returns false. Children
	    // that are not AbstractViews count as having the empty name, which add and rename never
	    // pass because they reject empty names first. The node being renamed is itself among the
	    // children, so renaming to its current name also reports a duplicate.
	    boolean dup = false;
	    int count = parentNode.getChildCount();
	    for(int i = 0; i < count; i++)
        {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)parentNode.getChildAt(i);
            Object object = node.getUserObject();
            String oldName = "";
            if(object instanceof AbstractView)
                oldName = ((AbstractView)object).getName();

            if(oldName.equals(name))
            {
                dup = true;
                break;
            }
        }
	    if(dup)
        {
            GuiTool.showMessageDialog(this, catalog.getString("designer.dataview.custom.nameExists", name),
                        catalog.getString("Error"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
	}
	
	/**
	 * Sets the enabled state of the five buttons from the current selection. Everything is
	 * disabled first, so only the cases below turn buttons back on: any view node allows add,
	 * delete and rename, plus moving toward a side that has a sibling. A folder node allows only
	 * add.
	 */
	private void checkControlButtonEnabled()
	{
	    addButton.setEnabled(false);
        removeButton.setEnabled(false);
        moveupButton.setEnabled(false);
        movedownButton.setEnabled(false);
        renameButton.setEnabled(false);
        
	    TreePath treePath = dataViewTree.getSelectionPath();

	    // With no selection all buttons stay off, and the menu items keep whatever state they had.
	    if(treePath == null) 
	        return;
        DefaultMutableTreeNode node = null;
        Object object = null;
        node = (DefaultMutableTreeNode)treePath.getLastPathComponent();
        object = node.getUserObject();
        if(object instanceof ConditionView 
                || object instanceof ColumnView
                || object instanceof SummaryView
                || object instanceof AggregateFieldsView)
        {
            addButton.setEnabled(true);
            removeButton.setEnabled(true);
            
            renameButton.setEnabled(true);

            DefaultMutableTreeNode parentNode =
                (DefaultMutableTreeNode)node.getParent();

            // getChildBefore returns null for the first child, which keeps Move Up disabled;
            // getChildAfter likewise keeps Move Down disabled for the last child. The move
            // listeners depend on this.
            TreeNode beforeNode = parentNode.getChildBefore(node);
            if(beforeNode != null)
            {
                moveupButton.setEnabled(true);
            }

            TreeNode afterNode = parentNode.getChildAfter(node);
            if(afterNode != null)
            {
                movedownButton.setEnabled(true);
            }
        }
        else if(object instanceof String) 
        {
            addButton.setEnabled(true);
        }
        // Menu items follow the buttons so both entry points allow the same actions.
        addM.setEnabled(addButton.isEnabled());
        removeM.setEnabled(removeButton.isEnabled());
        renameM.setEnabled(renameButton.isEnabled());
	}

/////////////////////////////////////////////////////////////////////////////
// Listeners of mouse and action
//	
	private TreeSelectionListener dataViewTreeSelectionListener = new TreeSelectionListener()
    {
        public void valueChanged(TreeSelectionEvent e)
        {
            // The old lead path is the node being left. Its pane is committed before the same pane
            // instance may be repopulated for the new node, for example when moving from one
            // column view to another.
            TreePath preTreePath = e.getOldLeadSelectionPath();
            updateTreePathPane(preTreePath);
            // getPath returns the first changed path; when it is null, no card is shown and the
            // buttons are not rechecked.
            TreePath treePath = e.getPath();
            if(treePath == null) return;

            DefaultMutableTreeNode node =
                (DefaultMutableTreeNode)treePath.getLastPathComponent();
            Object object = node.getUserObject();

            // Condition and column view panes get the working copy's source attribute, read
            // through the tree.
            if(object instanceof ConditionView) 
            {
                conditionAttrEditPane.populate(dataViewTree.getDataView().getSourceAttr(),(ConditionView) object);
                centerCardLayout.show(centerCardPane, "Condition");
            }
             else if(object instanceof ColumnView) 
            {
                columnViewEditPane.populate(dataViewTree.getDataView().getSourceAttr(),(ColumnView) object);
                centerCardLayout.show(centerCardPane, "ColumnView");
            }
            else if(object instanceof SummaryView
                     || object instanceof AggregateFieldsView) 
            {
                // Group and summary nodes sit two levels under their column view (column view,
                // folder, view), so the grandparent supplies the column selection. If the
                // grandparent is not a ColumnView, the panes get null.
                ColumnSelectionAttr columnSelectionAttr = null;
                // Without a grandparent no pane is populated, and the previous card stays visible.
                if(node != null 
                        && node.getParent() != null
                        && node.getParent().getParent() != null)
                {
                    Object parentObject = null;
                    parentObject = ((DefaultMutableTreeNode) 
                            node.getParent().getParent()).getUserObject();
                    if(parentObject instanceof ColumnView)
                    {
                        ColumnView columnView = (ColumnView)parentObject;
                        columnSelectionAttr = columnView.getColumnSelectionAttr();
                    }
                    if(object instanceof SummaryView)
                    {
                        SummaryView summaryView = (SummaryView)object;
                        int type = summaryView.getType();
                        // Types other than 1, 2 and 3 populate no pane and switch no card.
                        if(type == 1)
                        {
                            normalEditPane.populate(
                                    dataViewTree.getDataView().getSourceAttr(), summaryView, columnSelectionAttr);
                            centerCardLayout.show(centerCardPane, "Normal");
                        }
                        else if(type == 2)
                        {
                            crosstabEditPane.populate(
                                    dataViewTree.getDataView().getSourceAttr(), summaryView, columnSelectionAttr);
                            centerCardLayout.show(centerCardPane, "Crosstab");
                        }
                        else if(type == 3)
                        {
                            chartEditPane.populate(
                                    dataViewTree.getDataView().getSourceAttr(), summaryView, columnSelectionAttr);
                            centerCardLayout.show(centerCardPane, "Chart");
                        }
                    }
                    else if(object instanceof AggregateFieldsView)
                    {
                        centerCardLayout.show(centerCardPane, "SummaryView");
                        AggregateFieldsView summaryView = (AggregateFieldsView)object;
                        summaryViewEditPane.populate(
                                dataViewTree.getDataView().getSourceAttr(), summaryView, columnSelectionAttr);
                    }
                }
            }
            else if(object instanceof String) 
            {
                // Folder nodes hold their name as a String, compared against DataViewTree's folder
                // constants to pick one of the four list panes; an unmatched string switches no
                // card.
                String name = (String)object;
                if(name.equals(DataViewTree.ConditionFolderName))
                {
                    conditionFolderPane.populate(node);
                    centerCardLayout.show(centerCardPane, "ConditionFolder");
                }
                else if(name.equals(DataViewTree.ColumnViewFolderName))
                {
                    columnViewFolderPane.populate(node);
                    centerCardLayout.show(centerCardPane, "ColumnViewFolder");
                }
                else if(name.equals(DataViewTree.ColumnViewGroupFolderName))
                {
                    groupFolderPane.populate(node);
                    centerCardLayout.show(centerCardPane, "ColumnViewGroupFolder");
                }
                else if(name.equals(DataViewTree.ColumnViewSummaryFolderName))
                {
                    aggregateFolderPane.populate(node);
                    centerCardLayout.show(centerCardPane, "ColumnViewSummaryFolder");
                }
            }
            // Runs for every non-null selection, after the card switch, so the buttons always
            // match the node now shown.
            checkControlButtonEnabled();
        }
    };
    
	private ActionListener addActionListener = new ActionListener()
	{
	    // Creates a view next to the selected view or inside the selected folder. The first block
	    // maps the selection to a catalog label and flags group views. The second block builds the
	    // node, whose name is checked against its new siblings before insertion.
	    public void actionPerformed(ActionEvent evt)
	    {
	        TreePath treePath = dataViewTree.getSelectionPath();
	        if(treePath == null) return;
	        DefaultMutableTreeNode node = (DefaultMutableTreeNode)treePath.getLastPathComponent();
            Object object = node.getUserObject();
            String typeLabel = "";
            String keyName = "";
            // True only for group views, which need a GroupNameDialog to also choose Normal,
            // Crosstab or Chart.
            boolean type = false;
            if(object instanceof ConditionView)
            {
                // A selected condition view uses the key "Condition View" while the condition
                // folder uses "Condition"; only the prompt text differs.
                keyName = "Condition View";
                typeLabel = catalog.getString(keyName);
            }
             else if(object instanceof ColumnView)
            {
                keyName = "Column View";
                typeLabel = catalog.getString(keyName);
            }
            else if(object instanceof SummaryView)
            {
                keyName = "Column View Group";
                typeLabel = catalog.getString(keyName);
                type = true;
            }
            else if(object instanceof AggregateFieldsView)
            {
                keyName = "Column View Summary";
                typeLabel = catalog.getString(keyName);
            }
            else if(object instanceof String)
            {
                String name = (String)object;
                if(name.equals(DataViewTree.ConditionFolderName))
                {
                    keyName = "Condition";
                    typeLabel = catalog.getString(keyName);
                }
                else if(name.equals(DataViewTree.ColumnViewFolderName))
                {
                    keyName = "Column View";
                    typeLabel = catalog.getString(keyName);
                }
                else if(name.equals(DataViewTree.ColumnViewGroupFolderName))
                {
                    keyName = "Column View Group";
                    typeLabel = catalog.getString(keyName);
                    type = true;
                }
                else if(name.equals(DataViewTree.ColumnViewSummaryFolderName))
                {
                    keyName = "Column View Summary";
                    typeLabel = catalog.getString(keyName);
                }
            }

            Object newName = null;
            // Stays 1 unless the group dialog supplies another value; it is read only for group
            // views.
            int groupType = 1;
            if(type)
            {
                // prompt returns null on Cancel or window close, which ends the add without
                // changes.
                GroupNameDialog inputDialog = new GroupNameDialog(typeLabel);
                newName = inputDialog.prompt();
                if(newName == null) 
                    return;
                groupType = inputDialog.getGroupType();
            }
            else
            {
                // Other kinds get a plain input dialog for the name; its result is checked for
                // null just below.
                newName = GuiTool.showInputDialog(CustomDataViewDialog.this, 
                            catalog.getString("designer.dataview.custom.inputNew", typeLabel), 
                                catalog.getString("New View"), 
                                JOptionPane.QUESTION_MESSAGE);
           
            }
            
            if(newName == null) 
                return;
            // An empty name is refused with a message, while a name of only spaces is accepted.
            if(newName.toString().length() == 0)
            {
                GuiTool.showMessageDialog(CustomDataViewDialog.this, typeLabel + " " + 
                    catalog.getString("name can not be null."));
                return;
            }

            DefaultMutableTreeNode newNode = null;
            DefaultMutableTreeNode parentNode = null;
            // With a view node selected, the new node becomes its sibling under the same parent;
            // with a folder selected, it becomes a child of that folder.
            if(object instanceof ConditionView)
            {
                newNode = new DefaultMutableTreeNode(new ConditionView(newName.toString()));
                parentNode = (DefaultMutableTreeNode)node.getParent();
            }
            else if(object instanceof ColumnView)
            {
                // A new column view gets its own group and summary folder nodes, giving the
                // grandparent layout that the selection listener expects for the views added
                // later.
                newNode = new DefaultMutableTreeNode(new ColumnView(newName.toString()));
                newNode.add(new DefaultMutableTreeNode(
                        DataViewTree.ColumnViewGroupFolderName));
                newNode.add(new DefaultMutableTreeNode(
                        DataViewTree.ColumnViewSummaryFolderName));
                parentNode = (DefaultMutableTreeNode)node.getParent();
            }
            else if(object instanceof SummaryView)
            {
                SummaryView newSummaryView = new SummaryView(newName.toString());
                 newSummaryView.setType(groupType);
                // Only type 1 gets a GroupAttr; types 2 and 3, crosstab and chart, both get a
                // CrosstabAttr.
                if(groupType == 1)
                    newSummaryView.setSummaryAttr(new GroupAttr());
                else
                    newSummaryView.setSummaryAttr(new CrosstabAttr());
                newNode = new DefaultMutableTreeNode(newSummaryView);
                parentNode = (DefaultMutableTreeNode)node.getParent();
            }
            else if(object instanceof AggregateFieldsView)
            {
                newNode =  new DefaultMutableTreeNode(new AggregateFieldsView(newName.toString()));
                parentNode = (DefaultMutableTreeNode)node.getParent();
            }
            else if(object instanceof String)
            {
                String name = (String)object;
                if(name.equals(DataViewTree.ConditionFolderName))
                {
                    newNode = new DefaultMutableTreeNode(new ConditionView(newName.toString()));
                    parentNode = node;
                }
                else if(name.equals(DataViewTree.ColumnViewFolderName))
                {
                    newNode = new DefaultMutableTreeNode(new ColumnView(newName.toString()));
                    newNode.add(new DefaultMutableTreeNode(
                            DataViewTree.ColumnViewGroupFolderName));
                    newNode.add(new DefaultMutableTreeNode(
                           DataViewTree.ColumnViewSummaryFolderName));
                    parentNode = node;
                }
                else if(name.equals(DataViewTree.ColumnViewGroupFolderName))
                {
                    SummaryView newSummaryView = new SummaryView(newName.toString());
                    newSummaryView.setType(groupType);
                    if(groupType == 1)
                        newSummaryView.setSummaryAttr(new GroupAttr());
                    else
                        newSummaryView.setSummaryAttr(new CrosstabAttr());
                    newNode =  new DefaultMutableTreeNode(newSummaryView);
                    parentNode = node;
                }
                else if(name.equals(DataViewTree.ColumnViewSummaryFolderName))
                {
                    newNode =  new DefaultMutableTreeNode(new AggregateFieldsView(newName.toString()));
                    parentNode = node;
                }
            }
            
            // A duplicate name ends the add after the warning, and the new node is discarded.
            boolean noDup = checkName(newName.toString(), parentNode);
            if(!noDup)
                return;
            
            // add appends as the last child, so a folder holding A and B becomes A, B, New.
            parentNode.add(newNode);

            ((DefaultTreeModel) dataViewTree.getModel()).reload(parentNode);

            // The reload above tells the model that the parent's subtree changed so the tree
            // redraws it. Selecting the new node then fires the selection listener to show its
            // pane.
            dataViewTree.selectTreeNode(newNode);
            checkControlButtonEnabled();
	    }
	};
	
	private ActionListener removeActionListener = new ActionListener()
    {
        public void actionPerformed(ActionEvent evt)
        {
            TreePath treePath = dataViewTree.getSelectionPath();
            if(treePath == null) return;
            
            // Nothing changes unless the user confirms with Yes.
            int ret = GuiTool.showConfirmDialog(
            		CustomDataViewDialog.this, 
            		catalog.getString("designer.dataview.custom.removeSelectedNode"),
                      "Remove",
                      JOptionPane.YES_NO_OPTION,
                      JOptionPane.QUESTION_MESSAGE);
            if(ret != JOptionPane.YES_OPTION)
                return;

            DefaultMutableTreeNode node = (DefaultMutableTreeNode)
                treePath.getLastPathComponent();
            Object object = node.getUserObject();

            DefaultMutableTreeNode parentNode =
                (DefaultMutableTreeNode)node.getParent();

            // The next selection is chosen before removal, while the node is still a child: next
            // sibling, else previous sibling, else the parent. Removing the only view in a folder
            // therefore selects the folder.
            TreeNode willNode = parentNode.getChildAfter(node);

            if(willNode == null) {
                willNode = parentNode.getChildBefore(node);

                if(willNode == null) {
                    willNode = parentNode;
                }
            }

            // Removes the node with its subtree, so a column view goes together with its group and
            // summary views.
            parentNode.remove(node);

            ((DefaultTreeModel) dataViewTree.getModel()).reload(parentNode);

            // Selecting willNode shows its pane through the selection listener and resets the
            // buttons.
            dataViewTree.selectTreeNode(willNode);
            checkControlButtonEnabled();
        }
    };
    
	private ActionListener moveupActionListener = new ActionListener()
    {
        public void actionPerformed(ActionEvent evt)
        {
            TreePath treePath = dataViewTree.getSelectionPath();
            if(treePath == null) return;

            DefaultMutableTreeNode node = (DefaultMutableTreeNode)
                treePath.getLastPathComponent();
            Object object = node.getUserObject();

            DefaultMutableTreeNode parentNode =
                (DefaultMutableTreeNode)node.getParent();

            // Moves the node up by taking its previous sibling out and reinserting it right after
            // the node. With children A, B, C and C selected: B is removed, C is now at index 1,
            // and B goes back in at 2, giving A, C, B. A previous sibling must exist, which Move
            // Up's enabled state ensures.
            DefaultMutableTreeNode beforeNode = (DefaultMutableTreeNode)
                parentNode.getChildBefore(node);

            parentNode.remove(beforeNode);

            parentNode.insert(beforeNode, 
                              parentNode.getIndex(node) + 1);

            ((DefaultTreeModel) dataViewTree.getModel()).reload(parentNode);

            // The same node is reselected after the reload so its pane stays shown and the buttons
            // follow its new position.
            dataViewTree.selectTreeNode(node);
            checkControlButtonEnabled();
        }
    };
    
	private ActionListener movedownActionListener = new ActionListener()
    {
        public void actionPerformed(ActionEvent evt)
        {
            TreePath treePath = dataViewTree.getSelectionPath();
            if(treePath == null) return;

            DefaultMutableTreeNode node = (DefaultMutableTreeNode)
                treePath.getLastPathComponent();
            Object object = node.getUserObject();

            DefaultMutableTreeNode parentNode =
                (DefaultMutableTreeNode)node.getParent();

            // Mirror of move up: the next sibling is taken out and reinserted at the node's index,
            // which pushes the node one place down. With A, B, C and A selected: B is removed, A
            // stays at index 0, and B is inserted at 0, giving B, A, C. A next sibling must exist,
            // as Move Down's enabled state ensures.
            DefaultMutableTreeNode afterNode = (DefaultMutableTreeNode)
                parentNode.getChildAfter(node);

            parentNode.remove(afterNode);

            parentNode.insert(afterNode, parentNode.getIndex(node));

            ((DefaultTreeModel) dataViewTree.getModel()).reload(parentNode);

            dataViewTree.selectTreeNode(node);
            checkControlButtonEnabled();
        }
    };
    
	private ActionListener renameActionListener = new ActionListener(){
            public void actionPerformed(ActionEvent evt){
                TreePath treePath = dataViewTree.getSelectionPath();
                if(treePath == null) return;

                DefaultMutableTreeNode node = (DefaultMutableTreeNode)
                    treePath.getLastPathComponent();
                Object object = node.getUserObject();
                String oldName = "";
                if(object instanceof AbstractView)
                    oldName = ((AbstractView)object).getName();

                // An input-taking option pane whose text field starts with the current name; a
                // folder node starts with an empty name.
                JOptionPane pane = new JOptionPane(catalog.getString("designer.dateview.custom.renameTo", oldName), JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION);
                pane.setWantsInput(true);
                pane.setInitialSelectionValue(oldName);

                // createDialog returns a modal dialog, so show() blocks until it closes and the
                // input is read only afterwards.
                JDialog dialog = pane.createDialog(CustomDataViewDialog.this, catalog.getString("Rename"));
                dialog.show();
                // If no input was committed, the pane still holds JOptionPane.UNINITIALIZED_VALUE,
                // a String constant. toString() of a String returns the same object, so the
                // identity check below catches it.
                Object renameObject = pane.getInputValue();
                String newName = renameObject.toString();

                if(newName == null || newName == JOptionPane.UNINITIALIZED_VALUE)
                    return;

                // An empty name is refused with a message and nothing is renamed.
                if(newName.length() == 0)
                {
                    GuiTool.showMessageDialog(CustomDataViewDialog.this, catalog.getString("designer.dataview.custom.nameCannotNull"));
                    return;
                }
                
                DefaultMutableTreeNode parentNode =
                    (DefaultMutableTreeNode)node.getParent();
                // The siblings checked are the children of the node's parent, the node itself
                // included.
                boolean noDup = checkName(newName, parentNode);
                //if dup, return;
                if(!noDup)
                    return;
                
                // The event identifier is the working copy's name plus the kind of view, for
                // example "Orders:SummaryView" for a group view. Listeners hear of the rename at
                // once, before update() copies anything into the caller's view.
                String identifier = dataView.getName();
                // A folder node falls through with no rename and no event, but it is still
                // reloaded and reselected.
                if(object instanceof ConditionView)
                {
                    ((ConditionView)object).setName(newName);
                    fireRenameEvent(oldName, newName, identifier + ":ConditionView");
                }
                else if(object instanceof ColumnView)
                {
                    ((ColumnView)object).setName(newName);
                    fireRenameEvent(oldName, newName, identifier + ":ColumnView");
                }
                else if(object instanceof SummaryView)
                {
                    ((SummaryView)object).setName(newName);
                    fireRenameEvent(oldName, newName, identifier + ":SummaryView");
                }
                else if(object instanceof AggregateFieldsView)
                {
                    ((AggregateFieldsView)object).setName(newName);
                    fireRenameEvent(oldName,newName, identifier + ":AggregateFieldsView");
                }
                else if(object instanceof String)
                {
                    
                }

                ((DefaultTreeModel) dataViewTree.getModel()).reload(node);

                // The reload of the node above refreshes how the renamed node is drawn;
                // reselecting it keeps its pane and buttons current.
                dataViewTree.selectTreeNode(node);
                checkControlButtonEnabled();
            }

        };

    /**
     * Popup triggers arrive on mouse press on some platforms and on release on others, so both
     * handlers run the same check. The row under the pointer is selected first so the menu actions
     * act on it; a click outside any row shows no menu.
     */
    MouseListener mouseListener = new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
            if(e.isPopupTrigger())
            {
                int x = e.getX();
                int y = e.getY();
                int row = dataViewTree.getRowForLocation(x, y);
                if(row >= 0){
                    dataViewTree.setSelectionRow(row);
                    popupmenu.show(dataViewTree,x,y);
                 }
            }
      }

      public void mouseReleased(MouseEvent e) {
        mousePressed(e);
      }
    }; 

    private ActionListener okListener = new ActionListener()
    {
        public void actionPerformed(ActionEvent e)
        {
            // Copies the working copy back into the caller's view before the dialog is disposed.
            update();

            CustomDataViewDialog.this.dispose();
        }
    };
    
    private ActionListener cancelListener = new ActionListener()
    {
        public void actionPerformed(ActionEvent e)
        {
            // Disposing without update() discards every change in the clone; rename events already
            // sent are not withdrawn.
            CustomDataViewDialog.this.dispose();
        }
    };
    
//////////////////////////////////////////////////////////////////////////////
//
	private class GroupNameDialog extends JDialog
    {
        /**
         * Modal dialog that asks for a group name and its type; label is the localized kind shown
         * in the prompt. Normal is preselected, and the three radio buttons share a ButtonGroup,
         * so exactly one type is chosen.
         */
        public GroupNameDialog(String label)
        {
            // Owned by the outer dialog, so it stays in front of it.
            super(CustomDataViewDialog.this);
            setModal(true);
        
            setTitle(catalog.getString("New View"));
            getContentPane().setLayout(new BorderLayout(5, 8));
        
            JPanel cpPanel = new JPanel();
            cpPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
            cpPanel.add(new JLabel(catalog.getString(
                "common.groupNameLabel", label)));
            // The inner class's field initializers run before this constructor body, so
            // retultField and the radio buttons already exist here.
            cpPanel.add(retultField);
            getContentPane().add(cpPanel, BorderLayout.NORTH);
            
            JPanel cPanel = new JPanel();
            cPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
            normalRadioButton.setSelected(true);
            
            cPanel.add(normalRadioButton);
            cPanel.add(crosstabRadioButton);
            cPanel.add(chartRadioButton);
            
            getContentPane().add(cPanel, BorderLayout.CENTER);
            ButtonGroup group = new ButtonGroup();
            group.add(normalRadioButton);
            group.add(crosstabRadioButton);
            group.add(chartRadioButton);
            
            JPanel buttonPanel = new CommandPanel();
            
            JButton okBt = new JButton(catalog.getString("OK"));
            JButton cancelBt = new JButton(catalog.getString("Cancel"));
    
            okBt.addActionListener(okListener);
            cancelBt.addActionListener(cancelListener);
        
            buttonPanel.add(okBt);
            buttonPanel.add(cancelBt);
        
            getContentPane().add(buttonPanel, BorderLayout.SOUTH);
            
            retultField.requestFocus();
            // Pressing Enter in the field confirms, like OK.
            retultField.addActionListener(okListener);
        }
        
        /*
         * Show the dialog, return the entered string if ok is pushed.
         */
        public String prompt()
        {
            // Tool.show displays the dialog, and ok is read after it returns. ok is true only if
            // OK or Enter closed the dialog, so Cancel or closing the window yields null. An empty
            // field confirmed with OK gives the empty string, which the add listener refuses.
            Tool.show(this);
            return ok ? retultField.getText() : null;
        }
        
        /*
         * get Column View Group type: 1 Normal, 2 Crosstab, 3 Chart
         */
        public int getGroupType()
        {
            if(crosstabRadioButton.isSelected())
                return 2;
            else if(chartRadioButton.isSelected())
                return 3;
            else
                return 1;
        }
        
        /**
         * Sets ok before disposing so prompt() can tell a confirmation from a Cancel.
         */
        ActionListener okListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ok = true;
                dispose();
            }
        };
    
        ActionListener cancelListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        };
        
        JTextField retultField = new JTextField(15);
        JRadioButton normalRadioButton = new JRadioButton(catalog.getString("Normal"));
        JRadioButton crosstabRadioButton = new JRadioButton(catalog.getString("Crosstab"));
        JRadioButton chartRadioButton = new JRadioButton(catalog.getString("Chart"));
        /**
         * Starts false and is set only by okListener; the add listener creates a new
         * GroupNameDialog for each prompt.
         */
        boolean ok = false;
    }
/////////////////////////////////////////////////////////////////////////////
//
	private DataView dataView;
	/**
	 * dataView is the working clone edited through the tree and panes; selectedDataView is the
	 * caller's object, written back to only in update().
	 */
	private DataView selectedDataView;

	/**
	 * Tree nodes hold the view objects themselves as user objects, or a String for folder nodes,
	 * and every listener reads the selection from this tree.
	 */
	private DataViewTree dataViewTree;	
	/**
	 * Cards are switched by name through centerCardLayout, using the names given in init.
	 */
	private JPanel centerCardPane;
	private CardLayout centerCardLayout;

	private JButton addButton;
	private JButton removeButton;
	private JButton moveupButton;
	private JButton movedownButton;
	private JButton renameButton;
    private JPopupMenu popupmenu;
    private JMenuItem addM;
	private JMenuItem removeM;
    private JMenuItem renameM;
	private ViewListPane conditionFolderPane;
	private ConditionAttrEditPane conditionAttrEditPane;
	private ViewListPane columnViewFolderPane;
	private ColumnViewEditPane columnViewEditPane;
	private ViewListPane groupFolderPane;
	private NormalEditPane normalEditPane;
	private CrosstabEditPane crosstabEditPane;
	private ChartEditPane chartEditPane;
	private ViewListPane aggregateFolderPane;
	private SummaryViewEditPane summaryViewEditPane;
	
	/**
	 * Holds RenameListener instances, which fireRenameEvent notifies in insertion order.
	 */
	private Vector renameListeners = new Vector();
	/**
	 * Supplies localized titles, labels and messages by key, some of them filled with one
	 * argument.
	 */
	private Catalog catalog = Catalog.getCatalog();
}
