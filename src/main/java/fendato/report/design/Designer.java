package fendato.report.design;

import fendato.report.BeanSheet;
import fendato.report.LibManager;
import fendato.report.MetaReport;
import fendato.report.MetaStyleSheet;
import fendato.report.MetaTabularSheet;
import fendato.report.ParameterSheet;
import fendato.report.ReportEnv;
import fendato.report.ReportLog;
import fendato.report.ReportSheet;
import fendato.report.TabularSheet;
import fendato.report.XSessionManager;
import fendato.report.design.action.DesignAction;
import fendato.report.io.Builder;
import fendato.uql.builder.XBuildView;
import fendato.util.Catalog;
import fendato.util.Tool;
import fendato.util.gui.DesignEnv;
import fendato.util.gui.GuiTool;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.help.CSH;
import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * The report designer's main window: the design frames of the open reports in tabs, the
 * property views docked beside them, and the menus and toolbar of the designer's commands.
 * It is the design runtime the commands and dialogs reach.
 */
public class Designer extends JFrame {
   /**
    * The name prefixes of the library items the designer opens.
    */
   public static final String BEAN_PREFIX = "Bean: ";
   public static final String PARAM_PREFIX = "Parameter: ";
   public static final String META_PREFIX = "Meta Template: ";

   /**
    * True when the designer is the report server's edition (its settings in sree.properties).
    */
   public static boolean sree = false;

   /**
    * Start the designer; the arguments are report templates to open.
    */
   public static void main(String[] args) {
      sree = System.getProperty("sree.properties") != null ||
         new File(System.getProperty("sree.home", "."), "sree.properties").isFile();

      SwingUtilities.invokeLater(new Runnable() {
         public void run() {
            Designer designer = new Designer();
            // the console (the analyzer's Tools > Console) shows the log, as the analyzer's start
            MessageDialog.init(designer);
            ReportLog.setDelegate(new ReportLog.Delegate() {
               public void print(String msg, int level) {
                  if(level >= threshold) {
                     MessageDialog.show(msg);
                  }
               }

               public void print(Throwable exc, int level) {
                  if(level >= threshold) {
                     MessageDialog.show(exc);
                  }
               }

               public void setThreshold(int level) {
                  threshold = level;
               }

               private int threshold;
            });
            ReportLog.setThreshold(
               Integer.parseInt(DesignEnv.getProperty("log.detail.level", "2")));
            designer.setVisible(true);

            for(int i = 0; i < args.length; i++) {
               try {
                  designer.open(args[i]);
               }
               catch(Exception ex) {
                  ReportLog.print(ex);
                  GuiTool.showMessageDialog(designer, ex.toString());
               }
            }
         }
      });
   }

   public static Designer getDesigner() {
      return designer;
   }

   public static boolean isSree() {
      return sree;
   }

   /**
    * The help set of the designer, or null if none is installed.
    */
   public static synchronized HelpSet getHelpSet() {
      if(helpset == null) {
         try {
            URL url = HelpSet.findHelpSet(Designer.class.getClassLoader(),
                                          "fendato/report/design/help/designer.hs");

            if(url != null) {
               helpset = new HelpSet(Designer.class.getClassLoader(), url);
            }
         }
         catch(Exception ex) {
            ReportLog.print(ex);
         }
      }

      return helpset;
   }

   private static HelpBroker getHelpBroker() {
      HelpSet hs = getHelpSet();

      if(hs != null && broker == null) {
         broker = hs.createHelpBroker();
      }

      return broker;
   }

   /**
    * The listener that shows the help of the component a dialog's help button names, or null
    * if there is no help set.
    */
   public static ActionListener getCSHelpListener() {
      HelpBroker hb = getHelpBroker();
      return hb == null ? null : new CSH.DisplayHelpFromSource(hb);
   }

   /**
    * The listener that shows the designer's help, or null if there is no help set.
    */
   public static ActionListener getHelpListener() {
      HelpBroker hb = getHelpBroker();
      return hb == null ? null : new CSH.DisplayHelpFromFocus(hb);
   }

