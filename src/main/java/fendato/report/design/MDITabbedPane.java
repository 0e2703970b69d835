/*
 * Shows closable tabs: every inserted tab gets the shared close icon, and the installed
 * look-and-feel UI is swapped for an inner subclass that records each tab's icon box during label
 * layout. Mouse moves hit-test those boxes and set the hovered index, which paint outlines in
 * light gray. A left click while an icon is hovered sends an action event whose command is that
 * tab's title to the registered close listeners. The listeners decide what to do; the pane never
 * removes a tab itself. The boxes are rebuilt by layout, so hit-testing only works after the pane
 * has been laid out.
 */
package fendato.report.design;

import com.incors.plaf.alloy.AlloyTabbedPaneUI;
import com.sun.java.swing.plaf.motif.MotifTabbedPaneUI;
import com.sun.java.swing.plaf.windows.WindowsTabbedPaneUI;

import fendato.util.Tool;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.plaf.TabbedPaneUI;
import javax.swing.plaf.basic.BasicTabbedPaneUI;
import javax.swing.plaf.metal.MetalTabbedPaneUI;

/**
 * A modified JTabbedPane that indicates if the tab can be closed.
 */

public class MDITabbedPane extends JTabbedPane {
    /**
     * Two listeners share currIcon: motion updates it from the recorded icon boxes, and a click
     * consumes it.
     */
    public MDITabbedPane() {
	super();
	addMouseListener(new MouseAdapter() {
	    public void mouseClicked(MouseEvent evt) {
		// A right-button click never closes a tab.
		if(SwingUtilities.isRightMouseButton(evt)) {
		    return;
		}
		
		// currIcon is non-negative only when the last mouse move ended inside a close box, so
		// clicks elsewhere on a tab do nothing. Clearing it stops a second click without movement
		// from closing again.
		if(currIcon >= 0) {
		    fireCloseEvent(getTitleAt(currIcon));
		    currIcon = -1;
		}
	    }
	});

	addMouseMotionListener(new MouseMotionAdapter() {
	    public void mouseMoved(MouseEvent evt) {
		int oldIcon = currIcon;
		// Repaint runs only when the hovered box changes, so the highlight is drawn or erased
		// exactly on entering or leaving a box.
		currIcon = findCloseTab(evt.getX(), evt.getY());
		
		if(oldIcon != currIcon) {
		    repaint();
		}
	    }
	});
    }

    /**
     * Linear scan over the per-tab boxes; returns the first tab whose box holds the point, or -1.
     */
    private int findCloseTab(int x, int y) {
	for(int i = 0; i < iconBoxes.size(); i++) {
	    Rectangle rect = (Rectangle) iconBoxes.get(i);

	    // Slots padded by Vector.setSize stay null until their tab is laid out, so they are
	    // skipped.
	    if(rect != null && rect.contains(x, y)) {
		return i;
	    }
	}

	return -1;
    }
    
    /**
     * Select next tab.
     */
    public void nextTab() {
        // Cycles forward with wrap-around: with 3 tabs and index 2 selected, 3 becomes 0.
        int sel = getSelectedIndex() + 1;
        
        if(sel >= getTabCount()) {
            sel = 0;
        }
        
        // Guards the empty pane: selection is -1, so sel becomes 0, and 0 < 0 fails, so nothing is
        // selected.
        if(sel < getTabCount()) {
            setSelectedIndex(sel);
        }
    }
	
    /**
     * Out-of-range indexes are ignored; a valid one is turned into its title, because listeners
     * identify the tab by title.
     */
    public void fireCloseEvent(int idx) {
	if(idx < 0 || idx >= getTabCount()) {
	    return;
	}

	fireCloseEvent(getTitleAt(idx));
    }

    public void fireCloseEvent(String title) {
	ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED,
					title);

