/*
 * Shows the style report bean library as a fixed-name package node in a JBuilder project, with one
 * child BeanNode per bean known to LibManager. The children are built once in the constructor and
 * kept in the nodes array. getDisplayChildren saves the project, then prunes nodes whose backing
 * file no longer exists through deleteBean and removeNode, which also drop the bean from
 * LibManager. Each bean gets an empty placeholder file named after it with a ".~" suffix in the
 * project directory. Outside a JBProject the node has no children.
 */
package fendato.report.jbuilder;

import com.borland.jbuilder.node.JBProject;
import com.borland.jbuilder.node.PackageNode;
import com.borland.primetime.ide.Browser;
import com.borland.primetime.node.DuplicateNodeException;
import com.borland.primetime.node.FileNode;
import com.borland.primetime.node.LightweightNode;
import com.borland.primetime.node.Node;
import com.borland.primetime.node.Project;
import com.borland.primetime.vfs.FileFilesystem;
import com.borland.primetime.vfs.NewFilesystem;
import com.borland.primetime.vfs.Url;
import com.borland.primetime.vfs.VFS;

import fendato.report.LibManager;
import fendato.report.ReportEnv;
import fendato.report.design.ide.SRProject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * StyleReport Bean archive.
 *
 */
public class StyleReportBeanLibNode extends PackageNode {
  private Node[] nodes = new Node[0];
  private static String oldProject = null;
  /**
   * designerClass is declared later without an initializer, so the class cached during this
   * initializer keeps its value after static initialization finishes.
   */
  private static Icon ICON = new ImageIcon(
    (StyleReportBeanLibNode.designerClass == null ? (designerClass = loadClass(
       "fendato.report.design.Designer")) :
       StyleReportBeanLibNode.designerClass)
       .getResource("images/beanLibrary.gif"));

  /**
   * Node type of the library.
   */
  public static final String TYPE = "BeanLib";

  /**
   * registered root name.
   */
  public static final String REGISTERED_NAME = "StyleReportBean";

  private Project project;

  /**
   * The parent and name arguments are ignored; the project is passed as both project and parent,
   * and the node always uses REGISTERED_NAME.
   */
  public StyleReportBeanLibNode(
    Project project, Node parent, String name)
    throws DuplicateNodeException
  {
    super(project, project, REGISTERED_NAME);

    // Must be set before getBeansInArchive runs, because initUrl builds the placeholder paths from
    // this field.
    this.project = project;
    nodes = getBeansInArchive();
  }

  /**
   * Initialization method that will be called by the IDE to initialize
   * the discovered Addin.
   */
  public static void initOpenTool(byte major, byte minor) {
    SRInstallKey installKey = SRInstallKey.getSRInstallKey(
      Browser.getActiveBrowser());

    // Without a valid install key the node type stays unregistered; registration also happens only
    // when the major version is 4.
    if (!installKey.isValidKey()) {
      return;
    }

    if (major == 4) {
      LightweightNode.registerLightweightNodeClass(TYPE,
       (styleReportBeanLibClass == null ? (styleReportBeanLibClass =
        loadClass("fendato.report.jbuilder.StyleReportBeanLibNode")) :
        styleReportBeanLibClass));
    }
  }

  public Icon getDisplayIcon() {
    return ICON;
  }

  public int getDisplaySequence() {
    return 300;
  }

  public boolean isUserRenamable() {
    return false;
  }

  public boolean hasDisplayChildren() {
    return getProject() instanceof JBProject;
  }

  public Node[] getDisplayChildren() {
    Project prj = getProject();

    // Failures while saving or collecting garbage are ignored so that the children are still
    // listed.
    try {
      prj.save();
      System.gc();
    } catch(Exception ex) {
    }

    if (prj instanceof JBProject) {
      refreshChildNodes();
      return nodes;
    }

    return Node.EMPTY_ARRAY;
  }

  public String getDisplayName() {
    return REGISTERED_NAME;
  }

  public void refreshChildNodes() {
    Object[] args = null;

    // Walks backwards because deleteBean shrinks nodes, and going downward keeps the remaining
    // lower indices valid after a removal.
    for (int i = nodes.length - 1; i >= 0; i--) {
      if (nodes[i] instanceof BeanNode) {
        BeanNode node = (BeanNode) nodes[i];

        if (!FileFilesystem.FILESYSTEM.exists(((FileNode)node).getUrl())) {
          deleteBean(node.getName());
        }
      }
    }

    try {
      project.save();
    } catch(Exception ex) {
    }
  }