   /**
    * Create the designer window and install it as the design runtime.
    */
   public Designer() {
      super(Catalog.getString("Report Designer"));
      designer = this;
      DesignRuntime.setRuntime(runtime);

      setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
      addWindowListener(new WindowAdapter() {
         public void windowClosing(WindowEvent e) {
            exit();
         }
      });

      tabs.addChangeListener(new ChangeListener() {
         public void stateChanged(ChangeEvent e) {
            activate(getActiveComponent());
         }
      });
      tabs.addCloseListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            int idx = tabs.indexOfTab(e.getActionCommand());

            if(idx >= 0) {
               close(tabs.getComponentAt(idx));
            }
         }
      });

      addPropertyViews();
      // a change made in a docked view is shown on the page
      propView.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
         public void propertyChange(java.beans.PropertyChangeEvent e) {
            if(getActiveFrame() != null) {
               getActiveFrame().getDesignPane().reprint(null);
            }
         }
      });
      // the frames take most of the window, the docked views a strip beside them
      tabs.setPreferredSize(new Dimension(700, 500));
      propView.setMinimumSize(new Dimension(200, 0));
      JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, tabs, propView);
      split.setResizeWeight(0.8);
      split.setOneTouchExpandable(true);

      getContentPane().setLayout(new BorderLayout());
      javax.swing.JPanel bars = new javax.swing.JPanel(new java.awt.GridLayout(0, 1));
      bars.add(toolbar);
      bars.add(formatBar);
      bars.add(elementBar);
      getContentPane().add(bars, BorderLayout.NORTH);
      getContentPane().add(split, BorderLayout.CENTER);
      getContentPane().add(status, BorderLayout.SOUTH);
      setJMenuBar(createMenuBar());
      createToolbar();

      int w = DesignEnv.getProperty("designer.width") == null ? 1000 :
         Integer.parseInt(DesignEnv.getProperty("designer.width"));
      int h = DesignEnv.getProperty("designer.height") == null ? 740 :
         Integer.parseInt(DesignEnv.getProperty("designer.height"));
      setSize(new Dimension(w, h));
      runtime.setEnabled();
   }

   // ------------------------------------------------------------ frames

   /**
    * Create the frame of the kind a report is.
    */
   protected DesignFrame createFrame(ReportSheet sheet) {
      if(sheet instanceof MetaStyleSheet) {
         return new MetaStyleDesignFrame();
      }
      else if(sheet instanceof MetaTabularSheet) {
         return new MetaTabularDesignFrame();
      }
      else if(sheet instanceof BeanSheet) {
         return new BeanDesignFrame();
      }
      else if(sheet instanceof ParameterSheet) {
         return new ParameterDesignFrame();
      }
      else if(sheet instanceof TabularSheet) {
         return new TabularDesignFrame();
      }

      return new StyleDesignFrame();
   }

   /**
    * Show a report in a new design frame.
    * @param name the file or library name of the report, or null for a new one.
    */
   public DesignFrame addFrame(ReportSheet sheet, String name) {
      final DesignFrame frame = createFrame(sheet);
      frame.print(sheet);
      frame.setFileName(name);
      frame.setVisible(true);

      if(name == null) {
         frame.setTitle(Catalog.getString("Untitled") + (++untitled));
      }

      frame.addItemListener(new ItemListener() {
         public void itemStateChanged(ItemEvent e) {
            propView.populate();
            runtime.setEnabled();
         }
      });
      // a command asks the docked views to read the element again, or to show a view ("Data")
      frame.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            if(PropertyViewPanel.POPULATE_COMMAND.equals(e.getActionCommand())) {
               propView.populate();
            }
            else {
               propView.showView(e.getActionCommand());
            }
         }
      });
      // the view settings the grid, snap and ruler commands keep
      frame.setShowGrid("true".equals(DesignEnv.getProperty("show.grid")));
      frame.setSnapToGrid("true".equals(DesignEnv.getProperty("snap.grid")));
      frame.setShowRuler("true".equals(DesignEnv.getProperty("show.ruler")));

      tabs.addTab(frame.getTitle(), frame);
      tabs.setSelectedComponent(frame);
      activate(frame);
      return frame;
   }

   /**
    * The frame in the selected tab (a design or a preview frame), or null.
    */
   public Component getActiveComponent() {
      return tabs.getSelectedComponent();
   }

   /**
    * The design frame in the selected tab, or null.
    */
   public DesignFrame getActiveFrame() {
      Component comp = getActiveComponent();
      return comp instanceof DesignFrame ? (DesignFrame) comp : null;
   }

   /**
    * Make a frame the one the commands and the property views act on.
    */
   private void activate(Component comp) {
      DesignAction.setActiveAll(comp);
      propView.setActive(comp);
      runtime.setEnabled();
   }

   /**
    * The design frames open.
    */
   public DesignFrame[] getDesignFrames() {
      Vector frames = new Vector();

      for(int i = 0; i < tabs.getTabCount(); i++) {
         if(tabs.getComponentAt(i) instanceof DesignFrame) {
            frames.addElement(tabs.getComponentAt(i));
         }
      }

      return (DesignFrame[]) frames.toArray(new DesignFrame[frames.size()]);
   }

   // ------------------------------------------------------------ file commands

   /**
    * Create a new report of the type the user picks.
    */
   public void newReport() {
      fendato.report.design.wizard.ReportWizardDialog dialog =
         new fendato.report.design.wizard.ReportWizardDialog(this);
      Tool.show(dialog);
      ReportSheet sheet = dialog.getReport();

      if(sheet != null) {
         addFrame(sheet, null);
      }
   }

   /**
    * Open a report: a template file, or a library item named with its prefix (BEAN_PREFIX,
    * PARAM_PREFIX, META_PREFIX).
    */
   public void open(String name) throws Exception {
      // already open?
      DesignFrame[] frames = getDesignFrames();

      for(int i = 0; i < frames.length; i++) {
         if(name.equals(getFrameName(frames[i]))) {
            tabs.setSelectedComponent(frames[i]);
            return;
         }
      }

      LibManager lib = LibManager.getManager();
      ReportSheet sheet;

      if(name.startsWith(BEAN_PREFIX)) {
         sheet = lib.getBean(name.substring(BEAN_PREFIX.length()));
      }
      else if(name.startsWith(PARAM_PREFIX)) {
         sheet = lib.getParameterSheet(name.substring(PARAM_PREFIX.length()));
      }
      else if(name.startsWith(META_PREFIX)) {
         sheet = (ReportSheet) lib.getMetaReport(name.substring(META_PREFIX.length()));
      }
      else {
         File file = new File(name);

         try(InputStream in = new FileInputStream(file)) {
            sheet = Builder.getBuilder(Builder.TEMPLATE, in).read(
               file.getAbsoluteFile().getParent());
         }

         DesignEnv.setProperty("work.directory", file.getAbsoluteFile().getParent());
      }

      if(sheet == null) {
         throw new Exception(Catalog.getString("Report not found") + ": " + name);
      }

      addFrame(sheet, name);
   }

   public void open(File file) throws Exception {
      open(file.getPath());
   }

   private static String getFrameName(DesignFrame frame) {
      String name = frame.getFileName();

      if(name == null) {
         return null;
      }

      return frame instanceof BeanDesignFrame ? BEAN_PREFIX + name :
         frame instanceof ParameterDesignFrame ? PARAM_PREFIX + name :
         frame instanceof MetaDesignView ? META_PREFIX + name : name;
   }

   /**
    * Open the reports the user picks.
    */
   public void openReports() {
      Object[] sels = OpenDialog.showDialog(this);

      for(int i = 0; i < sels.length; i++) {
         try {
            open(sels[i] instanceof File ? ((File) sels[i]).getPath() : sels[i].toString());
         }
         catch(Exception ex) {
            ReportLog.print(ex);
            GuiTool.showMessageDialog(this, ex.getMessage());
         }
      }
   }

   /**
    * Save the active report.
    */
   public String save() {
      DesignFrame frame = getActiveFrame();
      String name = frame == null ? null : frame.save();
      updateTitle(frame);
      return name;
   }

   public String saveAs() {
      DesignFrame frame = getActiveFrame();
      String name = frame == null ? null : frame.saveAs();
      updateTitle(frame);
      return name;
   }

   private void updateTitle(DesignFrame frame) {
      int idx = frame == null ? -1 : tabs.indexOfComponent(frame);

      if(idx >= 0 && frame.getTitle() != null && frame.getTitle().length() > 0) {
         tabs.setTitleAt(idx, frame.getTitle());
      }
   }

   /**
    * Close a frame; a report with unsaved changes is saved first if the user wants.
    * @return false if the user cancelled.
    */
   public boolean close(Component comp) {
      if(comp instanceof DesignFrame && ((DesignFrame) comp).isChanged()) {
         tabs.setSelectedComponent(comp);
         ExitPrompt prompt = new ExitPrompt(this);
         prompt.pack();
         prompt.setLocationRelativeTo(this);
         prompt.setVisible(true);

         switch(prompt.getAnswer()) {
         case ExitPrompt.YES:
            if(((DesignFrame) comp).save() == null) {
               return false;
            }

            break;
         case ExitPrompt.NO:
            break;
         default:
            return false;
         }
      }

      if(comp instanceof DesignFrame) {
         ((DesignFrame) comp).getDesignPane().unlock(((DesignFrame) comp).getFileName());
      }

      tabs.remove(comp);
      activate(getActiveComponent());
      return true;
   }

   /**
    * Close every frame and leave, saving the settings; stays if the user cancels a close.
    */
   public void exit() {
      while(tabs.getTabCount() > 0) {
         if(!close(tabs.getComponentAt(tabs.getTabCount() - 1))) {
            return;
         }
      }

      DesignEnv.setProperty("designer.width", Integer.toString(getWidth()));
      DesignEnv.setProperty("designer.height", Integer.toString(getHeight()));
      DesignEnv.save();
      dispose();

      if(exitOnClose) {
         System.exit(0);
      }
   }

   /**
    * Leave the Java VM when the designer is closed (on for the designer's own start).
    */
   public void setExitOnClose(boolean exit) {
      this.exitOnClose = exit;
   }

   /**
    * Preview the active report in a preview frame.
    */
   public void preview() {
      DesignFrame frame = getActiveFrame();

      if(frame == null) {
         return;
      }

      PreviewFrame pframe = new PreviewFrame(runtime.getSessionManager(), frame);
      pframe.setTitle(Catalog.getString("Preview") + ": " + frame.getTitle());
      pframe.setVisible(true);
      tabs.addTab(pframe.getTitle(), pframe);
      tabs.setSelectedComponent(pframe);
      pframe.print((ReportSheet) frame.getReport().clone());
   }

   /**
    * Edit the designer's settings.
    */
   public void configure() {
      DesignerConfigDialog.show(this);
   }

   // ------------------------------------------------------------ menus and toolbar

   /**
    * The property views docked beside the frames; a view that is not in this build is left out.
    */
   private void addPropertyViews() {
      String[][] views = {
         {"Element", "ElementPropertyView"}, {"Script", "ReportScriptView"},
         {"Data", "DataPropertyView"}, {"Options", "OptionPropertyView"},
         {"Borders", "BorderPropertyView"}, {"Alignment", "AlignmentPropertyView"},
         {"Highlight", "HighlightPropertyView"}, {"Hyperlink", "LinkPropertyView"}
      };

      for(int i = 0; i < views.length; i++) {
         try {
            PropertyView view = (PropertyView) Class.forName(
               "fendato.report.design." + views[i][1]).getDeclaredConstructor().newInstance();
            propView.addView(Catalog.getString(views[i][0]), view);
         }
         catch(Throwable ex) {
            // the view is not in this build
         }
      }
   }

   private JMenuBar createMenuBar() {
      JMenuBar bar = new JMenuBar();
      JMenu file = menu("File", 'F');

      file.add(item("New...", KeyEvent.VK_N, e -> newReport()));
      file.add(item("Open...", KeyEvent.VK_O, e -> openReports()));
      file.add(item("Save", KeyEvent.VK_S, e -> save()));
      file.add(item("Save As...", 0, e -> saveAs()));
      file.add(item("Close", KeyEvent.VK_W, e -> {
         if(getActiveComponent() != null) {
            close(getActiveComponent());
         }
      }));
      file.addSeparator();
      file.add(item("Preview", KeyEvent.VK_P, e -> preview()));
      addActions(file, new String[] {"PageSetupAction", "DocumentInfoAction", null});
      JMenu export = menu("Export", 'E');
      addActions(export, new String[] {
         "PDFAction", "HTMLExportAction", "HTMLNoPaginationExportAction", "ExcelExportAction",
         "ExcelLayoutExportAction", "ExcelDataExportAction",
         "RTFExportAction", "RTFLayoutExportAction", "CSVExportAction", "TextExportAction",
         "SVGExportAction", "PPTExportAction"});

      if(export.getItemCount() > 0) {
         file.add(export);
      }

      addActions(file, new String[] {"PrintAction", "DeployAction", null});
      file.add(item("Configure...", 0, e -> configure()));
      file.addSeparator();
      file.add(item("Exit", 0, e -> exit()));
      bar.add(file);

      JMenu edit = menu("Edit", 'E');
      addActions(edit, new String[] {
         "UndoAction", "RedoAction", null, "CutAction", "CopyAction", "PasteAction",
         "DeleteAction", "SelectAllAction", null, "ScriptAction", "ScriptLibAction", null,
         "ParameterAction", "StagedParametersAction", "RunningTotalAction",
         "EditRunningTotalAction", "BeanDefinitionAction", "LocalizationAction",
         "BurstAction"});
      bar.add(edit);

      JMenu view = menu("View", 'V');
      addActions(view, new String[] {
         "LayoutToolAction", null, "RulerAction", "GridAction",
         "SnapGridAction", "HorizontalWrapAction", null, "PropertyAction"});
      bar.add(view);

      JMenu insert = menu("Insert", 'I');
      addActions(insert, new String[] {
         "HeaderAction", "BodyAction", "FooterAction", null, "TableMenuAction", "TextAction",
         "TextBoxAction", "SectionAction", "ImageAction", "ChartMenuAction", "FormMenuAction",
         "PainterAction", "TabAction", "BulletAction", "SeparatorAction", null,
         "NewlineAction", "BreakAction", "SpaceAction", "PageBreakAction",
         "CondPageBreakAction", "AreaBreakAction", null, "BeanAction", "TOCAction",
         "HeadingMenuAction", "RunningTotalAction", "ContainerAction", "EditRegionAction",
         "PageNumberAction", "PageCountAction", "DateAction"});
      bar.add(insert);

      JMenu section = menu("Section", 'S');
      addActions(section, new String[] {
         "SectionBindingAction", "SectionEditAction", null, "SectionGenerateAction",
         "SectionWizardAction", null, "SectionAlignAction", "SectionDistributeAction",
         "SectionSizingAction", null, "SectionTextAction", "SectionTextBoxAction",
         "SectionImageAction", "SectionChartAction", "SectionTableAction",
         "SectionPainterAction", "SectionSeparatorAction", null, "SectionDrawLineAction",
         "SectionDrawRectangleAction", "SectionDrawOvalAction", null,
         "SectionDataFieldAction", "SectionRunningTotalAction", "SectionSubreportAction", null,
         "SectionButtonAction", "SectionImageButtonAction", "SectionCheckBoxAction",
         "SectionRadioAction", "SectionChoiceAction", "SectionTextFieldAction",
         "SectionTextAreaAction", null, "SectionPasteAction", "SectionToTextAction",
         "SectionToTextBoxAction"});
      bar.add(section);

      JMenu format = menu("Format", 'o');
      addActions(format, new String[] {
         "PreferenceAction", null, "DrawAreaAction", "OrderAreaAction",
         "DrawRectangleAction", "DrawLineAction", "DrawOvalAction", null,
         "CreateStyleAction", "ViewStyleAction", null, "LeftAlignAction",
         "CenterAlignAction", "RightAlignAction", "JustifyAction", "LeftIndentAction",
         "RightIndentAction", null, "LinkAction"});
      bar.add(format);

      JMenu query = menu("Query", 'Q');
      addActions(query, new String[] {
         "RefreshAction", "XBuilderAction", "BindingAction", "CrosstabAction",
         "DataViewAction", "LocalQueryAction", "UnbindingAction", null, "TableWizardAction",
         "ExploratoryAction"});
      bar.add(query);

      JMenu help = menu("Help", 'H');
      JMenuItem contents = item("Help Topics", KeyEvent.VK_F1, null);
      ActionListener hl = getHelpListener();

      if(hl != null) {
         contents.addActionListener(hl);
      }

      contents.setEnabled(hl != null);
      help.add(contents);
      help.add(item("About", 0,
         e -> Tool.show(new fendato.report.design.help.AboutDialog(this))));
      bar.add(help);

      return bar;
   }

   private JMenu menu(String label, char mnemonic) {
      final JMenu menu = new JMenu(Catalog.getString(label));
      menu.setMnemonic(mnemonic);
      menu.addMenuListener(new MenuListener() {
         public void menuSelected(MenuEvent e) {
            updateEnabled(menu);
         }

         public void menuDeselected(MenuEvent e) {
         }

         public void menuCanceled(MenuEvent e) {
         }
      });
      return menu;
   }

   private JMenuItem item(String label, int key, ActionListener listener) {
      JMenuItem item = new JMenuItem(Catalog.getString(label));

      if(key == KeyEvent.VK_F1) {
         item.setAccelerator(KeyStroke.getKeyStroke(key, 0));
      }
      else if(key != 0) {
         item.setAccelerator(KeyStroke.getKeyStroke(key, java.awt.Event.CTRL_MASK));
      }

      if(listener != null) {
         item.addActionListener(listener);
      }

      return item;
   }

   /**
    * Add the menu items of the commands (by class name in fendato.report.design.action; null
    * for a separator). A command that is not in this build is left out.
    */
   private void addActions(JMenu menu, String[] names) {
      for(int i = 0; i < names.length; i++) {
         if(names[i] == null) {
            if(menu.getItemCount() > 0 &&
               menu.getMenuComponent(menu.getMenuComponentCount() - 1) instanceof JMenuItem)
            {
               menu.addSeparator();
            }

            continue;
         }

         DesignAction action = findAction(names[i]);

         if(action == null) {
            continue;
         }

         String label = action.getLabel() == null ? names[i] : action.getLabel();
         JMenuItem item = STATES.contains(names[i]) ? new JCheckBoxMenuItem(label) :
            new JMenuItem(label);

         if(action.isIconOnMenu() && action.getIcon() != null) {
            item.setIcon(action.getIcon());
         }

         if(action.getMnemonic() != ' ') {
            item.setMnemonic(action.getMnemonic());
         }

         item.addActionListener(action);
         actionItems.put(item, action);
         menu.add(item);
      }
   }

   /**
    * The command of a class name, or null if it is not in this build.
    */
   private static DesignAction findAction(String name) {
      try {
         return DesignAction.findAction(Class.forName("fendato.report.design.action." + name));
      }
      catch(Throwable ex) {
         return null;
      }
   }

   private void updateEnabled(JMenu menu) {
      for(int i = 0; i < menu.getItemCount(); i++) {
         JMenuItem item = menu.getItem(i);
         DesignAction action = item == null ? null : (DesignAction) actionItems.get(item);

         if(action != null) {
            try {
               item.setEnabled(action.isEnabled());
            }
            catch(Throwable ex) {
               item.setEnabled(false);
            }

            // an on/off item shows the state of its command
            if(item instanceof JCheckBoxMenuItem) {
               item.setSelected(runtime.isSelected(action));
            }
         }
         else if(item instanceof JMenu) {
            updateEnabled((JMenu) item);
         }
      }
   }

   private void createToolbar() {
      toolbar.setFloatable(false);
      toolbar.add(button("New", "images/new.gif", e -> newReport()));
      toolbar.add(button("Open", "images/open.gif", e -> openReports()));
      toolbar.add(button("Save", "images/save.gif", e -> save()));
      toolbar.addSeparator();
      toolbar.add(button("Preview", "images/preview.gif", e -> preview()));
      toolbar.addSeparator();
      String[] names = {
         "CutAction", "CopyAction", "PasteAction", "UndoAction", "RedoAction", null,
         "TextAction", "TextBoxAction", "TableMenuAction", "SectionAction", "ImageAction",
         "ChartMenuAction", null, "LayoutToolAction", "PropertyAction"};
      addTools(toolbar, names);
      // the toolbars of the add-in's groups: tools, zoom and font, alignment and indent,
      // headers and footers, page areas, queries; and the element buttons
      addTools(formatBar, new String[] {
         "PickToolAction", "TextToolAction", null, "ZoomToolAction", "FontToolAction", null,
         "LeftAlignAction", "CenterAlignAction", "RightAlignAction", "JustifyAction",
         "LeftIndentAction", "RightIndentAction", null, "PanelAction",
         null, "DrawAreaAction", "OrderAreaAction", "ColumnsAction", null, "RefreshAction",
         "XBuilderAction", "BindingAction", "CrosstabAction", null, "PrintAction"});
      addTools(elementBar, new String[] {
         "TableToolAction", "ChartToolAction", "FormToolAction", "HeadingToolAction",
         "MapToolAction", "CubeAction", null, "ButtonAction", "ImageButtonAction",
         "CheckBoxAction", "RadioAction", "ChoiceAction", "ListAction", "DateComboAction",
         "TextFieldAction", "TextAreaAction"});

      // once the command of an on/off item is done (later: a button tells its listeners from
      // the last added), the toolbar shows the state of each; Justify keeps the state clicked
      for(Enumeration e = actionItems.keys(); e.hasMoreElements();) {
         Object item = e.nextElement();
         DesignAction action = (DesignAction) actionItems.get(item);

         if(item instanceof AbstractButton && STATES.contains(action.getClass().getSimpleName())) {
            ((AbstractButton) item).addActionListener(evt -> {
               boolean state = ((AbstractButton) item).isSelected();
               SwingUtilities.invokeLater(() -> runtime.setSelected(action, state));
            });
         }
      }
   }

   /**
    * Add the buttons (or the toolbar components) of commands to a toolbar; null adds a
    * separator, a command not in this build is left out.
    */
   private void addTools(JToolBar toolbar, String[] names) {
      toolbar.setFloatable(false);

      for(int i = 0; i < names.length; i++) {
         DesignAction action = names[i] == null ? null : findAction(names[i]);
         // asked once: a command may make a new component each time
         Component tool = action == null ? null : action.getToolbarComponent();

         if(names[i] == null) {
            toolbar.addSeparator();
         }
         else if(tool != null) {
            toolbar.add(tool);
            // the component, and the buttons of other commands in it, are on as their commands
            actionItems.put(tool, action);
            Component[] comps = tool instanceof java.awt.Container ?
               ((java.awt.Container) tool).getComponents() : new Component[0];

            for(int j = 0; j < comps.length; j++) {
               ActionListener[] ls = comps[j] instanceof AbstractButton ?
                  ((AbstractButton) comps[j]).getActionListeners() : new ActionListener[0];

               for(int k = 0; k < ls.length; k++) {
                  if(ls[k] instanceof DesignAction && ls[k] != action) {
                     actionItems.put(comps[j], ls[k]);
                  }
               }
            }
         }
         else if(action != null) {
            javax.swing.AbstractButton button = STATES.contains(names[i]) ?
               new javax.swing.JToggleButton(action.getIcon()) :
               action instanceof fendato.report.design.action.ElementAction ?
               new ElementButton(action) : new JButton(action.getIcon());

            if(action.getIcon() == null) {
               button.setText(action.getLabel());
            }

            if(!(button instanceof ElementButton)) {
               // an element button fires its command itself
               button.setToolTipText(action.getLabel());
               button.addActionListener(action);
            }

            actionItems.put(button, action);
            toolbar.add(button);
         }
      }
   }

   private JButton button(String label, String icon, ActionListener listener) {
      java.awt.Image img = Tool.getImage(Designer.class, icon);
      JButton button = img == null ? new JButton(Catalog.getString(label)) :
         new JButton(new javax.swing.ImageIcon(img));
      button.setToolTipText(Catalog.getString(label));
      button.addActionListener(listener);
      return button;
   }

   // ------------------------------------------------------------ the design runtime

   /**
    * The design runtime of the designer: its session manager and data modeler, status line,
    * and the state of its commands.
    */
   class Runtime extends DesignRuntime {
      public void restart() {
         XSessionManager.restart();
         fendato.report.internal.DesignSession.restartDesignSession();
         LibManager.getManager().refresh(true);
      }

      public XSessionManager getSessionManager() {
         return fendato.report.internal.DesignSession.getDesignSession();
      }

      public XBuildView getBuilder() {
         // the data modeler window is made when first asked for
         if(builder == null) {
            builder = new fendato.uql.builder.XBuilder(fendato.uql.XFactory.getRepository());
         }

         return builder;
      }

      public void setStatus(String str) {
         status.setText(str == null || str.length() == 0 ? " " : str);
      }

      /**
       * Enable the toolbar buttons of the commands for the active frame; an on/off one shows
       * the state of its command, as its menu item does.
       */
      public void setEnabled() {
         for(Enumeration e = actionItems.keys(); e.hasMoreElements();) {
            Object item = e.nextElement();

            if(item instanceof Component && !(item instanceof JMenuItem)) {
               DesignAction action = (DesignAction) actionItems.get(item);

               try {
                  ((Component) item).setEnabled(action.isEnabled());
               }
               catch(Throwable ex) {
                  ((Component) item).setEnabled(false);
               }

               if(item instanceof AbstractButton &&
                  STATES.contains(action.getClass().getSimpleName()))
               {
                  ((AbstractButton) item).setSelected(isSelected(action));
               }
            }
         }
      }

      /**
       * Set the state of a command the frame doesn't keep (Justify), and show the state of
       * each on/off command on the toolbar.
       */
      public void setSelected(Object sel, boolean state) {
         selected.put(sel, Boolean.valueOf(state));
         setEnabled();
      }

      /**
       * The state of an on/off command: the active frame's (its view, editing area or text
       * mode), or the one last set.
       */
      public boolean isSelected(Object sel) {
         DesignFrame frame = getActiveFrame();
         String name = sel.getClass().getSimpleName();
         Boolean val = (Boolean) selected.get(sel);

         return frame == null ? val != null && val.booleanValue() :
            name.startsWith("Layout") ? frame.isEditLayout() :
            name.equals("GridAction") ? frame.isShowGrid() :
            name.equals("SnapGridAction") ? frame.isSnapToGrid() :
            name.equals("RulerAction") ? frame.isShowRuler() :
            name.equals("HorizontalWrapAction") ? frame.getReport().isHorizontalWrap() :
            name.startsWith("Header") ? frame.getTarget() == 256 :
            name.startsWith("Footer") ? frame.getTarget() == 512 :
            name.equals("BodyAction") ? frame.getTarget() == 0 :
            name.equals("PickToolAction") ? !frame.isTextMode() :
            name.equals("TextToolAction") ? frame.isTextMode() : val != null && val.booleanValue();
      }

      private Hashtable selected = new Hashtable();
   }

   private static Designer designer;
   private static HelpSet helpset;
   private static HelpBroker broker;
   private final Runtime runtime = new Runtime();
   private MDITabbedPane tabs = new MDITabbedPane();
   private PropertyViewPanel propView = new PropertyViewPanel();
   private JToolBar toolbar = new JToolBar();
   private JToolBar formatBar = new JToolBar();
   private JToolBar elementBar = new JToolBar();
   /**
    * The commands that are on or off (check box menu items, toggle buttons).
    */
   private static final java.util.List STATES = java.util.Arrays.asList(
      "RulerAction", "GridAction", "SnapGridAction", "HorizontalWrapAction", "LayoutToolAction",
      "LayoutViewAction",
      "HeaderAction", "BodyAction", "FooterAction", "PickToolAction", "TextToolAction",
      "JustifyAction", "HeaderToolAction", "FooterToolAction");
   private JLabel status = new JLabel(" ");
   private Hashtable actionItems = new Hashtable();
   private XBuildView builder = null;
   private boolean exitOnClose = true;
   private int untitled = 0;
}
