package fendato.report.design;

import fendato.report.ReportElement;
import fendato.report.internal.DesignSession;
import fendato.report.internal.FilterContext;
import fendato.uql.XRepository;
import fendato.uql.builder.XBuildView;

/**
 * Filter context used at design time. It extends FilterContext with the
 * build view and the design view the element belongs to.
 */

public class DesignFilterContext extends FilterContext {
	
	/**
	 * Create a design filter context that is not blocked.
	 * @param session the design session providing the data service.
	 * @param builder the build view.
	 * @param element the report element for filtering.
	 * @param pane the design view.
	 */
	public DesignFilterContext(DesignSession session, XBuildView builder, ReportElement element, DesignView pane) {
	   this(session, builder, element, pane, false);
	}

	/**
	 * Create a design filter context.
	 * @param session the design session providing the data service.
	 * @param builder the build view.
	 * @param element the report element for filtering.
	 * @param pane the design view.
	 * @param block whether the context is blocked.
	 */
	public DesignFilterContext(DesignSession session, XBuildView builder, ReportElement element, DesignView pane, boolean block) {
	   super(session, element, (XRepository) session.getDataService());
	   this.builder = builder;
	   this.pane = pane;
	   this.block = block;
	}
	
	/**
	 * Gets the build view.
	 */
	public XBuildView getXBuildView() {
	   return this.builder;
	}

	
	/**
	 * Gets the design view.
	 */
	public DesignView getDesignView() {
	   return pane;
	}
	
	/**
	 * Check if the context is blocked.
	 */
	public boolean isBlocked() {
		return this.block;
	}
	
	private XBuildView builder;
	private DesignView pane;
	private boolean block;
}
