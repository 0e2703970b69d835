/*
 * Hosts the report designer inside the IDE as a node viewer for report-file and bean nodes. The
 * constructor checks the install key, sets up the global design runtime and builder, takes the
 * node's buffer and reads the report. It then builds the split viewer (design view plus a property
 * tab) and the element tree for the structure view, and wires the listeners last. Changes in the
 * design pane set the buffer's modified flag and rebuild the tree. Selection flows both ways
 * between tree and pane, and each side removes the other's listener while it pushes a selection
 * across, so the two don't call each other back. The fields area, report, builder and xsession are
 * shared state that many methods read and that initRuntime and initReport must fill first.
 */
package fendato.report.jbuilder;

import com.borland.primetime.ide.Browser;
import com.borland.primetime.ide.Context;
import com.borland.primetime.node.FileNode;
import com.borland.primetime.node.Node;
import com.borland.primetime.node.NodeListener;
import com.borland.primetime.vfs.Buffer;
import com.borland.primetime.vfs.BufferListener;
import com.borland.primetime.vfs.BufferUpdater;
import com.borland.primetime.viewer.AbstractNodeViewer;

import fendato.report.BeanSheet;
import fendato.report.LibManager;
import fendato.report.ReportElement;
import fendato.report.ReportSheet;
import fendato.report.StyleSheet;
import fendato.report.TabularSheet;
import fendato.report.XSessionManager;
import fendato.report.design.DesignPane;
import fendato.report.design.DesignRuntime;
import fendato.report.design.PreviewFrame;
import fendato.report.design.ReportTreeModel;
import fendato.report.design.action.DesignAction;
import fendato.report.design.action.PanelAction;
import fendato.report.design.ide.IDEDesignView;
import fendato.report.design.ide.SRProject;
import fendato.report.internal.BaseElement;
import fendato.report.internal.DesignSession;
import fendato.report.ReportLog;
import fendato.report.internal.StyleCore;
import fendato.report.io.Builder;
import fendato.uql.XFactory;
import fendato.uql.builder.XBuildView;
import fendato.uql.builder.XBuilder;
import fendato.util.Catalog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class DesignerPaneAddin extends AbstractNodeViewer implements BufferListener, NodeListener {
    /**
     * Registered on area by initListeners. The buffer's modified flag follows the pane's isChanged
     * result, and only a real change rebuilds the tree. The null checks cover nodes that are
     * neither bean nor report-file nodes, where no buffer is taken.
     */
    ActionListener changeListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent ev) {
            if( DesignerPaneAddin.this.getDesignPane().isChanged() ) {
                if( DesignerPaneAddin.this.buffer != null )
                    DesignerPaneAddin.this.buffer.setModified(true);
                updateStructurePane();
            }
            else if( DesignerPaneAddin.this.buffer != null ) {
                DesignerPaneAddin.this.buffer.setModified(false);
            }
        }
    };
    /**
     * Pushes the tree selection into the design pane, then refreshes the property panel.
     * itemSelectionAction detaches this listener while it sets tree paths itself.
     */
    TreeSelectionListener treeListener = new TreeSelectionListener() {
        @Override
        public void valueChanged(TreeSelectionEvent e) {
            treeSelectionAction();
            updatePropertyPanel();
        }
    };
    /**
     * The tree is rebuilt first so that itemSelectionAction selects paths on the new elementMap
     * and its fresh model, not on the discarded one.
     */
    ItemListener itemListener = new ItemListener() {
        @Override
        public void itemStateChanged(ItemEvent e) {
            updateStructurePane();
            itemSelectionAction();
            updatePropertyPanel();
        }
    };

    /**
     * Resolves the active project's path to an absolute file-system path, which SRProject.initEnv
     * uses as its environment root.
     */
    public static String getCurrentProjectHome(Browser browser) {
        return browser.getActiveProject().getProjectPath().
                getFileObject().getAbsolutePath();
    }
    public DesignerPaneAddin(Context context) {
        super(context);

        Browser browser = context.getBrowser();

        // With an invalid key the constructor returns before anything is built. viewerPanel and
        // structurePane stay null, so createViewerComponent and createStructureComponent return
        // null.
        if (!SRInstallKey.getSRInstallKey(browser).isValidKey()) {
            return;
        }

        // Set before the setup steps so that any ReportLog output they produce goes through the
        // IDE error delegate.
        ReportLog.setDelegate(new JBuilderError());

        try
        {
            // The environment must exist before the runtime starts. Any exception from these three
            // steps is shown and construction goes on, so initReport still runs, possibly with no
            // buffer.
            SRProject.initEnv(getCurrentProjectHome(browser));
            initRuntime();
            initBuffer();
        }
        catch (Exception exx)
        {
            JBuilderError.showErrorMessage(exx);
            exx.printStackTrace();
        }

        // initReport must come first because buildViewerPanel and initListeners depend on report
        // and area. buildViewerPanel already builds the structure pane once, and the call after it
        // replaces structurePane and elementMap again.
        initReport();
        buildViewerPanel();
        buildStructurePane();
        initListeners();

        System.gc();
    }
    public String getViewerTitle() {
        return Catalog.getString("Report Designer");
    }

  //---------------------------------------Buffer Listener--------------------------------------
    @Override
    public void bufferChanged(Buffer param,BufferUpdater upd) {
    }
    /**
     * These buffer callbacks, like bufferChanged above, do nothing. Edits reach the buffer through
     * changeListener setting its modified flag.
     */
    @Override
    public void bufferLoaded(Buffer param) {
    }
    @Override
    public void bufferSaving(Buffer param) {
    }
    @Override
    public void bufferStateChanged(Buffer param,int state,int event) {
    }
    /**
     * Detaches from the old node and buffer first, then attaches to whatever node the context now
     * holds and takes that node's buffer.
     */
    @Override
    public void nodeRenamed(Node node) {
        flushBuffer();
        addBufferToNode();
    }

