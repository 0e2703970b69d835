/*
 * Builds a modal Swing dialog that uploads the open report to a report server over HTTP. The
 * constructor lays out the server, report, permission and file-copy sections, then populate fills
 * them from stored design settings and from the report's own deploy.path. Pressing Deploy runs
 * verify and then deploy, which saves the settings, normalises the folder and records the path.
 * deploy then calls deployReport, which streams a zip of a stamped clone, its subreports and the
 * chosen registries and assets to the server, and acts on the first line of the reply. A reply
 * saying the report already exists can start a second, forced upload once the user confirms.
 */
package fendato.report.design;

import fendato.report.LibManager;
import fendato.report.ReportElement;
import fendato.report.ReportEnv;
import fendato.report.ReportLog;
import fendato.report.ReportSheet;
import fendato.report.SubreportElement;
import fendato.report.internal.ElementIterator;
import fendato.report.internal.SubreportElementDef;
import fendato.report.internal.Util;
import fendato.report.io.Builder;
import fendato.sree.internal.ConnectionHandler;
import fendato.sree.internal.ConnectionHandlerFactory;
import fendato.sree.internal.SUtil;
import fendato.uql.asset.AbstractSheet;
import fendato.uql.asset.AssetEntry;
import fendato.uql.asset.internal.AssetFolder;
import fendato.uql.service.DataSourceRegistry;
import fendato.uql.service.QueryRegistry;
import fendato.util.AbstractIndexedStorage;
import fendato.util.Catalog;
import fendato.util.IndexedStorage;
import fendato.util.Tool;
import fendato.util.XMLSerializable;
import fendato.util.gui.CommandPanel;
import fendato.util.gui.Common2D;
import fendato.util.gui.DesignEnv;
import fendato.util.gui.EditableComboBox;
import fendato.util.gui.GuiTool;
import fendato.util.gui.Property2Panel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.help.CSH;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * All widgets are fields created before the constructor body runs, so the constructor only
 * arranges them; because the dialog is modal, showing it blocks the caller until it is disposed.
 */
