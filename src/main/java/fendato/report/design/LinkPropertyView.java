/*
 * A property panel that edits the hyperlink of the selected report element through a LinkPane.
 * populate picks the field names a link may use as parameters based on the element's kind (table,
 * text, chart, map or painter) and loads the element's current hyperlink into the pane. update
 * writes the pane's hyperlink back and fires a "hyperlink" change event, whose old value is a
 * clone taken before the write. The fields elem, lattr, tpath and link carry what populate found
 * into update and removeProperty, so populate must run first.
 */
package fendato.report.design;

import fendato.report.FieldElement;
import fendato.report.Hyperlink;
import fendato.report.PainterElement;
import fendato.report.ReportElement;
import fendato.report.SectionBand;
import fendato.report.TableDataPath;
import fendato.report.TableLens;
import fendato.report.filter.CrossTabFilter;
import fendato.report.internal.BaseElement;
import fendato.report.internal.ChartElementDef;
import fendato.report.internal.MapElementDef;
import fendato.report.internal.TableElementDef;
import fendato.report.internal.TextBased;
import fendato.report.internal.binding.CrosstabAttr;
import fendato.report.internal.binding.MapAttr;
import fendato.report.internal.binding.MapBindingAttr;
import fendato.report.internal.table.TableHyperlinkAttr;
import fendato.report.lens.RotatedTableLens;
import fendato.report.map.MapLayer;

import java.awt.BorderLayout;
import java.awt.Point;
import java.beans.PropertyChangeEvent;
import java.util.Enumeration;
import java.util.HashSet;

/**
 * LinkPropertyView shows a gui panel for hyperlink setting. It
 * designed for use in the property dialog.
 * 
 */
public class LinkPropertyView extends AbstractPropertyView {
	/**
	 * Create a link property view.
	 */
	public LinkPropertyView() {
		super();

		setLayout(new BorderLayout());
		add(pane = new LinkPane(), BorderLayout.CENTER);
	}

	/**
	 * Populate the information.
	 */
	public void populate() {
		super.populate();

		pane.clear();
		elem = getSelectedElement();

		// Only BaseElement instances pass their report to the pane. In the chain below, the first
		// matching type decides which populate method runs.
		if(elem instanceof BaseElement) {
			pane.setReport(((BaseElement) elem).getReport());
		}

		if(elem instanceof TableElementDef)
			populateTableHyperlink();
		else if(elem instanceof TextBased)
			populateTextBased();
		else if(elem instanceof ChartElementDef)
			populateChartHyperlink();
		else if(elem instanceof MapElementDef)
			populateMapHyperlink();
		else if(elem instanceof PainterElement)
			populatePainter();
	}

	/**
	 * Populate for a map element.
	 */
	private void populateMapHyperlink() {
		MapElementDef mapElem = (MapElementDef) elem;
		MapBindingAttr binding = (MapBindingAttr) mapElem.getBindingAttr();

		if(binding != null) {
			MapAttr mapbinding = binding.getMapAttr();
			// One geography column name is taken per layer, in the order getLayers returns them.
			// When an aggregate column exists its name is appended last, so two layers plus an
			// aggregate give three names.
			String[] ids = new String[mapbinding.getGeographyColumnCount()];
			Enumeration layers = mapbinding.getLayers();
			int i = 0;

			while(layers.hasMoreElements()) {
				MapLayer layer = (MapLayer) layers.nextElement();
				ids[i++] = mapbinding.getGeographyColumn(layer).getName();
			}

			if(mapbinding.getAggregateColumn() != null) {
				String[] aids = new String[ids.length + 1];
				System.arraycopy(ids, 0, aids, 0, ids.length);
				ids = aids;
				ids[ids.length - 1] = mapbinding.getAggregateColumn().getName();
			}

			pane.setFields(ids);
		}
		else {
			pane.setFields(new String[0]);
		}

		// link is read back from the pane after being set, so later change checks compare against
		// the pane's own form of it. lattr is null for every kind except tables.
		link = mapElem.getHyperlink();
		pane.setHyperlink(link);
		link = pane.getHyperlink();
		lattr = null;
	}

