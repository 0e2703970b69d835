package fendato.report.design;

/**
 * StyleDesignView, interface of a style design view.
 */
public interface StyleDesignView
{
	/**
	 * Set the editor layout.
	 */
	public void setEditLayout(String editLayout);

	/**
	 * Set the line area order.
	 */
	public void orderAreas(boolean currentDesign);

	/**
	 * Set the current columns of the line.
	 */
	public void setColumns(int clen);

	/**
     * Get the current frame.
     * @return the current frame.
     */
	public int getCurrentFrame();
}