  /**
   * Method getLongDisplayName
   *
   * @return  the library name, followed by the library file when one is set
   */
  public java.lang.String getLongDisplayName() {
    String path = ReportEnv.getProperty("stylereport.library.file");

    // With the property missing or empty the result is "StyleReportBean Library"; with "beans.lib"
    // it is "StyleReportBean Library: beans.lib".
    if (path == null || path.equals("")) {
      return REGISTERED_NAME + " Library";
    } else {
      return REGISTERED_NAME + " Library: " + path;
    }
  }

  public void addNode(Node node) {
    // Appends by copying into an array one element longer; duplicates are not checked.
    Node[] newNode = new Node[nodes.length + 1];

    for(int i = 0; i < nodes.length; i++) {
      newNode[i] = nodes[i];
    }

    newNode[nodes.length] = node;
    nodes = newNode;
  }

  public void removeNode(Node node) {
    int pos = -1;
    int k = 0;

    // Matches by display name and removes only the first match. The node is unparented and dropped
    // from the array before the bean is saved and unregistered, so a failure there leaves it out
    // of the tree but possibly still registered in LibManager.
    for (int i = 0; i < nodes.length; i++) {
      if (nodes[i].getDisplayName().equals(node.getDisplayName())) {
        pos = i;
        break;
      }
    }

    if (pos > -1) {
      nodes[pos].setParent(null);

      Node[] newNodes = new Node[nodes.length - 1];

      for (int i = 0; i < nodes.length; i++) {
        if (i != pos) {
          newNodes[k++] = nodes[i];
        }
      }

      nodes = newNodes;

      if (node instanceof BeanNode) {
        BeanNode bNode = (BeanNode)node;

        try {
          bNode.save();
          LibManager manager = LibManager.getManager();
          manager.removeBean(bNode.getDisplayName());
          manager.save();
        } catch (Exception ex) {
          return;
        }
      }
    }
  }

  public void deleteBean(String name) {
    int pos = -1;

    for (int i = 0; i < nodes.length; i++) {
      if (nodes[i].getDisplayName().equals(name)) {
        pos = i;
        break;
      }
    }

    if (pos > -1) {
      try {
        Url url = ((BeanNode)nodes[pos]).getUrl();
        // File deletion errors are swallowed, so the node is removed from the tree even if its
        // file remains.
        VFS.delete(url);
        NewFilesystem.FILESYSTEM.delete(url);
        FileFilesystem.FILESYSTEM.delete(url);
      } catch (Exception ex) {
      }

      removeNode(nodes[pos]);
    }
  }

  private Node[] getBeansInArchive() {
    Project prj = getProject();

    if (!(prj instanceof JBProject)) {
      return Node.EMPTY_ARRAY;
    }

    // Initializes the environment with the project directory before LibManager is queried for bean
    // names.
    SRProject.initEnv(prj.getProjectPath().getFileObject().getAbsolutePath());

    Enumeration beans = LibManager.getManager().getBeans();
    Vector vec = new Vector();

    while (beans.hasMoreElements()) {
      String beanName = (String) beans.nextElement();
      BeanNode beanNode = null;

      try {
        beanNode = new BeanNode(prj, this, initUrl(beanName));
      }
      catch (Exception e) {
        // A bean whose node cannot be built is reported and skipped; the remaining beans are still
        // listed.
        JBuilderError.showErrorMessage("Exception " + beanName);
      }

      if (beanNode != null) {
        vec.addElement(beanNode);
      }
    }

    BeanNode[] nodes = new BeanNode[vec.size()];
    vec.copyInto(nodes);
    return nodes;
  }

  protected Url initUrl(String name) {
    Url url = null;

    try {
      // Creates or truncates an empty name + ".~" file in the project directory to give the bean a
      // URL; on failure the error is shown and null is returned.
      File f = new File(project.getProjectPath().getFileObject().getAbsolutePath(),
        name + ".~");
      new FileOutputStream(f).close();
      url = new Url(f);
    } catch (Exception ex) {
      JBuilderError.showErrorMessage(ex);
    }

    return url;
  }

  static Class loadClass(String name) {
    try {
      return Class.forName(name);
    } catch(ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }

  static Class designerClass;
  static Class styleReportBeanLibClass;
}
