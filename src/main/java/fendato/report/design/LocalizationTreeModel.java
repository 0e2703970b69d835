/*
 * Adapts the design element tree for localization. Charts, form elements and tables get synthetic
 * DataNode children, one per translatable string. includeNode decides whether a node is kept: it
 * is kept if it is localizable or has something localizable below it. getChild and getChildCount
 * must agree on these synthetic children, which the localization dialog keys by axis index or
 * string name. hasLocalizableChild walks header and footer groups, section bands, edit regions and
 * ordinary children. It calls includeNode again, so the search descends until the first
 * localizable node is found.
 */
package fendato.report.design;

import fendato.report.ChartElement;
import fendato.report.EditRegionElement;
import fendato.report.FormElement;
import fendato.report.ReportElement;
import fendato.report.SectionBand;
import fendato.report.SectionElement;
import fendato.report.TableElement;
import fendato.report.internal.BaseElement;
import fendato.report.internal.ButtonElementDef;
import fendato.report.internal.CheckBoxElementDef;
import fendato.report.internal.CubeElementDef;
import fendato.report.internal.RadioButtonElementDef;
import fendato.report.internal.SectionElementDef;
import fendato.report.internal.TableElementDef;
import fendato.report.internal.TextBased;
import fendato.report.internal.table.TableTool;
import fendato.report.lens.DefaultFormLens;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Tree model for localized texts.
 */
public class LocalizationTreeModel extends ElementTreeModel {
	public LocalizationTreeModel(DesignPane pane) {
		super(pane);
	}

	/**
	  * Wraps child elements in a DataNode before they are displayed.
	  * DataNode contains index which specifies one of the three axis
	  * to be localized in the chart element
	  */
	public Object getChild(Object parent, int index) {
		// Cube elements are replaced by their current element, so a cube wrapping a chart gets the
		// chart's axis children.
		if(parent instanceof CubeElementDef) {
			parent = ((CubeElementDef)parent).getCurrentElement();
		}

		if(parent instanceof ChartElement) {
			// Indexes 0 and 1 are the X and Y axis titles. Any other index becomes the secondary Y
			// axis title, and getChildCount limits the count to 3.
			if(index == 0) {
				return new DataNode((BaseElement) parent,
					"X Axis Title", index, true);
			}
			else if(index == 1) {
				return new DataNode((BaseElement) parent,
					"Y Axis Title", index, true);
			}
			else {
				return new DataNode((BaseElement) parent,
					"Secondary Y Axis Title", index, true);
			}
		}

		if(parent instanceof FormElement) {
			String lbl = (String) ((FormElement) parent).getForm().getLabel(index);
			// A form label is editable only when it exists and the form comes from
			// DefaultFormLens. A missing label is shown as e.g. "Label3" for index 3 and is
			// read-only.
			boolean editable =
				(lbl != null) &&
				(((FormElement) parent).getForm() instanceof DefaultFormLens);
			lbl = (lbl == null) ? "Label" + index : lbl;

			return new DataNode((BaseElement) parent,
				lbl, index, editable);
		}

		if(parent instanceof TableElement) {
			// Every TableElement is cast to TableElementDef. The child is built from the index-th
			// string from TableTool.getLocalizableStrings, and the string itself is passed to the
			// node.
			TableElementDef tableele = (TableElementDef)parent;
			String[] names = TableTool.getLocalizableStrings(tableele);
			return new DataNode(tableele, names[index], index, true);
		}

		return super.getChild(parent, index);
	}

	/**
	 * Counts must match getChild: 3 axis titles per chart, one node per form field and one per
	 * localizable table string. The table strings are recomputed on each call.
	 */
	public int getChildCount(Object parent) {
		if(parent instanceof CubeElementDef) {
			parent = ((CubeElementDef)parent).getCurrentElement();
		}

		if(parent instanceof ChartElement) {
			return 3;
		}

		if(parent instanceof FormElement) {
			return ((FormElement) parent).getForm().getFieldCount();
		}

		if(parent instanceof TableElement) {
			return TableTool.getLocalizableStrings((TableElementDef)parent).length;
		}

		return super.getChildCount(parent);
	}

	/**
	 * Check if a node should be displayed at the current tree position.
	 */
	protected boolean includeNode(Object node) {
		return isNodeLocalizable(node) || hasLocalizableChild(node);
	}

