package fendato.report.design;

import fendato.report.ReportLog;
import fendato.report.XSessionManager;
import fendato.report.composition.WorksheetEngine;
import fendato.report.composition.WorksheetService;
import fendato.report.internal.DesignAssetEngine;
import fendato.uql.asset.internal.AssetUtil;
import fendato.uql.builder.XBuildView;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import java.util.Enumeration;

/**
 * This class provides runtime support for the report designer.
 *
 */
public abstract class DesignRuntime implements fendato.uql.util.XUtil.RepletFinder {
	/**
	 * Get the current design runtime instance.
	 */
	public static DesignRuntime getRuntime() {
		// Null until setRuntime() has been called.
		return runtime;
	}

	/**
	 * Set the current design runtime instance.
	 */
	public static void setRuntime(DesignRuntime rt) {
		runtime = rt;
	}

	public abstract void restart();
	public abstract XSessionManager getSessionManager();
	public abstract XBuildView getBuilder();
	public abstract void setStatus(String str);
	public abstract void setEnabled();

	/**
	 * Returns null unless a subclass overrides it.
	 */
	public Enumeration getRepletNames() {
		return null;
	}

	/**
	 * The folders reports may be deployed to: the root ("/") and the folders of the replet names.
	 */
	public java.util.Vector getRepletFolders() {
		java.util.Vector folders = new java.util.Vector();
		folders.add("/");
		Enumeration names = getRepletNames();

		while(names != null && names.hasMoreElements()) {
			String name = String.valueOf(names.nextElement());
			int idx = name.lastIndexOf('/');

			if(idx > 0 && !folders.contains(name.substring(0, idx))) {
				folders.add(name.substring(0, idx));
			}
		}

		return folders;
	}

	/**
	 * Read the registry of reports anew; a subclass that keeps one overrides it.
	 */
	public void restartRegistry() {
	}

	/**
	 * The tree of the reports an auto drill may open.
	 */
	public javax.swing.tree.TreeModel getLinkModel() {
		return getLinkModel(null);
	}

	/**
	 * The tree of the reports a hyperlink of a report may open: the replet names.
	 */
	public javax.swing.tree.TreeModel getLinkModel(fendato.report.ReportSheet report) {
		javax.swing.tree.DefaultMutableTreeNode root =
			new javax.swing.tree.DefaultMutableTreeNode();
		Enumeration names = getRepletNames();

		while(names != null && names.hasMoreElements()) {
			root.add(new javax.swing.tree.DefaultMutableTreeNode(names.nextElement()));
		}

		return new javax.swing.tree.DefaultTreeModel(root);
	}

	/**
	 * Get the worksheet service of the designer: the worksheet engine over
	 * the design asset repository, made on first use.
	 */
	public WorksheetService getWorksheetService() {
		if(wservice == null) {
			DesignAssetEngine engine = new DesignAssetEngine(null);
			AssetUtil.setAssetRepository(true, engine);

			try {
				WorksheetEngine wengine = new WorksheetEngine(engine);
				wengine.setServer(false);
				wservice = wengine;
			}
			catch(java.rmi.RemoteException ex) {
				ReportLog.print(ex);
			}
		}

		return wservice;
	}

	/**
	 * Add a listener of the runtime's changes ("__current_rep_will_change__",
	 * "__current_rep_changed__", "__data_changed__", "__repository_changed__").
	 */
	public void addActionListener(ActionListener listener) {
		listeners.add(listener);
	}

	public void removeActionListener(ActionListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Tell the listeners of a change.
	 */
	public void fireActionEvent(String cmd) {
		Object[] arr = listeners.toArray();
		ActionEvent evt = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, cmd);

		for(int i = 0; i < arr.length; i++) {
			((ActionListener) arr[i]).actionPerformed(evt);
		}
	}

	public abstract void setSelected(Object sel, boolean state);
	public abstract boolean isSelected(Object sel);
	static DesignRuntime runtime;
	private WorksheetService wservice;
	private java.util.List listeners = new java.util.ArrayList();
}
