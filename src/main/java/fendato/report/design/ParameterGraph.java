/*
 * Shows a ParameterSheetFlow as an editable flow chart. Each sheet info becomes a
 * ParameterSheetList child component, indexed by name in plistmap, and each link is painted as an
 * arrow between two of these components. setParameterSheetFlow rebuilds the children from the flow
 * and creates start and end sheets when the flow is empty. Drops, drags, clicks, keys and the
 * popup menus then add, move, resize, select, rename and delete sheets and links. Adding or
 * removing a link pushes parameters down the chain from source to target sheets. paint refills
 * lines with hit shapes in flow order, and findLink depends on that order to map a click back to a
 * link.
 */
package fendato.report.design;

import fendato.report.ReportLog;
import fendato.report.ReportSheet;
import fendato.report.XSessionManager;
import fendato.report.internal.binding.BaseField;
import fendato.report.internal.binding.Field;
import fendato.report.parameter.ParameterSheetFlow;
import fendato.report.parameter.ParameterSheetInfo;
import fendato.report.parameter.ParameterSheetLink;
import fendato.uql.ColumnSelection;
import fendato.uql.ConditionList;
import fendato.uql.schema.RoleType;
import fendato.uql.schema.UserType;
import fendato.uql.schema.UserVariable;
import fendato.uql.schema.XTypeNode;
import fendato.util.Catalog;
import fendato.util.Tool;
import fendato.util.gui.Common2D;
import fendato.util.gui.GuiTool;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.UIManager;

/* This is a graphical flow chart edit component to edit parameterSheet connection */

