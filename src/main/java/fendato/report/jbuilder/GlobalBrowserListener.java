package fendato.report.jbuilder;

import com.borland.jbuilder.JBuilderMenu;
import com.borland.primetime.actions.ActionToolBar;
import com.borland.primetime.ide.Browser;
import com.borland.primetime.ide.BrowserListener;
import com.borland.primetime.ide.NodeViewer;
import com.borland.primetime.node.Node;
import com.borland.primetime.node.Project;

import fendato.report.ReportSheet;
import fendato.report.design.action.DesignAction;
import fendato.report.design.ide.IDEDesignView;

import java.awt.Component;
import java.awt.Container;

/**
 * This class is used to monitor the event fired from Jbuilder 
 * Browser.
 *
 */
public class GlobalBrowserListener implements BrowserListener
{
	/**
	 * When a node is activated, this method adds the Report menus and 
	 * toolbars if the active viewer is the designer or previewer, and 
	 * removes them otherwise.
	 *
	 * @param browser the browser.
	 * @param node the activated node.
	 */
	public void browserNodeActivated(Browser browser, Node node) {
		// A null node changes nothing, so the report menus and toolbars stay as they were.
		if (node != null) {
			if ((browser.getActiveViewer(node) instanceof DesignerPaneAddin) || 
			     (browser.getActiveViewer(node) instanceof PreviewerAddin)) {
				// Toolbar groups go in first. The layout, page, zoom and font bars are refilled
				// with their components on every activation, because the deactivation branch below
				// empties them with removeAll.
				Browser.addToolBarGroup(ToolbarAddin.GROUP_PickBar);
				Browser.addToolBarGroup(ToolbarAddin.GROUP_QueryBar);
				Browser.addToolBarGroup(ToolbarAddin.GROUP_AlignBar);
				Browser.addToolBarGroup(ToolbarAddin.GROUP_IndentBar);

				((Container)ACTION_Layout).add(compLayout);
				((Container)browser.getToolBarPane()).add(ACTION_Layout);
				Browser.addToolBarGroup(ToolbarAddin.GROUP_ViewBar);
				((Container)ACTION_Page).add(compPage);
				((Container)ACTION_Zoom).add(compZoom);
				((Container)ACTION_Font).add(compFont);
				((Container)browser.getToolBarPane()).add(ACTION_Page);
				((Container)browser.getToolBarPane()).add(ACTION_Zoom);
				((Container)browser.getToolBarPane()).add(ACTION_Font);

				JBuilderMenu.GROUP_Edit.add(MenuAddin.GROUP_SR_Edit);
				JBuilderMenu.GROUP_View.add(MenuAddin.GROUP_SR_View1);
				JBuilderMenu.GROUP_View.add(MenuAddin.GROUP_SR_View2);
				JBuilderMenu.GROUP_View.add(MenuAddin.GROUP_SR_View3);
				// Report menu groups are inserted at the fixed menu bar positions 4 to 7, in
				// Insert, Section, Format, Query order.
				Browser.addMenuGroup(4, MenuAddin.GROUP_SR_Insert);
				Browser.addMenuGroup(5, MenuAddin.GROUP_SR_Section);
				Browser.addMenuGroup(6, MenuAddin.GROUP_SR_Format);
				Browser.addMenuGroup(7, MenuAddin.GROUP_SR_Query);
				// The previewer may be the active viewer: then there is no design pane to point at.
				DesignerPaneAddin pane = browser.getActiveViewer(node) instanceof DesignerPaneAddin ?
					(DesignerPaneAddin)browser.getActiveViewer(node) : null;

				// Points every design action at this pane's design pane, then runs the design
				// view's focus handler with a null event so it refreshes as if focused.
				if (pane != null) {
					DesignAction.setActiveAll(pane.getDesignPane());
					IDEDesignView designView = pane.getIDEDesignView();

					if (designView != null) {
						designView.focusGained(null);
					}
				}
			} else {
				// Removal mirrors the additions above. Each bar is emptied before it leaves the
				// toolbar pane, so the next activation starts from an empty bar.
				Browser.removeToolBarGroup(ToolbarAddin.GROUP_PickBar);
				Browser.removeToolBarGroup(ToolbarAddin.GROUP_ViewBar);
				Browser.removeToolBarGroup(ToolbarAddin.GROUP_QueryBar);
				Browser.removeToolBarGroup(ToolbarAddin.GROUP_AlignBar);
				Browser.removeToolBarGroup(ToolbarAddin.GROUP_IndentBar);

				if (ACTION_Layout != null) {
					((Container)ACTION_Layout).removeAll();
					((Container)browser.getToolBarPane()).remove(ACTION_Layout);
				}
				if (ACTION_Page != null) {
					((Container)ACTION_Page).removeAll();
					((Container)browser.getToolBarPane()).remove(ACTION_Page);
				}
				if (ACTION_Zoom != null) {
					((Container)ACTION_Zoom).removeAll();
					((Container)browser.getToolBarPane()).remove(ACTION_Zoom);
				}
				if (ACTION_Font != null) {
					((Container)ACTION_Font).removeAll();
					((Container)browser.getToolBarPane()).remove(ACTION_Font);
				}

				// These menu groups are the same objects added on activation, so the removal finds
				// them.
				JBuilderMenu.GROUP_Edit.remove(MenuAddin.GROUP_SR_Edit);
				JBuilderMenu.GROUP_View.remove(MenuAddin.GROUP_SR_View1);
				JBuilderMenu.GROUP_View.remove(MenuAddin.GROUP_SR_View2);
				JBuilderMenu.GROUP_View.remove(MenuAddin.GROUP_SR_View3);
				Browser.removeMenuGroup(MenuAddin.GROUP_SR_Insert);
				Browser.removeMenuGroup(MenuAddin.GROUP_SR_Section);
				Browser.removeMenuGroup(MenuAddin.GROUP_SR_Format);
				Browser.removeMenuGroup(MenuAddin.GROUP_SR_Query);
			}
		}
	}