	// Listeners run in the order they were added, on the calling thread.
	for(int i = 0; i < listeners.size(); i++) {
	    ((ActionListener) listeners.get(i)).actionPerformed(e);
	}
    }

    /**
     * No duplicate check, so a listener added twice is called twice per close; remove drops one
     * occurrence.
     */
    public void addCloseListener(ActionListener l) {
	listeners.add(l);
    }

    public void removeCloseListener(ActionListener l) {
	listeners.remove(l);
    }

    /**
     * Indexes shift after a removal, so every recorded box is dropped along with the hover index;
     * the next layout records fresh boxes.
     */
    public void removeTabAt(int idx) {
	iconBoxes.removeAllElements();
	currIcon = -1;
        super.removeTabAt(idx);
    }

    /**
     * Exceptions thrown by the UI during layout are swallowed, leaving the previous layout in
     * place.
     */
    public void doLayout() {
	try {
	    super.doLayout();
	}
	catch(Exception e) {
	    // ignore error in doLayout
	}
    }

    public Dimension getPreferredSize() {
	Dimension sz = super.getPreferredSize();

	if(getTabCount() == 0) {
	    return sz;
	}
	
	// Height is the lowest tab bottom plus 3 pixels, so only the tab strip is measured, not the
	// content. Example: tab bottoms 22 and 44 (two runs) give height 47. Width stays as super
	// computed it.
	BasicTabbedPaneUI ui = (BasicTabbedPaneUI) getUI();
	int h = 0;

	for(int i = 0; i < getTabCount(); i++) {
	    Rectangle box = ui.getTabBounds(this, i);
	    h = Math.max(box.y + box.height, h);
	}

	return new Dimension(sz.width, h + 3);
    }
    
    public void insertTab(String title, Icon icon, Component component,
                          String tip, int index) {
	// The caller's icon is dropped: every tab, however added, gets the shared close icon, which
	// layoutLabel then places after the title.
	super.insertTab(title, tab_closeIcon,
			component, tip, index);
    }

    /**
     * Each look-and-feel tab UI is replaced by the matching inner subclass so the close box is
     * recorded and highlighted.
     */
    public void setUI(TabbedPaneUI ui) {
	try {
	    if(ui instanceof com.incors.plaf.alloy.AlloyTabbedPaneUI) {
		ui = new AlloyUI();
	    }
	    else if(ui instanceof MetalTabbedPaneUI) {
		ui = new MetalUI();
	    }
	    else if(ui instanceof com.sun.java.swing.plaf.motif
		.MotifTabbedPaneUI) {
		ui = new MotifUI();
	    }
	    else if(ui instanceof com.sun.java.swing.plaf.windows
		    .WindowsTabbedPaneUI) {
		ui = new WindowsUI();
	    }
	    else {
		// Any other UI, and null, since instanceof is false for null, gets the Windows subclass.
		ui = new WindowsUI();
	    }
	}
	catch(Throwable ex) {
	    // If a replacement cannot be built, the trace is printed and the incoming UI is installed
	    // unchanged.
	    ex.printStackTrace();
	}
	
	super.setUI(ui);
    }
    
    /**
     * paint and layoutLabel here match the other three inner UIs except for the extra horizontal
     * icon offset, 5 pixels here.
     */
    class AlloyUI extends com.incors.plaf.alloy.AlloyTabbedPaneUI {
	public void paint(Graphics g, JComponent c) {
	    super.paint(g, c);
	    
	    // The size check avoids reading a box index that a concurrent clear has made invalid.
	    if(currIcon >= 0 && currIcon < iconBoxes.size()) {
		Rectangle box = (Rectangle) iconBoxes.get(currIcon);
		Color pcolor = g.getColor();
		g.setColor(Color.lightGray);
		g.drawRect(box.x, box.y, box.width, box.height);
		g.setColor(pcolor);
	    }
	}

	protected void layoutLabel(int tabPlacement, FontMetrics metrics,
				   int tabIndex, String title, Icon icon,
				   Rectangle tabRect, Rectangle iconRect,
				   Rectangle textRect, boolean isSelected) {
	    // layoutCompoundLabel computes positions relative to tabRect, so old coordinates from a
	    // previous tab must not leak in.
	    iconRect.y = iconRect.x = textRect.y = textRect.x = 0;
	    // A LEADING text position puts the title before the icon, so the close icon trails the
	    // text.
	    javax.swing.SwingUtilities.layoutCompoundLabel
		((JComponent) tabPane, metrics, title, icon, 
		 SwingConstants.CENTER,
		 SwingConstants.CENTER,
		 SwingConstants.CENTER, 
		 SwingConstants.LEADING,
		 tabRect, iconRect, textRect, textIconGap);
            
	    int xNudge = getTabLabelShiftX(tabPlacement, tabIndex, isSelected);
	    int yNudge = getTabLabelShiftY(tabPlacement, tabIndex, isSelected);
	    
	    // Example: an icon laid out at x 100 with a shift of 1 ends at x 106.
	    iconRect.x += xNudge + 5;
	    iconRect.y += yNudge;
	    textRect.x += xNudge;
	    textRect.y += yNudge;

	    // setSize grows the vector with null slots so that setElementAt can store at tabIndex even
	    // when tabs are laid out out of order.
	    if(iconBoxes.size() < tabIndex + 1) {
		iconBoxes.setSize(tabIndex + 1);
	    }

	    // The hit box is one pixel larger on every side: a 12x12 icon at (106, 6) gives the box
	    // (105, 5, 14, 14).
	    iconBoxes.setElementAt(new Rectangle(
		iconRect.x - 1, iconRect.y - 1, 
		iconRect.width + 2, iconRect.height + 2), tabIndex);
	}
    }
    
    /**
     * Same hover painting and box recording as the Alloy version, with a 4-pixel icon offset.
     */
    class MetalUI extends MetalTabbedPaneUI {
	public void paint(Graphics g, JComponent c) {
	    super.paint(g, c);
	    
	    if(currIcon >= 0 && currIcon < iconBoxes.size()) {
		Rectangle box = (Rectangle) iconBoxes.get(currIcon);
		Color pcolor = g.getColor();
		g.setColor(Color.lightGray);
		g.drawRect(box.x, box.y, box.width, box.height);
		g.setColor(pcolor);
	    }
	}

	protected void layoutLabel(int tabPlacement, FontMetrics metrics,
				   int tabIndex, String title, Icon icon,
				   Rectangle tabRect, Rectangle iconRect,
				   Rectangle textRect, boolean isSelected) {
	    iconRect.y = iconRect.x = textRect.y = textRect.x = 0;
	    javax.swing.SwingUtilities.layoutCompoundLabel
		((JComponent) tabPane, metrics, title, icon, 
		 SwingConstants.CENTER,
		 SwingConstants.CENTER,
		 SwingConstants.CENTER, 
		 SwingConstants.LEADING,
		 tabRect, iconRect, textRect, textIconGap);
            
	    int xNudge = getTabLabelShiftX(tabPlacement, tabIndex, isSelected);
	    int yNudge = getTabLabelShiftY(tabPlacement, tabIndex, isSelected);
	    
	    iconRect.x += xNudge + 4;
	    iconRect.y += yNudge;
	    textRect.x += xNudge;
	    textRect.y += yNudge;

	    if (iconBoxes.size() < tabIndex + 1) {
		iconBoxes.setSize(tabIndex + 1);
	    }

	    iconBoxes.setElementAt(new Rectangle(
		iconRect.x - 1, iconRect.y - 1, 
		iconRect.width + 2, iconRect.height + 2), tabIndex);
	}
    }
    
    /**
     * Same as the other UIs, but the icon gets no extra horizontal offset.
     */
    class MotifUI extends com.sun.java.swing.plaf.motif.MotifTabbedPaneUI {
	public void paint(Graphics g, JComponent c) {
	    super.paint(g, c);
	    
	    if(currIcon >= 0 && currIcon < iconBoxes.size()) {
		Rectangle box = (Rectangle) iconBoxes.get(currIcon);
		Color pcolor = g.getColor();
		g.setColor(Color.lightGray);
		g.drawRect(box.x, box.y, box.width, box.height);
		g.setColor(pcolor);
	    }
	}

	protected void layoutLabel(int tabPlacement, FontMetrics metrics,
				   int tabIndex, String title, Icon icon,
				   Rectangle tabRect, Rectangle iconRect,
				   Rectangle textRect, boolean isSelected) {
	    iconRect.y = iconRect.x = textRect.y = textRect.x = 0;
	    javax.swing.SwingUtilities.layoutCompoundLabel
		((JComponent) tabPane, metrics, title, icon, 
		 SwingConstants.CENTER,
		 SwingConstants.CENTER,
		 SwingConstants.CENTER, 
		 SwingConstants.LEADING,
		 tabRect, iconRect, textRect, textIconGap);
            
	    int xNudge = getTabLabelShiftX(tabPlacement, tabIndex, isSelected);
	    int yNudge = getTabLabelShiftY(tabPlacement, tabIndex, isSelected);
	    
	    iconRect.x += xNudge;
	    iconRect.y += yNudge;
	    textRect.x += xNudge;
	    textRect.y += yNudge;

	    if(iconBoxes.size() < tabIndex + 1) {
		iconBoxes.setSize(tabIndex + 1);
	    }

	    iconBoxes.setElementAt(new Rectangle(
		iconRect.x - 1, iconRect.y - 1, 
		iconRect.width + 2, iconRect.height + 2), tabIndex);
	}
    }
    
    /**
     * Same as the other UIs with a 2-pixel icon offset, plus a guarded getTabBounds.
     */
    class WindowsUI extends com.sun.java.swing.plaf.windows
	.WindowsTabbedPaneUI {
	public void paint(Graphics g, JComponent c) {
	    super.paint(g, c);

	    if(currIcon >= 0 && currIcon < iconBoxes.size()) {
		Rectangle box = (Rectangle) iconBoxes.get(currIcon);
		Color pcolor = g.getColor();
		g.setColor(Color.lightGray);
		g.drawRect(box.x, box.y, box.width, box.height);
		g.setColor(pcolor);
	    }
	}

	/**
	 * Any failure yields an empty rectangle, which getPreferredSize treats as a tab bottom of 0.
	 */
	public Rectangle getTabBounds(JTabbedPane pane, int i) {
	    try {
		return super.getTabBounds(pane, i);
	    }
	    catch(Throwable e) {
		return new Rectangle(0, 0, 0, 0);
	    }
	}

	protected void layoutLabel(int tabPlacement, FontMetrics metrics,
				   int tabIndex, String title, Icon icon,
				   Rectangle tabRect, Rectangle iconRect,
				   Rectangle textRect, boolean isSelected) {
	    iconRect.y = iconRect.x = textRect.y = textRect.x = 0;

	    javax.swing.SwingUtilities.layoutCompoundLabel
		((JComponent) tabPane, metrics, title, icon, 
		 SwingConstants.CENTER,
		 SwingConstants.CENTER,
		 SwingConstants.CENTER, 
		 SwingConstants.LEADING,
		 tabRect, iconRect, textRect, textIconGap);
            
	    int xNudge = getTabLabelShiftX(tabPlacement, tabIndex, isSelected);
	    int yNudge = getTabLabelShiftY(tabPlacement, tabIndex, isSelected);
	    
	    iconRect.x += xNudge + 2;
	    iconRect.y += yNudge;
	    textRect.x += xNudge;
	    textRect.y += yNudge;

	    if(iconBoxes.size() < tabIndex + 1) {
		iconBoxes.setSize(tabIndex + 1);
	    }

	    iconBoxes.setElementAt(new Rectangle(
		iconRect.x - 1, iconRect.y - 1, 
		iconRect.width + 2, iconRect.height + 2), tabIndex);

	}
    }

    /**
     * Loaded once and shared by every pane and every tab.
     */
    static ImageIcon tab_closeIcon = new ImageIcon(Tool.getImage(Designer.class,
	"images/tab_close.gif"));
    /**
     * Index of the tab whose close box the mouse is over, or -1.
     */
    private int currIcon = -1;
    /**
     * Close-icon hit boxes indexed by tab, filled during label layout and cleared on removal.
     */
    private Vector iconBoxes = new Vector();
    private Vector listeners = new Vector();
}
