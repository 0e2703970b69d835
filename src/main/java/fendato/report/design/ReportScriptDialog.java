/*
 * Provides a Swing dialog for editing report scripts: an element's script and onClick handler, a
 * report's onLoad, onInit, onPageBreak and onPrint handlers, a table or field script, or a named
 * function in the shared script library. A tree on the left lists either the design's elements or
 * the library's functions, and a tabbed folder on the right holds one ReportScriptPanel per script
 * kind; the dialog type decides which tabs exist. Selecting a tree node first calls update() to
 * write pending editor text back to its element, report or library, and only then loads the new
 * target. In function mode, a "scriptfunction" lock repository keyed by "js_" plus the function
 * name controls who may edit a function. Closing prompts for unsaved changes, stores the explorer
 * state and window size in DesignEnv, and detaches the lock and library listeners.
 */
package fendato.report.design;

import fendato.report.FieldElement;
import fendato.report.FormElement;
import fendato.report.LibManager;
import fendato.report.ReportElement;
import fendato.report.ReportLog;
import fendato.report.ReportSheet;
import fendato.report.StylePage;
import fendato.report.TableElement;
import fendato.report.TableLens;
import fendato.report.event.PageBreakEvent;
import fendato.report.event.SelectionEvent;
import fendato.report.internal.ReportScriptEnv;
import fendato.util.Tool;
import fendato.util.gui.Common2D;
import fendato.util.gui.DesignEnv;
import fendato.util.gui.GuiTool;
import fendato.util.gui.ScriptDialog;
import fendato.util.gui.ScriptPanel;
import fendato.util.team.Lock;
import fendato.util.team.LockChangeEvent;
import fendato.util.team.LockChangeListener;
import fendato.util.team.LockRepository;
import fendato.util.team.LockRequest;
import fendato.util.team.LockServant;
import fendato.util.team.TeamUtil;
import fendato.widget.ImageTreeCellRenderer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Script dialog.
 */
public class ReportScriptDialog extends ScriptDialog {
    /**
     * Type codes passed to the constructor and to setDialogType; they pick the tabs that are shown
     * and the object update() writes to.
     */
    public static int ELEMENT = 1;
    public static int REPORT = 2;
    public static int TABLE = 3;
    public static int FUNCTION = 4;
    public static int BEAN = 5;

    /**
     * Create a report script dialog.
     */
    public ReportScriptDialog(Component parent, ReportSheet report, int type) {
	// parent is kept because several listeners repaint it after selections and lock changes.
	super(parent);
	this.parent = parent;
	setReport(report);

	// Function mode swaps in a panel whose check() skips blank text and otherwise validates it
	// through checkFunction with the current function name.
	if(type == FUNCTION) {
	    if(parent instanceof ScriptLibDialog) {
		lockServant = ((ScriptLibDialog)parent).lockServant;
	    }

	    scriptTF = new ReportScriptPanel() {
	    	public void check() throws Exception {
		    if(getText() == null || getText().trim().length() == 0) {
			return;
		    }

		    if(env != null) {
			env.checkFunction(ReportScriptDialog.this.getFunction(), getText());
		    }
		}
	    };

	    // Called again because scriptTF was just replaced, so the new panel also needs the
	    // report's script env and element.
	    setReport(report);
	    scriptTF.setTitle("Script Function");

	    lib = LibManager.getManager();
	    // populate rebuilds the JTree, so it is queued with invokeLater instead of running in the
	    // listener; exceptions from queuing are dropped.
	    lib.addRefreshedListener(refreshListener = new PropertyChangeListener() {
		    public void propertyChange(final PropertyChangeEvent event) {
			try {
			    SwingUtilities.invokeLater(new Runnable()  {
				public void run() {
				    populate();
				}
			    });
			} catch(Exception ex) {}
		    }
		});

	    // The first tree follows the library's enumeration order, with one leaf per function under
	    // a root labelled treeRootVal; populate later rebuilds it sorted.
	    Enumeration scripts = lib.getScripts();

	    funcroot = new FunctionTreeNode(treeRootVal);

	    while(scripts.hasMoreElements()) {
		String o = (String)scripts.nextElement();
		funcroot.add(new FunctionTreeNode(o));
	    }

  	    etree.setModel(funcMD = new DefaultTreeModel(funcroot));

	    // select any script function locked by the current user
	    Object found = null;
	    // Every visible row is checked, the root included, and the lock key is built from the
	    // node's text. Because setSelectionPath replaces the selection, the last row locked by
	    // this user wins. treeListener is not attached yet, so this selection does not trigger
	    // update or locking.
	    for(int i = 0; i < etree.getRowCount(); i++) {
		TreePath path = etree.getPathForRow(i);
		Object obj = null;
		Object[] path1 = path.getPath();
		if((obj = path1[path1.length-1]) != null) {
		    String nodeName = obj.toString();
		    Lock lock = lockRep.getLock("scriptfunction", getScriptName(nodeName));

		    if(lock != null && TeamUtil.checkUser("scriptfunction", getScriptName(nodeName))) {
			etree.setSelectionPath(path);
		    }
		}
	    }

	    // The renderer shows lock images, and lockChangeListener repaints the tree whenever the
	    // repository's locks change.
	    etree.setCellRenderer(new TeamTreeCellRenderer(TeamUtil.getGreenLockImage()));
	    etree.addMouseListener(mouseListener);
	    lockRep.addLockChangeListener(lockChangeListener);
	    }
	else if(parent instanceof DesignPane) {
	    // Element mode builds the tree from the design pane with filtering off; elemFilterListener
	    // later rebuilds it with the toggle's state.
	    model = new ScriptElementTreeModel((DesignPane)parent, false);
	    etree.setModel(model);
	    etree.setCellRenderer(ReportTreeModel.createRenderer());
	}

	// this.type starts at 0 and none of the five constants above is 0, so for them this first call
	// always builds the tabs and the title.
	setDialogType(type);

	// TABLE and SQL show only the folder and have no tree or split pane.
	if(type == TABLE || type == SQL) {
	    getContentPane().add(folder, BorderLayout.CENTER);
	}
	else {
	    JScrollPane escroller = new JScrollPane(etree);
	    escroller.setMinimumSize(new Dimension(0, 0));

	    spliter.setLeftComponent(escroller);
	    spliter.setRightComponent(folder);
	    // A divider at 0 hides the tree; setOptions applies the stored explorer preference later.
	    spliter.setDividerLocation(0);
	    spliter.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY,
		spliterListener);

	    getContentPane().add(spliter, BorderLayout.CENTER);
	}

