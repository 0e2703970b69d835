/*
 * Moves a list element's selected items to and from indices of the inherited valueM model and list
 * widget.
 */
package fendato.report.design;

import fendato.report.ListElement;

class ListProperty extends SelectProperty {
	public ListProperty(DesignView design) {
		super(design, "List", true);
	}

	/**
	 * Populate default selection.
	 */
	protected void populateDefaultSelection() {
		Object[] seld = ((ListElement) elem).getSelectedItems();

		if(seld != null) {
			int[] idxes = new int[seld.length];

			boolean found = true;

			for(int i = 0; i < seld.length; i++) {
				int idx = valueM.indexOf(seld[i]);

				// If any selected item is missing from valueM, no selection is applied at all.
				if(idx < 0) {
					found = false;
					break;
				}
				else {
					idxes[i] = idx;
				}
			}

			if(found) {
				list.setSelectedIndices(idxes);
			}
		}
	}

	/**
	 * Update default selection.
	 */
	protected void updateDefaultSelection() {
		int[] idxes = list.getSelectedIndices();
		Object[] seld = new Object[idxes.length];

		for(int i = 0; i < seld.length; i++) {
			// Each selected index maps back to its value in valueM.
			seld[i] = valueM.elementAt(idxes[i]);
		}

		((ListElement) elem).setSelectedItems(seld);
	}
}