public class DeployDialog extends JDialog 
{
	/**
	 * @param frame the parent of the dialog.
	 * @param report the report to be deployed.
	 */
	public DeployDialog(Component frame, ReportSheet report) {
		super(Common2D.findFrame(frame));
		this.report = report;
		// deployB already exists here because field initializers run before the constructor body,
		// so pressing Enter in any field fires the Deploy listener.
		getRootPane().setDefaultButton(deployB);

		setTitle(catalog.getString("Deploy Report"));
		setModal(true);
		// The choices come from the runtime's replet folders, and the box is editable so a new
		// folder path can be typed; deploy later normalises whatever is entered.
		folderCB = new JComboBox<>(DesignRuntime.getRuntime().getRepletFolders());
		folderCB.setEditable(true);

		Property2Panel main = new Property2Panel();
		main.setComponentInsets(new Insets(3, 3, 3, 3));
		getContentPane().setLayout(new BorderLayout(2, 2));
		getContentPane().add(main, BorderLayout.CENTER);
		main.add(catalog.getString("Server"), new Object[][]
		{
            {catalog.getString("Server URL") + ":", urlCB},
            {catalog.getString("User")+":", userTF},
            {catalog.getString("Password")+":", passwordTF, savePasswordCB}
		});
		
		main.add(catalog.getString("Report"), new Object[][]
		{
            {catalog.getString("Folder") + ":", folderCB},
            {catalog.getString("Report Name") + ":", reportTF},
   			{"", overwriteCB}
		});
		
		// The Permission row is shown only when a Server component is available and a security
		// provider is configured; populate and saveEnvironment still read and store the radio
		// buttons either way.
		if(Tool.isComponentAvailable("Server") &&
			ReportEnv.getProperty("security.provider") != null) {
			main.setComponentInsets(new Insets(0, 0, 0, 0));
			main.add(catalog.getString("Permission"), new Object[][]
			{
   				{folderRB, userOnlyRB}
			});
		}

		// These two sections appear only when deploy.share.registry is "true", its default; in the
		// other case populate clears the five copy checkboxes, so nothing extra is zipped.
		if(DesignEnv.getProperty("deploy.share.registry", "true").equals("true")) {
			main.setComponentInsets(new Insets(0, 0, 0, 0));
			main.add(catalog.getString("Copy Files"), new Object[][]
			{
				{datasourceCB, queryCB, assetCB},
				{libraryCB, subreportCB}
			});
			main.add(catalog.getString("File Copy Options"), new Object[][]
			{
   				{importQueryCB},
   				{importAssetCB},
   				{overwriteFileCB}
			});
		}

		// The group makes the two permission choices exclusive; saveEnvironment stores "folder"
		// when folderRB is on and "user" otherwise.
		ButtonGroup group = new ButtonGroup();
		group.add(folderRB);
		group.add(userOnlyRB);

		JPanel bottom = new CommandPanel();
		bottom.add(deployB);
		bottom.add(cancelB);
		getContentPane().add(bottom, BorderLayout.SOUTH);

		// The folder, URL and password boxes take the 30-column report field's preferred width so
		// the rows line up.
		Dimension dim = reportTF.getPreferredSize();
		folderCB.setPreferredSize(new Dimension(
			dim.width, folderCB.getPreferredSize().height));
		urlCB.setPreferredSize(new Dimension(
			dim.width, urlCB.getPreferredSize().height));
		passwordTF.setPreferredSize(dim);

		deployB.addActionListener(deployListener);
		cancelB.addActionListener(cancelListener);

		// populate runs only after every widget is built and added, since it sets their text and
		// selection.
		populate();

		if(Designer.getCSHelpListener() != null) {
			JButton contextB = new JButton(catalog.getString("Help"));
			contextB.addActionListener(Designer.getCSHelpListener());
			((CommandPanel) bottom).setHelpButton(contextB);

			CSH.setHelpIDString(urlCB, "popup.deploy.url");
			CSH.setHelpIDString(folderCB, "popup.deploy.folder");
			CSH.setHelpIDString(reportTF, "popup.deploy.report");
			CSH.setHelpIDString(userTF, "popup.deploy.user");
			CSH.setHelpIDString(passwordTF, "popup.deploy.password");
			CSH.setHelpIDString(folderRB, "popup.deploy.folderperm");
			CSH.setHelpIDString(userOnlyRB, "popup.deploy.useronly");
			CSH.setHelpIDString(importQueryCB, "popup.deploy.import");
			CSH.setHelpIDString(importAssetCB, "popup.deploy.importassets");
			CSH.setHelpIDString(datasourceCB, "popup.deploy.datasource");
			CSH.setHelpIDString(queryCB, "popup.deploy.query");
			CSH.setHelpIDString(libraryCB, "popup.deploy.library");
			CSH.setHelpIDString(assetCB, "popup.deploy.asset");
			CSH.setHelpIDString(subreportCB, "popup.deploy.subreport");
			CSH.setHelpIDString(overwriteFileCB, "popup.deploy.overwritefile");
			CSH.setHelpIDString(savePasswordCB, "popup.deploy.savepassword");
			CSH.setHelpIDString(overwriteCB, "popup.deploy.overwrite");
		}
	}

