package fendato.report.jbuilder;

import com.borland.primetime.ide.Browser;

import fendato.report.LibManager;
import fendato.report.ReportEnv;
import fendato.report.design.ConfigDialog;
import fendato.util.gui.DesignEnv;
import fendato.report.design.Designer;
import fendato.report.design.ide.SRProject;
import fendato.report.ReportLog;
import fendato.uql.XFactory;
import fendato.uql.builder.XBuilder;
import fendato.util.Tool;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 * JBConfigDialog defines the designer configuration dialog used in JBuilder.
 */
public class JBConfigDialog extends ConfigDialog {
	/**
	 * Show designer configuration dialog.
	 * @param parent parent frame. If unknown, pass null.
	 * @param title the dialog's title.
	 * @return true if click OK button, false if click Cancel button.
	 */
	public static boolean show(Component parent, String title) {
		// Only the Registry and License panes are shown. The 2 passed to bringToFront is handed to
		// ConfigDialog unchanged.
		ConfigDialog cfgDialog = createJBConfigDialog(parent);

		cfgDialog.bringToFront(2, title);
		// setProperties writes only ReportEnv's properties file. This listener persists DesignEnv,
		// which includes the license key copied into it there.
		cfgDialog.setActionListener(
	    	new ActionListener() {
				 public void actionPerformed(ActionEvent evt) {
				 	DesignEnv.save();
				 }
			}
		);

		Tool.show(cfgDialog);

		// True only if the user closed the dialog with OK.
		return cfgDialog.isOK();
	}

	/**
	 * Constructor.
	 */
	protected JBConfigDialog(Component parent, Object[][] panes) {
		super(parent,panes);
	}

	/**
	 * The Integer in each row is passed to ConfigDialog as is.
	 */
	private static JBConfigDialog createJBConfigDialog(Component parent) {
		Object[][] panes = new Object[][] {
    		{ "Registry", new RegistryPane(), new Integer(2) },
    		{ "License", new LicenseKeyPane(), new Integer(4) }
		};

		return new JBConfigDialog(parent,panes);
	}

	/**
	 * Get properties.
	 * @return properties to configurate.
	 */
	protected Hashtable getProperties() {
		Hashtable hash = new Hashtable();

		try {
			// projectRoot is set here and used again by setProperties, so this must run first.
			// Failures are swallowed; without a project home it is the current directory, as
			// in SRProject.initEnv.
			projectRoot = DesignerPaneAddin.getCurrentProjectHome(Browser.getActiveBrowser());
			SRProject.initEnv(projectRoot);
		} catch (Throwable exc) {
			if (projectRoot == null) {
				projectRoot = ".";
			}
		}

		// ReportEnv wins over DesignEnv. The key falls back to an empty string, never null.
		String licenseKey = ReportEnv.getProperty("license.key");

		if (licenseKey == null) {
			licenseKey = DesignEnv.getProperty("license.key", "");
		}

		hash.put("license.key", licenseKey);

		// An unset registry path defaults to a file in the project home. For example, root
		// /work/app gives /work/app/query.xml on Unix.
		String queryFile = ReportEnv.getProperty("query.registry.file");

		if (queryFile == null) {
			queryFile = projectRoot + File.separator + "query.xml";
		}

		hash.put("query.registry.file", queryFile);

		String datasourceFile = ReportEnv.getProperty("datasource.registry.file");

		if (datasourceFile == null) {
			datasourceFile = projectRoot + File.separator + "datasource.xml";
		}

		hash.put("datasource.registry.file", datasourceFile);

		String libraryFile = ReportEnv.getProperty("stylereport.library.file");

		if (libraryFile == null) {
			libraryFile = projectRoot + File.separator + "stylereport.srl";
		}

		hash.put("stylereport.library.file", libraryFile);

		String registryDir = ReportEnv.getProperty("user.registry.directory");

		if (registryDir == null) {
			registryDir = projectRoot;
		}

		hash.put("user.registry.directory", registryDir);

		return hash;
	}

	/**
	 * Set properties.
	 * @param hash properties to configurate.
	 */
	protected void setProperties(Hashtable hash) {
		ReportEnv.setProperty("query.registry.file", (String)hash.get("query.registry.file"));
		ReportEnv.setProperty("datasource.registry.file", (String)hash.get("datasource.registry.file"));
		ReportEnv.setProperty("stylereport.library.file", (String)hash.get("stylereport.library.file"));
		ReportEnv.setProperty("license.key", (String)hash.get("license.key"));
		// The license key goes to both environments, matching the lookup order in getProperties.
		DesignEnv.setProperty("license.key", (String)hash.get("license.key"));

		try {
			Properties props = ReportEnv.getProperties();
			File propFile = Designer.isSree() ? new File(projectRoot, "sree.properties") : new File(projectRoot, "stylereport.properties");

			if (Designer.isSree()) {
				Enumeration enu = props.keys();

				// store paths under the project home relative to $(sree.home)
				while (enu.hasMoreElements()) {
					String key = (String)enu.nextElement();
					String value = props.getProperty(key);

					// The prefix match ignores case, so a path that differs from the project home
					// only in letter case is still rewritten.
					if (value.toLowerCase().startsWith((projectRoot + File.separator).toLowerCase())) {
						// Skip the root and the separator after it. Root /work/app (9 chars) and
						// value /work/app/query.xml give idx 10 and $(sree.home)/query.xml.
						int idx = projectRoot.length() + File.separator.length();

						// A value equal to the root, or to the root plus only a separator, stays
						// absolute.
						if (idx < value.length()) {
							props.setProperty(key, "$(sree.home)/" + value.substring(idx, value.length()));
						}
					}
				}
			}

			// Every ReportEnv property is stored, not just the edited ones. The file is
			// sree.properties or stylereport.properties, depending on the mode.
			FileOutputStream out = new FileOutputStream(propFile);

			try {
				props.store(out, null);
			} finally {
				out.close();
			}
		} catch (IOException exc) {
			ReportLog.print(exc);
		}

		try {
			// Reload the library under the new paths. Failures here and in the restart are
			// ignored.
			LibManager.getManager().reload();
			// restart the query builder on the current repository
			XBuilder builder = new XBuilder(XFactory.getRepository());
			builder.restart();
		} catch (Throwable thr)	{
    	}
	}


	/**
	 * Path to the project's home.
	 */
	String projectRoot;
}
