/*
 * Fires an UpdateMirrorEvent for the selected object's name so a mirror can be refreshed on
 * demand. It is enabled only for a single selection whose assembly info is a MirrorAssemblyInfo
 * for an outer mirror that does not update automatically.
 */
package fendato.report.design.composition.action;

import fendato.report.composition.WSContext;
import fendato.report.composition.event.UpdateMirrorEvent;
import fendato.report.design.composition.WSObject;
import fendato.uql.asset.internal.MirrorAssemblyImpl;
import fendato.uql.asset.internal.MirrorAssemblyInfo;
import fendato.uql.asset.internal.WSAssemblyInfo;

import java.awt.event.ActionEvent;
import java.util.List;

/**
 * This action updates the mirror assembly.
 */
public class UpdateMirrorAction extends AnalyzerAction {
    public UpdateMirrorAction(WSContext context) {
	super("Update Mirror", "", ' ');
	
	this.context = context;
    }

    /**
     * Perform the action.
     * @param evt the specified action event.
     */
    public void actionPerformed(ActionEvent evt) {
	List selos = context.getSelectedObjects();
	// The first selected object is used as is, relying on isEnabled having limited the selection
	// to one such mirror.
	WSObject sel = (WSObject) selos.get(0);
	UpdateMirrorEvent event = new UpdateMirrorEvent(sel.getName());
	context.fireAssetEvent(event);			
    }

    /**
     * Is this action enabled?
     * @return true if enabled, false otherwise.
     */
    public boolean isEnabled() {
	List selos = context.getSelectedObjects();
		
	if(selos == null || selos.size() != 1) {
	    return false;
	}
		
	WSObject wso = (WSObject) selos.get(0);
	WSAssemblyInfo info = wso.getAssemblyInfo();
	    
	if(!(info instanceof MirrorAssemblyInfo)) {
	    return false;
	}
	    
	MirrorAssemblyImpl impl = ((MirrorAssemblyInfo) info).getImpl();

	// For example, an outer mirror with auto update off enables the action; turning auto update
	// on, or any mirror that is not outer, disables it.
	return impl.isOuterMirror() && !impl.isAutoUpdate();
    }

    private WSContext context = null;
}
