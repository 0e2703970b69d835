/*
 * Lets the IDE open a PreviewerAddin only for StyleReportFileNode nodes; createNodeViewer checks
 * the context's node with canDisplayNode and returns null otherwise.
 */
package fendato.report.jbuilder;

import com.borland.primetime.ide.Context;
import com.borland.primetime.ide.NodeViewer;
import com.borland.primetime.ide.NodeViewerFactory;
import com.borland.primetime.node.Node;

public class PreviewerAddinFactory implements NodeViewerFactory {
	public boolean canDisplayNode(Node node) {
		return node instanceof StyleReportFileNode;
	}

	public NodeViewer createNodeViewer(Context context) {
		if(canDisplayNode(context.getNode())) {
			return new PreviewerAddin(context);
		}

		return null;
	}
}
