package fendato.report.design.composition;

import fendato.report.composition.WSContext;
import fendato.report.composition.event.EditTablePropertyOverEvent;
import fendato.report.design.composition.action.AnalyzerAction;
import fendato.report.design.composition.action.CopyWSObjectAction;
import fendato.report.design.composition.action.DeleteObjectAction;
import fendato.report.design.composition.action.SetUpdateModeAction;
import fendato.uql.asset.internal.MirrorAssemblyInfo;
import fendato.uql.asset.internal.TableAssemblyInfo;
import fendato.uql.asset.internal.WSAssemblyInfo;
import fendato.util.Catalog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.event.MouseInputAdapter;

/**
 * The view of an assembly on a worksheet grid: a title row (icon, name and
 * the buttons of its actions) over the content of the assembly. Position
 * and size are in grid cells and live in the assembly info.
 */
public abstract class WSObject extends JPanel implements PropertyChangeListener {
   /**
    * The flavor of an object dragged from a worksheet (e.g. onto a folder of
    * the asset tree).
    */
   public static final DataFlavor wsFlavor =
      new DataFlavor(WSTransferable.class, "Worksheet Object");

   /**
    * The transferred worksheet object: its name.
    */
   public static class WSTransferable implements Transferable, Serializable {
      public WSTransferable(String name) {
         this.name = name;
      }

      public String getWSName() {
         return name;
      }

      public DataFlavor[] getTransferDataFlavors() {
         return new DataFlavor[] {wsFlavor};
      }

      public boolean isDataFlavorSupported(DataFlavor flavor) {
         return wsFlavor.equals(flavor);
      }

      public Object getTransferData(DataFlavor flavor)
         throws UnsupportedFlavorException
      {
         if(!isDataFlavorSupported(flavor)) {
            throw new UnsupportedFlavorException(flavor);
         }

         return this;
      }

      private String name;
   }

   /**
    * Create the view of an assembly.
    * @param design true for the view on a design worksheet.
    */
   public WSObject(WSAssemblyInfo info, WSContext context, boolean design) {
      this.info = info;
      this.context = context;
      this.design = design;
      setLayout(null);
      setOpaque(true);
      setBackground(Color.white);

      Resizer resizer = new Resizer();
      addMouseListener(resizer);
      addMouseMotionListener(resizer);
   }

   /**
    * Resizes a table by a drag of its right or bottom edge: the size in
    * cells where the mouse is released goes to the worksheet service.
    */
   private class Resizer extends MouseInputAdapter {
      public void mouseMoved(MouseEvent e) {
         setCursor(Cursor.getPredefinedCursor(edge(e)));
      }

      public void mousePressed(MouseEvent e) {
         edge = edge(e);
         resizing = edge != Cursor.DEFAULT_CURSOR;
      }

      public void mouseDragged(MouseEvent e) {
         if(resizing) {
            setBounds(getX(), getY(), edge == Cursor.S_RESIZE_CURSOR ? getWidth() :
               Math.max(10, e.getX()), edge == Cursor.E_RESIZE_CURSOR ?
               getHeight() : Math.max(10, e.getY()));
         }
      }

      public void mouseReleased(MouseEvent e) {
         if(!resizing) {
            return;
         }

         resizing = false;
         Point cell = context.locateCell(getX() + e.getX() - 1, getY() + e.getY() - 1);
         Point pos = getPosition();
         TableAssemblyInfo tinfo = (TableAssemblyInfo) info.clone();

         if(cell != null) {
            tinfo.setSize(new Dimension(edge == Cursor.S_RESIZE_CURSOR ?
               getSize().width : Math.max(1, cell.x - pos.x + 1),
               edge == Cursor.E_RESIZE_CURSOR ? getSize().height :
               Math.max(2, cell.y - pos.y + 1)));
         }

         context.fireAssetEvent(new EditTablePropertyOverEvent(getName(), tinfo));
      }

      // the resize cursor of the edge a table is at, else the default one
      private int edge(MouseEvent e) {
         boolean right = e.getX() >= getWidth() - 4;
         boolean bottom = e.getY() >= getHeight() - 4;
         return !(info instanceof TableAssemblyInfo) || isEmbedded() ||
            context.isPreviewPane() ?
            Cursor.DEFAULT_CURSOR : right && bottom ? Cursor.SE_RESIZE_CURSOR :
            right ? Cursor.E_RESIZE_CURSOR :
            bottom ? Cursor.S_RESIZE_CURSOR : Cursor.DEFAULT_CURSOR;
      }

      private int edge;
   }

