/*
 * Runs the IDE's new-template flow: a menu action loads a concrete wizard class by reflection, and
 * invokeWizard shows a report-type dialog, then saves the chosen report and adds a project node
 * for it. Bean reports are stored through LibManager and placed under a shared bean library node
 * by createNode(String). Style and tabular reports are written to a chosen .srt file and passed to
 * the subclass's createNode(Url). invokeWizard returns null on every path, so all its work happens
 * as side effects before it returns.
 */
package fendato.report.jbuilder;

import com.borland.jbuilder.node.JBProject;
import com.borland.primetime.ide.Browser;
import com.borland.primetime.ide.BrowserIcons;
import com.borland.primetime.node.DuplicateNodeException;
import com.borland.primetime.node.LightweightNode;
import com.borland.primetime.node.Node;
import com.borland.primetime.ui.DefaultDialog;
import com.borland.primetime.vfs.Url;
import com.borland.primetime.wizard.BasicWizard;
import com.borland.primetime.wizard.Wizard;
import com.borland.primetime.wizard.WizardAction;
import com.borland.primetime.wizard.WizardHost;
import com.borland.primetime.wizard.WizardPage;

import fendato.report.BeanSheet;
import fendato.report.LibManager;
import fendato.report.ReportSheet;
import fendato.report.StyleSheet;
import fendato.report.TabularSheet;
import fendato.report.design.BeanSelectionPane;
import fendato.report.design.Designer;
import fendato.report.design.ide.SRProject;
import fendato.report.ReportLog;
import fendato.util.Catalog;
import fendato.util.gui.ReportFileFilter;

import java.io.File;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;

/** 
 * A wizard to create a new StyleReport template node.
 * Project content viewer is updated with the new node.
 * User can specify filename and location for the template.
 *
 */
public abstract class AbstractTemplateWizard extends BasicWizard {
	public static final WizardAction WIZARD_StyleReport = 
		new WizardAction(
			Catalog.getString("StyleReport Template"),
			'T',
			Catalog.getString("Create a New \"StyleReport\" Template"),
			BrowserIcons.ICON_BLANK,
			new ImageIcon(Designer.class.getResource("images/report32.gif")),
			true) {
		/**
		 * Override this to determine if action is enabled.
		 */
		public void update(Object object) {
			// The action is enabled only while the browser has an active project, because
			// invokeWizard reads that project's path.
			Browser browser = Browser.findBrowser(object); 
			boolean enable = browser.getProjectView().getActiveProject() != null;
			setEnabled(enable);
		}

		/**
		 * Create the template wizard for this action.
		 */
		protected Wizard createWizard() {
                  Wizard wiz = null;
                  try {
                     // The concrete wizard is loaded by class name; if loading fails, the
                     // exception is logged and null is returned as the wizard.
                     if(Designer.isSree()) { 
                        wiz = (Wizard) Class.forName("fendato.sree.jbuilder.NewTemplateWizard2").newInstance();
                     }
                     else {
                        wiz =(Wizard) Class.forName("fendato.report.jbuilder.NewTemplateWizard").newInstance();
                     }
                  }
                  catch(Exception ex) {
                     ReportLog.print(ex);
                  }
		  return wiz;
		}
	};

	private static String UNTITLED_FILE = "untitled.srt"; //$NON-NLS-1$
	/**
	 * Captured when the wizard object is created, not when invokeWizard runs.
	 */
	private Browser browser = Browser.getActiveBrowser();
		
	private ReportSheet report;
	private File file;
	private String repName = ""; //$NON-NLS-1$

	
  	public AbstractReportTypeDialog dialog;

