package fendato.report.design;

public class ParameterDesignFrame extends DesignFrame
	implements ParameterDesignView
{
	protected ParameterDesignFrame() {
	}

	protected String getLockType() {
		return "parameter_sheet";
	}

	protected DesignPane createDesignPane() {
		return pane = new ParameterDesignPane();
	}

	/**
	 * Set the file name of the opened file.
	 */
	public void setFileName(String url) {
		// Strips the 11-character "Parameter: " prefix. A null name gives an empty title.
		if(url != null && url.startsWith("Parameter: ")) {
			url = url.substring(11);
		}

		pane.setFileName(url);
		setTitle((url == null) ? "" : url);
	}

	/**
	 * Save the file with the current file name.
	 * @return the save file name or null if the file was not saved.
	 */
	public String save() {
		// A null result, meaning not saved, clears the title.
		String val = pane.save();
		setTitle((val == null) ? "" : val);

		return val;
	}

	/**
	 * Save the file into another file.
	 * @return the save file name or null if the file was not saved.
	 */
	public String saveAs() {
		String saveas = pane.saveAs();
		setTitle((saveas == null) ? "" : saveas);

		return saveas;
	}
}