   /**
    * Get the object type: 1 condition, 2 grouping, 3 variable, 4 table,
    * 5 date range.
    */
   public abstract int getType();

   public String getName() {
      return info == null ? null : info.getName();
   }

   public void setName(String name) {
      if(info != null) {
         info.setName(name);
      }
   }

   public WSAssemblyInfo getAssemblyInfo() {
      return info;
   }

   /**
    * Set the assembly info and rebuild the view from it.
    */
   public void setAssemblyInfo(WSAssemblyInfo info) {
      this.info = info;
      refreshTitle();
      refresh();
   }

   /**
    * Get the position in grid cells.
    */
   public Point getPosition() {
      return info.getPosition();
   }

   public void setPosition(Point position) {
      info.setPosition(position);
   }

   /**
    * Get the size in grid cells.
    */
   public Dimension getSize() {
      return info == null ? super.getSize() : info.getSize();
   }

   /**
    * Set the size in grid cells.
    */
   public void setSize(Dimension size) {
      info.setSize(size);
   }

   /**
    * Get the size in pixels.
    */
   public Dimension getRealSize() {
      return new Dimension(getWidth(), getHeight());
   }

   public boolean isIconized() {
      return info.isIconized();
   }

   /**
    * Check if the object is the primary assembly of its worksheet.
    */
   public boolean isPrimary() {
      return info.isPrimary();
   }

   /**
    * Check if the object is shown inside another object.
    */
   public boolean isEmbedded() {
      return false;
   }

   public boolean isSelected() {
      return selected;
   }

   public void setSelected(boolean selected) {
      if(selected && !this.selected) {
         moment = System.nanoTime();
      }

      this.selected = selected;
      repaint();
   }

   /**
    * Get when the object was selected, to find the last selected one.
    */
   public long getSelectedMoment() {
      return moment;
   }

   /**
    * Mark the object as the target of the object being moved.
    */
   public void setMatched(boolean matched) {
      this.matched = matched;
      repaint();
   }

   /**
    * Check if the object is being resized; the title then ignores drags.
    */
   public boolean isResizing() {
      return resizing;
   }

   /**
    * The title icon was clicked: show the actions of the object.
    */
   public void clickIcon() {
      AnalyzerAction[] actions = getActions();

      if(actions == null || actions.length == 0 || titleLabel == null) {
         return;
      }

      JPopupMenu menu = new JPopupMenu();

      for(int i = 0; i < actions.length; i++) {
         actions[i].checkEnabled();
         menu.add(actions[i].createMenuItem());
      }

      menu.show(titleLabel, 0, titleLabel.getHeight());
   }

   /**
    * Get the text shown in the status bar.
    */
   protected String getStatus() {
      return info.toString();
   }

   /**
    * Get the tool tip of the title.
    */
   protected String getTitleToolTip() {
      return getStatus();
   }

   /**
    * Get the second text shown in the status bar.
    */
   protected String getAdvancedStatus() {
      Point pos = getPosition();
      Dimension size = getSize();
      return "[" + pos.x + "," + pos.y + "] " + size.width + "x" + size.height;
   }

   /**
    * Get the menu of the title: delete and copy.
    */
   protected JPopupMenu getPopupMenu() {
      JPopupMenu menu = new JPopupMenu();
      menu.add(new DeleteObjectAction(context.getAnalyzerContext()).
         createMenuItem());
      menu.add(new CopyWSObjectAction(context).createMenuItem());
      return menu;
   }

   /**
    * Get the actions whose buttons the title shows.
    */
   protected AnalyzerAction[] getActions() {
      return new AnalyzerAction[0];
   }

   /**
    * Get the action that switches the auto update of a mirror, null if the
    * object mirrors nothing.
    */
   protected AnalyzerAction getAutoUpdateAction() {
      return info instanceof MirrorAssemblyInfo ?
         new SetUpdateModeAction(context.getAnalyzerContext(), getName()) :
         null;
   }

   /**
    * Get the icon shown in the title.
    */
   protected ImageIcon getTitleIcon() {
      return null;
   }

   /**
    * Get the label dragged to move the object out of the worksheet.
    */
   protected JLabel getDragLabel() {
      final JLabel label = new JLabel(getTitleIcon());
      DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(
         label, DnDConstants.ACTION_COPY_OR_MOVE, new DragGestureListener() {
            public void dragGestureRecognized(DragGestureEvent dge) {
               dge.startDrag(DragSource.DefaultCopyDrop,
                  new WSTransferable(getName()));
            }
         });
      return label;
   }

