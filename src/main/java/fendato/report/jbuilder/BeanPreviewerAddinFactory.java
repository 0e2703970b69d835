/*
 * Offers the previewer viewer only for BeanNode instances; createNodeViewer checks canDisplayNode
 * first, so any other node gets null instead of a PreviewerAddin.
 */
package fendato.report.jbuilder;

import com.borland.primetime.ide.Context;
import com.borland.primetime.ide.NodeViewer;
import com.borland.primetime.ide.NodeViewerFactory;
import com.borland.primetime.node.Node;

/**
 * BeanPreviewerAddinFactory determines whether or not to present a PreviewerAddin
 * for the current node.
 * 
 */

public class BeanPreviewerAddinFactory implements NodeViewerFactory
{

    public boolean canDisplayNode(Node node)
    {
       return node instanceof BeanNode;
    }   
    
    public NodeViewer createNodeViewer(Context context)
    {
       if (canDisplayNode(context.getNode())) {
          return new PreviewerAddin(context);
       }
       else {
          return null;
       }
    }

}