public class ParameterGraph extends JLayeredPane {
	/**
	 * Starts with an empty flow, so the start and end sheets exist at once. popupmenu holds only
	 * Delete and is used for sheets and the background, while linkMenu carries Default, Edit,
	 * Delete and Rename for a clicked link. Key events reach keyListener only while the graph has
	 * focus, which selectItem requests.
	 */
	public ParameterGraph(ReportSheet report) {
		this.report = report;
		setLayout(null);
		setOpaque(false);
		setParameterSheetFlow(new ParameterSheetFlow());

		addMouseListener(new SelectionListener());
		addKeyListener(keyListener);

		JMenuItem delete = new JMenuItem(catalog.getString("Delete"));
		popupmenu.add(delete);

		delete.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					delete();
				}
			});

		// Acts on the first selected link; the mouse listeners enable this item only for a single
		// non-start link.
		defaultItem = new JCheckBoxMenuItem(catalog.getString("Default"));
		defaultItem.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					setDefaultParameterSheetLink(defaultItem.isSelected());
				}
			});
		linkMenu.add(defaultItem);

		editItem = new JMenuItem(catalog.getString("Edit"));
		editItem.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					editCondition();
				}
			});
		linkMenu.add(editItem);

		JMenuItem del = new JMenuItem(catalog.getString("Delete"));
		del.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					delete();
				}
			});
		linkMenu.add(del);

		renameItem = new JMenuItem(catalog.getString("Rename"));
		renameItem.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					renameCondition();
				}
			});
		linkMenu.add(renameItem);
	}

	/**
	 * setParameterSheetFlow runs twice: once with an empty flow inside this(report), then with
	 * psf, which discards the first build.
	 */
	public ParameterGraph(ParameterSheetFlow psf, ReportSheet report) {
		this(report);

		setParameterSheetFlow(psf);
	}

	/**
	 * Returns the selection vector itself, mixing ParameterSheetList and ParameterSheetLink
	 * objects, so callers see later changes.
	 */
	public Vector getSelectedItems() {return curSelected;}

	/**
	 * Objects other than sheets, links or null are ignored. Without multiSelect the selection is
	 * cleared first; with it, an already selected object is toggled off. Null fires the
	 * nothing-selected command. A single selected link fires the link command with the link as
	 * source, and anything else fires the other command with the vector.
	 */
	public void selectItem(Object obj, boolean multiSelect) {
		if(!(obj instanceof ParameterSheetList) && !(obj instanceof ParameterSheetLink) && obj != null) {
			return;
		}

		if(!multiSelect) {
			curSelected.removeAllElements();
		}

		if(obj != null) {
			// Raising the sheet within its layer keeps a clicked sheet above any it overlaps.
			if(obj instanceof ParameterSheetList) {
				moveToFront((ParameterSheetList) obj);
			}

			if(multiSelect && curSelected.contains(obj)) {
				curSelected.remove(obj);
			}
			else {
				curSelected.add(obj);
			}
		}

		if(obj == null) {
			fireEvent(curSelected, COMMAND_NOTHING_SELECTED);
		}
		else if(curSelected.size() == 1) {
			Object selobj = curSelected.get(0);

			if(selobj instanceof ParameterSheetList) {
				fireEvent(curSelected, COMMAND_OTHER_SELECTED);
				moveToFront((ParameterSheetList) selobj);
			}
			else {
				fireEvent((ParameterSheetLink) selobj, COMMAND_LINK_SELECTED);
			}
		}
		else {
			fireEvent(curSelected, COMMAND_OTHER_SELECTED);
		}

		requestFocus();
		validate();
		repaint();
	}

	/**
	 * Expects the first selected object to be a link, and leaves start links unchanged. Setting
	 * true first clears the current default of the same source, so this path leaves that source
	 * with one default. Always returns true; the property change fires only when the flag actually
	 * changed.
	 */
	public boolean setDefaultParameterSheetLink(boolean value) {
		ParameterSheetLink psl = (ParameterSheetLink) curSelected.get(0);

		if(psl.isStartLink()) {
			return true;
		}

		boolean old = psl.isDefault();

		if(!value) {
			psl.setDefault(false);
		}
		else {
			ParameterSheetLink so = psf.getDefaultLink(psl.getSourceName());

			if(so != null) {
				so.setDefault(false);
			}

			psl.setDefault(true);
		}

		repaint();

		if(old != value) {
			firePropertyChange(DEFAULT_CONDITION_PROP, old, value);
		}

		return true;
	}

	/**
	 * Only repaints; sheet positions stay where they are when the orientation changes.
	 */
	public void setOrientation(int orient) {
		if(psf.getOrientation() != orient) {
			psf.setOrientation(orient);
			repaint();
		}
	}

	/**
	 * Drops on the resulting DropTarget are handled by DragEnable, which turns a dropped sheet
	 * name into a new sheet.
	 */
	public void setDragComponent(JComponent drag) {
		DropTarget dt = new DropTarget(drag, new DragEnable());
		setDropTarget(dt);
	}

	/**
	 * Replaces every child and the name map; null means a new empty flow. An empty flow gets 80 by
	 * 60 start and end sheets, placed top and bottom when vertical and left and right otherwise.
	 * Links are added without checks because they already belong to the flow, but each one still
	 * pushes parameters from its source to its target.
	 */
	public void setParameterSheetFlow(ParameterSheetFlow psf) {
		this.psf = (psf!=null) ? psf : new ParameterSheetFlow();
		removeAll();
		lines.removeAllElements();
		plistmap.clear();

		if(this.psf.isEmpty()) {
			ParameterSheetInfo start = new ParameterSheetInfo(
				"PARAMETER_SHEET_START_POINT");
			ParameterSheetInfo end = new ParameterSheetInfo(
				"PARAMETER_SHEET_END_POINT");

			start.setSize(new Dimension(80, 60));
			end.setSize(new Dimension(80, 60));

			// orientation 1 is vertical
			if(this.psf.getOrientation() == 1) {
				start.setPosition(new Point(200, 10));
				end.setPosition(new Point(200, 350));
			}
			else {
				start.setPosition(new Point(10, 200));
				end.setPosition(new Point(550, 200));
			}

			this.psf.addInfo(start);
			this.psf.addInfo(end);
		}

		// Each add also selects what was added, so after loading, the last link is selected, or
		// the last sheet if there are no links.
		for(Enumeration e = this.psf.getInfos(); e.hasMoreElements();) {
			addParameterSheetList((ParameterSheetInfo) e.nextElement());
		}

		for(Enumeration e = this.psf.getLinks(); e.hasMoreElements();) {
			ParameterSheetLink sli = (ParameterSheetLink) e.nextElement();
			addParameterSheetLink(sli, false);
		}

		// Sizing is deferred to doLayout, which acts only while needLayout is set.
		needLayout = true;
		validate();
		repaint();
	}

	/**
	 * After confirmation, removes each selected sheet together with its links, and each selected
	 * link. The start and end sheets are never removed.
	 */
	public void delete() {
		if(curSelected.size() == 0) {
			return;
		}

		if(curSelected.size() > 0) {
			int yes = GuiTool.showConfirmDialog(this,
				catalog.getString("designer.parametersheet.delete"), catalog.getString("Delete"), JOptionPane.OK_CANCEL_OPTION);

			if(yes != JOptionPane.OK_OPTION) {
				return;
			}
		}

		for(int i = 0; i < curSelected.size(); i++) {
			Object obj = curSelected.get(i);

			if(obj instanceof ParameterSheetList) {
				ParameterSheetInfo info = ((ParameterSheetList) obj).getParameterSheetInfo();

				if(info.getName().equals("PARAMETER_SHEET_END_POINT") ||
						info.getName().equals("PARAMETER_SHEET_START_POINT")) {
					continue;
				}

				removeParameterSheetList((ParameterSheetList) obj);
			}

			if(obj instanceof ParameterSheetLink) {
				ParameterSheetLink sl = (ParameterSheetLink) obj;
				removeParameterSheetLink(sl);

				// Deleting a default link hands the default to the first remaining link from the
				// same source, if there is one.
				if(sl.isDefault()) {
					String sname = sl.getSourceName();

					for(Enumeration e = psf.getLinks(); e.hasMoreElements();) {
						ParameterSheetLink so = (ParameterSheetLink) e.nextElement();

						if(so.getSourceName().equals(sname)) {
							so.setDefault(true);
							break;
						}
					}
				}
			}
		}

		// Clears the selection and tells the listener that nothing is selected.
		selectItem(null, false);

		validate();
		repaint();
	}

	/**
	 * Runs only after something has set needLayout. It resizes the graph to its preferred size and
	 * validates every ancestor, so enclosing containers pick up the new size. needLayout is
	 * cleared first, so any nested call returns at once.
	 */
	public void doLayout() {
		if(needLayout == false) {
			return;
		}

		needLayout = false;
		setSize(getPreferredSize());

		for(Component c = this; c.getParent() != null; c = c.getParent()) {
			c.validate();
		}
	}

	/**
	 * The result is the furthest right and bottom edges of the sheet components plus the 20 pixel
	 * right and bottom margins. With the horizontal defaults, the end sheet at x 550 with width 80
	 * gives a width of 650. Links play no part in the size.
	 */
	public Dimension getPreferredSize() {
		Dimension d = new Dimension();

		for(Iterator elems = plistmap.values().iterator(); elems.hasNext();) {
			ParameterSheetList ppl = (ParameterSheetList) elems.next();
			Rectangle rec = ppl.getBounds();

			d.width = Math.max(d.width, rec.x + rec.width);
			d.height = Math.max(d.height, rec.y + rec.height);
		}

		d.width += margin.right;
		d.height += margin.bottom;

		return d;
	}

	/**
	 * Shows the confirmation message only when the flow is valid; this method shows nothing
	 * otherwise.
	 */
	public void verify() {
		if(psf.isValid(this)) {
			GuiTool.showMessageDialog(this, catalog.getString("designer.parametersheet.verifylink"), catalog.getString("Information"), JOptionPane.INFORMATION_MESSAGE);
		}
	}

	/**
	 * Keeps a single listener. Each call replaces the previous one, and fireEvent sends selection
	 * commands only to it.
	 */
	public void addActionListener(ActionListener l) {
		graphListener = l;
	}

	/**
	 * Selects every link and then every sheet, and reports them with the other-selected command
	 * whatever their count.
	 */
	public void selectAll() {
		curSelected.removeAllElements();
		for(Enumeration connector = psf.getLinks() ; connector.hasMoreElements() ;) {
			curSelected.add(connector.nextElement());
		}
		curSelected.addAll(plistmap.values());
		fireEvent(curSelected, COMMAND_OTHER_SELECTED);

		requestFocus();
		validate();
		repaint();
	}

	/**
	 * Acts only on a single selected link with a non-empty condition, and only after a yes/no
	 * confirmation.
	 */
	public boolean clearCondition() {
		boolean ret = false;

		if(curSelected.size() == 1 && (curSelected.get(0) instanceof ParameterSheetLink)) {
			ParameterSheetLink link = (ParameterSheetLink) curSelected.get(0);

			if(link.getCondition().getSize() == 0) {
				return ret;
			}

			// Returns true only when a non-empty condition was actually cleared.
			if(JOptionPane.YES_OPTION == GuiTool.showConfirmDialog(this,
				catalog.getString("common.confirmClearCondition"),
				catalog.getString("Confirm"), JOptionPane.YES_NO_OPTION)) {
				link.setCondition(new ConditionList());
				ret = true;
			}
		}

		return ret;
	}

	/**
	 * Returns null for a start link and an empty string when the selection is not a single link.
	 * Otherwise it returns the condition text once Tool.show has returned.
	 */
	public String editCondition() {
		if(curSelected.size() == 1 && (curSelected.get(0) instanceof ParameterSheetLink)) {
			ParameterSheetLink psl = (ParameterSheetLink) curSelected.get(0);

			if(psl.isStartLink()) {
				return null;
			}

			String old = psl.getCondition().toString();
			// The dialog's columns are each output parameter of the link's source sheet with its
			// type, plus user, role and an event-source string field.
			ColumnSelection cols = new ColumnSelection();
			ParameterSheetList pl = (ParameterSheetList) plistmap.get(
					psl.getSourceName());
			Object[] pars = pl.getOutputParameters();
			for (int i = 0; i < pars.length; i++) {
				XTypeNode node = (XTypeNode) pars[i];
				Field fd = new BaseField(node.getName());
				fd.setDataType(node.getType());
				cols.addAttribute(fd);
			}

			Field user = new BaseField(UserType.TYPE_NAME);
			user.setDataType("user");
			cols.addAttribute(user);

			Field role = new BaseField(RoleType.TYPE_NAME);
			role.setDataType("role");
			cols.addAttribute(role);

			Field sc = new BaseField("$(event source)");
			sc.setDataType("string");
			cols.addAttribute(sc);

			ConditionDialog dialog = new ConditionDialog(
				Common2D.findFrame(this), false, null,
				ConditionDialog.PSF_CONDITION_PANE);

			dialog.initLayout();
			dialog.validate(cols);
			// The dialog edits a clone; the link's condition changes only when
			// conditionEditListener receives OK.
			dialog.populate((ConditionList) psl.getCondition().clone());
			dialog.addActionListener(conditionEditListener);

			Tool.show(dialog);

			// PropertyChangeSupport fires nothing when the old and new texts are equal.
			firePropertyChange(CONDITION_VALUE_PROP, old, psl.getCondition().toString());
			return psl.getCondition().toString();
		}

		return "";
	}

	public void renameCondition() {
		if(curSelected.size() == 1 && (curSelected.get(0) instanceof ParameterSheetLink)) {
			ParameterSheetLink psl = (ParameterSheetLink) curSelected.get(0);

			renameCondition(psl);
		}
	}

	/**
	 * Returns null when the flow is invalid. When the only sheets are the start and end points,
	 * the flow is cleared before it is returned, so such a chart yields an empty flow.
	 */
	public ParameterSheetFlow ok() {
		if(psf.isValid(this)) {
			if(plistmap.size() == 2) {
				psf.clear();
			}

			return psf;
		}

		return null;
	}

	// paint the links
	public void paint(Graphics g) {
		// lines is rebuilt on every paint, with one entry per link in flow order. findLink maps an
		// entry's index back through psf.getlink, so the two orders must stay in step.
		lines.removeAllElements();

		// Two sheets means only the start and end points exist, so a tip is drawn, centred
		// horizontally at a quarter of the height.
		if(plistmap.size() == 2) {
			g.setColor(Color.gray);

			String str = catalog.getString("designer.parameter.flowTip");
			FontMetrics fm = getFontMetrics(getFont());
			int stringWidth = fm.stringWidth(str);
			int startX = getSize().width/2 - stringWidth/2;
			int startY = getSize().height/4;
			g.drawString(str, startX, startY);
		}

		g.setColor(Color.black);

		for(Enumeration links = psf.getLinks(); links.hasMoreElements();) {
			ParameterSheetLink link = (ParameterSheetLink) links.nextElement();

			ParameterSheetList ope = (ParameterSheetList) plistmap.get(
					link.getSourceName());
			ParameterSheetList ine = (ParameterSheetList) plistmap.get(
					link.getTargetName());

			Rectangle out = ope.getRectangle();
			Rectangle in = ine.getRectangle();

			boolean vertical = psf.getOrientation() == 1;

			// Horizontal links run from the middle of the source's right edge to the middle of the
			// target's left edge. Vertical links run from the bottom centre of the source to the
			// top centre of the target.
			if(!vertical) {
				drawLine(g, out.x + out.width, out.y + out.height/2, in.x,
						 in.y + in.height/2, link, vertical);
			}
			else {
				drawLine(g, out.x + out.width/2, out.y + out.height,
						 in.x + in.width/2, in.y, link, vertical);
			}
		}

		// Highlights are set before super.paint, so the children draw with the current selection.
		for(Iterator ppl = plistmap.values().iterator(); ppl.hasNext();) {
			ParameterSheetList pl = (ParameterSheetList) ppl.next();
			pl.setHighlight(curSelected.contains(pl));
		}

		super.paint(g);
	}

	/**
	 * Searches from the last painted link backwards, so where hit areas overlap, the link drawn on
	 * top wins. Each entry holds the line band and the label box. The result depends on lines
	 * having been filled by the latest paint.
	 */
	private ParameterSheetLink findLink(Point p) {
		for(int i = lines.size() - 1; i >= 0; i--) {
			Shape[] shapes = (Shape[]) lines.elementAt(i);

			for(int j = 0; j < shapes.length; j++) {
				if(shapes[j] != null && shapes[j].contains(p)) {
					return psf.getlink(i);
				}
			}
		}

		return null;
	}

	/**
	 * Draws a link as three segments: 10 pixel stubs out of the source and into the target, joined
	 * by a straight segment. For a horizontal link from (90,230) to (200,260), the stubs end at
	 * (100,230) and (190,260). Default links are green and others dark red, and a selected link is
	 * thickened by a copy one pixel lower. The link's hit shapes are also appended to lines.
	 */
	private void drawLine(Graphics g, int x1, int y1, int x2, int y2,
						  ParameterSheetLink link, boolean vertical) {
		boolean selected = curSelected.contains(link);
		Color linkColor = link.isDefault() ? new Color(0, 128, 0) : new Color(128, 0, 0);
		g.setColor(linkColor);

		Point p1 = new Point(0, 0), p11, p2;

		p11 = new Point(!vertical ? x1 + 10 : x1, !vertical ? y1 : y1 + 10);
		p2 = new Point(!vertical ? x2 - 10: x2, !vertical ? y2 : y2 - 10);

		g.drawLine(x1, y1, p11.x, p11.y); // first line, extended from start point
		g.drawLine(x2, y2, p2.x, p2.y);   // last line, extended to end point
		g.drawLine(p11.x, p11.y, p2.x, p2.y);

		if(selected) {
			g.drawLine(x1, y1 + 1, p11.x, p11.y + 1);
			g.drawLine(x2, y2 + 1, p2.x, p2.y + 1);
			g.drawLine(p11.x, p11.y + 1, p2.x, p2.y + 1);
		}

		// Marks the start with a small filled square and the end with a two-stroke arrowhead
		// pointing along the orientation.
		if(!vertical) {
			g.fillRect(x1, y1 - 1, 2, 3);
			g.drawLine(x2 - 3, y2 - 3, x2, y2);
			g.drawLine(x2 - 3, y2 + 3, x2, y2);
		}
		else {
			g.fillRect(x1 - 1, y1, 3, 2);
			g.drawLine(x2 - 3, y2 - 3, x2, y2);
			g.drawLine(x2 + 3, y2 - 3, x2, y2);
		}

		// draw condition
		int fmh = 0;
		int fmw = 0;
		// Start links carry no label, so fmw and fmh stay 0 and their label rectangle has no size.
		if(!link.isStartLink()) {
			String constr = link.getConditionName();
			FontMetrics fm = getFontMetrics(getFont());

			fmw = fm.stringWidth(constr) + 2;
			fmh = fm.getAscent() - fm.getLeading();

			// The label is centred on the middle segment and drawn only when that segment spans
			// more than the label's width in x or its height in y. Selected labels are white on
			// the selection colour; others are black on the panel background.
			if(Math.abs(p2.x - p11.x) > fmw || Math.abs(p2.y - p11.y) > fmh) {
				p1.x = p11.x + (p2.x - p11.x) / 2 - fmw / 2;
				p1.y = p11.y + (p2.y - p11.y) / 2 - fmh / 2;

				if(selected) {
					g.setColor(scolor);
					g.fillRect(p1.x - 2, p1.y - 2, fmw + 4, fmh + 4);
					g.setColor(Color.white);
					g.drawString(constr, p1.x + 1, p1.y + fmh - 1);
				}
				else {
					g.setColor((Color) UIManager.getLookAndFeelDefaults().get("Panel.background"));
					g.fillRect(p1.x - 2, p1.y - 2, fmw + 4, fmh + 4);
					g.setColor(Color.black);
					g.drawString(constr, p1.x + 1, p1.y + fmh - 1);
				}

				g.setColor(linkColor);
				g.drawRect(p1.x - 2, p1.y - 2, fmw + 4, fmh + 4);
			}
		}

		// polygon for line
		Polygon poly = new Polygon();
		int stud = 0;

		if(!vertical) {
			// The polygon is a band 2 pixels either side of the path, and dx shears its corners at
			// the bends. dx is 2 when the middle segment is vertical, 0 when it is horizontal, and
			// 3 or -3 by x direction when it is diagonal.
			int dx = p11.x == p2.x ? 2 : (p11.y == p2.y ? 0 : (p11.x < p2.x ? 3 : -3));

			// left top
			poly.addPoint(x1 , y1 - 2);
			poly.addPoint(p11.y < p2.y ? p11.x + dx: p11.x - dx, p11.y - 2);

			poly.addPoint(p11.y < p2.y ? p2.x + dx: p2.x - dx, p2.y - 2);
			poly.addPoint(x2, y2 - 2);

			// right bottom
			poly.addPoint(x2, y2 + 2);

			poly.addPoint(p11.y < p2.y ? p2.x - dx : p2.x + dx, p2.y + 2);
			poly.addPoint(p11.y < p2.y ? p11.x - dx : p11.x + dx, p11.y + 2);

			poly.addPoint(x1 , y1 + 2);
		}
		else {
			// The same band for vertical links; dy follows the same rule but takes its sign from
			// the y direction and is applied to y.
			int dy = p11.x == p2.x ? 2 : (p11.y == p2.y ? 0 : (p11.y < p2.y ? 3 : -3));

			// left top
			poly.addPoint(x1 - 2 , y1);
			poly.addPoint(p11.x - 2, p11.x < p2.x ? p11.y + dy : p11.y - dy);

			poly.addPoint(p2.x - 2, p11.x < p2.x ? p2.y + dy: p2.y - dy);
			poly.addPoint(x2 - 2, y2);

			// right bottom
			poly.addPoint(x2 + 2, y2);
			poly.addPoint(p2.x + 2,
						  p11.x < p2.x ? p2.y - dy : p2.y + dy);
			poly.addPoint(p11.x + 2,
						  p11.x < p2.x ? p11.y - dy : p11.y + dy);
			poly.addPoint(x1 + 2, y1);
		}

		// The label box is stored even when the label was not drawn.
		Rectangle link1 = new Rectangle(p1.x, p1.y, fmw, fmh);
		Shape[] lshape = new Shape[2];
		lshape[0] = poly;
		lshape[1] = link1;
		lines.addElement(lshape);
	}

	/**
	 * Adds the component and indexes it by sheet name, replacing any map entry with that name. It
	 * then selects the sheet and wires the move, resize and add-link listeners.
	 */
	private void addParameterSheetList(ParameterSheetList plist) {
		add(plist);
		plistmap.put(plist.getParameterSheetInfo().getName(), plist);

		selectItem(plist, false);
		plist.addMouseMoveListener(moveListener);
		plist.addMouseMoveMotionListener(moveListener);
		plist.addMouseListener(dragListener);
		plist.addMouseMotionListener(dragListener);
		plist.addActionListener(conditonListener);
	}

	/**
	 * Any existing component with the same name is removed first, so the rebuilt one takes its
	 * place. Only the end sheet receives report parameters.
	 */
	private ParameterSheetList addParameterSheetList(ParameterSheetInfo info) {
		ParameterSheetList plist = (ParameterSheetList) plistmap.get(info.getName());

		if(plist != null) {
			remove(plist);
		}

		plist = new ParameterSheetList(info);

if ("PARAMETER_SHEET_END_POINT".equals(info.getName())) {
			// for a report, use the query parameters
			if(report != null) {
				// Collects query parameter names from three getQueryParameters calls, in the order
				// 4, 1, 2. A name already collected is skipped, so its first occurrence wins. Any
				// failure is logged and leaves the end sheet without report parameters.
				try {
					XSessionManager sm = XSessionManager.getSessionManager();
					ArrayList<UserVariable> list = new ArrayList<UserVariable>();
					UserVariable[] tmp = sm.getQueryParameters(report, false, 4);

					for(int i = 0; tmp != null && i < tmp.length; i++) {
						list.add(tmp[i]);
					}

					tmp = sm.getQueryParameters(report, false, 1);

					for(int i = 0; tmp != null && i < tmp.length; i++) {
						boolean e = true;

						for(int y = 0; y < list.size(); y++) {
							UserVariable v = list.get(y);

							if(tmp[i].getName().equals(v.getName())) {
								e = false;
								break;
							}
						}

						if(!e) continue;
						list.add(tmp[i]);
					}

					tmp = sm.getQueryParameters(report, false, 2);

					for(int i = 0; tmp != null && i < tmp.length; i++) {
						boolean e = true;

						for(int y = 0; y < list.size(); y++) {
							UserVariable v = list.get(y);

							if(tmp[i].getName().equals(v.getName())) {
								e = false;
								break;
							}
						}

						if(!e) continue;
						list.add(tmp[i]);
					}

					String[] names = new String[list.size()];

					for(int i = 0; i < names.length; i++) {
						names[i] = list.get(i).getName();
					}

					plist.setReportParameters(names);
				}
				catch(Exception e) {
					ReportLog.print(e, ReportLog.ERROR);
				}
			}
		}

		addParameterSheetList(plist);

		return plist;
	}

	/**
	 * Prompts with the current label filled in and trims the input. Cancel, empty text or an
	 * unchanged name do nothing. A name already used by any link shows an error and prompts again
	 * by recursion, until a free name, cancel or the old name is entered.
	 */
	private void renameCondition(ParameterSheetLink psl) {
		if(psl == null) {
			return;
		}

		if(psl.isStartLink()) {
			return;
		}

		String ob = psl.getConditionName();
		String constr = (String) GuiTool.showInputDialog(this,
			"", catalog.getString("designer.parametersheet.inputConditionName"),
			JOptionPane.PLAIN_MESSAGE, null, null, ob);
		constr = constr == null ? null : constr.trim();

		if(constr != null && !constr.equals("") && !constr.equals(ob)) {
			boolean inside = false;

			for(Enumeration e = psf.getLinks(); e.hasMoreElements();) {
				ParameterSheetLink sl = (ParameterSheetLink) e.nextElement();

				if(constr.equals(sl.getConditionName())) {
					inside = true;
					break;
				}
			}

			if(inside) {
				GuiTool.showMessageDialog(this, catalog.getString(
					"designer.parametersheet.duplicateCondition"),
					catalog.getString("Error"),
					JOptionPane.ERROR_MESSAGE);
				renameCondition(psl);
				return;
			}

			psl.setConditionName(constr);
		}
		else {
			return;
		}

		validate();
		repaint();
		// Fired only after a successful rename.
		firePropertyChange(CONDITION_NAME_PROP, ob, constr);
	}

	/**
	 * Every outgoing and incoming link is removed while the sheet is still in plistmap, so
	 * parameter rebuilding for the affected sheets runs first. The sheet then leaves the map, the
	 * flow and the component tree.
	 */
	private void removeParameterSheetList(ParameterSheetList plist) {
		String name = plist.getParameterSheetInfo().getName();
		Vector outlinks = psf.getLinks(name, OUT_LINK);
		Vector inlinks = psf.getLinks(name, IN_LINK);

		for(int i = 0; i < outlinks.size(); i++) {
			removeParameterSheetLink((ParameterSheetLink) outlinks.get(i));
		}

		for(int i = 0; i < inlinks.size(); i++) {
			removeParameterSheetLink((ParameterSheetLink) inlinks.get(i));
		}

		plistmap.remove(plist.getParameterSheetInfo().getName());
		psf.removeInfo(plist.getParameterSheetInfo());
		remove(plist);

		needLayout = true;
		validate();
		repaint();
	}

	/**
	 * The target's parameters are rebuilt from its remaining incoming links, and the rebuild
	 * continues downstream.
	 */
	private void removeParameterSheetLink(ParameterSheetLink link) {
		psf.removeLink(link);
		removeAccumulatedParameters(link.getTargetName());
		repaint();
	}

	/**
	 * With check false, the link is taken as already present in the flow; it is only selected and
	 * used to push parameters. With check true, duplicates, a direct start-to-end link and cycles
	 * are refused with a message and false. An accepted link is added tentatively and removed
	 * again if verifying the target or the source sheet fails.
	 */
	private boolean addParameterSheetLink(ParameterSheetLink link, boolean check) {
		if(link == null) {
			return false;
		}

		if(check) {
			String source = link.getSourceName();
			String target = link.getTargetName();

			if(psf.containslink(link)) {
				GuiTool.showMessageDialog(this,
					catalog.getString("designer.parametersheet.duplicatedlink"),
					catalog.getString("Warning"),
					JOptionPane.WARNING_MESSAGE);
				return false;
			}

			if(source.equals("PARAMETER_SHEET_START_POINT")
			   && target.equals("PARAMETER_SHEET_END_POINT")) {
				GuiTool.showMessageDialog(this,
					catalog.getString("designer.parametersheet.linkForbidden"),
					catalog.getString("ERROR"),
					JOptionPane.ERROR_MESSAGE);
				return false;
			}

			if(psf.isCycleLink(link.getSourceName(), link.getTargetName())) {
				GuiTool.showMessageDialog(this,
					catalog.getString("designer.parametersheet.cyclelink",
										  source, target),
					catalog.getString("Warning"),
					JOptionPane.WARNING_MESSAGE);
				return false;
			}

			// verify
			psf.addLink(link);

			if(!psf.verifyParameterSheet(target, this, true)) {
				psf.removeLink(link);
				return false;
			}

			if(!psf.verifyParameterSheet(source, this, true)) {
				psf.removeLink(link);
				return false;
			}

			// end

			// set default
			if(link.isStartLink()) {
				link.setDefault(true);
			}
			else if(psf.getLinks(source, OUT_LINK).size() == 1) {
				link.setDefault(true);
			}

			// gen name
			String constr = "";

			while(true) {
				constr = "condition" + subConditionName++;
				boolean inside = false;

				for(Enumeration e = psf.getLinks(); e.hasMoreElements();) {
					ParameterSheetLink sl = (ParameterSheetLink) e.nextElement();

					if(constr.equals(sl.getConditionName())) {
						inside = true;
						break;
					}
				}

				if(!inside) {
					link.setConditionName(constr);
					break;
				}
			}
			// end
		}

		// Selecting the new link fires the link-selected command; parameters are then pushed down
		// from the source.
		selectItem(link, false);
		repaint();

		addAccumulatedParameters(link);

		return true;
	}

	/**
	 * The event source is the selection itself: a link for the link command, otherwise the
	 * selection vector. Without a listener no event is built.
	 */
	private void fireEvent(Object selected, String action) {
		if(graphListener != null) {
			graphListener.actionPerformed(new ActionEvent(
				selected, ActionEvent.ACTION_PERFORMED, action));
		}
	}

	/**
	 * Used for drops. A name already on the chart gives a warning and returns null. Without a
	 * location, the sheet goes on the top edge at x = 20 * (sheet count + 2), which is 80 when
	 * only the start and end sheets exist.
	 */
	private ParameterSheetList addParameterSheetList(String fname, Point loc) {
		ParameterSheetList plist = (ParameterSheetList) plistmap.get(fname);

		if(plist != null) {
			GuiTool.showMessageDialog(this,
				catalog.getString("designer.parametersheet.duplicated", fname),
				catalog.getString("Warning"),
				JOptionPane.WARNING_MESSAGE);
			return null;
		}

		ParameterSheetInfo info = new ParameterSheetInfo(fname);

		if (loc == null) {
			info.setPosition(new Point(0 + STUD * 2 * (plistmap.size() + 2), 0));
		}
		else {
			info.setPosition(loc);
		}

		psf.addInfo(info);
		plist = new ParameterSheetList(info);
		addParameterSheetList(plist);

		needLayout = true;
		validate();
		repaint();

		return plist;
	}

	// pass the source parameters on to the target and its downstream sheets
	private void addAccumulatedParameters(ParameterSheetLink link) {
		String source = link.getSourceName();
		String target = link.getTargetName();
		ParameterSheetList splist = (ParameterSheetList) plistmap.get(source);
		ParameterSheetList tplist = (ParameterSheetList) plistmap.get(target);

		// Nothing happens unless both ends are on the chart. The recursion follows outgoing links
		// and so depends on the graph having no cycle, which addParameterSheetLink checks when
		// check is true.
		if(splist != null && tplist != null) {
			tplist.setParameters(splist.getParameters());
			Vector outlinks = psf.getLinks(target, OUT_LINK);

			if(outlinks.size() == 0) {
				return;
			}

			for(int i = 0; i < outlinks.size(); i++) {
				addAccumulatedParameters((ParameterSheetLink) outlinks.get(i));
			}
		}
	}

	// rebuild the parameters of a sheet from its incoming links
	private void removeAccumulatedParameters(String name) {
		// A name no longer in plistmap is skipped. Its parameters are reset, then merged again from
		// the source of every remaining incoming link, then each downstream sheet is rebuilt the
		// same way.
		ParameterSheetList plist = (ParameterSheetList) plistmap.get(name);

		if(plist == null) {
			return;
		}

		Vector outlinks = psf.getLinks(name, OUT_LINK);
		Vector inlinks = psf.getLinks(name, IN_LINK);

		plist.getParameterList().initParameterElements();

		for(int i = 0; i < inlinks.size(); i++) {
			ParameterSheetLink link = (ParameterSheetLink) inlinks.get(i);
			ParameterSheetList splist = (ParameterSheetList) plistmap.get(link.getSourceName());
			plist.setParameters(splist.getParameters());
		}

		for(int i = 0; i < outlinks.size(); i++) {
			removeAccumulatedParameters(((ParameterSheetLink) outlinks.get(i)).getTargetName());
		}
	}

	/**
	 * Delete removes the selection after confirmation, and Ctrl+A selects every sheet and link.
	 */
	KeyListener keyListener = new KeyAdapter() {
			public void keyPressed(KeyEvent evt) {
				if(evt.getKeyCode() == KeyEvent.VK_DELETE) {
					delete();
				}

				if(evt.isControlDown() && evt.getKeyCode() == KeyEvent.VK_A) {
					selectAll();
				}
			}
		};

	class DragEnable implements DropTargetListener {
		public void dragEnter(DropTargetDragEvent event) {}

		public void dragOver(DropTargetDragEvent event) {}

		public void dropActionChanged(DropTargetDragEvent event) {}

		/**
		 * The drop point becomes the new sheet's position. If the name is already on the chart, no
		 * sheet is added, but the drop is still reported complete.
		 */
		public void drop(DropTargetDropEvent event) {
			try {
				Transferable tr = event.getTransferable();

				// accept only parameter sheet names
				if(tr.isDataFlavorSupported(columnFlavor)) {
					event.acceptDrop(DnDConstants.ACTION_MOVE);

					ColumnObject co = (ColumnObject) tr.getTransferData(columnFlavor);
					String name = co.getParameterSheetName();
					addParameterSheetList(name, event.getLocation());
					event.dropComplete(true);
				}
				// else reject
				else {
					event.rejectDrop();
				}
			}
			catch(Exception e) {
			}
		}

		public void dragExit(DropTargetEvent event) {}
	}

	class SelectionListener implements MouseListener {
		/**
		 * Every click changes the selection. A click off any link clears the selection without
		 * Ctrl; with Ctrl it keeps the selection but still fires the nothing-selected command. A
		 * left double-click on a link opens the rename prompt.
		 */
		public void mouseClicked(MouseEvent evt) {
			Point click = evt.getPoint();
			ParameterSheetLink pslink = findLink(click);
			selectItem(pslink, evt.isControlDown());

			if(pslink != null && evt.getClickCount() == 2 && evt.getButton() == evt.BUTTON1) {
				renameCondition(pslink);
			}
		}

		public void mouseEntered(MouseEvent evt) {}

		public void mouseExited(MouseEvent evt) {}

		/**
		 * Popup menus are checked on both press and release because platforms differ in which
		 * event is the popup trigger. A menu appears only when something is already selected, and
		 * linkMenu items are disabled for a start link or a multiple selection.
		 */
		public void mousePressed(MouseEvent evt) {
			if(evt.isPopupTrigger() && curSelected.size() > 0) {
				Component comp = (Component) evt.getSource();
				ParameterSheetLink pslink = findLink(evt.getPoint());

				if(pslink == null) {
					popupmenu.show(comp, evt.getX(), evt.getY());
				}
				else {
					if(pslink.isStartLink() || curSelected.size() > 1) {
						editItem.setEnabled(false);
						renameItem.setEnabled(false);
						defaultItem.setEnabled(false);
						defaultItem.setSelected(false);
					}
					else {
						editItem.setEnabled(true);
						renameItem.setEnabled(true);
						defaultItem.setEnabled(true);
						defaultItem.setSelected(pslink.isDefault());
					}

					linkMenu.show((Component) evt.getSource(), evt.getX(), evt.getY());
				}
			}
		}

		/**
		 * Same handling as mousePressed, for platforms that trigger popups on release.
		 */
		public void mouseReleased(MouseEvent evt) {
			if(evt.isPopupTrigger() && curSelected.size() > 0) {
				Component comp = (Component) evt.getSource();
				ParameterSheetLink pslink = findLink(evt.getPoint());

				if(pslink == null) {
					popupmenu.show(comp, evt.getX(), evt.getY());
				}
				else {
					if(pslink.isStartLink() || curSelected.size() > 1) {
						editItem.setEnabled(false);
						renameItem.setEnabled(false);
						defaultItem.setEnabled(false);
						defaultItem.setSelected(false);
					}
					else {
						editItem.setEnabled(true);
						renameItem.setEnabled(true);
						defaultItem.setEnabled(true);
						defaultItem.setSelected(pslink.isDefault());
					}

					linkMenu.show((Component) evt.getSource(), evt.getX(), evt.getY());
				}
			}
		}
	}

	/**
	 * Attached to each sheet for resizing. The new size is the size at press time, minus one, plus
	 * the drag distance. Pressing at x 75 on an 80 wide sheet stores 79; dragging to x 85 then
	 * sets the width to 89.
	 */
	class DragListener implements MouseListener, MouseMotionListener {
		public void mouseClicked(MouseEvent evt) {}

		public void mousePressed(MouseEvent evt) {
			ParameterSheetList plist = (ParameterSheetList) evt.getSource();
			startLoc = new Point(evt.getX(), evt.getY());
			width = plist.getWidth() - 1;
			height = plist.getHeight() - 1;
		}

		public void mouseReleased(MouseEvent evt) {
			validate();
			ParameterGraph.this.repaint();
		}

		/**
		 * Picks the cursor only as the pointer enters. The bottom 5 pixel strip gives the north
		 * cursor, the right strip the west cursor and the bottom-right corner the south-east
		 * cursor. Entering elsewhere leaves the cursor unchanged.
		 */
		public void mouseEntered(MouseEvent evt) {
			ParameterSheetList plist = (ParameterSheetList) evt.getSource();
			int lf = 0;
			int rf = plist.getWidth() - 1;
			int tf = 0;
			int bf = plist.getHeight() - 1;

			if(evt.getX() >= lf && evt.getX() <= rf - gap && evt.getY() >= bf - gap && evt.getY() <= bf)
				ParameterGraph.this.setCursor(cursorN);
			else if(evt.getX() >= rf - gap && evt.getX() <= rf) {
				if(evt.getY() >= tf && evt.getY() <= bf - gap)
					ParameterGraph.this.setCursor(cursorW);
				else if(evt.getY() >= bf - gap && evt.getY() <= bf) {
					ParameterGraph.this.setCursor(cursorSE);
				}
			}
		}

		public void mouseExited(MouseEvent evt) {
			ParameterGraph.this.setCursor(cursorD);
		}

		/**
		 * The graph grows to fit the sheet's new size but never shrinks here; needLayout lets
		 * doLayout recompute the size later.
		 */
		public void mouseDragged(MouseEvent evt) {
			ParameterSheetList plist = (ParameterSheetList) evt.getSource();
			plist.setSize(new Dimension(evt.getX() - startLoc.x + width, evt.getY() - startLoc.y + height));
			needLayout = true;
			Dimension d = ParameterGraph.this.getSize();
			d.setSize(Math.max(d.getWidth(), plist.getWidth()),
					  Math.max(d.getHeight(), plist.getHeight()));
			ParameterGraph.this.setSize(d);
			validate();
			ParameterGraph.this.repaint();
		}

		public void mouseMoved(MouseEvent evt) {}

		Point startLoc;
		int width, height;
		final int gap = 5;
		final Cursor cursorN = new Cursor(Cursor.N_RESIZE_CURSOR);
		final Cursor cursorW = new Cursor(Cursor.W_RESIZE_CURSOR);
		final Cursor cursorSE = new Cursor(Cursor.SE_RESIZE_CURSOR);
		final Cursor cursorD = new Cursor(Cursor.DEFAULT_CURSOR);
	}

	/**
	 * A sheet's parameter list sends __addCondition__ to ask for a link. The link is built from
	 * the list's drag name and parameter name and goes through the full checks.
	 */
	ActionListener conditonListener = new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				if(evt.getActionCommand().equals("__addCondition__")) {
					ParameterSheetList.ParameterList alist = (ParameterSheetList.ParameterList) evt.getSource();
					ParameterSheetLink pslink =
						new ParameterSheetLink(alist.getDragName(), alist.getParameterName());
					addParameterSheetLink(pslink, true);
				}
			}
		};

	/**
	 * Writes the dialog's condition list back to the first selected link only on OK; other actions
	 * leave the link unchanged.
	 */
	ActionListener conditionEditListener = new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				if(evt.getID() == ConditionDialog.OK_ACTION) {
					ConditionDialog dialog = (ConditionDialog) evt.getSource();
					((ParameterSheetLink) curSelected.get(0)).setCondition(dialog.getCondtionList());
				}
			}
		};

	/**
	 * Attached to each sheet for moving. The grab point is kept in sheet coordinates, so each drag
	 * moves the sheet by the pointer's offset from it. Pressing also selects the sheet, and Ctrl
	 * toggles it within a multiple selection.
	 */
	class MoveListener implements MouseListener, MouseMotionListener {
		public void mouseClicked(MouseEvent evt) {}

		public void mousePressed(MouseEvent evt) {
			startLoc = new Point(evt.getX(), evt.getY());

			ParameterSheetList plist = (ParameterSheetList) evt.getSource();
			selectItem(plist, evt.isControlDown());

			if(evt.isPopupTrigger() && curSelected.size() > 0) {
				popupmenu.show((Component) evt.getSource(), evt.getX(), evt.getY());
			}
		}

		/**
		 * Marks the layout as stale so the next doLayout sizes the graph to the moved sheets.
		 */
		public void mouseReleased(MouseEvent evt) {
			needLayout = true;

			if(evt.isPopupTrigger() && curSelected.size() > 0) {
				popupmenu.show((Component) evt.getSource(), evt.getX(), evt.getY());
			}
		}

		public void mouseEntered(MouseEvent evt) {}

		public void mouseExited(MouseEvent evt) {}

		public void mouseDragged(MouseEvent evt) {
			ParameterSheetList comp = (ParameterSheetList) evt.getSource();
			Point pcomp = comp.getLocation();
			int newx = pcomp.x + evt.getX() - startLoc.x,
				newy = pcomp.y + evt.getY() - startLoc.y;
			// Keeps the sheet from leaving the graph past the left or top edge.
			newx = newx < 0 ? 0 : newx;
			newy = newy < 0 ? 0 : newy;
			comp.setLocation(newx, newy);
			// enlarge the size of parameterGraph
			needLayout = true;

			// Grows the graph to cover the moved sheet's far corner; shrinking waits for doLayout.
			Dimension d = ParameterGraph.this.getSize();
			d.setSize(Math.max(d.getWidth(), newx + comp.getWidth()),
					  Math.max(d.getHeight(), newy + comp.getHeight()));
			ParameterGraph.this.setSize(d);
			validate();
			ParameterGraph.this.repaint();
		}

		public void mouseMoved(MouseEvent evt) {}

		Point startLoc;
	}

	/**
	 * Carries one sheet name through drag and drop. It offers only columnFlavor, returns itself
	 * for any requested flavor, and its serialization writes just the name.
	 */
	static class ColumnObject implements Serializable, Transferable, ClipboardOwner {
		public DataFlavor[] getTransferDataFlavors() {
			return new DataFlavor[] {columnFlavor};
		}

		public boolean isDataFlavorSupported(DataFlavor flavor) {
			return flavor.equals(columnFlavor);
		}

		public Object getTransferData(DataFlavor flavor)
			throws UnsupportedFlavorException, IOException {
			return this;
		}

		public void lostOwnership(Clipboard clipboard, Transferable contents) {}

		public ColumnObject(String parameterSheetName) {
			this.parameterSheetName = parameterSheetName;
		}

		public String getParameterSheetName() {
			return parameterSheetName;
		}

		private void writeObject(ObjectOutputStream out) throws IOException {
			out.writeObject(parameterSheetName);
		}

		private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
			this.parameterSheetName = (String) in.readObject();
		}

		String parameterSheetName;
	}

	/**
	 * A JVM-local object flavor, so the ColumnObject itself is handed over and drops work only
	 * within the same JVM.
	 */
	public static DataFlavor columnFlavor = new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType, "parameterSheetName");

	/**
	 * Action commands that fireEvent sends to the graph listener.
	 */
	public static String COMMAND_LINK_SELECTED = "__LinkSelected __";
	public static String COMMAND_OTHER_SELECTED = "__OtherSelected __";
	public static String COMMAND_NOTHING_SELECTED = "__NothingSelected __";
	/**
	 * Property names used by firePropertyChange for edits to a link's default flag, condition and
	 * label.
	 */
	public static final String DEFAULT_CONDITION_PROP = "DEFAULT_CONDITION";
	public static final String CONDITION_VALUE_PROP = "CONDITION_VALUE";
	public static final String CONDITION_NAME_PROP = "CONDITION_NAME";

	/**
	 * Direction codes passed to psf.getLinks to get the links entering or leaving a sheet.
	 */
	private static final int IN_LINK = 1;
	private static final int OUT_LINK = 2;
	private static final int ALL_LINK = 3;
	/**
	 * Spacing unit for the default position of a dropped sheet.
	 */
	private static final int STUD = 10;
	/**
	 * getPreferredSize adds only the right and bottom values.
	 */
	private static final Insets margin = new Insets(20, 20, 20, 20);
	private ReportSheet report = null;

	private Catalog catalog = Catalog.getCatalog();
	private DragListener dragListener = new DragListener();
	private MoveListener moveListener = new MoveListener();
	private ActionListener graphListener = null;
	private ParameterSheetFlow psf = new ParameterSheetFlow();
	private boolean needLayout = true;
	/**
	 * Holds sheets and links together, in the order they were selected.
	 */
	private Vector curSelected = new Vector();
	/**
	 * Sheet name to ParameterSheetList; its size also decides the empty-chart tip and the clearing
	 * in ok().
	 */
	private HashMap plistmap = new HashMap();
	/**
	 * One Shape[2] per link, filled by paint in psf.getLinks order: the line band, then the label
	 * box.
	 */
	private Vector lines = new Vector();
	private Color scolor = new Color(0, 0, 128);
	/**
	 * Counter for generated condition names; it is never reset.
	 */
	private int subConditionName = 0;

	private JPopupMenu popupmenu = new JPopupMenu();
	private JPopupMenu linkMenu = new JPopupMenu();
	private JMenuItem editItem = null,
		renameItem = null;
	private JCheckBoxMenuItem defaultItem = null;
}