//--------------------------------------Node viewer implementation-----------------------------------
    public JComponent createViewerComponent() {
        // Built once in the constructor; this is null when the install key check returned early.
        return viewerPanel;
    }

    public JComponent createStructureComponent() {
        // This is the pane from construction. updateStructurePane later builds new ones and hands
        // them to the structure view directly.
        return structurePane;
    }
  public Buffer getBuffer() {
    return buffer;
  }

    /**
     * Reads the buffer passed in, not the buffer field.
     */
    public byte[] getBufferContent(final Buffer buffer)
    {
        return buffer.getContent();
    }

    /**
     * Taken from the owning project of the context's node; null when there is no context.
     */
    public String getEncoding() {
        if (super.context != null)
            return super.context.getNode().getProject().getEncoding();
        else
            return null;
    }

//---------------------------------------Class implementation-------------------------------------
    /**
     * Detach this viewer from the current node and buffer and drop the buffer.
     */
    private void flushBuffer() {
        // The node listener is removed even when no buffer is held, and the buffer field is
        // cleared either way.
        super.context.getNode().removeNodeListener(this);

        if( buffer != null )
            buffer.removeBufferListener(this);

        buffer = null;
    }
    /**
     * When the node is neither type, buffer is still null from flushBuffer and addBufferListener
     * throws. The catch absorbs that and leaves the viewer with no buffer.
     */
    private void addBufferToNode() {
        try {
            Node node = super.context.getNode();
            if(super.context.getNode() instanceof StyleReportFileNode) {
                StyleReportFileNode snode = (StyleReportFileNode)node;
                snode.addNodeListener(this);
                buffer = snode.getBuffer();
            } else if(super.context.getNode() instanceof BeanNode) {
                BeanNode bnode = (BeanNode)node;
                bnode.addNodeListener(this);
                buffer = bnode.getBuffer();
            }
            buffer.addBufferListener(this);
        }
        catch (Exception e) {
            //Trouble adding listener
        }
    }

    /**
     * Only takes the node's buffer and registers no listener; addBufferToNode is the path that
     * also listens.
     */
    private void initBuffer() throws IOException {
        Node node = super.context.getNode();
        if(node instanceof BeanNode)
        {
            buffer = ((BeanNode)super.context.getNode()).getBuffer();
        }
        else if(node instanceof StyleReportFileNode){
            buffer = ((StyleReportFileNode)super.context.getNode()).getBuffer();
        }
    }
    /**
     * Reads the report for the node and creates the design pane that matches its sheet class. It
     * then replaces the builder and gives the pane a design session, and finally marks the report
     * as design-time.
     */
    private void initReport() {
        if(super.context.getNode() instanceof BeanNode){
            BeanNode bnode = (BeanNode)super.context.getNode();
            beanName = bnode.getName();

            if(beanName != null) {
                report = LibManager.getManager().getBean(beanName);
                if(report != null && report instanceof BeanSheet) {
                    area = new JBBeanDesignPane();
                }
                // addPane receives area even when the bean is missing or not a BeanSheet and area
                // is still null.
                bnode.addPane(area);
            }
        }
        else if(super.context.getNode() instanceof StyleReportFileNode) {
            StyleReportFileNode srf = (StyleReportFileNode)super.context.getNode();
            if(srf != null) {
                          // The file's absolute path feeds the input stream, and its parent
                          // directory's path is passed to builder.read.
                          String filename =
                          ((FileNode)srf).getUrl().getFileObject().getAbsolutePath();
                          String path =
                          ((FileNode)srf).
                          getUrl().getParent().getFileObject().getAbsolutePath();
                          // This local Builder is a different type from the XBuilder field and
                          // shadows nothing outside this block. The later builder assignment
                          // refers to the field.
                          Builder builder = null;
                          try {
                              builder =
                              Builder.getBuilder(Builder.TEMPLATE,
                                                 new
                                                 FileInputStream(filename));
                          }
                          catch(FileNotFoundException e) {
                              // A missing file shows the message and leaves builder null, so the
                              // branch below falls back to an empty TabularSheet.
                              JBuilderError.
                              showErrorMessage(Catalog.
                                               getString("The file you attempted to open does not exist"));
                          }
                          if(builder != null) {
                              try {
                                  report = builder.read(path);
            }
                              catch(Exception e) {
                                  // A failed read is replaced by a new TabularSheet, so the
                                  // designer opens an empty tabular report instead of failing.
                                  report = new TabularSheet();
                              }
            } else {
                              report = new TabularSheet();
            }

                          // The pane class follows the sheet class. A sheet matching none of the
                          // three leaves area null, and getDesignPane then returns null.
                          if(report != null && report instanceof BeanSheet) {
                              area = new
                              JBBeanDesignPane();
                          } else if(report != null && report instanceof StyleSheet) {
                              area = new
                              JBStyleDesignPane();
                          } else if(report != null && report instanceof TabularSheet) {
                              area = new
                            JBTabularDesignPane();
                              String el = report.getProperty("edit.layout");
                              // Only the exact string "true" turns on edit layout; for example
                              // "TRUE" or a missing property leaves it off.
                              if(el != null && el.equals("true")) {
                                  area.
                                  setEditLayout(true);
                              }
                          }
                          srf.addPane(area);
            }
        }

        try {
            // Replaces the builder set in initRuntime. If the constructor throws, the message is
            // shown and the field keeps its previous value, because the assignment never happens.
            builder = new XBuilder(XFactory.getRepository());
        }
        catch(Exception e) {
            JBuilderError.showErrorMessage(e.toString());
        }

        // Applied only when area has been set above, because getDesignPane casts it, and builder
        // has been created.
        if(getDesignPane() != null && builder != null) {
            getDesignPane().setDesignSession(new DesignSession(builder.getRepository(),
                                                        builder.getSession()));
        }

        // Requires the report to be a StyleCore, since the cast is unconditional.
        if(getReport() != null) {
            ((StyleCore)getReport()).setDesignTime(true);
        }
    }

    /**
     * Installs a process-wide DesignRuntime whose methods read this viewer's fields at call time,
     * so later reassignment of builder or xsession is seen by every caller.
     */
    protected void initRuntime() {
        DesignRuntime.setRuntime(new DesignRuntime() {
            @Override
            public XSessionManager getSessionManager() {
                return xsession;
            }
            @Override
            public void restart() {
                try
                {
                    // Rebuilds the builder, then repoints the session manager at its new
                    // repository and session. The library reload runs even when builder is null.
                    // Any exception becomes an error message.
                    if(builder != null)
                    {
                        builder.restart();
                        xsession.setDataService(builder.getRepository());
                        xsession.setSession(builder.getSession());
                    }

                    LibManager.getManager().reload();
                }
                catch(Exception e)
                {
                    JBuilderError.showErrorMessage(e.toString());
                }
            }
            @Override
            public XBuildView getBuilder() {
                return builder;
            }
            @Override
            public void setStatus(String mes) {
                // Writes to the active browser's status view, which need not be the browser owning
                // this viewer.
                Browser.getActiveBrowser().getStatusView().setText(mes);
            }
            @Override
            public void setEnabled() {
            }
            @Override
            public void setSelected(Object target, boolean sel) {
                try {
                    // The target is matched by identity against action instances looked up by
                    // class, with each class loaded once and cached. HeaderTool and Header map to
                    // ab1, Body maps to ab2, and FooterTool and Footer map to ab3. Any other
                    // target is cast to AbstractButton; a non-button throws ClassCastException,
                    // which is logged. A missing class raises NoClassDefFoundError, which this
                    // catch does not handle.
                    if(target == DesignAction.findAction(headerToolActionClass!=null? headerToolActionClass :(headerToolActionClass=loadClass("fendato.report.design.action.HeaderToolAction")))) {
                        PanelAction.ab1.setSelected(sel);
                    }
                    else if(target == DesignAction.findAction(bodyActionClass!=null? bodyActionClass :(bodyActionClass=loadClass("fendato.report.design.action.BodyAction")))) {
                        PanelAction.ab2.setSelected(sel);
                    }
                    else if(target == DesignAction.findAction(footerToolActionClass!=null? footerToolActionClass :(footerToolActionClass=loadClass("fendato.report.design.action.FooterToolAction")))) {
                        PanelAction.ab3.setSelected(sel);
                    }
                    else if(target == DesignAction.findAction(headerActionClass!=null? headerActionClass :(headerActionClass=loadClass("fendato.report.design.action.HeaderAction")))) {
                        PanelAction.ab1.setSelected(sel);
                    }
                    else if(target == DesignAction.findAction(footerActionClass!=null? footerActionClass :(footerActionClass=loadClass("fendato.report.design.action.FooterAction")))) {
                        PanelAction.ab3.setSelected(sel);
                    }
                    else {
                        ((AbstractButton)target).setSelected(sel);
                    }
                }
                catch(Exception e) {
                    ReportLog.print(e);
                }
            }
            @Override
            public boolean isSelected(Object target) {
                try {
                    // Mirrors setSelected with the same mapping. A failed cast is logged, and
                    // false is returned.
                    if(target == DesignAction.findAction(headerToolActionClass!=null? headerToolActionClass :(headerToolActionClass=loadClass("fendato.report.design.action.HeaderToolAction")))) {
                        return PanelAction.ab1.isSelected();
                    }
                    else if(target == DesignAction.findAction(bodyActionClass!=null? bodyActionClass :(bodyActionClass=loadClass("fendato.report.design.action.BodyAction")))) {
                        return PanelAction.ab2.isSelected();
                    }
                    else if(target == DesignAction.findAction(footerToolActionClass!=null? footerToolActionClass :(footerToolActionClass=loadClass("fendato.report.design.action.FooterToolAction")))) {
                        return PanelAction.ab3.isSelected();
                    }
                    else if(target == DesignAction.findAction(headerActionClass!=null? headerActionClass :(headerActionClass=loadClass("fendato.report.design.action.HeaderAction")))) {
                        return PanelAction.ab1.isSelected();
                    }
                    else if(target == DesignAction.findAction(footerActionClass!=null? footerActionClass :(footerActionClass=loadClass("fendato.report.design.action.FooterAction")))) {
                        return PanelAction.ab3.isSelected();
                    }
                    else {
                        return ((AbstractButton)target).isSelected();
                    }
                }
                catch(Exception e) {
                    ReportLog.print(e);
                }

                return false;
            }
      // Class caches for the lookups above, shared by every instance of this runtime and filled on
      // first use.
      static Class headerToolActionClass;
      static Class bodyActionClass;
      static Class footerToolActionClass;
      static Class headerActionClass;
      static Class footerActionClass;
        });

            // builder and xsession are assigned here, before initReport runs, so getBuilder and
            // getSessionManager in the runtime are set once construction is done. initReport then
            // assigns builder again, and its assignment is kept.
            new Thread(){
                // run is called directly below instead of start, so this body executes on the
                // calling thread and finishes before initRuntime returns.
                @Override
                public void run() {
                    try {
                        builder = new XBuilder(XFactory.getRepository());
                    }
                    catch(Exception e) {
                        JBuilderError.showErrorMessage(e.toString());
                    }

                    // xsession is created only when the builder was built; otherwise it stays null
                    // and getSessionManager returns null.
                    if(builder != null)
                        xsession = new DesignSession(builder.getRepository(), builder.getSession());
                }
            }.run();
        }

    private void buildViewerPanel() {
        viewerPanel = new JSplitPane();
        JComponent displayPanel = new JPanel();
        displayPanel.setLayout(new BorderLayout());
        // Empties the old design view before dropping it, so a rebuild doesn't keep its children
        // attached.
        if( designComp != null )
            designComp.removeAll();

        designComp = null;

        if(report!=null && area!=null) {
            designComp = new IDEDesignView(report, getDesignPane());
            // The designer receives the session built in initRuntime, while initReport gives the
            // design pane its own new session.
            designComp.getDesigner().setDesignSession(xsession);
            designComp.print(report);

            // Keep the header/body/footer toggles in sync with the edit target
            designComp.addItemListener(new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent e) {
                    // ab1 is selected only when the target equals 256, ab2 only at 0 and ab3 only
                    // at 512. Any other target value clears all three.
                    PanelAction.ab1.setSelected(256 ==
                        getDesignPane().getTarget());
                    PanelAction.ab2.setSelected(0 ==
                        getDesignPane().getTarget());
                    PanelAction.ab3.setSelected(512 ==
                        getDesignPane().getTarget());
                }
            });
        }

        if(designComp != null)
            displayPanel.add(designComp, BorderLayout.CENTER);

        // Tab folder--Property panel
        this.folder.setTabPlacement(JTabbedPane.BOTTOM);
        // Swing gives a component one parent, so setRightComponent below moves folder out of
        // displayPanel and into the split pane.
        displayPanel.add(this.folder, BorderLayout.EAST);
        buildStructurePane();
        buildPropertyPanel();
        this.folder.addTab(Catalog.getString("Properties"), null, propertyPanel, Catalog.getString("Properties"));

        this.viewerPanel.setLeftComponent(displayPanel);
        this.viewerPanel.setRightComponent(this.folder);
        this.viewerPanel.setOneTouchExpandable(true);
        this.viewerPanel.setContinuousLayout(true);
    }

    private JScrollPane buildStructurePane() {
        if( this.structurePane != null )
            this.structurePane.removeAll();

        this.structurePane = null;

        if( this.elementMap != null )
            this.elementMap.removeAll();

        this.elementMap = null;

        // Construct the element map tree
        elementMap = new JTree();
        // Contiguous selection lets the user select a run of rows, which treeSelectionAction
        // filters down to report elements.
        elementMap.getSelectionModel().setSelectionMode(TreeSelectionModel.CONTIGUOUS_TREE_SELECTION);

        DesignPane panel = this.getDesignPane();

        // Without a design pane the tree keeps JTree's default sample model and no report
        // renderer.
        if(panel != null) {
            ReportTreeModel tm = new ReportTreeModel(panel, elementMap);
            elementMap.setModel(tm);
            elementMap.setCellRenderer(ReportTreeModel.createRenderer());
        }

        elementMap.addTreeSelectionListener(treeListener);

        // row_count is read again after each expansion, because expanding a row reveals new rows
        // after it, so every level ends up expanded.
        int row_count = elementMap.getRowCount();

        // For example, with two rows (root and page), expanding row 1 reveals three elements, so
        // the count becomes 5 and the loop runs on to row 4.
        for(int i = 0; i < row_count; i++, row_count = elementMap.getRowCount())
            elementMap.expandRow(i);

        this.structurePane = new JScrollPane(elementMap);

        return this.structurePane;
    }

    /**
     * The pane built by the second call is the one given to the IDE's structure view, replacing
     * whatever it showed before. The repaint makes the swap visible.
     */
    private void updateStructurePane() {
        buildStructurePane();

        Browser.getActiveBrowser().getStructureView().
            setStructureComponent(buildStructurePane());

        ((Component) Browser.getActiveBrowser().getStructureView()).
            repaint();
    }

    private void buildPropertyPanel() {
        // area is cast to DesignPane here, so a null area gives the property pane a null pane.
        this.bpPane = new JBBeanPropertyPane((DesignPane)area);
        // The relative image path resolves against the Designer class's package, and the class is
        // cached in designerClass after its first load.
        ImageIcon icon = new ImageIcon( (designerClass != null?designerClass:(designerClass=loadClass("fendato.report.design.Designer"))).getResource("images/small_logo.gif"));
        JLabel fendatoLabel = new JLabel(icon);
        fendatoLabel.setText(Catalog.getString("Fendato StyleReport Designer"));
        propertyPanel.setLayout(new BorderLayout());

        propertyPanel.add(bpPane, BorderLayout.CENTER);
        propertyPanel.add(fendatoLabel, BorderLayout.SOUTH);
    }

    private void updatePropertyPanel() {
       // The id field follows the current element's ID, and the setText call is skipped when the
       // text already matches.
       if(this.getDesignPane().getCurrent() != null) {
            if(!id.getText().equals(this.getDesignPane().getCurrent().getID())) {
                id.setText(this.getDesignPane().getCurrent().getID());
            }

             final BaseElement be = (BaseElement) this.getDesignPane().getCurrent();
             // setElement is deferred to the event thread. It shows the element's parent when that
             // parent is a ReportElement, otherwise the element itself, captured as be at call
             // time.
             java.awt.EventQueue.invokeLater(new Runnable() {
                 @Override
                 public void run() {
                    bpPane.setElement(be.getParent() instanceof ReportElement?
                        (ReportElement) be.getParent() : be);
                 }
             });
        }
    }

    private void initListeners() {
        // Listeners and IDE delegates are wired only when both a report and a design pane exist.
        if(report!=null && area!=null) {
            area.addActionListener(changeListener);
            getDesignPane().addItemListener(itemListener);

            try {
                // Binds the IDE's cut, copy, paste, print and undo delegates to the designer's
                // action instances. A missing class raises NoClassDefFoundError, which the catch
                // below does not handle.
                area.putAction(Browser.DELEGATE_Cut, (JBDesignAction.getActionInstance((cutActionClass == null)? (cutActionClass = loadClass( "fendato.report.design.action.CutAction")) : cutActionClass)));
                area.putAction(Browser.DELEGATE_Copy, (JBDesignAction.getActionInstance((copyActionClass == null)? (copyActionClass = loadClass( "fendato.report.design.action.CopyAction")) : copyActionClass)));
                area.putAction(Browser.DELEGATE_Paste, (JBDesignAction.getActionInstance((pasteActionClass == null)? (pasteActionClass = loadClass( "fendato.report.design.action.PasteAction")) : pasteActionClass)));
                area.putAction(Browser.ACTION_Print, (JBDesignAction.getActionInstance((printActionClass == null)? (printActionClass = loadClass( "fendato.report.design.action.PrintAction")) : printActionClass)));
                area.putAction(Browser.DELEGATE_Undo, (JBDesignAction.getActionInstance((undoActionClass == null)? (undoActionClass = loadClass( "fendato.report.design.action.UndoAction")) : undoActionClass)));

                // The update calls make the IDE refresh each delegate against area now that its
                // actions are bound.
                Browser.DELEGATE_Cut.update(area);
                Browser.DELEGATE_Copy.update(area);
                Browser.DELEGATE_Paste.update(area);
                Browser.DELEGATE_Undo.update(area);
                Browser.ACTION_Print.update(area);
            }
            catch(Exception e) {
              e.printStackTrace();
              ReportLog.print(e);
          }
        }
    }

    private void treeSelectionAction() {
        TreePath[] paths = elementMap.getSelectionPaths();

        if(getDesignPane() == null || paths == null) {
            return;
        }

        Vector selection = new Vector();

        // Only ReportElement nodes are collected. For example, selecting the root, a page and two
        // elements yields an array of 2.
        for(int i = 0; i < paths.length; i++) {
            Object elem = paths[i].getLastPathComponent();

            // If it is a ReportElement, add it to the selection list.
            // If it is not a ReportElement, ignore it. Probably a page
            // node is clicked.
            if(elem instanceof ReportElement) {
                selection.addElement(elem);
            }
        }

        ReportElement[] elems = new ReportElement[selection.size()];
        selection.copyInto(elems);

        // itemListener is detached while the pane's selection is set, so no item event from this
        // call rebuilds the tree and reselects it.
        getDesignPane().removeItemListener(itemListener);
        getDesignPane().setSelectedElements(elems);
        getDesignPane().addItemListener(itemListener);
    }

    private void itemSelectionAction() {
        if(getDesignPane() == null)
            return;

        BaseElement elem = (BaseElement) getDesignPane().getCurrent();
        ReportElement[] elems = getDesignPane().getSelectedElements();

        if(getReport() == null) {
            return;
        }

        // The tree listener is detached while paths are set, so this programmatic selection is not
        // fed back into the design pane.
        elementMap.removeTreeSelectionListener(treeListener);

        if(elem != null)
        {
            TreeModel model = elementMap.getModel();
            TreePath[] paths = new TreePath[elems.length];

            for(int i = 0; i < elems.length; i++)
            {
                // Each path is root, then current page, then element, so the selected elements
                // must sit directly under the current page in the tree model to match.
                paths[i] = new TreePath(new Object[] {
                    model.getRoot(), getDesignPane().getCurrentPage(),
                    elems[i]
                });
            }

            elementMap.setSelectionPaths(paths);
        }
        else {
            // With no current element the tree selection is cleared even if getSelectedElements
            // would return entries.
            elementMap.clearSelection();
        }

        elementMap.addTreeSelectionListener(treeListener);
    }

    protected DesignPane getDesignPane() {
        // A plain cast; null when area is null.
        return (DesignPane)area;
    }

    protected XBuilder getBuilder() {
        return builder;
    }

    /**
     * Returns the global session manager, not xsession. It shows the error and returns null when
     * the lookup throws.
     */
    protected XSessionManager getSessionManager() {
        try {
            return XSessionManager.getSessionManager();
        }
        catch(Exception e) {
            JBuilderError.showErrorMessage(e);
        }

        return null;
    }

    protected ReportSheet getReport() {
        return report;
    }

    protected String getBeanName() {
        return beanName;
    }

    protected IDEDesignView getIDEDesignView() {
        return designComp;
    }

    /**
     * For a report-file node it saves the current design to its file, then reads that file back,
     * so the preview shows what was saved. For other nodes the preview frame opens with no report
     * printed. The node comes from the active browser, not this viewer's context.
     */
    protected PreviewFrame getPreview() {
        ReportSheet rs = null;
        Node node = Browser.getActiveBrowser().getActiveNode();

        if (node != null && node instanceof StyleReportFileNode) {
          StyleReportFileNode srf = (StyleReportFileNode) node;

          String filename = ((FileNode)srf).getUrl().getFileObject().getAbsolutePath();
          String path = ((FileNode)srf).getUrl().getParent().getFileObject().getAbsolutePath();

          ReportSheet r = getDesignPane().getReport();

          if(r != null) {
              SaveReport.doSave(r, ((FileNode)srf).getUrl().getFileObject());
          }

          try {
              Builder builder =
                Builder.getBuilder(Builder.TEMPLATE, new FileInputStream(filename));
            rs = builder.read(path);
          }
          catch(Exception e) {
              JBuilderError.showErrorMessage(e);
          }
        }

        PreviewFrame preview = new PreviewFrame(getSessionManager(), null);

        preview.setTitle(Catalog.getString("Preview"));
        preview.setClosable(false);
        preview.setMaximizable(false);
        preview.setEnabled(true);

        if(rs != null) {
            preview.print(rs);
        }

        return preview;
    }

    protected JBDesignView getJBDesignView(){
      return area;
  }
  /**
   * Turns the checked ClassNotFoundException into NoClassDefFoundError, an Error, so callers'
   * catch(Exception) blocks let it through.
   */
  static Class loadClass(String className){
    try{
      return Class.forName(className);
  }
    catch(ClassNotFoundException ex){
      throw new NoClassDefFoundError(ex.getMessage());
  }
}
  /**
   * Class caches shared by all viewer instances and filled on first use by buildPropertyPanel and
   * initListeners.
   */
  static Class designerClass;
  static Class cutActionClass;
  static Class copyActionClass;
  static Class pasteActionClass;
  static Class printActionClass;
  static Class undoActionClass;


  /**
   * Created by buildViewerPanel; stays null when the install key check returns early.
   */
  private JSplitPane viewerPanel = null;
    private JPanel propertyPanel = new JPanel();
    private JScrollPane structurePane = null;
    private JBBeanPropertyPane bpPane;
    /**
     * Holds the current element's ID; it is updated by updatePropertyPanel.
     */
    private JTextField id = new JTextField(15);
    private JTree beanTree, elementMap;

    private JTabbedPane folder = new JTabbedPane();

    private ReportSheet report;
    private String beanName;
    /**
     * The design pane chosen by initReport. It is also used as a DesignPane through getDesignPane,
     * and it is null when no sheet type matched.
     */
    private JBDesignView area;
    private IDEDesignView designComp;

  /**
   * Null when the node is neither a bean node nor a report-file node.
   */
  protected Buffer buffer;

  /**
   * Created only in initRuntime and repointed by the runtime's restart.
   */
  DesignSession xsession;
  /**
   * Set in initRuntime and replaced in initReport when that succeeds; the runtime's getBuilder
   * returns whichever value is current.
   */
  XBuilder builder;
}