	/**
	 * Check if the node is localizable, not if it has localizable children.
	 */
	public static boolean isNodeLocalizable(Object node) {
		// Cubes count by their current element, the same resolution getChild uses.
		if(node instanceof CubeElementDef) {
			node = ((CubeElementDef)node).getCurrentElement();
		}

		// Only the node's own type counts here; nested content is left to hasLocalizableChild.
		return node instanceof TextBased || node instanceof ChartElement
			|| node instanceof TableElement
			|| node instanceof ButtonElementDef
			|| node instanceof RadioButtonElementDef
			|| node instanceof CheckBoxElementDef;
	}

	/**
	 * Check if any element of a header or footer is localizable. The header
	 * or footer is given either by its tree node name (String) or by its
	 * type (Integer).
	 */
	private boolean isHeaderFooterLocalizable(Object docOrString) {
		// Null means no header or footer to inspect.
		if(docOrString == null) {
			return false;
		}
		boolean localizable = false;
		String name;
		Vector currentHeaders = new java.util.Vector();

		if (docOrString instanceof String) {
			// A name such as "Region Header" (the suffix comes from the catalog) is cut before the
			// first space-plus-suffix, giving "Region". That name is then looked up in the named
			// header table. A string ending in neither suffix leaves the vector empty, and the
			// method returns false.
			if(((String) docOrString).endsWith(catalog.getString("Header"))) {
				int ind = ((String)docOrString).indexOf(
					" " + catalog.getString("Header"));
				name = ((String) docOrString).substring(0, ind);
				currentHeaders = (Vector) (pane.getReport().getElementHeaders()
					.get(name));
			}
			else if(((String) docOrString).endsWith(catalog.getString("Footer"))) {
				int ind = ((String)docOrString).indexOf(
					" " + catalog.getString("Footer"));
				name = ((String) docOrString).substring(0, ind);
				currentHeaders = (Vector) (pane.getReport().getElementFooters()
					.get(name));
			}
		}
		else {
			// An Integer is passed to getElements as a header or footer type code.
			currentHeaders = pane.getReport().getElements((Integer)docOrString);
		}
		ReportElement el = null;
		if(currentHeaders != null) {
			// Stops at the first localizable element. Only the listed elements themselves are
			// tested, not their children.
			for(int i = 0; (i < currentHeaders.size()) && !localizable; i++) {
				el = (ReportElement) currentHeaders.get(i);
				localizable = isNodeLocalizable(el);
			}
		}

		return localizable;
	}

