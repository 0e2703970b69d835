/*
 * Extends a tabbed pane with a right-aligned row of clickable icons, one per action, drawn in the
 * tab strip. Each layout pass computes a bounding rectangle for every icon. Painting draws the
 * icons and a border around the armed one, and the mouse listeners use the same rectangles for hit
 * tests, tooltips and action events. The armed rectangle and its colour are shared state: moving
 * the pointer marks the icon under it with the hover colour, pressing marks it with the pressed
 * colour, and releasing or clicking returns it to hover.
 */
package fendato.report.design;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;

import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;

/**
 * This class creates a JTabbedPane that paints a row of control
 * icons, one per action, at the right end of the tab area and
 * forwards clicks on them to an action listener.
 */
class PropertyViewTabbedPane extends JTabbedPane
{
	/**
	 * Creates a property view tabbed pane out of an array of
	 * PropertyViewActions.
	 */	
	public PropertyViewTabbedPane(PropertyViewAction[] actions,
		ActionListener listener)
	{
		this.actions = actions;
		this.listener = listener;
		
		if(this.actions != null && this.actions.length != 0) {
			this.showControl = true;
			// An empty tooltip registers the pane with the tooltip manager, so
			// getToolTipText(MouseEvent) is consulted for each icon.
			this.setToolTipText("");
			addMouseListener(mouseListener);
			addMouseMotionListener(motionListener);
		}										  
		
		// Without actions, a single empty rectangle is kept; it contains no point, so the hit-test
		// loops never index the null or empty action array.
		iconBounds = new Rectangle[showControl ? this.actions.length : 1];

		for(int i = 0; i < iconBounds.length; i++) {
			iconBounds[i] = new Rectangle();
		}												
	}

	/**
	 * Override to allow painting the control icons on the tab panel
	 */	
	public void paint(Graphics g) {
		// Icons are drawn after the tabs so they appear on top of the tab strip.
		super.paint(g);
		
		if(showControl) {
			for(int i = 0; i < iconBounds.length; i++) {
				g.drawImage(actions[i].getIcon(), iconBounds[i].x,
					iconBounds[i].y, null);
			}
			// draw selection border
			if (armBounds != null) {
				g.setColor(armColor);
				// The border sits 2 pixels outside the icon on every side, so a 16x14 icon gets a
				// 20x18 outline.
				g.drawRect(armBounds.x-2, armBounds.y-2, 
					armBounds.width + 4, armBounds.height + 4);
			}			
		}														  
	}

	/**
	 * Lays out the tabs and then positions the control icons.
	 */	
	public void layout() {
		super.layout();
		
		if(showControl) {
			// Positions depend on the current size, so they are recomputed on every layout pass.
			positionIcons();
		}
	}

	public String getToolTipText(MouseEvent evt) {
		String tip = null;
		
		for(int i = 0; i < iconBounds.length; i++) {
			if(iconBounds[i].contains(evt.getX(), evt.getY())) {
				tip = actions[i].getTip();
				break;
			}																		  
		}
		
		// Null when no icon is under the pointer, so no tooltip is shown there.
		return tip;
	}

	/**
	 * All icons take their size from the first action's icon. Each slot is the icon width plus
	 * GAP, counted back from the right edge: at width 400 with three 16-pixel icons, x is 325, 350
	 * and 375, so the last icon ends 9 pixels before the edge. The row is centred in an 18-pixel
	 * band at the top or bottom of the pane, then moved down one pixel; a 14-pixel icon with tabs
	 * on top lands at y = 2 + 1 = 3.
	 */
	private void positionIcons() {
		Dimension size = getSize();
		int iconHeight = 18;
		int iconWidth = actions[0].getIcon().getWidth(null);
		int iconHeightCenter = actions[0].getIcon().getHeight(null);
		int rowY = (getTabPlacement() == SwingConstants.TOP) ? 
			0 : size.height - iconHeight;

		rowY += (iconHeight - iconHeightCenter) / 2;

		for(int i = 0; i < iconBounds.length; i++) {
			iconBounds[i].x = size.width -
				(iconBounds.length - i) * (iconWidth + GAP);
			iconBounds[i].y = rowY + 1;
			iconBounds[i].width = iconWidth;
			iconBounds[i].height = iconHeightCenter;
		}
	}

	MouseListener mouseListener = new MouseAdapter() {
		public void mouseClicked(MouseEvent evt) {
			if(listener == null) {
				return;
			}

			for(int i = 0; i < iconBounds.length; i++) {
				if(iconBounds[i].contains(evt.getX(), evt.getY())) {
					// The action's command string and the click modifiers are passed on, with this
					// pane as the source.
					listener.actionPerformed(new ActionEvent(
						PropertyViewTabbedPane.this, ActionEvent.ACTION_PERFORMED,
						actions[i].getAction(), evt.getModifiers()));
					break;
				}
			}
			// After any click, even one off the icons, the pressed colour reverts to hover; when
			// there is no listener the method has already returned.
			armColor = ENTER_COLOR;
			repaint();
		}
		
		public void mousePressed(MouseEvent evt) {
			armBounds = null;
			for(int i = 0; i < iconBounds.length; i++) {
				if(iconBounds[i].contains(evt.getX(), evt.getY())) {
					// When rectangles overlap, the last match wins; armBounds is one of the
					// iconBounds objects, so later layouts move the border along with it.
					armBounds = iconBounds[i];
					armColor = PRESS_COLOR;
				}
			}	
			if (armBounds != null) {
				repaint();
			}
		}
		
		public void mouseReleased(MouseEvent evt) {
			// Release re-runs the hover test, so the highlight reflects where the button was let
			// go.
			motionListener.mouseMoved(evt);
		}
	};

	MouseMotionListener motionListener = new MouseMotionAdapter() {
		public void mouseMoved(MouseEvent evt) {
			Rectangle old_armBounds = armBounds;
			armBounds = null;
			for(int i = 0; i < iconBounds.length; i++) {
				if(iconBounds[i].contains(evt.getX(), evt.getY())) {
					armBounds = iconBounds[i];
					armColor = ENTER_COLOR;
				}
			}	
			// Compared by identity, which works because armBounds is always an element of
			// iconBounds or null; it repaints only when the armed icon changes.
			if (old_armBounds != armBounds) {
				repaint();
			}
		}

		public void mouseDragged(MouseEvent evt) {
			// Dragging uses the hover logic, so dragging off an icon clears its pressed border.
			mouseMoved(evt);
		}
	};
	

	private ActionListener listener;
	private PropertyViewAction[] actions;
	private Rectangle[] iconBounds;
	private boolean showControl = false;
	// selection border
	private Rectangle armBounds; 
	private Color armColor = ENTER_COLOR;
	
	// horizontal gap after each control icon
	private final static int GAP = 9;
	private final static Color ENTER_COLOR = new Color(0xA0, 0xA0, 0xA0);
	private final static Color PRESS_COLOR  = new Color(0xFA, 0xFA, 0xFA);
}
