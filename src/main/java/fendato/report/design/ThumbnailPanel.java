package fendato.report.design;

import fendato.report.StyleConstants;
import fendato.report.internal.RectangleRegion;
import fendato.report.internal.Region;
import fendato.util.Tool;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.Serializable;
import java.net.URL;

import javax.swing.JPanel;

/**
 * This class shows a thumbnail image and lets the user choose one of a set
 * of regions on it by clicking. The whole image is treated as the main
 * region when no other region is hit.
 *
 * @see Region
 */
public class ThumbnailPanel extends JPanel {
    /**
     * Create a thumbnail panel.
     * @param icon resource path of the thumbnail image.
     * @param regions the selectable regions.
     */
    public ThumbnailPanel(String icon, Region[] regions) {
        super();
        init(icon, regions);
        addMouseListener(new RegionListener());
        addMouseMotionListener(new RegionMotionListener());
    }

    public void init(String icon, Region[] regions) {
        this.regions = regions;
        URL url = this.getClass().getResource(icon);
        image = Toolkit.getDefaultToolkit().getImage(url);
        // The main region and all size methods use the image's width and height, which Image
        // reports as -1 until they are known.
        Tool.waitForImage(image);
        repaint();
        mainRegion = new RectangleRegion(MAIN_REGION, 0, 0,
                                         image.getWidth(null), image.getHeight(null));
        // Index -1 means no listed region, that is, the main region covering the whole image.
        active = -1;
        selected = -1;
    }

    /**
     * Add a veto listener. The listener will be first called and can
     * reject the change request.
     */
    public void addVetoListener(VetoListener listener) {
        // Only one listener is kept, so a later call replaces the earlier one. If none is set, the
        // call in fireVetoEvent throws and every click counts as vetoed.
        vetoListener = listener;
    }

    /**
     * Add a change listener. The listener will be called if the new
     * selection is accepted by the veto listener.
     */
    public void addChangeListener(ChangeListener listener) {
        changeListener = listener;
    }

    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        // The border of the selected region is drawn last in the selected colour.
        g.clearRect(0, 0, image.getWidth(null), image.getHeight(null));
        g.drawImage(image, 0, 0, image.getWidth(null), image.getHeight(null), this);
        paintRegions(g);
        ((selected >= 0) ? regions[selected] : mainRegion).drawBorder(g, SELECTED_COLOR, LINE_STYLE);
    }

    public Dimension getPreferredSize() {
        return new Dimension(image.getWidth(null), image.getHeight(null));
    }

    public Dimension getMaximumSize() {
        return new Dimension(image.getWidth(null), image.getHeight(null));
    }

    /**
     * The minimum size of this component.
     */
    public Dimension getMinimumSize() {
        return new Dimension(image.getWidth(null), image.getHeight(null));
    }

    /**
     * This method will paint the borders of all regions as inactive.
     */
    private void paintRegions(Graphics g) {
        for(int i=0; i < regions.length; i++) {
            regions[i].drawBorder(g, INACTIVE_COLOR, LINE_STYLE);
        }

        mainRegion.drawBorder(g, INACTIVE_COLOR, LINE_STYLE);
    }

    private int getCurrentRegionIndex(int x, int y) {
        // The first matching region wins where regions overlap, so array order sets priority.
        for(int i=0; i < regions.length; i++) {
            if(regions[i].contains(x, y)) {
                return i;
            }
        }
        return -1;
    }

    private String getRegionName(int index) {
        // Index -1, the main region, maps to an empty name.
        return index >= 0 ? regions[index].getName() : "";
    }

    /**
     * Fires vetoable selection change event.
     * @return false if change vetoed.
     */
    private boolean fireVetoEvent(ThumbnailEvent event) {
        // Any exception from the veto listener counts as a rejection.
        try {
            vetoListener.regionChanged(event);
            return true;
        }
        catch(Exception e) {
            return false;
        }
    }

    private void fireChangeEvent(ThumbnailEvent event){
        changeListener.regionChanged(event);
    }

    /**
     * Selects the region under the mouse when clicked, if the veto
     * listener accepts the change.
     */
    class RegionListener extends MouseAdapter {
        public void mouseClicked(MouseEvent e) {
            String oldValue = getRegionName(selected);
            // The veto event carries the name of the current selection, while the change event
            // below carries the clicked region's name.
            ThumbnailEvent event = new ThumbnailEvent(oldValue);

            if(fireVetoEvent(event)) {
                // This draws straight to the screen without repaint. paintComponent draws the
                // selected region's mark again.
                Graphics g = getGraphics();
                paintRegions(g);
                int index = getCurrentRegionIndex(e.getX(), e.getY());
                Region r = (index >= 0) ? regions[index] : mainRegion;
                r.drawBorder(g, SELECTED_COLOR, LINE_STYLE);
                g.dispose();
                event = new ThumbnailEvent(r.getName());
                fireChangeEvent(event);
                selected = index;
            }
        }
    }

    class RegionMotionListener extends MouseMotionAdapter {
        /**
         * Highlights the region under the mouse and keeps the selected
         * region marked.
         */
        public void mouseMoved(MouseEvent e) {
            int index = getCurrentRegionIndex(e.getX(), e.getY());

            // This redraws only when the hovered region changes, which avoids repainting on every
            // mouse move.
            if(active != index) {
                setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                Graphics g = getGraphics();
                paintRegions(g);
                Region r = (index >= 0) ? regions[index] : mainRegion;
                r.drawBorder(g, ACTIVE_COLOR, LINE_STYLE);
                // The selection is redrawn after the hover mark so that it wins where the two
                // borders coincide.
                r = (selected >= 0) ? regions[selected] : mainRegion;
                r.drawBorder(g, SELECTED_COLOR, LINE_STYLE);
                g.dispose();
                active = index;
            }
        }
    }

    public interface VetoListener {
        public void regionChanged(ThumbnailEvent event) throws Exception;
    }

    public interface ChangeListener {
        public void regionChanged(ThumbnailEvent event);
    }

    public static class ThumbnailEvent implements Serializable {
        public ThumbnailEvent(Object source) {
            this.source = source;
        }

        public Object getSource(){
            return source;
        }

        private Object source;
    }


    private final Color ACTIVE_COLOR = Color.blue;
    private final Color INACTIVE_COLOR = Color.lightGray;
    private final Color SELECTED_COLOR = Color.black;

    private final int LINE_STYLE = StyleConstants.DASH_LINE;
    private final String MAIN_REGION = "";
    private Image image = null;
    private Region[] regions = null;
    private RectangleRegion mainRegion = null;
    private int active;
    private int selected;
    private VetoListener vetoListener = null;
    private ChangeListener changeListener = null;
}
