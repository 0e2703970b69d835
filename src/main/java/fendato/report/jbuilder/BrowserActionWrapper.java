/*
 * Wraps a designer action as an IDE browser action. actionPerformed finds the active node's viewer
 * and points the wrapped action at the matching component before firing it, and update sets the
 * enabled state from the active node type and the wrapped action. With no wrapped action, as after
 * the label-only constructor, nothing runs and the action stays disabled.
 */
package fendato.report.jbuilder;

import com.borland.primetime.ide.Browser;
import com.borland.primetime.ide.BrowserAction;
import com.borland.primetime.ide.NodeViewer;
import com.borland.primetime.node.Node;

import fendato.report.PreviewView;
import fendato.report.TabularSheet;
import fendato.report.design.action.BeanDefinitionAction;
import fendato.report.design.action.DesignAction;
import fendato.report.design.action.OrderAreaAction;
import fendato.report.design.action.ParameterAction;
import fendato.report.design.ide.IDEDesignView;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.Icon;

/**
 * Browser Action wrappers for Designer actions. The wrapped action is
 * redirected to the active designer or previewer view.
 * 
 */
public class BrowserActionWrapper extends BrowserAction  {
					
	/**
	 * The designer action that does the work; null when the label-only constructor is used.
	 */
	private DesignAction action;  
	
    public BrowserActionWrapper(DesignAction action, String type)
    {
	  // The small icon is supplied only for toolbar items, and the label also serves as the
	  // description and the id.
	  super(action.getLabel(), 
		    action.getMnemonic(), 
 			action.getLabel(), 
 			(type == TOOLBAR_ITEM) ? action.getIcon() : null,
 			action.getLabel());
		
		this.action = action;
	 }
	 
	 public BrowserActionWrapper(
		String label, 
		char mnemonic, 
		String shortDescription, 
		Icon smallIcon,
		String id)
	{
		super(label, mnemonic, shortDescription, smallIcon, id);
	}
   
    public void actionPerformed(Browser browser)
    {
        // Bean nodes are routed to the JBDesignView, other designer nodes to the IDEDesignView,
        // and previewer viewers to their PreviewView; any other viewer leaves the call unhandled.
        NodeViewer nodeViewer = browser.getActiveViewer(browser.getActiveNode()); 
           if (action != null && nodeViewer instanceof DesignerPaneAddin) {
             DesignerPaneAddin paneAddin = (DesignerPaneAddin)nodeViewer;
             IDEDesignView ideDesignView = paneAddin.getIDEDesignView();

                      if(browser.getActiveNode() instanceof BeanNode) {
			JBDesignView beanDesigner = paneAddin.getJBDesignView();
			action.setActive((Component) beanDesigner);
       			action.actionPerformed(new ActionEvent(beanDesigner, ActionEvent.ACTION_PERFORMED, action.getLabel()));
                      }
                      else {
        		action.setActive(ideDesignView);
        		action.actionPerformed(new ActionEvent(ideDesignView, ActionEvent.ACTION_PERFORMED, action.getLabel()));
                      }
          }
          else if(action != null && nodeViewer instanceof PreviewerAddin) {
             PreviewView pane = (PreviewView) ((PreviewerAddin)nodeViewer).getViewerComponent();
             action.setActive((Component) pane);
       	     action.actionPerformed(new ActionEvent(pane, ActionEvent.ACTION_PERFORMED, action.getLabel()));
          }
	}
	
	/**
 	 * Update the action status based on node activation, etc.
    */
    public void update(Browser browser)
    {
        // Starts disabled, so node types other than BeanNode and StyleReportFileNode never enable
        // the action.
        setEnabled(false);		
        Node activeNode = browser.getActiveNode();
	if(activeNode instanceof BeanNode && action != null) {
	   setEnabled(action.isEnabled());
	}

	if (activeNode instanceof StyleReportFileNode) {
	   if (action != null) 
             setEnabled(action.isEnabled());
	    
           // For report files, BeanDefinitionAction is always off and ParameterAction always on,
           // whatever the wrapped action reports.
           if(action instanceof BeanDefinitionAction) {
 	      setEnabled(false);
	   }
	   if (action instanceof ParameterAction)
	      setEnabled(true);
	    //Action state can be changed based on the active designer pane. The order area
	    //action is disabled for TabularSheet.
	   NodeViewer nodeViewer = browser.getActiveViewer(browser.getActiveNode());
	   if(nodeViewer instanceof DesignerPaneAddin) {
	        DesignerPaneAddin paneAddin = (DesignerPaneAddin)nodeViewer;
			
		if (paneAddin.getReport()!=null && paneAddin.getReport() instanceof TabularSheet
		                             && action instanceof OrderAreaAction) 
		  setEnabled(false);
	   }	   
	}
   }
	
	/**
	 * Type values compared in the first constructor to decide whether an icon is used.
	 */
	public static String TOOLBAR_ITEM = "Toolbar";
	public static String MENU_ITEM = "Menu";
}