	explorerB = Common2D.createToolButton(
	    getClass(), "images/scriptexplorer.gif", false);
	explorerB.setToolTipText(catalog.getString("Explorer"));
	explorerB.addActionListener(explorerListener);
	// The explorer toggle only means something when the split pane exists, so it is disabled for
	// TABLE and SQL.
	explorerB.setEnabled(type != TABLE && type != SQL);
	bar.add(explorerB);
  	elemFilterB = Common2D.createToolButton(
	    getClass(), "images/toggletree.gif", false);
	elemFilterB.setToolTipText(catalog.getString("Filter Script Elements"));
	elemFilterB.addActionListener(elemFilterListener);
	// spliterListener enables this toggle once the divider moves past 1 pixel, which means the
	// tree is visible.
	elemFilterB.setEnabled(false);
	bar.add(elemFilterB);

	bar.add(new JSeparator(JSeparator.VERTICAL) {
	    public Dimension getMaximumSize() {
		// The width is capped at 7 so the toolbar does not stretch the separator.
		return new Dimension(7, 25);
	    }
	});

 	cancelB = new JButton(catalog.getString("Close"));
	cancelB.setBorder(null);
	cancelB.setToolTipText(catalog.getString("Cancel"));
	cancelB.addMouseListener(Common2D.armListener);
 	bar.add(new JLabel("  "));
	bar.add(cancelB);

