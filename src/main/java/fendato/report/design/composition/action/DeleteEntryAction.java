/*
 * Deletes the entry selected in the asset tree after several guards. Entries in the query scope
 * are skipped, an entry that is open or has an open worksheet below it is refused with a warning,
 * and the user must confirm. Where the entry supports locking, locks on its lock entries are taken
 * first and held in lockServant. The RemoveAssetEvent is then fired with this action as observer,
 * and notify releases the locks when it receives "__OVER__".
 */
package fendato.report.design.composition.action;

import fendato.report.composition.AnalyzerContext;
import fendato.report.composition.AssetTreeModel;
import fendato.report.composition.WSContext;
import fendato.report.composition.WSObserver;
import fendato.report.composition.event.RefreshTreeEvent;
import fendato.report.composition.event.RemoveAssetEvent;
import fendato.report.design.composition.AssetTree;
import fendato.report.design.composition.CompositionUtil;
import fendato.uql.asset.AssetEntry;
import fendato.util.Catalog;
import fendato.util.gui.Common2D;
import fendato.util.gui.GuiTool;
import fendato.util.team.LockRequest;
import fendato.util.team.LockServant;
import fendato.util.team.TeamUtil;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.Collection;

import javax.swing.JOptionPane;
import javax.swing.tree.TreePath;

/**
 * DeleteEntryAction, delete selected entry in Asset Pane.
 */
public class DeleteEntryAction extends AnalyzerAction implements WSObserver {
    /**
     * Constructor.
     */
    public DeleteEntryAction(AnalyzerContext context, AssetTree tree) {
	super("Delete", "", ' ');
	this.context = context;
	this.tree = tree;
    }

    /**
     * Action performed.
     */
    public void actionPerformed(ActionEvent e) {
	TreePath path = tree.getSelectionPath();

	if(path == null) {
	    return;
	}

	AssetTreeModel.Node node =
	    (AssetTreeModel.Node) path.getLastPathComponent();
	AssetEntry entry = node.getEntry();

	// entries in the query scope are not removable
	if(entry.getScope() == AssetEntry.QUERY_SCOPE) {
	    return;
	}

	if(isOpened(entry)) {
	    GuiTool.showMessageDialog(Common2D.findFrame(tree),
		catalog.getString("common.composition.tree.deleteForbidden"),
		catalog.getString("Warning"), JOptionPane.WARNING_MESSAGE);
	    return;
	}

	String msg = catalog.getString(node.isFolder() ?
	    "common.composition.tree.removeFolder" :
	    "common.composition.tree.deleteSelected");

	if(GuiTool.showConfirmDialog(Common2D.findFrame(tree),
	    msg, catalog.getString("Delete"), JOptionPane.YES_NO_OPTION) !=
	    JOptionPane.YES_OPTION) {
	    return;
	}

	// One lock request is made per lock entry, owned by the first two values returned by
	// TeamUtil.getAddrUser.
	AssetEntry[] lockEntries = CompositionUtil.getLockEntries(entry);
	String[] user = TeamUtil.getAddrUser();

	// Clears requests left from an earlier delete, since the same servant is reused for every run.
	lockServant.reset();

	if(entry != null && CompositionUtil.supportsLock(entry)) {
	    for(int i = 0; i < lockEntries.length; i++) {
		LockRequest req = new LockRequest("asset",
			lockEntries[i].getLockPath(), user[0], user[1], 0, false);
		lockServant.addLockRequest(req);
	    }

	    // if lock failed, do not performed the action
	    if((TeamUtil.doLock(lockServant, (Component) context, false)) != null) {
		return;
	    }
	}

	// The currently expanded nodes travel with the removal so the tree can be refreshed with them.
	RefreshTreeEvent evt2 = new RefreshTreeEvent(tree.getExpandedNodes(null));
	RemoveAssetEvent evt = new RemoveAssetEvent(entry, evt2);
	context.fireAssetEvent(evt, this);
    }

    /**
     * Implement WSObserver, notify the manipulation already performed.
     * @param event event type.
     * @param param the parameter.
     */
    public void notify(String event, Object param) {
	// Only the end-of-operation signal releases the locks taken in actionPerformed; other events
	// are ignored.
	if(event.equals("__OVER__")) {
	    lockServant.doUnlock();
	}
    }

    /**
     * Check if it is enabled.
     */
    public boolean isEnabled() {
	return true;
    }

    /**
     * Check if the entry's type is opened.
     */
    private boolean isOpened(AssetEntry entry) {
	WSContext[] ctxs = null;

	for(WSContext ctx :
	    (Collection<WSContext>) context.getWSContexts())
	{
	    String parent = ctx.getEntry().getParentPath();
	    String path = entry.getPath();

	    // match the entry itself or child
	    if(entry.equals(ctx.getEntry()) ||
		parent.equals(path) ||
		parent.indexOf(entry.isRoot() ? path : path + "/") == 0) {
		return true;
	    }
	}

	return false;
    }

    private Catalog catalog = Catalog.getCatalog();
    private AnalyzerContext context = null;
    private AssetTree tree = null;
    private LockServant lockServant = new LockServant();
}