  public WizardPage invokeWizard(WizardHost host) {

		this.setWizardTitle(Catalog.getString("Create a New \"StyleReport\" Template"));
		
       // Which dialog class is used follows Designer.isSree; if that class cannot be loaded, an
       // error is shown and the wizard ends.
       if (Designer.isSree()){
		try{
			this.dialog = (AbstractReportTypeDialog)Class.forName("fendato.sree.jbuilder.JBReportTypeDialog2").newInstance();
		}
		catch(Exception exc){
			exc.printStackTrace();
			JBuilderError.showErrorMessage(exc);
			return null;
		}
	   }
	   else{
		 this.dialog = new JBReportTypeDialog();
	   }		
	   ((DefaultDialog)this.dialog).show();
	   report = dialog.getReport();
	   // The project root is the starting folder for the file chooser and the environment root for
	   // bean selection.
	   String rootDir = 
   	      browser.getActiveProject().getProjectPath().getFileObject().getAbsolutePath();

	   if(report != null){
	      if(report instanceof BeanSheet) {
		SRProject.initEnv(rootDir);

		// A null bean name leaves the library unchanged and creates no node.
		String name = JBBeanSelectionPane.selectBean(null, null, false);

        	if(name != null) {			
                   LibManager mgr = LibManager.getManager();
		   mgr.setBean(name, (BeanSheet)report);

                   try {
                      mgr.save();
			createNode(name);
		   }
		   catch(Exception e) {
		     JBuilderError.showErrorMessage(e);
		   }
		}
	      }
	      else if(report instanceof StyleSheet || report instanceof TabularSheet) {
                 // With isSree set, style and tabular reports stop here without a file being
                 // chosen or saved.
                 if(Designer.isSree()) {
		    return null;
		 }

		 ReportFileFilter filter = 
 		 new ReportFileFilter("srt", Catalog.getString("Style Report Template")); //$NON-NLS-1$ //$NON-NLS-2$
		 JFileChooser chooser = new JFileChooser(rootDir);
		 chooser.setFileFilter(filter);

	   	 if(chooser.showSaveDialog(browser) == JFileChooser.APPROVE_OPTION) {

		    file = chooser.getSelectedFile();
	       
 	 	    String filename = file.getAbsolutePath();

		    // The last dot-separated token counts as the extension. For /work/sales.srt it is srt
		    // and the name stays; for /work/sales it is the whole path, so /work/sales.srt is
		    // used. The test is case-sensitive, so sales.SRT becomes sales.SRT.srt.
		    StringTokenizer tok = new StringTokenizer(filename, "."); //$NON-NLS-1$

		    String extension = ""; //$NON-NLS-1$

		    while (tok.hasMoreTokens()) 
			extension = tok.nextToken();
		
		    if (!extension.equals("srt")) { //$NON-NLS-1$
			   filename = filename + ".srt"; //$NON-NLS-1$
			    file = new File(filename);
		    }		
			
		    Url templUrl = new Url(file);

		    // The node is created only if the user allows any overwrite and the save succeeds.
		    if (SaveReport.checkOverwrite(browser, templUrl)) {

			if (SaveReport.doSave(report, file))
				createNode(templUrl);
		    }

      	        }
		return null;
	    }
	}  	
	return null;
  }

  public abstract Node createNode(Url url);

    /**
     * Reuses the first project node found under StyleReportBean, or creates that library node,
     * then builds a BeanNode for the bean's url. If a node for that url already exists, it is
     * closed and the BeanNode is built again. Any other failure is logged and leaves node null, so
     * nothing is added or activated.
     */
    public void createNode(String beanName) {		
	JBProject project = (JBProject)Browser.getActiveBrowser().getActiveUserProject();
	BeanNode node = null;
	StyleReportBeanLibNode libNode = null;

	try{
          LightweightNode children[] = project.findNodes("StyleReportBean");          
          if(children != null && children.length != 0) {
            libNode = (StyleReportBeanLibNode)children[0];
	  }
          else {
	    libNode =
               new StyleReportBeanLibNode(project, project, "StyleReportBean");
          }
          Url url = libNode.initUrl(beanName);
	  try {
            node = new BeanNode(project, libNode, url);
	  }

	  catch(DuplicateNodeException e) {
		try {
		 Browser.getActiveBrowser().closeNode(project.findNode(url));
                 node = new BeanNode(project, libNode, url);
		}
		catch(Exception e2) {
                 ReportLog.print(e2);
		}
	  }
	}
	catch(Exception ex) {
           ReportLog.print(ex);
	}
		
    	if(node != null){
	   try {
             if(libNode instanceof StyleReportBeanLibNode) {
                (libNode).addNode(node);
	     }
             Browser.getActiveBrowser().setActiveNode(node, true);
	   }
	   catch (Exception exc) {
           	JBuilderError.showErrorMessage(exc);
	   }
	}
  }
	
	public ReportSheet getReport() {
		return report;
	}
}