   /**
    * Get the title component.
    */
   protected Component getTitlePane() {
      if(titleLabel == null) {
         titleLabel = new JLabel();
         titleLabel.setOpaque(false);
         setTitleFont(titleLabel);
      }

      return titleLabel;
   }

   /**
    * Set the font of a title label: bold for the primary assembly.
    */
   protected void setTitleFont(JLabel label) {
      Font font = label.getFont();
      label.setFont(font.deriveFont(info != null && info.isPrimary() ?
         Font.BOLD : Font.PLAIN));
      label.setForeground(foregroundC);
   }

   /**
    * Refresh the title from the assembly info.
    */
   protected void refreshTitle() {
      Component title = getTitlePane();

      if(title instanceof JLabel && title == titleLabel) {
         titleLabel.setText(getName());
         titleLabel.setIcon(getTitleIcon());
         setTitleFont(titleLabel);
      }

      setToolTipText(getStatus());
   }

   /**
    * Rebuild the components of the object.
    */
   protected void resetContent() {
      removeAll();
      List list = new ArrayList();
      addComponents(list);
      WSContext.TitleListener listener = context.getTitleListener();

      for(int i = 0; listener != null && i < list.size(); i++) {
         Component comp = (Component) list.get(i);
         comp.removeMouseListener(listener);
         comp.removeMouseMotionListener(listener);
         comp.addMouseListener(listener);
         comp.addMouseMotionListener(listener);
      }
   }

   /**
    * Add the components of the object: the title and the action buttons.
    * @param list the components that send their mouse events to the title
    * listener of the worksheet.
    */
   protected void addComponents(List list) {
      int th = context.getRowHeight(getPosition().y);
      int width = getWidth(getPosition().x, getPosition().x + getSize().width);
      AnalyzerAction[] actions = getActions();
      int bx = width - 2;

      for(int i = actions.length - 1; i >= 0; i--) {
         // a button, or the component its action offers (a preview's page field)
         JComponent comp = actions[i].createDefaultComponent();
         int w = comp instanceof JButton ? th - 2 : comp.getPreferredSize().width;
         actions[i].checkEnabled();
         bx -= w + 2;
         comp.setBounds(bx, 1, w, th - 2);
         add(comp);
      }

      Component title = getTitlePane();
      title.setBounds(2, 0, Math.max(10, bx - 2), th);
      add(title);
      list.add(title);
   }

   /**
    * Get the height in pixels of the grid rows from start to end (excluded).
    */
   protected int getHeight(int start, int end) {
      int height = 0;

      for(int i = start; i < end; i++) {
         height += context.getRowHeight(i);
      }

      return height;
   }

   /**
    * Get the width in pixels of the grid columns from start to end
    * (excluded).
    */
   protected int getWidth(int start, int end) {
      int width = 0;

      for(int i = start; i < end; i++) {
         width += context.getColWidth(i);
      }

      return width;
   }

   /**
    * Rebuild and repaint the object.
    */
   public void refresh() {
      resetContent();
      revalidate();
      repaint();
   }

   /**
    * The title editor finished: a new name renames a table.
    */
   public void propertyChange(PropertyChangeEvent evt) {
      Object nval = evt.getNewValue();

      if(evt.getPropertyName().startsWith("__value") || nval == null ||
         nval.toString().trim().length() == 0 ||
         nval.toString().trim().equals(getName()) ||
         !(info instanceof TableAssemblyInfo))
      {
         return;
      }

      String nname = nval.toString().trim();

      if(context.isValidName(nname, true)) {
         context.fireAssetEvent(new EditTablePropertyOverEvent(nname,
            info.clone()));
      }
   }

   protected void paintComponent(Graphics g) {
      super.paintComponent(g);
      int th = context.getRowHeight(getPosition().y);
      g.setColor(backgroundC);
      g.fillRect(0, 0, getWidth(), th);
   }

   protected void paintBorder(Graphics g) {
      g.setColor(matched ? Color.red : selected ? Color.blue : Color.gray);
      g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);

      if(selected) {
         g.drawRect(1, 1, getWidth() - 3, getHeight() - 3);
      }
   }

   protected static Catalog catalog = Catalog.getCatalog();
   protected WSAssemblyInfo info;
   protected WSContext context;
   protected boolean design;
   protected JPopupMenu titleMenu;
   protected boolean selected;
   protected Color foregroundC = Color.black;
   protected Color backgroundC = new Color(210, 220, 235);
   private JLabel titleLabel;
   private boolean matched;
   private boolean resizing;
   private long moment;
}