	/**
	 * Populate the dialog from design environment.
	 */
	public void populate() {
		urlCB.setSelectedItem(DesignEnv.getProperty("deploy.url", ""));
		userTF.setText(DesignEnv.getProperty("deploy.user", "admin"));
		// The stored text goes through Tool.unhashPassword, the counterpart of the
		// Tool.hashPassword call in saveEnvironment; Save Password starts checked only when the
		// result is non-empty.
		String pwd = DesignEnv.getProperty("deploy.password", "");
		passwordTF.setText(Tool.unhashPassword(pwd));
		savePasswordCB.setSelected(passwordTF.getText().length() > 0);
		overwriteCB.setSelected(DesignEnv.getProperty("deploy.overwrite", "true").equals("true"));
		// Both buttons read the same key, so a value other than "folder" or "user" leaves neither
		// selected.
		folderRB.setSelected(DesignEnv.getProperty("deploy.permission", "folder").equals("folder"));
		userOnlyRB.setSelected(DesignEnv.getProperty("deploy.permission", "folder").equals("user"));

		if(DesignEnv.getProperty("deploy.share.registry", "true").equals("true")) {
			datasourceCB.setSelected(DesignEnv.getProperty("deploy.datasource", "false").equals("true"));
			queryCB.setSelected(DesignEnv.getProperty("deploy.query", "false").equals("true"));
			assetCB.setSelected(DesignEnv.getProperty("deploy.asset", "false").equals("true"));
			libraryCB.setSelected(DesignEnv.getProperty("deploy.library", "false").equals("true"));
			subreportCB.setSelected(DesignEnv.getProperty("deploy.subreport", "true").equals("true"));
		}
		else {
			datasourceCB.setSelected(false);
			queryCB.setSelected(false);
			assetCB.setSelected(false);
			libraryCB.setSelected(false);
			subreportCB.setSelected(false);
		}

		importQueryCB.setSelected(DesignEnv.getProperty("deploy.query.importall", "true").equals("true"));
		importAssetCB.setSelected(DesignEnv.getProperty("deploy.asset.importall", "true").equals("true"));
		overwriteFileCB.setSelected(DesignEnv.getProperty("deploy.share.overwrite", "true").equals("true"));

		// deploy.path, written by deploy, is split at its last slash: "Sales/East/Summary" gives
		// folder "Sales/East" and name "Summary". Because idx2 must be above zero, a path with no
		// slash or only a leading one, such as "/Summary", goes whole into the name field.
		String deployPath = report.getProperty("deploy.path");

		if(deployPath != null) {
			int idx2 = deployPath.lastIndexOf('/');

			if(idx2 > 0) {
				folderCB.setSelectedItem(deployPath.substring(0, idx2));
				deployPath = deployPath.substring(idx2 + 1);
			}

			reportTF.setText(deployPath);
		}
	}

	/**
	 * Verify user input.
	 * @return true if ok; false otherwise.
	 */
	public boolean verify() {
		// Checks stop at the first failure, show its message and focus that field, in this order:
		// URL, user, password, report name, then a slash in the name.
		if(((String) urlCB.getSelectedItem()).trim().length() == 0) {
			GuiTool.showMessageDialog(DeployDialog.this, no_url);
			urlCB.requestFocus();
			return false;
		}
		else if(userTF.getText().trim().length() == 0) {
			GuiTool.showMessageDialog(DeployDialog.this, no_user);
			userTF.requestFocus();
			return false;
		}
		else if(passwordTF.getText().trim().length() == 0) {
			GuiTool.showMessageDialog(DeployDialog.this, no_password);
			passwordTF.requestFocus();
			return false;
		}
		else if(reportTF.getText().trim().length() == 0) {
			GuiTool.showMessageDialog(DeployDialog.this, no_report);
			reportTF.requestFocus();
			return false;
		}
		else if(reportTF.getText().indexOf("/") >= 0) {
			GuiTool.showMessageDialog(DeployDialog.this, no_slash);
			reportTF.requestFocus();
			return false;
		}
		return true;
	}

