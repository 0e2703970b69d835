/*
 * Runs the add-in's open tools, file nodes, viewers, and menu and toolbar wrappers inside a host
 * Browser opened on a temporary project folder. Every UI step runs on the Swing event thread
 * through edt. The tests share the static home, browser and project created once in openProject,
 * and they run in @Order sequence because later ones use earlier state. For example, notes.txt
 * written in test 3 is reopened in tests 5 and 7, and test 14 writes into the active user project
 * that test 12 changed. Helpers write templates with one text element, read them back, open files
 * as active nodes and search component trees.
 */
package fendato.report.jbuilder;

import static org.junit.jupiter.api.Assertions.*;

import com.borland.jbuilder.JBuilderMenu;
import com.borland.jbuilder.node.JBProject;
import com.borland.jbuilder.wizard.project.JBProjectWizard;
import com.borland.primetime.ide.Browser;
import com.borland.primetime.ide.NodeViewer;
import com.borland.primetime.ide.ProjectView;
import com.borland.primetime.node.FileNode;
import com.borland.primetime.node.LightweightNode;
import com.borland.primetime.node.Node;
import com.borland.primetime.vfs.Url;

import fendato.report.BeanSheet;
import fendato.report.LibManager;
import fendato.report.ReportElement;
import fendato.report.ReportSheet;
import fendato.report.StyleSheet;
import fendato.report.TabularSheet;
import fendato.report.design.ConfigDialog;
import fendato.report.design.PreviewFrame;
import fendato.report.design.action.BeanDefinitionAction;
import fendato.report.design.action.DeleteAction;
import fendato.report.design.action.DesignAction;
import fendato.report.design.action.OrderAreaAction;
import fendato.report.design.action.ParameterAction;
import fendato.report.internal.TextBased;
import fendato.report.internal.TextElementDef;
import fendato.report.io.Builder;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