	/**
	 * Check if the node has any localizable children.
	 */
	protected boolean hasLocalizableChild(Object parent) {
		// Leaves and null have no children to search.
		if(parent == null || isLeaf(parent)) {
			return false;
		}

		// Result flag; each branch below stops as soon as it becomes true.
		boolean recursiveCall = false;
		String name;

		if(parent instanceof String) {
			// Check the header/footer
			if(((String) parent).equals(catalog.getString("Headers")) ) {
				if(!recursiveCall) {
					// The Headers group counts if any element stored under type codes 256 to 259
					// is localizable. Named headers are searched only when none is.
					recursiveCall =
						isHeaderFooterLocalizable(new Integer(256)) ||
						isHeaderFooterLocalizable(new Integer(257)) ||
						isHeaderFooterLocalizable(new Integer(258)) ||
						isHeaderFooterLocalizable(new Integer(259));
				}
				// Then each named header is checked, up to the first one that holds a localizable
				// element.
				if(!recursiveCall) {
					Enumeration keyEnum = pane.getReport()
						.getElementHeaders().keys();
					while(!recursiveCall && keyEnum.hasMoreElements()) {
						name = (String)keyEnum.nextElement();
						recursiveCall = isHeaderFooterLocalizable(name + " " +
							catalog.getString("Header"));
					}
				}
			}
			else if(((String) parent).equals(catalog.getString("Footers"))) {
				if(!recursiveCall) {
					// Same check for the Footers group, with type codes 512 to 515 and then the
					// named footers.
					recursiveCall =
						isHeaderFooterLocalizable(new
							Integer(512)) ||
						isHeaderFooterLocalizable(new
							Integer(513)) ||
						isHeaderFooterLocalizable(new
							Integer(514)) ||
						isHeaderFooterLocalizable(new
							Integer(515));
				}
				if(!recursiveCall) {
					Enumeration keyEnum = pane.getReport()
						.getElementFooters().keys();
					while(!recursiveCall && keyEnum.hasMoreElements()) {
						name = (String)keyEnum.nextElement();
						// Builds the same "name Footer" form that isHeaderFooterLocalizable parses
						// back into a name.
						recursiveCall = isHeaderFooterLocalizable(name + " " +
							catalog.getString("Footer"));
					}
				}
			}
			// This time we want to check headers for the default,
			// even, odd, and first page
			else if(((String) parent).equals(catalog.getString("Default Header"))) {
				isHeaderFooterLocalizable(new Integer(256));
			}
			else if(((String) parent).equals(catalog.getString("First Page Header"))) {
				isHeaderFooterLocalizable(new Integer(257));
			}
			else if(((String) parent).equals(catalog.getString("Even Page Header"))) {
				isHeaderFooterLocalizable(new Integer(258));
			}
			else if(((String) parent).equals(catalog.getString("Odd Page Header"))) {
				isHeaderFooterLocalizable(new Integer(259));
			}
			else if(((String) parent).equals(catalog.getString("Default Footer"))) {
				isHeaderFooterLocalizable(new Integer(512));
			}
			else if(((String) parent).equals(catalog.getString("First Page Footer"))) {
				isHeaderFooterLocalizable(new Integer(513));
			}
			else if(((String) parent).equals(catalog.getString("Even Page Footer"))) {
				isHeaderFooterLocalizable(new Integer(514));
			}
			else if(((String) parent).equals(catalog.getString("Odd Page Footer"))) {
				isHeaderFooterLocalizable(new Integer(515));
			}
			else if(((String) parent).endsWith(catalog.getString("Header"))) {
				isHeaderFooterLocalizable((String) parent);
			}
			else if(((String) parent).endsWith(catalog.getString("Footer"))) {
				isHeaderFooterLocalizable((String) parent);
			}
		}
		else if(parent instanceof SectionElement) {
			// A section element is searched through its section, which goes back into includeNode
			// and hasLocalizableChild recursively.
			recursiveCall = includeNode(
				((SectionElementDef)parent).getSection());
		}
		else if(parent instanceof SectionBand) {
			// A band counts as soon as one of its elements is kept by includeNode.
			for(int i = 0, cnt = ((SectionBand)parent).getElementCount();
					i < cnt; i++) {
				if(recursiveCall) {
					break;
				}

				recursiveCall = includeNode(((SectionBand) parent).
					getElement(i));
			}
		}
		else if(parent instanceof SectionBand[]) {
			SectionBand[] arr = (SectionBand[]) parent;

			for(int i = 0; i < arr.length; i++) {
				if(recursiveCall) {
					break;
				}

				recursiveCall = includeNode(arr[i]);
			}
		}
		else if(parent instanceof SectionBandWrapper) {
			// A wrapper is unwrapped and its contents searched: each band of an array, or the
			// single wrapped object.
			Object obj = ((SectionBandWrapper) parent).getObject();

			if(obj instanceof SectionBand[]) {
				SectionBand[] arr = (SectionBand[]) obj;

				for(int i = 0; i < arr.length; i++) {
					if(recursiveCall) {
						break;
					}

					recursiveCall = includeNode(arr[i]);
				}
			}
			else {
				recursiveCall = includeNode(obj);
			}
		}
		else if(parent instanceof EditRegionElement) {
			for(int i = 0, cnt = ((EditRegionElement) parent).
				getElementCount(); i < cnt; i++) {
				if(recursiveCall) {
					break;
				}

				recursiveCall = includeNode(((EditRegionElement) parent).
					getElement(i));
			}
		}

		// If nothing above matched, each child from the base count is fetched through this class's
		// getChild. Any child other than the EMPTY_TREE_NODE placeholder counts, so a node whose
		// only child is that placeholder reports false.
		if(!recursiveCall) {
			// check children
			int cnt = super.getChildCount(parent);

			for(int i = 0; i < cnt; i++) {
				if(recursiveCall) {
					break;
				}

				Object obj = getChild(parent, i);

				recursiveCall = !(obj instanceof String) ||
					!((String) obj).equals(EMPTY_TREE_NODE);
			}
		}

		return recursiveCall;
	}
}
