package fendato.report.jbuilder;

import com.borland.jbuilder.node.XMLFileNode;
import com.borland.primetime.ide.Browser;
import com.borland.primetime.ide.NodeViewer;
import com.borland.primetime.node.DuplicateNodeException;
import com.borland.primetime.node.FileNode;
import com.borland.primetime.node.Node;
import com.borland.primetime.node.Project;
import com.borland.primetime.vfs.InvalidUrlException;
import com.borland.primetime.vfs.Url;
import com.borland.primetime.wizard.WizardManager;

import fendato.report.ReportSheet;
import fendato.report.design.DesignPane;
import fendato.report.design.DesignView;
import fendato.report.design.Designer;
import fendato.util.Catalog;

import java.io.IOException;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * The StyleReport file node creator and tools.
 * 
 */
public class StyleReportFileNode extends XMLFileNode {
   /**
    * Icon used in JBuilder.
    */
   public static final Icon ICON = new ImageIcon(ReportSheet.class.
      getResource("images/report.gif"));
   /**
    * Registers this node with JBuilder.
    * 
    * @param majorVersion the JBuilder software major version number.
    * @param minorVersion the JBuilder software minor version number.
    */
   public static void initOpenTool(byte majorVersion, byte minorVersion) {
      // verify key is valid
      SRInstallKey key = SRInstallKey.getSRInstallKey(Browser.getActiveBrowser());

      // An invalid install key ends registration here, before the version test, so no file type,
      // viewer, wizard or gallery entry is added.
      if(!key.isValidKey()) {
         return;
      }

      // Only major version 4 registers anything. Any other version returns with nothing
      // registered, and the minor version is never read.
      if(majorVersion == 4) {
         FileNode.registerFileNodeClass(Catalog.getString("srt"),
            Catalog.getString("StyleReport Template"),
            StyleReportFileNode.class,
            ICON);

         Browser.registerNodeViewerFactory(new DesignerPaneAddinFactory(),
                                           true);
         Browser.registerNodeViewerFactory(new PreviewerAddinFactory());
         WizardManager.registerWizardAction(AbstractTemplateWizard.WIZARD_StyleReport);
         WizardManager.GROUP_Gallery.add(new NewProjectAction(Catalog.getString(
            "StyleReport Project"), 'p',
            Catalog.getString("Create a new JBuilder project"),
            new ImageIcon(
               Designer.class.getResource("images/ide32.gif"))));
      }
   }

   /**
    * Create a new StyleReport file node.
    */
   public StyleReportFileNode(Project project, Node parent, Url url)
      throws DuplicateNodeException
   {
      super(project, parent, url);
      Browser browser = Browser.getActiveBrowser();
      if(!listenerAdded) {
         Browser.addStaticBrowserListener(new GlobalBrowserListener());
         listenerAdded = true;
      }
   }

   /**
    * Gets the icon to be shown in the navigator pane.
    */
   public Icon getDisplayIcon() {
      return ICON;
   }

   /**
    * Adds the design pane that contains the report model.
    */
   void addPane(DesignView pane) {
      // Throws ClassCastException unless the view is a DesignPane.
      this.pane = (DesignPane) pane;
   }
   
   /**
    * Saves this file node stored in the associated designer pane.
    * @override.
    */
   public void save() throws IOException, InvalidUrlException {
      Browser browser = Browser.getActiveBrowser();

      // With no active browser nothing is written, neither through the pane nor through
      // super.save().
      if(browser != null) {
         NodeViewer viewer = browser.getActiveViewer(this);

         // if the node is active, save node in viewer
         if(viewer instanceof DesignerPaneAddin) {
            // The pane field is replaced by this node's active viewer's pane, so it follows
            // whichever designer shows this node at save time.
            pane = ((DesignerPaneAddin) viewer).getDesignPane();

            // A null pane leaves the file unwritten and the buffer's modified flag unchanged.
            if(pane != null) {
               String path = getUrl().getFileObject().getCanonicalPath();
   
               // The buffer is marked unmodified only when the pane reports success, so a failed
               // write still shows the node as changed.
               if(pane.save(path)) {
                  getBuffer().setModified(false);
               }
            }
         }
         // otherwise save node in normal fashion
         else {
            // Any other active viewer falls back to the XML file node's own save.
            super.save();
         }
      }
   }
   
   /**
    * The design pane that contains the report model.
    */
   private DesignPane pane;

   /**
    * Whether the global browser listener has been registered.
    */
   private static boolean listenerAdded = false;
}
