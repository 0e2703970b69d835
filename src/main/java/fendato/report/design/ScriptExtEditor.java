package fendato.report.design;

import fendato.report.ReportElement;
import fendato.report.ReportLog;
import fendato.report.ReportSheet;
import fendato.report.internal.ElementIterator;
import fendato.util.Catalog;
import fendato.util.GroupedThread;
import fendato.report.internal.KeyRing;
import fendato.util.gui.DesignEnv;
import fendato.util.gui.GuiTool;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Enumeration;

/**
 *  Bring up external text editor to edit script. 
 */
class ScriptExtEditor {
	/**
	 *  Construct a external editor. The editor is read from DesignEnv.
	 */
	public ScriptExtEditor(DesignView designview) {
		this.designview = designview;
	}

	/**
	 *  Edit script for report and element.
	 *	@param report report sheet.
	 *	@param element report element, or <tt>null</tt> to skip selection.
	 *  @return true if the external editor is started. false if no editor
	 *  is specified.
	 *  @throws Exception if error occurs.
	 */
	public boolean edit(ReportSheet report, ReportElement element) throws Exception {
		// The editor command comes from DesignEnv. If it is missing or empty, no editor starts and
		// the caller gets false.
		String editor = DesignEnv.getProperty("script.ext.editor");

		if (editor == null || editor.length() == 0)
			return false;

		// a temp file
		File tfile = File.createTempFile("script", ".js");
		PrintWriter ps = new PrintWriter(new FileOutputStream(tfile));
        Enumeration elements = ElementIterator.elements(report, false, 8);
		// The root is the edited element, or the report when element is null. Root sections are
		// written even with no script, so the user has a section to fill in.
		Object root = element != null ? element : report;
		writeScript(ps, report, root == report);

		while (elements.hasMoreElements()) {
			ReportElement elem = (ReportElement) elements.nextElement();
			writeScript(ps, elem, root == elem);
		}

		ps.close();

		// use Runtime to start the external editor
		Process proc = Runtime.getRuntime().exec(new String[] { editor, tfile.getAbsolutePath() });

		// Waiting happens on its own thread so edit returns at once. That thread applies saved
		// changes and deletes the temp file.
		new EditorWaitor(proc, report, tfile).start();

		return true;
	}

	// write script to a file.
	private void writeScript(PrintWriter ps, ReportSheet report, boolean root) {
		writeScript(ps, "Report onInit", report.getOnInit(), root);
		writeScript(ps, "Report onLoad", report.getOnLoad(), root);
		writeScript(ps, "Report onPageBreak", report.getOnPageBreak(), root);
		writeScript(ps, "Report onPrint", report.getOnPrint(), root);
	}

	// write script to a file.
	private void writeScript(PrintWriter ps, ReportElement elem, boolean root) {
		writeScript(ps, elem.getFullName() + " script", elem.getScript(), root);
		writeScript(ps, elem.getFullName() + " onClick", elem.getOnClick(), root);
	}

	// write a section of script to a file.
	private void writeScript(PrintWriter ps, String name, String script, boolean root) {
		// Null scripts are left out unless they belong to the root.
		if (script == null) {
			if (!root)
				return;

			script = "";
		}

		// The names written here must match those setScript compares, and parseFile reads back
		// this exact "[[[ name ]]]" ... "[[[ End of script ]]]" layout.
		ps.print("[[[ " + name + " ]]]\n");
		ps.print(script + "\n");
		ps.print("[[[ End of script ]]]\n");
		ps.print("\n");
	}

	// set script from string
	private void setScript(ReportSheet report, String name, String script) {
		// remove last \n
		if (script.endsWith("\n"))
			script = script.substring(0, script.length() - 1);

		// Blank or whitespace-only text clears the script by setting it to null.
		if (script.trim().length() == 0)
			script = null;

		if (name.equals("Report onInit"))
			report.setOnInit(script);
		else if (name.equals("Report onLoad"))
			report.setOnLoad(script);
		else if (name.equals("Report onPrint"))
			report.setOnPrint(script);
		else if (name.equals("Report onPageBreak"))
			report.setOnPageBreak(script);
		else {
			// note: element name could have spaces, so find the last space
			int idx = name.lastIndexOf(" ");
			// Element names can contain spaces, so the suffix is split off at the last space. For
			// example, "My Table onClick" becomes "My Table". An unknown name throws.
			String en = name.substring(0, idx);
			ReportElement elem = report.getElement(en);

			if (elem != null) {
				if (name.endsWith("onClick"))
					elem.setOnClick(script);
				else
					elem.setScript(script);
			}
			else
				throw new RuntimeException("Element does not exist: " + en);
		}

		designview.setChanged(true);
	}

	/**
	 *  Editor waitor to wait and update.
	 */
	class EditorWaitor extends GroupedThread {
		public EditorWaitor(Process proc, ReportSheet report, File tfile) {
			// The new thread takes the principal and administrative flag of the thread that
			// creates it.
			super.setPrincipal(KeyRing.getContextPrincipal());
        	super.setAdministrative(GroupedThread.isThreadAdministrative());
			this.proc = proc;
			this.report = report;
			this.tfile = tfile;
			// Baseline time, so that only saves made after launch trigger a reparse.
			lastMod = tfile.lastModified();
		}

		/**
		 *  Check proc status.
		 */
		public void run() {
			try {
				long t = System.currentTimeMillis();
				boolean inProgress = true;

				do {
					try {
						Thread.sleep(500);
						// exitValue throws IllegalThreadStateException while the editor is
						// running. That path polls every 500 ms and reparses after each save.
						proc.exitValue();

						// alert if the editor exited within a second
						if (System.currentTimeMillis() < t + 1000)
							GuiTool.showMessageDialog(null, msg1);
					}
					catch (IllegalThreadStateException ex) {
						if (tfile.lastModified() > lastMod) {
							lastMod = tfile.lastModified();

							try {
								parseFile();
							}
							catch (Exception pex) {
								ReportLog.print(pex);
							}
						}

						continue;
					}

					inProgress = false;

					// pick up the last changes to the scripts
					try {
						if (tfile.lastModified() > lastMod)
							parseFile();
					}
					finally {
						// Deleted only after the editor exits and its final changes have been applied.
						tfile.delete();
					}
				}
				while (inProgress);
			}
			catch (Exception ex) {
				ReportLog.print(ex);
			}
		}

		// parse the file for script and apply each section to the report.
		private void parseFile() throws IOException {
			String name = null;
			StringBuffer buf = new StringBuffer();
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(tfile)));
			String line;

			try {
				while ((line = reader.readLine()) != null) {
					if (line.startsWith("[[[")) {
						// The title is the text between "[[[" and "]]]". "End of" closes the current
						// section and applies its buffer.
						String title = line.substring(3, line.indexOf("]]]")).trim();

						if (title.startsWith("End of")) {
							setScript(report, name, buf.toString());
							name = null;
							continue;
						}
						else
							name = title;

						// Lines outside any section are collected but thrown away when the next header
						// starts.
						buf = new StringBuffer();
					}
					else
						buf.append(line + "\n");
				}
			}
			finally {
				reader.close();
			}
		}

		Process proc;
		ReportSheet report;
		File tfile;
		long lastMod;
	}

	private final String msg1 = Catalog.getCatalog().getString("designer.scriptExEditor.exitAlert");
	private DesignView designview;
}