	private void deploy(boolean overwrite) {
		// Settings are saved first, so they persist even when a later check in this method rejects
		// the folder or the name.
		saveEnvironment(overwrite);

		// A null selection means the root folder; with the root, path stays the bare report name
		// and all folder checks are skipped.
		String folder = "/";

		if(folderCB.getSelectedItem() != null) {
			folder = (String) folderCB.getSelectedItem();
		}

		String report = reportTF.getText().trim();
		String path = report;
		folder = folder.trim();
		
		if (!Tool.isValidIdentifier(report, this, false)) {
			reportTF.requestFocus();
			return;
		}
		
		if(!folder.equals("/")) {
			// Validity is tested with every slash and backslash stripped, so separators are
			// allowed but every other character must pass Tool.isValidIdentifier.
			if (!Tool.isValidIdentifier(folder.replaceAll("\\\\", "")
					.replaceAll("\\/", ""), this, false)) {
				folderCB.requestFocus();
				return;
			}
			
			// Worked example: "\Sales//East \" becomes "/Sales//East /", then "Sales//East /"
			// without the leading slash, "Sales//East " without the trailing one, "Sales/East "
			// after collapsing, and "Sales/East" once each segment is trimmed below.
			folder = folder.replace('\\', '/');

			// remove leading slashes
			for(; folder.startsWith("/") && folder.length() > 1;
				folder = folder.substring(1));

			// remove trailing slashes
			for(; folder.endsWith("/") && folder.length() > 1;
				folder = folder.substring(0, folder.length() - 1));

			// collapse duplicate slashes
			for(int idx2 = folder.indexOf("//"); idx2 >= 0;
				folder = folder.substring(0, idx2) + folder.substring(idx2 + 1), idx2 = folder.indexOf("//"));

			// This test catches the top-level "My Reports" folder and anything under it; a "My
			// Reports" segment deeper in the path is caught after trimming, with the reserved-name
			// message.
			boolean invalid = folder.equals("My Reports") ||
				folder.startsWith("My Reports/");
				
			if(invalid) {
				GuiTool.showMessageDialog(this, 
					catalog.getString("em.repletFolderName.deployToErr"));
				folderCB.requestFocus();
				return;
			}

			String[] parr = Tool.split(folder, '/');

			for(int i = 0; i < parr.length; i++) {
				parr[i] = parr[i].trim();
			}

			folder = Tool.concat(parr, '/');
			// The cleaned folder is written back to the box so the user sees the path actually
			// used.
			folderCB.setSelectedItem(folder);

			if(SUtil.contains(parr, "My Reports")) {
				GuiTool.showMessageDialog(this,
					catalog.getString("viewer.viewsheet.nameReserved"));
				folderCB.requestFocus();
				return;
			}			

			// For folder "Sales/East" and report "Summary" this gives "Sales/East/Summary", the
			// form populate splits apart next time.
			path = folder + "/" + report;
		}

		// The report name itself may not be "My Reports", even at the root.
		if(report.equals("My Reports")) {
			GuiTool.showMessageDialog(this,
				catalog.getString("viewer.viewsheet.nameReserved"));
			reportTF.requestFocus();
			return;
		}

		// The path is stored on the open report rather than on the clone made in deployReport, and
		// before the server replies, so it is kept even when the upload fails.
		this.report.setProperty("deploy.path", path);
		deployReport(overwrite, folder, report);
	}

	private void saveEnvironment(boolean overwrite) {
		DesignEnv.setProperty("deploy.url", ((String) urlCB.getSelectedItem()).trim());
		DesignEnv.setProperty("deploy.user", userTF.getText().trim());

		if(savePasswordCB.isSelected()) {
			// Without Save Password, null is stored in place of the hashed text.
			DesignEnv.setProperty("deploy.password", Tool.hashPassword(passwordTF.getText()));
		}
		else {
			DesignEnv.setProperty("deploy.password", null);
		}

		// Each checkbox is stored as "true" or "false" so populate can compare with
		// equals("true"); deployReport rereads the import, subreport, permission and
		// share-overwrite keys from here, not from the widgets.
		DesignEnv.setProperty("deploy.datasource", datasourceCB.isSelected() + "");
		DesignEnv.setProperty("deploy.query", queryCB.isSelected() + "");
		DesignEnv.setProperty("deploy.asset", assetCB.isSelected() + "");
		DesignEnv.setProperty("deploy.library", libraryCB.isSelected() + "");
		DesignEnv.setProperty("deploy.subreport", subreportCB.isSelected() + "");
		DesignEnv.setProperty("deploy.permission", folderRB.isSelected() ? "folder" : "user");
		DesignEnv.setProperty("deploy.query.importall", importQueryCB.isSelected() + "");
		DesignEnv.setProperty("deploy.asset.importall", importAssetCB.isSelected() + "");
		DesignEnv.setProperty("deploy.share.overwrite", overwriteFileCB.isSelected() + "");
		DesignEnv.setProperty("deploy.overwrite", overwrite + "");
	}

	private void prepareSubreports(ReportSheet report, String report_name, Vector v) {
		// Walks every element of report. Each subreport that is not from a bean and is not already
		// in v is appended to v, and its resource is pointed at
		// "$(TEMPLATES)/__SUBREPORT_<report_name>/<index>.srt", where index is its position in v.
		// The method then recurses into it, so nested subreports are numbered depth-first in the
		// one shared list.
		Enumeration vecAll = ElementIterator.elements(report);

		while(vecAll.hasMoreElements()) {
			ReportElement elem = (ReportElement) vecAll.nextElement();

			if(elem instanceof SubreportElement) {
				SubreportElementDef sub = (SubreportElementDef) elem;

				// The v.contains test skips a subreport that is already collected, which also
				// keeps the recursion from visiting it twice.
				if(sub.isFromBean() || v.contains(sub.getSubreport())) {
					continue;
				}

   				// Only subreports with both a resource and a loaded sheet are collected, so v
   				// never holds null; the first gets index 0 and the next 1.
   				if(sub.getResource() != null && sub.getSubreport() != null) {
  					int index = v.size();
					v.add(sub.getSubreport());
					String path = "/__SUBREPORT_" + report_name + "/" + index + ".srt";

					// A failure to set the resource is ignored; the subreport is still collected
					// and later zipped.
					try {
						sub.setResource("$(TEMPLATES)" + path);
					}
					catch(Exception ex) {
					}

					prepareSubreports(sub.getSubreport(), report_name, v);
				}
			}
		}
	}

