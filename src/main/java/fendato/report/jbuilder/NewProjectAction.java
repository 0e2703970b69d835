/*
 * Runs the IDE's new-project wizard and, if a different project became active, sets up its
 * directory as the report home. It builds properties whose file paths use $(sree.home), loads them
 * into ReportEnv and writes empty registry files at the paths ReportEnv returns. It then stores
 * the properties as sree.properties or stylereport.properties, depending on Designer.isSree().
 * After that it reinitialises the project environment, reloads and saves the library, restarts the
 * query builder and adds the bean library and properties-file nodes. A failure inside the final
 * try block is logged and skips every step after it.
 */
package fendato.report.jbuilder;

import com.borland.jbuilder.node.JBProject;
import com.borland.jbuilder.node.PropertiesFileNode;
import com.borland.jbuilder.paths.PathSet;
import com.borland.jbuilder.wizard.project.JBProjectWizard;
import com.borland.primetime.actions.UpdateAction;
import com.borland.primetime.ide.Browser;
import com.borland.primetime.node.Project;
import com.borland.primetime.vfs.Url;

import fendato.report.LibManager;
import fendato.report.ReportEnv;
import fendato.report.design.Designer;
import fendato.report.design.ide.SRProject;
import fendato.report.ReportLog;
import fendato.sree.internal.SUtil;
import fendato.uql.XFactory;
import fendato.uql.builder.XBuilder;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.Icon;

/**
 * An action to create a new JBuilder Project set up for StyleReport.
 */
class NewProjectAction extends UpdateAction {

	public NewProjectAction(String text, char mnemonic, String description, Icon icon) {
		super(text, mnemonic, description, icon);
	}

	/**
	 * Run the JBuilder new project wizard and set up the StyleReport files
	 * in the new project.
	 */
	public void actionPerformed(ActionEvent evt) {
		// The project that was active before the wizard is kept so a new project can be told apart
		// from one that was already open.
		Project previous = Browser.getActiveBrowser().getActiveUserProject();
		((AbstractAction) JBProjectWizard.ACTION_NewJBProject).actionPerformed(evt);

		JBProject project = (JBProject) Browser.getActiveBrowser().getActiveUserProject();

		// The wizard was cancelled when no new project became active.
		if (project == null || project == previous) {
			return;
		}
		File home = ((Project) project).getProjectPath().getFileObject();
		Properties props = new Properties();
		boolean sree = Designer.isSree();

		// sree.home holds the absolute project directory, and the other file properties are
		// written relative to it as $(sree.home)/name.
		props.setProperty("sree.home", home.getAbsolutePath());
		props.setProperty("stylereport.library.file", "$(sree.home)/StyleReportLib.srl");
		props.setProperty("datasource.registry.file", "$(sree.home)/datasource.xml");
		props.setProperty("query.registry.file", "$(sree.home)/query.xml");
		// The license key is carried over from the current environment, or stored as an empty
		// string if none is set.
		props.setProperty("license.key", ReportEnv.getProperty("license.key", ""));

		if (sree) {
			props.setProperty("replet.repository.file", "$(sree.home)/repository.xml");
		}

		// Initialising here lets the writeRegistry calls read their paths back from ReportEnv.
		ReportEnv.init(props);

		// Each registry starts with only a Version element of 4.4; the replet repository is
		// written only in the sree case.
		writeRegistry(ReportEnv.getProperty("datasource.registry.file"), "4.4");
		writeRegistry(ReportEnv.getProperty("query.registry.file"), "4.4");

		if (sree) {
			writeRegistry(ReportEnv.getProperty("replet.repository.file"), "4.4");
		}

		try {
			File file = sree ? new File(home, "sree.properties") :
				new File(home, "stylereport.properties");

			FileOutputStream out = new FileOutputStream(file);

			try {
				props.store(out, null);
			}
			finally {
				out.close();
			}
			// Runs after the properties file has been closed, so the file under home is complete
			// when the environment is set up from this directory.
			SRProject.initEnv(home.getAbsolutePath());

			LibManager.getManager().reload();
			LibManager.getManager().save();

			// restart the query builder on the new repository
			XBuilder builder = new XBuilder(XFactory.getRepository());
			builder.restart();

			StyleReportBeanLibNode bean = new StyleReportBeanLibNode(
				project,
				project,
				"StyleReportBean");

			if (project instanceof JBProject) {
				Url[] urls = ((PathSet) ((JBProject) project).getPaths()).getSourcePath();
				String dir;

				// The bean directory becomes firstSourcePath/StyleReportBean; a project with no
				// source path uses the working directory instead.
				if (urls.length >= 1) {
					dir = urls[0].getFullName() + "/" + "StyleReportBean";
				}
				else {
					dir = project.getPaths().getWorkingDirectory().getFile() +
						"/" + "StyleReportBean";
				}

				SUtil.verifyDirectory(dir, ".");
			}

			PropertiesFileNode fnode = new PropertiesFileNode(
				project,
				project,
				new Url(file));
		}
		catch (Exception exc) {
			ReportLog.print(exc);
		}
	}

	/**
	 * An IOException from opening the file is dropped without logging, so a bad path yields no
	 * registry file and no message.
	 */
	private void writeRegistry(String path, String version) {
		try {
			PrintWriter registry = new PrintWriter(
				new OutputStreamWriter(new FileOutputStream(path), "UTF-8"));

			registry.println("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
			registry.println("<registry><Version>" + version + "</Version></registry>");
			registry.close();
		}
		catch (IOException exc) {
			// ignore it
		}
	}
}
