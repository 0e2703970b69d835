package fendato.report.jbuilder;

import com.borland.primetime.ide.Browser;
import com.borland.primetime.node.DuplicateNodeException;
import com.borland.primetime.node.FileNode;
import com.borland.primetime.node.Node;
import com.borland.primetime.node.Project;
import com.borland.primetime.vfs.Url;

import fendato.report.ReportSheet;
import fendato.report.design.DesignView;
import fendato.report.design.Designer;

import java.io.File;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/** 
 * A FileNode for StyleReport beans shown in the project view.
 */

public class BeanNode extends FileNode {
	private static Icon ICON = 
		new ImageIcon(Designer.class.getResource("images/reportBean.gif")); //$NON-NLS-1$

	public static final String TYPE = "ReportBean"; //$NON-NLS-1$

	 private ReportSheet report;

	 private String nameRef;

	 private DesignView pane;	

	 /**
	  * Starts true, so a new node reports itself modified until a successful save clears the flag.
	  */
	 private boolean modified = true;

	 private static boolean listenerAdded = false;

  /**
   * Creates a new StyleReport bean node.
   * @param project The <code>Project</code> to which this node belongs.
   * @param parent The parent of this node in <code>Project</code> structure.
   * @param url The <code>Url</code> for this node.
   */
  public BeanNode(Project project, Node parent, Url url) 
	throws DuplicateNodeException 
  {
      // The name reference is the url name without its last two characters, e.g. "sales.~" gives
      // "sales". A name shorter than two characters throws.
      super(project, parent, url);
      // drop the two-character extension from the file name
      nameRef = url.getName().substring(0,url.getName().length() - 2);
      // The static browser listener is registered once, by the first constructed node.
      if (!listenerAdded) {
          Browser.getActiveBrowser().addStaticBrowserListener(new GlobalBrowserListener());
          listenerAdded = true;
      }
  }

  /**
   * Registers Style Report Beans to the project view
   */
  public static void initOpenTool(byte majver, byte minver) {
      // Nothing is registered unless the install key is valid, and registration only happens for
      // major version 4.
      SRInstallKey insKey = SRInstallKey.getSRInstallKey(Browser.getActiveBrowser());

             if (!insKey.isValidKey())
                  return;
      
      if (majver == 4) {
	    // Files with the "~" extension open as a BeanNode, shown in a designer viewer.
	    FileNode.registerFileNodeClass("~", BeanNode.TYPE, 
                                           BeanNode.class, ICON);
            Browser.registerNodeViewerFactory(new BeanDesignerAddinFactory(), true);
      }
   }
   
  void addPane(DesignView pane) {
     this.pane = pane;
  }

  /**
   * Requires addPane to have been called first, because the report is read from the pane. Both
   * modified flags are cleared only when the bean save succeeds. Failures are shown to the user,
   * not thrown.
   */
  public void save() {
		
    try {

      report = pane.getReport(); 
			
      if(SaveReport.doSaveBean(nameRef, report)) {
          this.getBuffer().setModified(false);
	  setModified(false);
 	}
	else {
          JBuilderError.showErrorMessage("Error Saving Report Bean");
	}
    }
    catch (Exception exc) {
        JBuilderError.showErrorMessage(exc.toString());
    }
  }

  /**
   * Rename the bean and move its file to the new url.
   */
  public void rename(Url url) {
	  String newName = url.getName().substring(0, 
		  url.getName().length() - 2);

     try {
       report = pane.getReport();
       if(SaveReport.doRenameBean(nameRef, newName)) {
          nameRef = newName;
          this.getBuffer().setModified(true);
	}
	else {
          JBuilderError.showErrorMessage("Error Renaming Report Bean");
          return;
	}
	
        // The old file is removed and an empty file is created at the new url before the node
        // switches to that url.
        File oldFile = new File(this.getUrl().getFullName());
        if(oldFile.exists()) {
             oldFile.delete();
	}
        File newFile = new File(url.getFullName());
        newFile.createNewFile();
        this.setUrl(url);
    }
    catch (Exception exc) {
        JBuilderError.showErrorMessage(exc.toString());
    }
}

  public boolean isModified(){
	return modified;
  }

  public void setModified(boolean b){
       modified =b;
  }

/**
 * Display name and name both use the trimmed name, so the extension is never shown.
 */
public String getDisplayName() {
	return nameRef;
}
	
public String getName() {
	return nameRef;
}
	
public Icon getDisplayIcon() {
	return ICON;
}
}