	private void deployReport(boolean overwrite, String folder, String report) {
		// record the deploy time and user on a copy of the report
		ReportSheet report2 = (ReportSheet) this.report.clone();
		report2.setProperty("report.modified", now());
		report2.setProperty("report.modifiedUser", userTF.getText().trim());
		// These flags are read back from DesignEnv, which saveEnvironment has just set from the
		// checkboxes.
		boolean importQueries = DesignEnv.getProperty("deploy.query.importall", "true").
			equals("true");
		boolean importAssets = DesignEnv.getProperty("deploy.asset.importall", "true").
			equals("true");

		if(importQueries) {
			Util.importQueries(report2);
		}

		if(importAssets) {
			Util.importAssets(report2);
		}

		// subreports to deploy, in the order of their output file index
		Vector v = new Vector();
		// deploy.subreport holds the saved subreportCB state; when it is false, v stays empty and
		// no subreport entries are written.
		if(DesignEnv.getProperty("deploy.subreport", "true").equals("true")) {
			prepareSubreports(report2, report, v);
		}
		Enumeration vecSubreport = v.elements();
		ZipOutputStream zip = null;

		try {
			String urlStr = ((String) urlCB.getSelectedItem()).trim();
			ConnectionHandler chandler =
				ConnectionHandlerFactory.getConnectionHandler(urlStr);

			try {
				// Opening a connection to the bare URL checks the address first; any failure shows
				// the URL error and ends the deploy before anything is sent.
				chandler.openConnection(new URL(urlStr));
			}
			catch(Exception ex) {
				GuiTool.showMessageDialog(this,
					url_err + ": " + ex.getMessage());
				return;
			}

			// op=Deploy is added with "&" when the URL already has a query string and with "?"
			// otherwise; every later parameter follows with "&".
			if(urlStr.indexOf('?') > 0) {
				urlStr += "&op=Deploy";
			}
			else {
				urlStr += "?op=Deploy";
			}

			String pwd = Tool.hashPassword(passwordTF.getText());
			// User, folder and report are URL-encoded; force carries the overwrite argument, while
			// permission and overwritefiles come from the saved settings.
			urlStr += "&userid=" + Tool.encodeURL(userTF.getText().trim()) +
				"&force=" + overwrite +
				"&permission=" + DesignEnv.getProperty("deploy.permission", "folder") +
				"&overwritefiles=" + DesignEnv.getProperty("deploy.share.overwrite", "true") +
				"&folder=" + Tool.encodeURL(folder) +
				"&report=" + Tool.encodeURL(report);
			URL url = new URL(urlStr);
			URLConnection connection = chandler.getConnection(url);
			connection.setDoOutput(true);
			// the password goes in a header, out of the address that servers and proxies log
			connection.setRequestProperty("password", pwd);
			connection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
			OutputStream os = connection.getOutputStream();
			// The request body is a zip with entries in this order: report.srt, one entry per
			// subreport, then datasource.xml, query.xml, stylereport.srl and the asset entries,
			// each only when its box is checked.
			zip = new ZipOutputStream(new BufferedOutputStream(os));
			zip.putNextEntry(new ZipEntry("report.srt"));
			Builder.getBuilder(Builder.TEMPLATE, zip).write(report2);

			// index counts only the subreports actually written; since v holds no nulls, it
			// matches the number prepareSubreports put in each resource path. For example, the
			// third subreport collected for "Summary" is zipped as "__SUBREPORT_Summary_2.srt".
			int index = 0;

			while(vecSubreport.hasMoreElements()) {
				ReportSheet sub = (ReportSheet) vecSubreport.nextElement();

				if(sub == null) {
					continue;
				}

				// Each subreport gets the same query and asset import as the main report, just
				// before it is written.
				if(importQueries) {
					Util.importQueries(sub);
				}

				if(importAssets) {
					Util.importAssets(sub);
				}

				zip.putNextEntry(new ZipEntry("__SUBREPORT_" + report + "_" + index++ + ".srt"));
				Builder.getBuilder(Builder.TEMPLATE, zip).write(sub);
			}

			if(datasourceCB.isSelected()) {
				zip.putNextEntry(new ZipEntry("datasource.xml"));
				DataSourceRegistry.getRegistry().save(zip);
			}

			if(queryCB.isSelected()) {
				zip.putNextEntry(new ZipEntry("query.xml"));
				QueryRegistry.getRegistry().save(zip);
			}

			if(libraryCB.isSelected()) {
				zip.putNextEntry(new ZipEntry("stylereport.srl"));
				LibManager.getManager().save(zip);
			}

			if(assetCB.isSelected()) {
				// Global assets are written from the root folder of the global scope downward,
				// covering every folder and sheet under it.
				AssetEntry entry = new AssetEntry(AssetEntry.GLOBAL_SCOPE, AssetEntry.FOLDER,
					"/", null);
				deployChildAssets(AbstractIndexedStorage.getIndexedStorage(), zip, entry);
			}

			// The zip is finished and closed before the reply is read, because the body must be
			// complete first; closing the zip also closes the connection's output stream.
			zip.finish();
			zip.flush();
			zip.close();

			InputStream input = connection.getInputStream();
			BufferedReader reader =
				new BufferedReader(new InputStreamReader(input, "utf-8"));
			// Only the first line of the reply is used, decoded as UTF-8.
			String result = reader.readLine();

			if(result != null) {
				// When the server says the report exists and this was not a forced deploy,
				// confirming runs the whole upload again with overwrite true. That call clones the
				// report and builds a new zip, and the return hands the remaining steps over to
				// it.
				if(!overwrite && result.startsWith(catalog.getString("viewer.replet.deploy.exists"))) {
					int res = GuiTool.showConfirmDialog(this, 
						catalog.getString("common.overwriteReport"));

					if(res == JOptionPane.OK_OPTION) {
						reader.close();
						deployReport(true, folder, report);
						return;
					}
				}
				else if(result.indexOf("<") >= 0 && result.indexOf(">") >= 0) {
					GuiTool.showMessageDialog(this, error);
				}
				else {
					JOptionPane.showMessageDialog(this, catalog.getString(result));
				}
			}
			else {
				GuiTool.showMessageDialog(this, error);
			}

			// Success is recognised by the catalog's success text appearing in the reply; only
			// then does the registry restart and the dialog close, so after a failure it stays
			// open for another try.
			if(result != null &&
				result.indexOf(catalog.getString("viewer.replet.deploy.success")) >= 0) {
				// reload the registry so the deployed report is picked up
				DesignRuntime.getRuntime().restartRegistry();
				dispose();
			}
			input.close();
		}
		catch(ConnectException e) {
			// A refused connection gets its own message, other I/O errors get a generic one, and
			// any other exception is only logged.
			GuiTool.showMessageDialog(this,
				connection_err + ": " + e.toString());
		}
		catch(IOException e) {
			GuiTool.showMessageDialog(this,
				catalog.getString("Error") + ": " + e.toString());
		}
		catch(Exception e) {
			ReportLog.print(e, ReportLog.ERROR);
		}
		finally {
			// Closing again here means an exception in the middle of writing does not leave the
			// request stream open; an error from this close is ignored.
			if(zip != null) {
				try {
					zip.close();
				}
				catch(IOException ex) {
				}
			}
		}
	}