	/**
	 * Populate for a table element.
	 */
	private void populateTableHyperlink() {
		TableElementDef tableElem = (TableElementDef)elem;
		tpath = getSelectedDataPath();
		lattr = tableElem == null ? null : tableElem.getHyperlinkAttr();
		// link stays null when the table has no hyperlink attribute or no data path is selected.
		link = lattr == null || tpath == null ? 
			null : lattr.getHyperlink(tpath);
		String[] fields;

		// With no path, or with a whole row or column path, parameters come from the selected
		// header column with row -1. For a single cell, its row and column are used, read from the
		// full table for crosstabs and from the visible table otherwise.
		if(tpath == null || tpath.isCol() || tpath.isRow()) {
			int col = getSelectedTableCol(); // header col
			fields = TableHyperlinkAttr.getAvailableParameters(
				tableElem.getVisibleTable(), -1, col);
		}
		else {
			Point cell = getSelectedTableCell();

			if(tableElem.getSummaryAttr() instanceof CrosstabAttr) {
				fields = TableHyperlinkAttr.getAvailableParameters(
					tableElem.getTable(), cell.y, cell.x);
			}
			else {
				fields = TableHyperlinkAttr.getAvailableParameters(
					tableElem.getVisibleTable(), cell.y, cell.x);
			}
		}

		pane.setFields(fields);
		pane.setHyperlink(link);
		link = pane.getHyperlink();
	}

	/**
	 * Populate for a chart element.
	 */
	private void populateChartHyperlink() {
		ChartElementDef chartElem = (ChartElementDef)elem;
		TableLens table = chartElem.getTable();
		String[] fields = null;

		if(table instanceof CrossTabFilter) {
			// For a crosstab, the parameters at the header row and column counts are merged with
			// the filter's headers through a HashSet. The set drops duplicates, but its order is
			// unspecified.
			Object[] headers = ((CrossTabFilter) table).getHeaders();
			fields = TableHyperlinkAttr.getAvailableParameters(
				table, table.getHeaderRowCount(), table.getHeaderColCount());

			if(fields != null && headers != null) {
				HashSet<Object> idset = new HashSet<Object>();

				for(int i = 0; i < fields.length; i++) {
					idset.add(fields[i]);
				}

				for(int i = 0; i < headers.length; i++) {
					idset.add(headers[i]);
				}

				fields = idset.toArray(fields);
			}
		}
		else if(table instanceof RotatedTableLens) {
			// For a rotated table, each row's first-column value becomes a field name, and a null
			// value leaves a null slot.
			fields = new String[table.getRowCount()];

			for(int i = 0; i < fields.length; i++) {
				Object val = table.getObject(i, 0);

				if(val != null) {
					fields[i] = val.toString();
				}
			}
		}

		// Two slots are always added at the end for X_LABEL and DATASET_LABEL. Three fields become
		// an array of five, with those names at indices 3 and 4, and no fields give an array of
		// just the two.
		if(fields == null) {
			fields = new String[2];
		}
		else {
			String[] tfields = new String[fields.length + 2];
			System.arraycopy(fields, 0, tfields, 0, fields.length);
			fields = tfields;
		}

		fields[fields.length - 2] = "X_LABEL";
		fields[fields.length - 1] = "DATASET_LABEL";

		pane.setFields(fields);
		link = chartElem.getHyperlink();
		lattr = null;
		pane.setHyperlink(link);
		link = pane.getHyperlink();
	}

	/**
	 * Populate for a text based element.
	 */
	private void populateTextBased() {
		TextBased tbase = (TextBased)elem;
		// Text inside a section band is offered that band's fields, and anywhere else no fields.
		if(((BaseElement) tbase).getParent() instanceof SectionBand) {
			SectionBand band = (SectionBand) ((BaseElement)tbase).getParent();

			pane.setFields(band.getFields());
		}
		else {
			pane.setFields(new String[0]);
		}

		lattr = null;
		link = tbase.getHyperlink();
		pane.setHyperlink(link);
		link = pane.getHyperlink();
	}

	/**
	 * Populate a painter element. If in a section band, add the available
	 * section fields as variables to insert; otherwise not.
	 */
	private void populatePainter() {
		PainterElement painter = (PainterElement)elem;

		if(((BaseElement) painter).getParent() instanceof SectionBand) {
			SectionBand band = (SectionBand) ((BaseElement)painter).getParent();

			pane.setFields(band.getFields());
		}
		else {
			pane.setFields(new String[0]);
		}

		link = painter.getHyperlink();
		lattr = null;
		pane.setHyperlink(link);
		link = pane.getHyperlink();
	}

	/**
	 * Get all the set paths for this property.
	 */
	public Enumeration getPropertyDataPaths() {
		return lattr != null ? lattr.getAllDataPaths() : null;
	}