	/**
	*	Browser is activated.
	*	@param browser the browser
	*/
	public void browserActivated(Browser browser) {
	}

	/**
	*	Browser is deactivated.
	*	@param browser the browser
	*/
	public void browserDeactivated(Browser browser) {
	}

	/**
	*	Browser is closing.
	*	@param browser the browser
	*/
	public void browserClosing(Browser browser) {
	}

	/**
	*	Browser is closed.
	*	@param browser the browser
	*/
	public void browserClosed(Browser browser) {
	}
	
	/**
	*	A project is activated.
	*	@param browser the browser
	*	@param project the project
	*/
	public void browserProjectActivated(Browser browser, Project project) {		
	}

	/**
	*	A project is closed.
	*	@param browser the browser
	*	@param project the project
	*/
	public void browserProjectClosed(Browser browser, Project project) {
	}

	/**
	*	A node has been closed
	*	@param browser the browser
	*	@param node the closed node
	*/
	public void browserNodeClosed(Browser browser, Node node) {
		if (node != null) {
			// Only the designer needs cleanup on close. Design actions are detached from every
			// pane, then the view's focus handler runs again.
			if (browser.getActiveViewer(node) instanceof DesignerPaneAddin) {		
				DesignerPaneAddin pane = (DesignerPaneAddin)browser.getActiveViewer(node);
				DesignAction.setActiveAll(null);
				pane.getIDEDesignView().focusGained(null);			
	  	}
		}		
	}

	/**
	*	A viewer is about to be deactivated.
	*	@param browser the browser
	*	@param node the node
	*	@param view the viewer
	*/
	public void browserViewerDeactivating(Browser browser, Node node, NodeViewer view) {
	}

	/**
	*	The browser context has changed.
	*	@param browser the browser
	*/
	public void browserContextChange(Browser browser) {
	}

	/**
	*	The browser has been opened.
	*	@param browser the browser
	*/
	public void browserOpened(Browser browser) {
	}

	/**
	*	A viewer has been activated.
	*	@param browser the browser
	*	@param node the node
	*	@param viewer the viewer
	*/
	public void browserViewerActivated(Browser browser, Node node, NodeViewer viewer) {
	}

  /**
   * Turns a missing class into an unchecked NoClassDefFoundError, because checked exceptions
   * cannot be thrown from the static field initializers below. A missing action class therefore
   * fails initialization of this listener.
   */
  static Class loadClass(String name) {
	   try {
		   return Class.forName(name);
	   } catch(ClassNotFoundException e) {
		   throw new NoClassDefFoundError(e.getMessage());
	   }
  }

	// cached action classes used to look up the toolbar actions
	static Class layoutToolActionClass;
	static Class zoomToolActionClass;
	static Class fontToolActionClass;
	static Class panelActionClass;

	/**
	 * Each action class is loaded on first use and kept in its static field. Since these toolbars
	 * are initialized first, the component lookups below find the classes already cached. The
	 * ternary also loads a class itself if the order changes.
	 */
	public static final ActionToolBar ACTION_Layout = new ActionToolBar(DesignAction.findAction((layoutToolActionClass == null) ? (layoutToolActionClass = loadClass("fendato.report.design.action.LayoutToolAction")) : layoutToolActionClass), ToolbarAddin.GROUP_ViewBar); 
	public static final ActionToolBar ACTION_Zoom = new ActionToolBar(DesignAction.findAction((zoomToolActionClass == null) ? (zoomToolActionClass = loadClass("fendato.report.design.action.ZoomToolAction")) : zoomToolActionClass), ToolbarAddin.GROUP_ZoomBar); 
	public static final ActionToolBar ACTION_Font = new ActionToolBar(DesignAction.findAction((fontToolActionClass == null) ? (fontToolActionClass = loadClass("fendato.report.design.action.FontToolAction")) : fontToolActionClass), ToolbarAddin.GROUP_FontBar);  
  public static final ActionToolBar ACTION_Page = new ActionToolBar(DesignAction.findAction((panelActionClass == null) ? (panelActionClass = loadClass("fendato.report.design.action.PanelAction")) : panelActionClass), ToolbarAddin.GROUP_PageBar); 
  
	/**
	 * These are the toolbar components placed into the bars above on activation. Each is looked up
	 * once, when the class is initialized.
	 */
	private static Component compLayout = DesignAction.findAction((layoutToolActionClass == null) ? (layoutToolActionClass = loadClass("fendato.report.design.action.LayoutToolAction")) : layoutToolActionClass).getToolbarComponent();
	private static Component compZoom = DesignAction.findAction((zoomToolActionClass == null) ? (zoomToolActionClass = loadClass("fendato.report.design.action.ZoomToolAction")) : zoomToolActionClass).getToolbarComponent();
	private static Component compFont = DesignAction.findAction((fontToolActionClass == null) ? (fontToolActionClass = loadClass("fendato.report.design.action.FontToolAction")) : fontToolActionClass).getToolbarComponent();
	private static Component compPage = DesignAction.findAction((panelActionClass == null) ? (panelActionClass = loadClass("fendato.report.design.action.PanelAction")) : panelActionClass).getToolbarComponent();

	private ReportSheet report;		
}
