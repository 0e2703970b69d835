package fendato.report.jbuilder;

import com.borland.primetime.ide.Browser;
import com.borland.primetime.node.FileNode;
import com.borland.primetime.node.Node;
import com.borland.primetime.node.Project;
import com.borland.primetime.vfs.Url;

import java.io.File;

import javax.swing.SwingUtilities;

/**
 * Plays the IDE host's part for the add-in, and no more, in the host's stand-in (stubs/com):
 * opens a browser, calls the add-in's five initOpenTool methods as the host does at start, opens
 * a project folder and a report template in the browser (through the viewer factories that were
 * registered, else the host's plain source view) and so fires the browser events the add-in
 * listens to.
 * <p>Usage: HostExample [project folder [template file]]; the defaults are examples/jbuilder and
 * the first .srt file in the project folder.
 */
public class HostExample {
   public static void main(String[] args) throws Exception {
      File folder = new File(args.length > 0 ? args[0] : "examples/jbuilder").getAbsoluteFile();
      File template = args.length > 1 ? new File(args[1]).getAbsoluteFile() : findTemplate(folder);

      SwingUtilities.invokeAndWait(() -> {
         try {
            Browser browser = new Browser();
            browser.setVisible(true);

            // what the host does at start, for its major version 4
            MenuAddin.initOpenTool((byte) 4, (byte) 0);
            ToolbarAddin.initOpenTool((byte) 4, (byte) 0);
            StyleReportFileNode.initOpenTool((byte) 4, (byte) 0);
            BeanNode.initOpenTool((byte) 4, (byte) 0);
            StyleReportBeanLibNode.initOpenTool((byte) 4, (byte) 0);

            String registered = Browser.getNodeViewerFactories().length +
               " node viewer factories, " + (FileNode.getFileNodeClass("srt") == null ?
               "no" : "a") + " node type for .srt files";
            System.out.println("Registered by the add-in: " + registered);
            browser.getStatusView().setText(registered);

            Project project = browser.openProject(folder);

            if(template != null) {
               Node node = project.getNode(new Url(template));
               node.setParent(project);
               browser.setActiveNode(node, true);
            }
         }
         catch(Exception ex) {
            ex.printStackTrace();
         }
      });
   }

   private static File findTemplate(File folder) {
      File[] files = folder.listFiles((dir, name) -> name.endsWith(".srt"));
      return files == null || files.length == 0 ? null : files[0];
   }
}