	cancelB.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		// closeTF goes through close(), which can refuse to close when the save prompt is
		// cancelled.
		closeTF();
	    }
	});

  	// Added only after the initial lock-based selection, so that selection does not run update()
  	// or request a lock.
  	etree.addTreeSelectionListener(treeListener);

 	getContentPane().add(bar, BorderLayout.NORTH);
	ToolTipManager.sharedInstance().registerComponent(etree);
	etree.getSelectionModel().setSelectionMode(
	    TreeSelectionModel.SINGLE_TREE_SELECTION);
	// Needs explorerB, so it must run after the button is created above.
	setOptions();

	// Ctrl+F opens the search options. Ctrl+S runs the save listener with a null event and
	// consumes the key so later listeners treat it as handled.
	Common2D.addKeyListener(getContentPane(), new KeyAdapter() {
	    public void keyPressed(KeyEvent e) {
		if(e.isControlDown()) {
		    if(e.getKeyCode() == KeyEvent.VK_F) {
			searchOptionListener.actionPerformed(null);
		    }
		    else if(e.getKeyCode() == KeyEvent.VK_S) {
			saveListener.actionPerformed(null);
			e.consume();
		    }
		}
	    }
	});
    }

    public Dimension getPreferredSize() {
	// Computed once and cached. It uses the "WxH" size that dispose stored, and otherwise falls
	// back to 800x580.
	if(psize == null) {
	    psize = DesignEnv.getDimension("script.dialog.size");

	    if(psize == null) {
		psize = new Dimension(800, 580);
	    }
	}

	return psize;
    }

    /**
     *  Set the support script tree and operator tree in the ScriptPanel
     *  @param isSqlScript if the script for sql should set the relative trees
     */
    protected void setScriptTrees(boolean isSqlScript) {
	// Only SQL scripts get the SQL function and operator trees; with false the panel keeps
	// whatever trees it already has.
	if(isSqlScript) {
	    String[] functionTree = {"/fendato/report/design/sqlFunctions.tree"};
	    scriptTF.setFunctionTree(functionTree);
	    String[] operatorTree = {"/fendato/report/design/sqlOperators.tree"};
	    scriptTF.setOperatorTree(operatorTree);
	}
    }

    /**
     * Set the dialog type.
     */
    public void setDialogType(int type) {
	// Nothing happens when the type is unchanged, so repeated calls do not rebuild the tabs or
	// move focus. The title shows the element's ID unless the type is REPORT or no element is set;
	// for example, ELEMENT with element "Text1" gives "Script: Text1", and TABLE with no element
	// gives the Field label.
	if(this.type != type) {
	    this.type = type;
	    setTitle(catalog.getString("Script") + ": " +
		(type == REPORT || elem == null ? 
		 (type == TABLE || type == SQL ? catalog.getString("Field") : 
		 catalog.getString("Report")) : elem.getID()));
 	    // The tab order fixes the indexes that setElement uses. ELEMENT with the Server component
 	    // is 0 Script, 1 onClick, 2 onClick Range. The report types are 0 onLoad, 1 onInit, 2
 	    // onPageBreak, 3 onPrint, and BEAN stops after index 1.
 	    folder.removeAll();

	    if(type == TABLE || type == SQL || type == FUNCTION) {
		folder.add(scriptTF, catalog.getString("Script"));
	    }
  	    else if(type == ELEMENT) {
		folder.add(scriptTF, catalog.getString("Script"));

		if(Tool.isComponentAvailable("Server")) {
		    folder.add(onClickTF, catalog.getString("onClick"));
		    folder.add(rangepane, catalog.getString("onClick Range"));
		}
	    }
	    else {
		folder.add(onLoadTF, catalog.getString("onLoad"));
		folder.add(onInitTF, catalog.getString("onInit"));

		if(type != BEAN) {
		    folder.add(onPageBreakTF, catalog.getString("onPageBreak"));
		    folder.add(onPrintTF, catalog.getString("onPrint"));
		}
	    }

	    // Index 0 exists here because each branch above adds at least one tab.
	    folder.getComponentAt(0).requestFocus();
	}
    }

    /**
     * Show the dialog for certain component.
     * @param listener additional GUI listener besides ok/cancel listener.
     */
    public void show(ReportElement obj, ActionListener listener) {
	// setElement loads the texts, and the filter listener then rebuilds the element tree with the
	// current toggle state before the dialog is shown.
	this.listener = listener;

	setElement(obj);

	elemFilterListener.actionPerformed(null);

	super.show(listener);
    }

    /**
     * Close the dialog.
     */
    public boolean close() {
	if(scriptTF.isChanged() || onClickTF.isChanged() ||
	   onLoadTF.isChanged() || onInitTF.isChanged() ||
	   onPageBreakTF.isChanged() || onPrintTF.isChanged()) {
	    // Yes saves first and No closes without saving; any other answer keeps the dialog open and
	    // returns false.
	    int ret = GuiTool.showConfirmDialog(this, catalog.getString("common.saveChange"));

	    if(ret == JOptionPane.YES_OPTION) {
		okListener.actionPerformed(null);
	    }
	    else if(ret != JOptionPane.NO_OPTION) {
		return false;
	    }
	}

	// Stored as "true" or "false", which setOptions reads back the next time the dialog opens.
	DesignEnv.setProperty("script.explorer", explorerB.isSelected() + "");

	if(table != null) {
	   scriptenv.remove("field");
	}

	dispose();
	return true;
    }

    public void dispose() {
	// All six editors are disposed whatever the type, and listeners are removed so the shared lock
	// repository and library stop calling back into this dialog.
	scriptTF.dispose();
	onClickTF.dispose();
	onLoadTF.dispose();
	onInitTF.dispose();
	onPageBreakTF.dispose();
	onPrintTF.dispose();
	
	lockRep.removeLockChangeListener(lockChangeListener);

	if(lib != null) {
	    // lib is set only in function mode, so it is null for the other types.
	    lib.removeRefreshedListener(refreshListener);
	}

	// save the current size
	Dimension size = getSize();
	// Written as "WxH", for example "800x580", for getPreferredSize to read.
	DesignEnv.setProperty("script.dialog.size",
	    size.width + "x" + size.height);

	super.dispose();
    }

    /**
     * Set report for script.
     */
    public void setReport(ReportSheet report) {
	// All six panels share the report's script env. The two event objects give the onPageBreak and
	// onClick editors an event of the type their scripts receive.
	this.report = report;
	scriptenv = report.getScriptEnv();

	ReportElement o = null;
	new StylePage(new Dimension(500, 500));

	PageBreakEvent pbe =
	    new PageBreakEvent("", "id", new Rectangle(), "id1st", new Rectangle(),
		true, false);

	onPageBreakTF.setEventObject(pbe);

	SelectionEvent se =
	    new SelectionEvent("selection", "id", new Point(),
			       1, null);
	onClickTF.setEventObject(se);

	scriptTF.setScriptEnv(scriptenv);
	onLoadTF.setScriptEnv(scriptenv);
	onInitTF.setScriptEnv(scriptenv);
	onClickTF.setScriptEnv(scriptenv);
	onPageBreakTF.setScriptEnv(scriptenv);
	onPrintTF.setScriptEnv(scriptenv);
    }

    public void setScript(String text) {
	scriptTF.setText(text);
    }

    public String getScript() { return scriptTF.getText(); }

    /**
     * Set element for script.
     */
    public void setElement(ReportElement obj) {
	// A null element means the report itself; the title follows the same rule as in setDialogType.
	elem = obj;
	setTitle(catalog.getString("Script") + ": " +
			  (type == REPORT || obj == null ? 
		 	(type == TABLE || type == SQL ? catalog.getString("Field") : 
				catalog.getString("Report")) : obj.getID()));

	// Each null handler is shown as an empty string. The first tab whose script exists is
	// selected, checked in the order onLoad, onInit, onPageBreak, onPrint, and the tab-count
	// guards keep the code from selecting a missing tab. For example, with only onPageBreak set on
	// a non-BEAN report, tab 2 is chosen. If no script exists, the selection stays where it was.
	if(obj == null) {
	    String script = report.getOnLoad();
	    onLoadTF.setText(script == null ? "" : script);
	    script = report.getOnInit();
	    onInitTF.setText(script == null ? "" : script);
	    script = report.getOnPageBreak();
	    onPageBreakTF.setText(script == null ? "" : script);
	    script = report.getOnPrint();
	    onPrintTF.setText(script == null ? "" : script);

	    if(report.getOnLoad() != null == true) {
		folder.setSelectedIndex(0);
	    }
	    else if(report.getOnInit() != null && folder.getTabCount() > 1) {
		folder.setSelectedIndex(1);
	    }
	    else if(report.getOnPageBreak() != null && type != BEAN && folder.getTabCount() > 2) {
		folder.setSelectedIndex(2);
	    }
	    else if(report.getOnPrint() != null && type != BEAN && folder.getTabCount() > 3) {
		folder.setSelectedIndex(3);
	    }
	}
	else {
	    String script = obj.getScript();
	    scriptTF.setText(script == null ? "" : script);
	    script = obj.getOnClick();
	    onClickTF.setText(script == null ? "" : script);

	    if(Tool.isComponentAvailable("Server")) {
		// This assumes the three-tab ELEMENT layout is in place, so setDialogType(ELEMENT) must
		// run first. The onClick Range tab is enabled only for table elements.
		folder.setEnabledAt(2, obj instanceof TableElement);

		if(obj.getScript() == null && (obj.getOnClick() != null ||
					       obj instanceof FieldElement)) {
		    folder.setSelectedIndex(1);
		}
	    }

	    // Form elements are tables too, but they are excluded from the range pane.
	    if(obj instanceof TableElement && !(obj instanceof FormElement)) {
		rangepane.setElement((TableElement)obj);
	    }

	    // The script tab wins when the element has a script. Otherwise onClick is chosen if it is
	    // set, then tab 1 for a field element, then tab 0. For example, a FieldElement with no
	    // scripts on a server install gets tab 1.
	    if(obj.getScript() != null) {
		folder.setSelectedIndex(0);
	    }
	    // the onClick tab is there only with the Server component
	    else if(obj.getOnClick() != null && folder.getTabCount() > 1) {
		folder.setSelectedIndex(1);
	    }
	    else {
		folder.setSelectedIndex(obj instanceof FieldElement && folder.getTabCount() > 1 ? 1 : 0);
	    }
	}

	// Every panel gets the element, null included.
	scriptTF.setElement(obj);
	onLoadTF.setElement(obj);
	onInitTF.setElement(obj);
	onClickTF.setElement(obj);
	onPageBreakTF.setElement(obj);
	onPrintTF.setElement(obj);
    }

    /**
     * Update script.
     * @return true if the scripts have been updated.
     */
    public boolean update() {
	// Same as update(true), so the library locks held by the current user are released before a
	// function is saved.
	return update(true);
    }

    /**
     * Update script.
     * @param unlock whether unlock the function script.
     * @return true if the scripts have been updated.
     */
    public boolean update(boolean unlock) {
	// Blank text is stored as null. The script is written before onClick is checked, so if onClick
	// fails the element keeps the new script but not the new onClick.
	if(type == ELEMENT && elem != null) {
            if(elem instanceof TableElement) {
		// The range pane is applied before any check, so its edits are stored even when a script
		// check fails.
		rangepane.update();
            }

	    if(!check(scriptTF)) {
		return false;
	    }

	    String script = scriptTF.getText();
	    elem.setScript(script.trim().length() == 0 ? null : script);

	    if(!check(onClickTF)) {
		return false;
	    }

	    script = onClickTF.getText();
	    elem.setOnClick(script.trim().length() == 0 ? null : script);
	}
	else if(type == FUNCTION && function != null) {
	    if(!check(scriptTF)) {
		return false;
	    }

	    boolean newitem = false;

	    // The library is refreshed first so the comparison below uses current contents. changed is
	    // true when the function is missing or its text differs, and only then is the library
	    // saved. For example, a new function "total" is missing, so it is saved and a "total" node
	    // is appended to the root.
	    try {
		LibManager lib = LibManager.getManager();
		lib.refresh(false);

		// unlock all before setting the script
		Enumeration items = lib.getScripts();

		while(unlock && items.hasMoreElements()) {
		    String nodename = items.nextElement().toString();

		    Lock lock = lockRep.getLock("scriptfunction", getScriptName(nodename));
		    if(lock != null && TeamUtil.checkUser("scriptfunction", getScriptName(nodename))) {
			lockRep.unlock(lock);
		    }
		}

		newitem = lib.getScript(function) == null;

		boolean changed = lib.getScript(function) == null ? true :
		    (!lib.getScript(function).equals(scriptTF.getText()));

		if(changed) {
		    lib.setScript(function, scriptTF.getText());
		    lib.save();
		}

		if(newitem) {
		    funcroot.add(new FunctionTreeNode(function));
		    funcMD.reload();
		}
	    }
	    catch(Exception ex) {
		// A failure here is logged and the method returns false, keeping every changed flag.
		ReportLog.print(ex, ReportLog.GUI_DEBUG);
		return false;
	    }
	}
	else if(type == TABLE || type == SQL || type == FUNCTION) {
	    // FUNCTION reaches this branch only when no function is set, and nothing is written for
	    // it; only TABLE runs a check.
	    if(type == TABLE && getScript() != null) {
		if(!check(scriptTF)) {
		    return false;
		}
	    }
	}
	else {
	    // Each handler is checked and then written in order, so when a later check fails, the
	    // handlers before it are already stored on the report.
	    if(!check(onLoadTF)) {
		return false;
	    }

	    String script = onLoadTF.getText();
	    report.setOnLoad(script.trim().length() == 0 ? null : script);
	    if(!check(onInitTF)) {
		return false;
	    }

	    script = onInitTF.getText();
	    report.setOnInit(script.trim().length() == 0 ? null : script);
	    if(!check(onPageBreakTF)) {
		return false;
	    }

	    script = onPageBreakTF.getText();
	    report.setOnPageBreak(script.trim().length() == 0 ? null : script);
	    if(!check(onPrintTF)) {
		return false;
	    }

	    script = onPrintTF.getText();
	    report.setOnPrint(script.trim().length() == 0 ? null : script);
	}

	// The changed flags are cleared only after success, so close() does not prompt again for text
	// that was already stored.
	scriptTF.setChanged(false);
	onClickTF.setChanged(false);
	onLoadTF.setChanged(false);
	onInitTF.setChanged(false);
	onPageBreakTF.setChanged(false);
	onPrintTF.setChanged(false);

	return true;
    }

    /**
     * Option selection listener.
     */
    ActionListener autoOptionListener = new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		// The option dialog gets this dialog both as its owner and as the target whose options it
		// changes.
		Tool.show(new OptionDialog(ReportScriptDialog.this,
                    ReportScriptDialog.this));
	    }
	};

    /**
     * Expand/Collapse explorer listener.
     */
    ActionListener explorerListener = new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		// Moving the divider fires spliterListener, which enables the filter toggle only when the
		// tree is visible (180 pixels) and disables it when hidden (0).
		if(explorerB.isSelected()) {
		    spliter.setDividerLocation(180);
		}
		else {
		    spliter.setDividerLocation(0);
		}
	    }
	};

    /**
     * Filter script elements.
     */
    ActionListener elemFilterListener = new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		// model is null unless the parent was a DesignPane; its root is that pane, which is reused
		// to rebuild the tree with the toggle's filter state.
		if(model != null) {
		    model = new ScriptElementTreeModel((DesignPane)model.getRoot(),
				elemFilterB.isSelected());
		    etree.setModel(model);
		    etree.setCellRenderer(ReportTreeModel.createRenderer());
		    etree.invalidate();
		    etree.repaint();
		}
	    }
	};

    /**
     * Select element listener.
     */
    TreeSelectionListener treeListener = new TreeSelectionListener() {
	    public void valueChanged(TreeSelectionEvent e) {
		// Deselection events are ignored. This includes the event caused by clearSelection below,
		// so a failed update does not loop.
		if(!e.isAddedPath()) {
		    return;
		}

		Object obj = etree.getLastSelectedPathComponent();

		if(obj instanceof DesignPane) {
		    // Pending edits are written before switching targets. If that fails, the selection is
		    // cleared and the editors keep their current target and text.
		    if(!update()) {
			etree.clearSelection();
			return;
		    }

		    setDialogType(REPORT);
		    setReport(report);
		    setElement(null);
		    etree.invalidate();
		    etree.repaint();
		}
		else if(obj instanceof ReportElement) {
		    if(!update()) {
			etree.clearSelection();
			return;
		    }

		    setDialogType(ELEMENT);
		    setElement((ReportElement)obj);
		    etree.invalidate();
		    etree.repaint();
		}
		else if(type == FUNCTION &&
		   obj instanceof DefaultMutableTreeNode) {
		    // update() releases this user's function locks. A node that has no library script,
		    // such as the root, changes neither the function nor the text.
		    if(!update()) {
			etree.clearSelection();
		    }
		    else {
			DefaultMutableTreeNode fnode =
			    (DefaultMutableTreeNode)obj;
			String fname = (String)fnode.getUserObject();
			LibManager lib = LibManager.getManager();

			String script = lib.getScript(fname);

			if(script != null) {
			    setFunction(fname);
			    setScript(script);
			}

			if(fnode.isLeaf()) {
			    LockRequest req =
			    new LockRequest("scriptfunction",
			    getScriptName(fname),
				TeamUtil.getAddrUser()[0],
				TeamUtil.getAddrUser()[1]);

			    lockServant.reset();
			    lockServant.addLockRequest(req);

			    try {
				// A non-null result from doLock makes the function read-only: the editor and
				// editing buttons are disabled and the method returns before the unlock loop. An
				// exception is logged and leaves the enabled state as it was.
				if(TeamUtil.doLock(lockServant, (Component)e.getSource(), true) != null) {
				    lockServant.reset();
				    scriptTF.setEnabled(false);
				    deleteB.setEnabled(false);
				    cutB.setEnabled(false);
				    copyB.setEnabled(false);
				    pasteB.setEnabled(false);
				    searchOptionB.setEnabled(false);
				    undoB.setEnabled(false);
				    parent.repaint();
				    return;
				}
				else
				{
				    scriptTF.setEnabled(true);
				    deleteB.setEnabled(true);
				    cutB.setEnabled(true);
				    copyB.setEnabled(true);
				    pasteB.setEnabled(true);
				    searchOptionB.setEnabled(true);
				    undoB.setEnabled(true);
				}
			    }
			    catch(Exception ex) {
				ReportLog.print(ex, ReportLog.ERROR);
			    }
			}

			// Releases this user's locks on every function other than the selected one, so at most
			// that one stays locked by this user.
			Enumeration items = lib.getScripts();
			Lock lock = null;

			while(items.hasMoreElements()) {
			    String nodename = null;

			    if(!(nodename = items.nextElement().toString()).equals(fname)
			       && (lock = lockRep.getLock("scriptfunction", getScriptName(nodename))) != null
			       && TeamUtil.checkUser("scriptfunction", getScriptName(nodename))) {
				lockRep.unlock(lock);
			    }
			}

			parent.repaint();

		    }
		    etree.repaint();
		}
	    }
	};

    MouseListener mouseListener = new MouseAdapter() {
	public void mouseClicked(MouseEvent e)
	{
	    // A single click repaints the owning component.
	    if(e.getClickCount() == 1) {
		parent.repaint();
	    }
	}
    };

    PropertyChangeListener spliterListener = new PropertyChangeListener() {
	    public void propertyChange(PropertyChangeEvent e) {
		// The threshold is 1 pixel, so a divider at 0 or 1 counts as a hidden tree.
		boolean enabled = spliter.getDividerLocation() > 1;
		elemFilterB.setEnabled(enabled);
	    }
	};

    private LockChangeListener lockChangeListener = new LockChangeListener() {
	public void lockChanged(LockChangeEvent event) {

	    // Lock changes are applied to the tree on the Swing event thread.
	    SwingUtilities.invokeLater(new Runnable() {
		public void run() {
		    etree.repaint();
		}

		});
	} // method lockChanged
    };

    /**
     * Equality uses the user object plus the last non-null parent, because setParent(null) does
     * not clear par. After populate removes all children, the old lead node still records
     * funcroot, so it equals the new node with the same name under that root.
     */
    private static class FunctionTreeNode extends DefaultMutableTreeNode {
	private Object par;

	public FunctionTreeNode(Object elem) {
	    super(elem);
	}

	public boolean equals(Object fn) {
	    if(!(fn instanceof FunctionTreeNode)) {
		return false;
	    }

	    FunctionTreeNode t = (FunctionTreeNode) fn;

	    return Tool.equals(userObject, t.userObject) &&
		Tool.equals(par, t.par);
	}

	public void setParent(MutableTreeNode p) {
	    super.setParent(p);

	    if(p != null) {
		par = p;
	    }
	}

	/**
	 * Sums the same two hashes that equals compares, so equal nodes get equal codes.
	 */
	public int hashCode() {
	    int code = userObject == null ? 0 : userObject.hashCode();
	    code += par == null ? 0 : par.hashCode();
	    return code;
	}
    }

    /**
     * Label of the function tree's root; the constructor's lock scan also looks up "js_" plus this
     * label.
     */
    final String treeRootVal = catalog.getString("Function");

    private JSplitPane spliter = new JSplitPane();
    private JTree etree = new JTree();

    private JTabbedPane folder = new JTabbedPane();
    private ReportScriptPanel scriptTF = new ReportScriptPanel("Script");
    private ReportScriptPanel onClickTF = new ReportScriptPanel("onClick");
    private ReportScriptPanel onLoadTF = new ReportScriptPanel("onLoad");
    private ReportScriptPanel onInitTF = new ReportScriptPanel("onInit");
    private ReportScriptPanel onPageBreakTF =
	new ReportScriptPanel("onPageBreak");
    private ReportScriptPanel onPrintTF = new ReportScriptPanel("onPrint");
    private OnClickRangePane rangepane = new OnClickRangePane();

    private JToggleButton explorerB, elemFilterB;
    private JButton cancelB = null;
    private DefaultMutableTreeNode funcroot;
    private DefaultTreeModel funcMD;
    private ScriptElementTreeModel model;
    private ReportElement elem;
    private ReportSheet report;
    private TableLens table;
    private ReportScriptEnv scriptenv = null;
    private int type;
    private LockServant lockServant = null;
    /**
     * The repository holds all "scriptfunction" locks; the tree, the renderer and the unlock paths
     * all read from it.
     */
    private LockRepository lockRep = LockRepository.Center.
    				getRepository("scriptfunction");
    private LibManager lib = null;
    private PropertyChangeListener refreshListener;
    private Component parent;
    private Dimension psize;

    class TeamTreeCellRenderer extends ImageTreeCellRenderer
    {
	/**
	 * Each node is drawn with the element icon. A leaf that has a lock gets a green image when the
	 * current user holds it and a red one otherwise, and its tooltip shows the lock. Nodes without
	 * a lock have their image and tooltip cleared.
	 */
	TeamTreeCellRenderer(Image img) {
	    super(img);
	}

	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
		      boolean leaf, int row, boolean hasFocus) {
	    super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

	    setIcon(new ImageIcon(getClass().getResource("images/elemnode.gif")));

	    Lock lock = lockRep.getLock("scriptfunction", getScriptName(value.toString()));

	    if(lock != null && leaf) {
	          if(TeamUtil.checkUser("scriptfunction", getScriptName(value.toString())))
	    	  	setImage(TeamUtil.getGreenLockImage());
		  else
		  	setImage(TeamUtil.getRedLockImage());

		  setToolTipText(lock.toString());
	    }
	    else {
		setImage(null);
		setToolTipText(null);
	    }

	    return this;
	}
    }

    protected void processWindowEvent(WindowEvent e) {
	// When the window is closing, the lock on the selected node is released if this user holds it,
	// and the lock and selection listeners are detached before default handling continues.
	if(e.getID() == WindowEvent.WINDOW_CLOSING) { // window closing
	    Object obj = null;

	    if((obj = etree.getLastSelectedPathComponent()) != null) {
		String fname = obj.toString();
		Lock lock = lockRep.getLock("scriptfunction",
					    getScriptName(fname));

		if(lock != null && TeamUtil.checkUser("scriptfunction",
						      getScriptName(fname))) {
		    lockRep.unlock(lock);
		    lockRep.removeLockChangeListener(lockChangeListener);
		    etree.removeTreeSelectionListener(treeListener);
		}
	    }

	    parent.repaint();
	}

	super.processWindowEvent(e);
    }

    private String getScriptName(String s)
    {
	// Adds the "js_" prefix to build the lock name used for every lookup, for example "total"
	// becomes "js_total".
	return "js_" + s;
    }

    private void closeTF() {
	// If close() refuses because the save prompt was cancelled, no lock is released.
	if(!close()) {
	    return;
	}

  	Object obj = etree.getLastSelectedPathComponent();

	if(obj instanceof DefaultMutableTreeNode) {
	    DefaultMutableTreeNode node = (DefaultMutableTreeNode)obj;
	    Lock lock = null;

	    // Only the selected node's lock is released, and only when the current user holds it.
	    lock = node == null? null : lockRep.getLock("scriptfunction", getScriptName((String)node.getUserObject()));

	    if(lock != null &&
		    TeamUtil.checkUser("scriptfunction",
				       getScriptName((String)node.getUserObject()))) {
		lockRep.unlock(lock);
		lockRep.removeLockChangeListener(lockChangeListener);
	    }

	    parent.repaint();
	}
    }

    protected void populate() {
	// The lead node is kept so the same function can be selected again after the rebuild.
	TreePath leadPath = etree.getLeadSelectionPath();
	DefaultMutableTreeNode leadNode = leadPath == null ? null
	    : (DefaultMutableTreeNode) leadPath.getLastPathComponent();

	Enumeration scripts = lib.getScripts();
	Vector list = new Vector();

	while(scripts.hasMoreElements()) {
	    list.add(scripts.nextElement());
	}

	Object fs[] = new Object[list.size()];
	list.copyInto(fs);
	// The names are sorted with Tool.qsort, and the children are rebuilt under the same root
	// object, which keeps FunctionTreeNode equality working for the old lead node.
	Tool.qsort(fs, true);

	funcroot.removeAllChildren();

	for(int i = 0; i < fs.length; i++) {
	    funcroot.add(new FunctionTreeNode(fs[i]));
	}

	etree.setModel(funcMD = new DefaultTreeModel(funcroot));

	// add the selection back
	etree.removeTreeSelectionListener(treeListener);
	Enumeration iter =
	    ((DefaultMutableTreeNode) etree.getModel().getRoot()).breadthFirstEnumeration();

	while(iter.hasMoreElements()) {
	    DefaultMutableTreeNode child0 =
		(DefaultMutableTreeNode) iter.nextElement();

	    if(child0.equals(leadNode)) {
		etree.addSelectionPath(new TreePath(child0.getPath()));
		break;
	    }
	}

	etree.addTreeSelectionListener(treeListener);
    }

    /**
     * Set the various options.
     */
    public void setOptions()
    {
         // Only the exact text "true" turns an option on. Line numbers default to off, live
         // properties to on, and the explorer to on.
         String showLine = DesignEnv.getProperty("script.line.numbers","false");
	if(showLine.equals("true")) {
	    scriptTF.setShowLineNumbers(true);
	    onClickTF.setShowLineNumbers(true);
	    onLoadTF.setShowLineNumbers(true);
	    onInitTF.setShowLineNumbers(true);
	    onPageBreakTF.setShowLineNumbers(true);
	    onPrintTF.setShowLineNumbers(true);
	}
	else {
	    scriptTF.setShowLineNumbers(false);
	    onClickTF.setShowLineNumbers(false);
	    onLoadTF.setShowLineNumbers(false);
	    onInitTF.setShowLineNumbers(false);
	    onPageBreakTF.setShowLineNumbers(false);
	    onPrintTF.setShowLineNumbers(false);
	}

        String showLive = DesignEnv.getProperty("script.show.live","true");
	if(showLive.equals("true")) {
	    scriptTF.setShowLiveProperties(true);
	    onClickTF.setShowLiveProperties(true);
	    onLoadTF.setShowLiveProperties(true);
	    onInitTF.setShowLiveProperties(true);
	    onPageBreakTF.setShowLiveProperties(true);
	    onPrintTF.setShowLiveProperties(true);
	}
	else {
	    scriptTF.setShowLiveProperties(false);
	    onClickTF.setShowLiveProperties(false);
	    onLoadTF.setShowLiveProperties(false);
	    onInitTF.setShowLiveProperties(false);
	    onPageBreakTF.setShowLiveProperties(false);
	    onPrintTF.setShowLiveProperties(false);
	}

	String explore = DesignEnv.getProperty("script.explorer","true");
	if(explore.equals("true")) {
	    explorerB.setSelected(true);
	    // Runs the listener directly so the divider matches the toggle without a click.
	    explorerListener.actionPerformed(null);
	}
	else {
	    explorerB.setSelected(false);
	    explorerListener.actionPerformed(null);
	}
    }
    public ScriptPanel getCurrentScriptPanel() {
        // The onClick Range tab is not a script panel, so onClickTF is returned for it; every
        // other tab is cast as a ScriptPanel.
        if(folder.getSelectedComponent() instanceof OnClickRangePane) {
            return onClickTF;
        }

        return (ScriptPanel)folder.getSelectedComponent();
    }
}
