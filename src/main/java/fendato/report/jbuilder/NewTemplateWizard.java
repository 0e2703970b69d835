package fendato.report.jbuilder;

import com.borland.jbuilder.node.JBProject;
import com.borland.primetime.ide.Browser;
import com.borland.primetime.node.Node;
import com.borland.primetime.node.Project;
import com.borland.primetime.vfs.Url;
import com.borland.primetime.wizard.WizardAction;
import com.borland.primetime.wizard.WizardHost;
import com.borland.primetime.wizard.WizardPage;

import fendato.report.ReportSheet;

/**
 * NewTemplateWizard defines the wizard of StyleReport template.
 */
public class NewTemplateWizard extends AbstractTemplateWizard {
	public static final WizardAction WIZARD_StyleReport = AbstractTemplateWizard.WIZARD_StyleReport;

    /**
     * Constructor.
     */
    public NewTemplateWizard() {
    }

	public WizardPage invokeWizard(WizardHost host) {
		return super.invokeWizard(host);
	}

	/**
	 *  Create the file model node.
	 *  @param url path to store the created file.
	 */
	public Node createNode(Url url) {
		// Expects an active browser with a user project open.
		Project project = (Project) ((JBProject)
			Browser.getActiveBrowser().getActiveUserProject());

		Node node = project.getNode(url);
		// The node is parented to the project before it is opened.
		node.setParent(project);

		try {
			// If opening fails, the error goes to the Message View and the node is still returned.
			Browser.getActiveBrowser().setActiveNode(node, true);
		}
		catch(Exception ex) {
			JBuilderError.showErrorMessage(ex);
		}

		return node;
	}

	/**
	 *  Create the file model node.
	 *  @param url path to store the created file.
	 */
	public void createNode(String url) {
		super.createNode(url);
	}

	public ReportSheet getReport() {
		return super.getReport();
	}
}