	private void deployChildAssets(IndexedStorage storage, ZipOutputStream zip,
								   AssetEntry root) throws Exception {
		// Writes the folder as an "__ASSET_<id>" entry holding its XML, then handles each child:
		// folders by recursion, other entries as their sheet's XML under their own "__ASSET_"
		// name. Nothing is written when root is not a valid folder, when storage is null, or when
		// storage has no AssetFolder for that id.
		if(!root.isFolder() || !root.isValid() || storage == null) {
			return;
		}

		String rootId = root.toIdentifier();
		XMLSerializable rootFolder = storage.getXMLSerializable(rootId, false);

		if(!(rootFolder instanceof AssetFolder)) {
			return;
		}

		AssetFolder folder = (AssetFolder) rootFolder;

		zip.putNextEntry(new ZipEntry("__ASSET_" + rootId));
		// The writer is flushed but not closed, because closing it would close the zip; the flush
		// pushes its buffered text into the current entry before the next putNextEntry.
		PrintWriter writer = new PrintWriter(new OutputStreamWriter(zip, "UTF8"));
		folder.writeXML(writer);
		writer.flush();

		AssetEntry[] children = folder.getEntries();

		for(int i = 0; i < children.length; i++) {
			String cid = children[i].toIdentifier();

			if(children[i].isFolder()) {
				deployChildAssets(storage, zip, children[i]);
			}
			else {
				AbstractSheet assembly = (AbstractSheet) storage.getXMLSerializable(cid, false);
				zip.putNextEntry(new ZipEntry("__ASSET_" + cid));
				PrintWriter writer2 = new PrintWriter(new OutputStreamWriter(zip, "UTF8"));
				assembly.writeXML(writer2);
				writer2.flush();
			}
		}
	}

