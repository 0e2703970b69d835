package fendato.report.jbuilder;

import com.borland.primetime.ide.Browser;
import com.borland.primetime.ide.Context;
import com.borland.primetime.ide.NodeViewer;
import com.borland.primetime.viewer.AbstractNodeViewer;

import fendato.util.Catalog;

import javax.swing.JComponent;
import javax.swing.JInternalFrame;

/**
 * JBuilder NodeViewer add-in to preview the selected report file.
 */
public class PreviewerAddin extends AbstractNodeViewer {
	/**
	 * Construct a previewer.
	 */
	public PreviewerAddin(Context context) {
		super(context);
	}

	/**
	 * Get the title of the viewer's page.
	 *
	 * @return the localized string "Report Preview".
	 */
	public String getViewerTitle() {
		return Catalog.getString("Report Preview");
    }

	/**
	 * Create the viewer's GUI component.
	 *
	 * @return the preview frame of the active designer, or null if none.
	 */
	public JComponent createViewerComponent() {
        // init's result is ignored. panel may hold a frame from an earlier call, or null.
        init();

		return panel;
	}

	/**
	 * Create the viewer's structure pane.
	 * The report preview does not have a structure.
	 *
	 * @return null.
	 */
	public JComponent createStructureComponent() {
		return null;
	}

    /**
     * Called when the viewer is activated.
     *
     * @param firstTime true if the viewer is activated the first time.
     */
    public void viewerActivated(boolean firstTime) {
        super.viewerActivated(firstTime);

		init();
    }

    /**
     * Gets the viewer's GUI component, if it exists.
     * @return the GUI component, or null if has not been created yet
     */
	public JComponent getViewerComponent() {
		init();

		return panel;
	}

	/**
	 * The preview is fetched from the active designer on each call, so it follows the active node.
	 * When the active viewer is not a DesignerPaneAddin, panel keeps its previous value and null
	 * is returned.
	 */
	protected JInternalFrame init() {
		Browser b = Browser.getActiveBrowser();

		if(b == null) {
			return null;
		}

		NodeViewer viewer = b.getActiveViewer(b.getActiveNode());

		if(viewer instanceof DesignerPaneAddin) {
			panel = ((DesignerPaneAddin) viewer).getPreview();
			// The frame is made visible every time it is fetched.
			panel.setVisible(true);
		}
		else {
			return null;
		}

		return panel;
	}

	private JInternalFrame panel;
}
