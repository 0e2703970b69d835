package fendato.report.design;

/**
 * MetaTabularDesignFrame is the top-level window of a META template design.
 */
public class MetaTabularDesignFrame extends TabularDesignFrame
	implements MetaDesignView
{
	/**
	 * Create a new meta template designer frame.
	 */
	protected MetaTabularDesignFrame() {
		super();
	}

	/**
	 * Get the lock type.
	 */
	protected String getLockType() {
		return "meta_template";
	}

	/**
	 * Create design pane.
	 */
	protected DesignPane createDesignPane() {
		// The pane is kept so setFileName, save and saveAs work on it.
		pane = new MetaTabularDesignPane();
		return pane;
	}

	/**
	 * Set the meta template file name.
	 */
	public void setFileName(String fname) {
		// The 15-char prefix is stripped, e.g. "Meta Template: Sales" becomes "Sales".
		if(fname != null && fname.startsWith("Meta Template: ")) {
			fname = fname.substring(15);
		}

		pane.setFileName(fname);
		setTitle(fname == null ? "" : fname);
	}

	/**
	 * Save this meta template.
	 */
	public String save() {
		String rc = pane.save();
		// A failed or cancelled save (null) leaves a blank title.
		setTitle(rc == null ? "" : rc);
		return rc;
	}

	/**
	 * Save the meta template with a different name.
	 */
	public String saveAs() {
		String rc = pane.saveAs();
		setTitle(rc == null ? "" : rc);
		return rc;
	}
}