	/**
	 * Remove the values set for the specified data path.
	 */
	public void removeProperty(TableDataPath path) {
		// The clone is taken before any change so the event carries the element as it was. A path
		// with a table attribute clears the link at that path, and a null path clears a text or
		// painter element's link. Any other combination changes nothing and fires no event.
		ReportElement oelem = (ReportElement) elem.clone();
		boolean remove = false;

		if(path != null && lattr != null) {
			lattr.setHyperlink(path, null);
			((TableElementDef) elem).setHyperlinkAttr(lattr);
			remove = true;
		}
		else if(path == null && elem instanceof TextBased) {
			((TextBased)elem).setHyperlink(null);
			remove = true;
		}
		else if(path == null && elem instanceof PainterElement) {
			((PainterElement)elem).setHyperlink(null);
			remove = true;
		}

		if(remove) {
			firePropertyChangeEvent(new PropertyChangeEvent(
				elem, "hyperlink", oelem, elem));
		}
	}

	/**
	 * Set whether the text controllor is enabled or disabled.
	 */
	public void setEnabled(boolean enabled) {
		pane.setEnabled(enabled);
		super.setEnabled(enabled);
	}

	/**
	 * Check if this property view supports editing into hyperlink.
	 */
	public boolean supportsEditing() {
		if(!super.supportsEditing()) {
			return false;
		}

		// Tables need a selected data path on which the table supports links. Text elements always
		// qualify, painters qualify unless they are FieldElements, and all other kinds, charts and
		// maps included, do not.
		BaseElement belem = (BaseElement) getSelectedElement();
		if(belem instanceof TableElementDef) {
			TableElementDef telem = (TableElementDef) belem;
			TableDataPath path = getSelectedDataPath();
			TableLens table = telem.getTable();

			return path != null && TableHyperlinkAttr.supportsHyperlink(
				table, path);
		}
		else if(belem instanceof TextBased) {
			return true;
		}
		else if(belem instanceof PainterElement) {
			if(belem instanceof FieldElement) {
				return false;
			}

			return true;
		}

		return false;
	}

	/**
	 * Check if property is defined.
	 */
	public boolean isPropertyDefined() {
		// Reflects the pane's current value, which may not yet be written to the element.
		return pane.getHyperlink() != null;
	}

	/**
	 * Update the changed value.
	 */
	public boolean update() {
		// Chart and map elements are loaded by populate but fall through to false here.
		if(elem instanceof TableElementDef)
			return updateTableHyperlink();
		else if(elem instanceof TextBased)
			return updateTextBased();
		else if(elem instanceof PainterElement)
			return updatePainter();
		else
			return false;
	}

	private boolean updateTableHyperlink() {
		TableElementDef elem2 = (TableElementDef) elem;
		ReportElement oelem = (ReportElement) elem.clone();
		// nlink is the link from populate or the last write. With no table attribute nothing is
		// applied and false is returned. The comparison below treats two nulls as unchanged and
		// null against non-null as changed. True is returned whether or not anything changed, and
		// the event fires only when context is set.
		Hyperlink nlink = link;

		if(lattr == null)
			return false;

		link = pane.getHyperlink();
		boolean changed = link == null ? link!=nlink : !link.equals(nlink);

		if(changed) {
			lattr.setHyperlink(tpath, link);
			elem2.setHyperlinkAttr(lattr);

			if(context != null) {
				firePropertyChangeEvent(new PropertyChangeEvent(
					elem2, "hyperlink", oelem, elem));
			}
		}

		return true;
	}

	private boolean updateTextBased() {
		TextBased elem2 = (TextBased) elem;
		ReportElement oelem = (ReportElement) elem.clone();
		Hyperlink nlink = link;

		link = pane.getHyperlink();
		// Same null-safe comparison and event rule as for tables, but with no data path.
		boolean changed = link == null ? link!=nlink : !link.equals(nlink);

		if(changed) {
			elem2.setHyperlink(link);

			if(context != null) {
				firePropertyChangeEvent(new PropertyChangeEvent(
					elem2, "hyperlink", oelem, elem));
			}
		}

		return true;
	}

	private boolean updatePainter() {
		PainterElement elem2 = (PainterElement) elem;
		ReportElement oelem = (ReportElement) elem.clone();
		Hyperlink nlink = link;

		link = pane.getHyperlink();
		boolean changed = link == null ? link!=nlink : !link.equals(nlink);

		if(changed) {
			elem2.setHyperlink(link);

			if(context != null) {
				firePropertyChangeEvent(new PropertyChangeEvent(
					elem2, "hyperlink", oelem, elem));
			}
		}

		return true;
	}

	/**
	 * The element selected at the last populate. The update and remove methods cast it to the type
	 * that populate matched.
	 */
	private ReportElement elem;
	private LinkPane pane;
	private TableHyperlinkAttr lattr;
	private TableDataPath tpath;
	/**
	 * The hyperlink last loaded or written, used as the old value when update checks for a change.
	 */
	private Hyperlink link;
}