	private String now() {
		Date now = new Date();

		// Produces the report.modified stamp in "yyyy-MM-dd HH:mm:ss" form through
		// Tool.createDateFormat.
		return Tool.createDateFormat("yyyy-MM-dd HH:mm:ss").format(now);
	}

	ActionListener deployListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			// Deploy runs verify first, then passes the state of the Overwrite box as the
			// overwrite flag.
			if(!verify()) {
				return;
			}
	
			deploy(overwriteCB.isSelected());
		}
	};

	ActionListener cancelListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			// Cancel closes the dialog without saving any settings.
			dispose();
		}
	};

	/**
	 * These messages are looked up once, when the class loads, through the shared catalog.
	 */
	static final String no_url = Catalog.getCatalog().getString(
		"Server URL is required");
	static final String no_user = Catalog.getCatalog().getString(
		"designer.deploy.requireUserId");
	static final String no_password = Catalog.getCatalog().getString(
		"Password is required");
	static final String no_report = Catalog.getCatalog().getString(
		"Report name is required");
	static final String error = Catalog.getCatalog().getString(
		"Deployment failed");
	static final String no_slash = Catalog.getCatalog().getString(
		"designer.deploy.slashNotAllowed");
	static final String url_err = Catalog.getCatalog().getString(
		"designer.deploy.urlerror");
	static final String connection_err = Catalog.getCatalog().getString(
		"designer.deploy.connectionerror");
	private Catalog catalog = Catalog.getCatalog();
	/**
	 * verify, saveEnvironment and deployReport all cast this box's selection to String.
	 */
	EditableComboBox urlCB = new EditableComboBox("hotdeploy.server.urls");
	JComboBox folderCB;
	JTextField reportTF = new JTextField(30);
	JTextField userTF = new JTextField(30);
	JPasswordField passwordTF = new JPasswordField();
	JRadioButton folderRB = new JRadioButton(catalog.getString("common.useFolderPermission"));
	JRadioButton userOnlyRB = new JRadioButton(catalog.getString("common.grantPermissions"));
	JCheckBox importQueryCB = new JCheckBox(
		catalog.getString("designer.deploy.importall"));
	JCheckBox importAssetCB = new JCheckBox(
		catalog.getString("designer.deploy.assetimportall"));
	JCheckBox datasourceCB = new JCheckBox(
		catalog.getString("Datasource Registry"));
	JCheckBox queryCB = new JCheckBox(catalog.getString("Query Registry"));
	JCheckBox assetCB = new JCheckBox(catalog.getString("Global Worksheets"));
	JCheckBox libraryCB = new JCheckBox(catalog.getString("Report Library"));
	JCheckBox subreportCB = new JCheckBox(catalog.getString("Sub Reports"));
	JCheckBox overwriteFileCB = new JCheckBox(catalog.getString("Overwrite existing file"));
	JCheckBox savePasswordCB = new JCheckBox(catalog.getString("Save Password"));
	JCheckBox overwriteCB = new JCheckBox(
		catalog.getString("Overwrite existing report"));
	JButton deployB = new JButton(catalog.getString("Deploy"));
	JButton cancelB = new JButton(catalog.getString("Cancel"));
	/**
	 * The report being edited; this class changes only its deploy.path property, while the upload
	 * uses a clone.
	 */
	ReportSheet report;
}
