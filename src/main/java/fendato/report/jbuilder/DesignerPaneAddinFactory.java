/*
 * Offers the designer viewer only for StyleReportFileNode instances; createNodeViewer checks
 * canDisplayNode first and returns null for anything else. BeanNode gets the same
 * DesignerPaneAddin through BeanDesignerAddinFactory.
 */
package fendato.report.jbuilder;

import com.borland.primetime.ide.Context;
import com.borland.primetime.ide.NodeViewer;
import com.borland.primetime.ide.NodeViewerFactory;
import com.borland.primetime.node.Node;

/**
 * DesignerPaneAddinFactory determines whether or not to present a DesignerPaneAddin
 * for the current node.
 * 
 */   
   
public class DesignerPaneAddinFactory implements NodeViewerFactory  
{
    public boolean canDisplayNode(Node node)
    {
       return node instanceof StyleReportFileNode;
    }   
    
    public NodeViewer createNodeViewer(Context context)
    {
       if (canDisplayNode(context.getNode())) {
          return new DesignerPaneAddin(context);
       }
       else {
          return null;
       }
    }
}
