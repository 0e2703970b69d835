package fendato.report.design;

/**
 * A wrapper class to StyleDesignPane.
 */
public class StyleDesignFrame extends DesignFrame implements StyleDesignView {
	/**
	 * Create an empty style design frame.
	 */
	protected StyleDesignFrame() {
		super();
	}

	/**
     * Get the current frame.
     * @return the current frame.
     */
	public int getCurrentFrame() {
		// Returns -1 until createDesignPane has set the pane.
		return pane == null ? -1 : ((StyleDesignPane) pane).getCurrentFrame();
	}

	/**
	 * Create a design pane.
	 */
	@Override
	protected DesignPane createDesignPane() {
		// Name validation in the pane is routed to this frame. The pane is kept so the casting
		// methods below can reach it.
		pane = new StyleDesignPane() {
			@Override
			protected boolean validateName(Object old) {
				return StyleDesignFrame.this.validateName(old);
			}
		};
		return pane;
	}

	/**
     * Sets the editor layout of the StyleDesignPane.
	 */
	public void setEditLayout(String editLayout) {
		((StyleDesignPane) pane).setEditLayout(editLayout);
	}

	/**
     * Sets the order of the line areas.
	 */
	public void orderAreas(boolean currentDesign) {
		((StyleDesignPane) pane).orderAreas(currentDesign);
	}

	/**
	 * Set the current columns of the line.
	 */
	public void setColumns(int clen) {
		((StyleDesignPane) pane).setColumns(clen);
	}
}