import javax.swing.JFileChooser;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The add-in in the host's stand-in browser. The licence check stays in force: the first test
 * shows the add-in registering nothing; the others begin behind the check (BehindCheck).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class AddinTest {
   /**
    * Runs once before all tests, so every test shares one folder, browser and project.
    */
   @BeforeAll
   static void openProject() throws Exception {
      home = Files.createTempDirectory("addin").toFile();
      // The designer settings path names a file inside home; it is not created here.
      System.setProperty("designer.properties", new File(home, "designer.properties").getPath());
      Properties props = new Properties();
      // stylereport.properties points the library and both registries at files in home. Test 11
      // reads query.registry.file back from this file.
      props.setProperty("stylereport.library.file", new File(home, "library.srl").getPath());
      props.setProperty("datasource.registry.file", new File(home, "datasource.xml").getPath());
      props.setProperty("query.registry.file", new File(home, "query.xml").getPath());

      try(FileOutputStream out = new FileOutputStream(new File(home, "stylereport.properties"))) {
         props.store(out, null);
      }

      // Both registries start as empty registry documents with a Version element. Test 12 looks
      // for the same version text in the new project's query.xml.
      for(String name : new String[] {"datasource.xml", "query.xml"}) {
         Files.writeString(new File(home, name).toPath(),
            "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<registry><Version>4.4</Version></registry>\n");
      }

      // The Browser and its project are created on the event thread.
      edt(() -> {
         browser = new Browser();
         project = browser.openProject(home);
      });
   }

   @Test
   @Order(1)
   void initOpenToolRegistersNothingWithoutAValidKey() throws Exception {
      edt(() -> {
         // Each open tool is called with the same two byte arguments. The assertions below show
         // that, with the install key not valid, none of them registered a viewer factory, a file
         // node class, a lightweight node class, a context action provider, a toolbar action or a
         // menu group.
         MenuAddin.initOpenTool((byte) 4, (byte) 0);
         ToolbarAddin.initOpenTool((byte) 4, (byte) 0);
         StyleReportFileNode.initOpenTool((byte) 4, (byte) 0);
         BeanNode.initOpenTool((byte) 4, (byte) 0);
         StyleReportBeanLibNode.initOpenTool((byte) 4, (byte) 0);
      });

      assertFalse(SRInstallKey.getSRInstallKey(browser).isValidKey());
      assertEquals(0, Browser.getNodeViewerFactories().length);
      assertNull(FileNode.getFileNodeClass("srt"));
      assertNull(FileNode.getFileNodeClass("~"));
      assertNull(LightweightNode.getLightweightNodeClass(StyleReportBeanLibNode.TYPE));
      assertEquals(0, ProjectView.getContextActionProviders().length);
      // The host's own new-project action is still in the File New group.
      assertTrue(JBuilderMenu.GROUP_FileNew.contains(JBProjectWizard.ACTION_NewJBProject));
      assertEquals(0, ToolbarAddin.GROUP_PickBar.getActions().length);
      assertFalse(Arrays.asList(Browser.getMenuGroups()).contains(MenuAddin.GROUP_SR_Query));

      // a report template then opens in the host's own source view
      File file = write("plain.srt", new StyleSheet(), "Plain");
      Node[] opened = new Node[1];
      edt(() -> {
         // Unlike the open helper, this neither calls BehindCheck.register nor sets the parent.
         // With nothing registered for srt, the host gives back a plain node.
         opened[0] = project.getNode(new Url(file));
         browser.setActiveNode(opened[0], true);
      });
      Node node = opened[0];
      assertFalse(node instanceof StyleReportFileNode);
      assertFalse(browser.getActiveViewer(node) instanceof DesignerPaneAddin);
   }

   @Test
   @Order(2)
   void templateOpensInTheDesignerAndIsSavedBack() throws Exception {
      // From here on, open calls BehindCheck.register before activating a node, and the template
      // opens as a StyleReportFileNode in the designer.
      Node node = open(write("sales.srt", new StyleSheet(), "Sales by region"));

      assertTrue(node instanceof StyleReportFileNode);
      DesignerPaneAddin viewer = (DesignerPaneAddin) browser.getActiveViewer(node);
      TextBased text = findText(viewer.getIDEDesignView().getReport());
      assertEquals("Sales by region", text.getText());
      assertTrue(viewer.getJBDesignView() instanceof JBStyleDesignPane);
      // the element tree shows in the structure view
      JTree tree = find(browser.getStructureView(), JTree.class);
      assertTrue(tree.getRowCount() > 1, "element tree rows");

      edt(() -> {
         text.setText("Sales by quarter");
         // The edit and the host's Save action run in one event-thread task. Reading the file back
         // with a new builder shows the edit reached disk.
         Browser.ACTION_Save.actionPerformed(new ActionEvent(browser, 0, "Save"));
      });

      assertEquals("Sales by quarter", findText(read(new File(home, "sales.srt"))).getText());
   }

   @Test
   @Order(3)
   void reportMenusAndToolbarsShowWhileADesignerIsActive() throws Exception {
      Node srt = open(write("menus.srt", new StyleSheet(), "Menus"));
      List<?> menus = Arrays.asList(Browser.getMenuGroups());

      assertTrue(menus.containsAll(List.of(MenuAddin.GROUP_SR_Insert, MenuAddin.GROUP_SR_Section,
         MenuAddin.GROUP_SR_Format, MenuAddin.GROUP_SR_Query)));
      assertTrue(JBuilderMenu.GROUP_Edit.contains(MenuAddin.GROUP_SR_Edit));
      assertTrue(Arrays.asList(Browser.getToolBarGroups()).contains(ToolbarAddin.GROUP_PickBar));
      // update recomputes the group's enabled state from the browser's current active node.
      MenuAddin.GROUP_SR_Insert.update(browser);
      assertTrue(MenuAddin.GROUP_SR_Insert.isEnabled());

      File notes = new File(home, "notes.txt");
      Files.writeString(notes.toPath(), "notes");
      // Activating a plain text file takes the report groups out of the menus and toolbars again.
      open(notes);

      assertFalse(Arrays.asList(Browser.getMenuGroups()).contains(MenuAddin.GROUP_SR_Insert));
      assertFalse(JBuilderMenu.GROUP_Edit.contains(MenuAddin.GROUP_SR_Edit));
      assertFalse(Arrays.asList(Browser.getToolBarGroups()).contains(ToolbarAddin.GROUP_PickBar));
      MenuAddin.GROUP_SR_Insert.update(browser);
      assertFalse(MenuAddin.GROUP_SR_Insert.isEnabled());
      // Leaves the template active again when the test ends.
      edt(() -> browser.setActiveNode(srt, true));
   }

   @Test
   @Order(4)
   void menuCommandsGoToTheActiveDesignView() throws Exception {
      // the menu items are made at start, before a designer is activated
      BrowserActionWrapper delete = new BrowserActionWrapper(
         DesignAction.findAction(DeleteAction.class), BrowserActionWrapper.MENU_ITEM);
      // The wrapper above exists before this designer opens. Its update and action still reach
      // this viewer, as the deleted element shows.
      Node node = open(write("delete.srt", new StyleSheet(), "To delete"));
      DesignerPaneAddin viewer = (DesignerPaneAddin) browser.getActiveViewer(node);
      ReportSheet report = viewer.getIDEDesignView().getReport();
      ReportElement elem = (ReportElement) findText(report);

      edt(() -> {
         viewer.getDesignPane().setSelectedElements(new ReportElement[] {elem});
         delete.update(browser);
         assertTrue(delete.isEnabled());
         delete.actionPerformed(browser);
      });

      // findText gives null once the report object has no text element left, so the delete reached
      // this viewer's report.
      assertNull(findText(report));
   }

   @Test
   @Order(5)
   void wrappersAreEnabledByTheActiveNodeAndReport() throws Exception {
      BrowserActionWrapper beanDef = wrap(BeanDefinitionAction.class);
      BrowserActionWrapper param = wrap(ParameterAction.class);
      BrowserActionWrapper order = wrap(OrderAreaAction.class);
      StateActionWrapper grid = new StateActionWrapper(MenuAddin.gridAction, true,
         StateActionWrapper.VIEW_Grid, StateActionWrapper.MENU_ITEM);

      // A TabularSheet template, for which the order area wrapper reads as disabled.
      open(write("rules.srt", new TabularSheet(), "Rules"));
      edt(() -> {
         beanDef.update(browser);
         param.update(browser);
         order.update(browser);
         grid.update(browser);
      });
      assertFalse(beanDef.isEnabled(), "bean definition on a template");
      assertTrue(param.isEnabled(), "parameters on a template");
      assertFalse(order.isEnabled(), "order area on a tabular report");
      assertTrue(grid.isEnabled());

      // Reuses notes.txt from test 3. A non-report node disables the parameter and grid wrappers.
      open(new File(home, "notes.txt"));
      edt(() -> {
         param.update(browser);
         grid.update(browser);
      });
      assertFalse(param.isEnabled());
      assertFalse(grid.isEnabled());
   }

   @Test
   @Order(6)
   void stateItemsFollowTheDesignPane() throws Exception {
      StateActionWrapper grid = new StateActionWrapper(MenuAddin.gridAction, true,
         StateActionWrapper.VIEW_Grid, StateActionWrapper.MENU_ITEM);
      StateActionWrapper center = new StateActionWrapper(
         DesignAction.findAction(fendato.report.design.action.CenterAlignAction.class), false,
         StateActionWrapper.ALIGN_Center, StateActionWrapper.TOOLBAR_ITEM);
      Node node = open(write("state.srt", new StyleSheet(), "State"));
      DesignerPaneAddin viewer = (DesignerPaneAddin) browser.getActiveViewer(node);
      ReportElement elem = (ReportElement) findText(viewer.getIDEDesignView().getReport());

      edt(() -> {
         // Sets the grid to the opposite of its current state, so the comparison below holds
         // whichever way the pane started.
         grid.setState(browser, !viewer.getDesignPane().isShowGrid());
         viewer.getDesignPane().setSelectedElements(new ReportElement[] {elem});
         center.setState(browser, true);
      });

      assertEquals(viewer.getDesignPane().isShowGrid(), grid.getState(browser));
      // Masking with 7 keeps the low three bits of the alignment; the center state must leave them
      // at 2.
      assertEquals(2, elem.getAlignment() & 7);
      assertTrue(center.getState(browser));
   }

   @Test
   @Order(7)
   void previewShowsTheDesignersReport() throws Exception {
      Node node = open(write("preview.srt", new StyleSheet(), "Previewed"));
      // The second viewer of a template node is the previewer.
      NodeViewer[] viewers = browser.getViewers(node);

      assertTrue(viewers[1] instanceof PreviewerAddin);
      edt(() -> browser.setActiveViewer(node, viewers[1]));
      PreviewFrame frame = find(browser.getActiveViewerComponent(), PreviewFrame.class);
      assertEquals("Previewed", findText(frame.getReport()).getText());

      // back to the template while its preview shows
      open(new File(home, "notes.txt"));
      // Reactivating the node keeps the previewer as its active viewer rather than going back to
      // the designer.
      edt(() -> browser.setActiveNode(node, true));
      assertSame(viewers[1], browser.getActiveViewer(node));
   }

   @Test
   @Order(8)
   void hostCopyAndPasteReachTheDesignPane() throws Exception {
      Node node = open(write("clip.srt", new StyleSheet(), "Copied"));
      DesignerPaneAddin viewer = (DesignerPaneAddin) browser.getActiveViewer(node);
      ReportSheet report = viewer.getIDEDesignView().getReport();
      ReportElement elem = (ReportElement) findText(report);
      // The element count before copy and paste; pasting the copied element must add exactly one.
      int count = report.getAllElements().size();
      // The design view is cast to Component so it can be the source of the host's copy and paste
      // delegates.
      Component pane = (Component) viewer.getJBDesignView();

      edt(() -> {
         viewer.getDesignPane().setSelectedElements(new ReportElement[] {elem});
         Browser.DELEGATE_Copy.update(pane);
         assertTrue(Browser.DELEGATE_Copy.isEnabled());
         Browser.DELEGATE_Copy.actionPerformed(new ActionEvent(pane, 0, "Copy"));
         Browser.DELEGATE_Paste.actionPerformed(new ActionEvent(pane, 0, "Paste"));
      });

      assertEquals(count + 1, report.getAllElements().size());
   }

   @Test
   @Order(9)
   void beanLibraryNodeListsTheBeansAndOpensThemInTheDesigner() throws Exception {
      // Registers explicitly because this test reaches the bean through a library node, not
      // through open.
      BehindCheck.register();
      LibManager.getManager().setBean("summary", new BeanSheet());
      // The bean is saved to the library file named in stylereport.properties before the library
      // node lists its children.
      LibManager.getManager().save();
      StyleReportBeanLibNode lib =
         new StyleReportBeanLibNode(project, project, StyleReportBeanLibNode.REGISTERED_NAME);
      Node[] beans = lib.getDisplayChildren();

      assertEquals(1, beans.length);
      assertEquals("summary", beans[0].getDisplayName());
      edt(() -> browser.setActiveNode(beans[0], true));
      DesignerPaneAddin viewer = (DesignerPaneAddin) browser.getActiveViewer(beans[0]);
      assertTrue(viewer.getJBDesignView() instanceof JBBeanDesignPane);
   }

   @Test
   @Order(10)
   void templateWizardOpensTheNewTemplate() throws Exception {
      File file = write("wizard.srt", new StyleSheet(), "New");
      NewTemplateWizard wizard = new NewTemplateWizard();

      edt(() -> {
         AbstractTemplateWizard.WIZARD_StyleReport.update(browser);
         // createNode opens the written file as the active node. Its parent is the project opened
         // in openProject.
         wizard.createNode(new Url(file));
      });

      assertTrue(AbstractTemplateWizard.WIZARD_StyleReport.isEnabled());
      assertTrue(browser.getActiveNode() instanceof StyleReportFileNode);
      assertSame(project, browser.getActiveNode().getParent());
   }

   @Test
   @Order(11)
   void configurationIsStoredInTheProjectSettings() throws Exception {
      JBConfigDialog dialog = new JBConfigDialog(browser, new Object[][] {
         {"Registry", new ConfigDialog.RegistryPane(), Integer.valueOf(2)},
         {"License", new ConfigDialog.LicenseKeyPane(), Integer.valueOf(4)}});
      // The values come from stylereport.properties in home, as written by openProject.
      Hashtable hash = dialog.getProperties();

      assertEquals(new File(home, "query.xml").getPath(), hash.get("query.registry.file"));
      hash.put("query.registry.file", new File(home, "query2.xml").getPath());
      // setProperties stores the change back into stylereport.properties, which is read below with
      // plain Properties.
      dialog.setProperties(hash);

      Properties props = new Properties();

      try(FileInputStream in = new FileInputStream(new File(home, "stylereport.properties"))) {
         props.load(in);
      }

      assertEquals(new File(home, "query2.xml").getPath(), props.getProperty("query.registry.file"));
   }

   @Test
   @Order(12)
   void newProjectWritesTheSettingsAndRegistries() throws Exception {
      File folder = new File(home, "newproject");
      // The new project action shows its file chooser from inside the event-thread task, so the
      // answer has to come from another thread. approveChooser polls for the chooser from there.
      Thread chooser = new Thread(() -> approveChooser(folder));
      chooser.start();
      edt(() -> new NewProjectAction("New", 'n', "New project", null)
         .actionPerformed(new ActionEvent(browser, 0, "New")));
      // Waits until the helper has answered the chooser or given up.
      chooser.join();

      JBProject created = (JBProject) browser.getActiveUserProject();
      // Canonical files make paths that resolve to the same folder compare equal, even through
      // symbolic links.
      assertEquals(folder.getCanonicalFile(), created.getProjectPath().getFileObject().getCanonicalFile());
      assertTrue(new File(folder, "stylereport.properties").isFile());
      assertTrue(Files.readString(new File(folder, "query.xml").toPath()).contains("<Version>4.4</Version>"));
      assertTrue(new File(folder, "datasource.xml").isFile());
      // The new project gets exactly one bean library node.
      assertEquals(1, created.findNodes(StyleReportBeanLibNode.REGISTERED_NAME).length);
   }

   @Test
   @Order(13)
   void savingATemplateThatIsNotActiveWritesItsOwnReport() throws Exception {
      Node first = open(write("first.srt", new StyleSheet(), "First"));
      open(write("second.srt", new StyleSheet(), "Second"));
      // Saves the first template while the second is active. Reading the file back shows that it
      // holds its own text.
      edt(() -> ((FileNode) first).save());

      assertEquals("First", findText(read(new File(home, "first.srt"))).getText());
   }

   @Test
   @Order(14)
   void cancelledNewProjectLeavesTheOpenProjectsRegistries() throws Exception {
      File query = new File(browser.getActiveUserProject().getProjectPath().getFileObject(),
         "query.xml");
      // A marker written into the active project's query.xml. approveChooser(null) cancels the
      // chooser, and the marker must survive.
      Files.writeString(query.toPath(), "kept");
      Thread chooser = new Thread(() -> approveChooser(null));
      chooser.start();
      edt(() -> new NewProjectAction("New", 'n', "New project", null)
         .actionPerformed(new ActionEvent(browser, 0, "New")));
      chooser.join();

      assertEquals("kept", Files.readString(query.toPath()));
   }

   @Test
   @Order(15)
   void configurationWithoutAProjectDefaultsToTheCurrentFolder() throws Exception {
      // A second Browser that has no project open.
      Browser none = new Browser();
      Hashtable[] hash = new Hashtable[1];

      try {
         // the active browser has no project, so the project home can't be found
         edt(() -> hash[0] = new JBConfigDialog(none, new Object[][] {
            {"Registry", new ConfigDialog.RegistryPane(), Integer.valueOf(2)}}).getProperties());
      }
      finally {
         // The closing event is sent in finally, so the extra browser is closed even if the dialog
         // fails. The original browser must then be the active one again.
         none.dispatchEvent(new WindowEvent(none, WindowEvent.WINDOW_CLOSED));
      }

      assertEquals(".", hash[0].get("user.registry.directory"));
      assertSame(browser, Browser.getActiveBrowser());
   }

   private static BrowserActionWrapper wrap(Class cls) {
      return new BrowserActionWrapper(DesignAction.findAction(cls), BrowserActionWrapper.MENU_ITEM);
   }

   /** Write a report with one text element to a file of the project folder. */
   private static File write(String name, ReportSheet sheet, String text) {
      // The sheet gets one text element. doSave must report success before the file is used.
      sheet.addElement(new TextElementDef(sheet, text));
      File file = new File(home, name);
      assertTrue(SaveReport.doSave(sheet, file));
      return file;
   }

   private static ReportSheet read(File file) throws Exception {
      try(FileInputStream in = new FileInputStream(file)) {
         // The builder reads the template with the project folder path as its argument.
         return Builder.getBuilder(Builder.TEMPLATE, in).read(home.getPath());
      }
   }

   /** Open a file of the project in the browser, as the project view's double click does. */
   private static Node open(File file) throws Exception {
      // Registering on every open makes each test independent of whether an earlier test already
      // registered.
      BehindCheck.register();
      Node[] node = new Node[1];

      edt(() -> {
         node[0] = project.getNode(new Url(file));
         // Sets the project as the node's parent, so a node opened here has the project as its
         // parent.
         node[0].setParent(project);
         browser.setActiveNode(node[0], true);
      });

      return node[0];
   }

   /**
    * Returns the first TextBased in getAllElements order, or null when there is none, which is
    * what test 4 checks after deleting.
    */
   private static TextBased findText(ReportSheet report) {
      for(Object elem : report.getAllElements()) {
         if(elem instanceof TextBased) {
            return (TextBased) elem;
         }
      }

      return null;
   }

   /**
    * Depth-first search that checks the component itself before its children and returns the first
    * instance of cls, or null.
    */
   private static <T> T find(Component comp, Class<T> cls) {
      if(cls.isInstance(comp)) {
         return cls.cast(comp);
      }

      if(comp instanceof Container) {
         for(Component child : ((Container) comp).getComponents()) {
            T found = find(child, cls);

            if(found != null) {
               return found;
            }
         }
      }

      return null;
   }

   /** Choose a folder in the file chooser that the new project wizard shows; cancel for null. */
   private static void approveChooser(File folder) {
      // Polls up to 200 times, 50 ms apart, which is about 10 seconds, for a showing window that
      // contains a JFileChooser. It gives up silently after that or on interrupt.
      for(int i = 0; i < 200; i++) {
         for(Window win : Window.getWindows()) {
            // isShowing skips windows that are hidden but not yet disposed.
            JFileChooser chooser = win.isShowing() ? find(win, JFileChooser.class) : null;

            if(chooser != null) {
               // The chooser is changed on the event thread through invokeLater, since this code
               // runs on the helper thread. A null folder cancels; otherwise the folder is
               // selected and approved.
               SwingUtilities.invokeLater(() -> {
                  if(folder == null) {
                     chooser.cancelSelection();
                     return;
                  }

                  chooser.setSelectedFile(folder);
                  chooser.approveSelection();
               });
               return;
            }
         }

         try {
            Thread.sleep(50);
         }
         catch(InterruptedException ex) {
            return;
         }
      }
   }

   /**
    * Runs task through invokeAndWait and keeps any Exception or AssertionError it throws. Each is
    * then rethrown on the calling thread as itself, not wrapped in an InvocationTargetException,
    * so a failed assertion inside a lambda fails the test directly. Other Errors still come back
    * wrapped by invokeAndWait.
    */
   private static void edt(Task task) throws Exception {
      Exception[] failed = new Exception[1];
      AssertionError[] wrong = new AssertionError[1];

      SwingUtilities.invokeAndWait(() -> {
         try {
            task.run();
         }
         catch(Exception ex) {
            failed[0] = ex;
         }
         catch(AssertionError err) {
            wrong[0] = err;
         }
      });

      // At most one of the two holders is set per run, because the task ends at its first throw.
      if(failed[0] != null) {
         throw failed[0];
      }

      if(wrong[0] != null) {
         throw wrong[0];
      }
   }

   /**
    * Unlike Runnable, run may throw checked exceptions, which edt passes back to the caller.
    */
   private interface Task {
      void run() throws Exception;
   }

   /**
    * Set by openProject and shared by all tests in their order.
    */
   private static File home;
   private static Browser browser;
   private static JBProject project;
}
