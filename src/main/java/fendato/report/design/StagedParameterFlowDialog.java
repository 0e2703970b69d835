/*
 * Edits the staged parameter flows of a ParameterSheet through drag and drop. The constructor
 * collects the sheet's field elements as form.name keys. It also fills sflows with validated
 * clones of the sheet's non-empty flows, and the dialog edits those clones; the sheet is written
 * only when OK or Apply calls update, which replaces its flows. A StagedParameterPane shows a
 * default row of elements that belong to no flow, one column per flow with its levels, and a strip
 * for starting a new flow. Every drop target edits sflows and then calls repaintAll, which
 * rebuilds all panes from sflows; hovering an element shows its binding in the info field.
 */
package fendato.report.design;

import fendato.report.FieldElement;
import fendato.report.ParameterSheet;
import fendato.report.ReportElement;
import fendato.report.ReportLog;
import fendato.report.internal.BindableElement;
import fendato.report.internal.ElementIterator;
import fendato.report.internal.FieldElementDef;
import fendato.report.internal.ToolButton;
import fendato.report.internal.binding.BindingAttr;
import fendato.report.internal.binding.ColumnSelectionAttr;
import fendato.report.internal.binding.SourceAttr;
import fendato.report.parameter.StagedParameterFlow;
import fendato.report.parameter.StagedParameterLevel;
import fendato.util.Catalog;
import fendato.util.Tool;
import fendato.util.gui.CommandPanel;
import fendato.util.gui.Common2D;
import fendato.widget.Grid2Layout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

/**
 * This dialog allow user to change the staged parameter flows.
 *
 */
public class StagedParameterFlowDialog extends JDialog {
   /**
    * Show the dialog.
    * @return true if the flows are updated, otherwise, false.
    */
   public static boolean show(Component comp, ParameterSheet sheet) {
      // Finds the frame that owns comp so the dialog is parented to it.
      Frame frame = Common2D.findFrame(comp);
      StagedParameterFlowDialog dialog =
         new StagedParameterFlowDialog(frame, sheet);
      // The dialog is modal, so by the return line the user has closed it, and changed reports
      // whether OK or Apply ran at least once.
      dialog.setModal(true);
      Tool.show(dialog);
      return dialog.changed;
   }

   /**
    * Create staged parameter flow dialog.
    * @param frame parent frame.
    * @param psheet the specified parameter sheet.
    */
   public StagedParameterFlowDialog(Frame frame, ParameterSheet psheet) {
      super(frame);
      // componentResized runs only once the dialog gets a size, by which time stagedPane has been
      // created further down.
      this.addComponentListener(resizeListener);
      this.psheet = psheet;
      // Collects every field element of the sheet under a form.name key. colMD keeps each key
      // once, in first-seen order, and drives the default row; fields maps each key to its element
      // for the binding tooltip, a later element with the same key replacing the earlier one.
      Enumeration members = ElementIterator.elements(psheet, false, 9);
      fields = new Hashtable();

      while(members.hasMoreElements()) {
         ReportElement ele = (ReportElement) members.nextElement();

         if(ele instanceof FieldElement) {
            FieldElement fele = (FieldElement) ele;
            String key = fele.getForm() + "." + fele.getName();

            if(!colMD.contains(key)) {
               colMD.add(key);
            }

            fields.put(key, fele);
         }
      }

      StagedParameterFlow[] flows = psheet.getStagedParameterFlows();

      for(int i = 0; i < flows.length; i++) {
         // Each flow is cloned and validated against the sheet before editing, and flows that
         // validate leaves empty are dropped, so sflows starts with only non-empty flows.
         StagedParameterFlow sflow = (StagedParameterFlow) flows[i].clone();
         sflow.validate(psheet);

         if(!sflow.isEmpty()) {
            sflows.add(sflow);
         }
      }

      setTitle(catalog.getString("Staged Form Element Population Hierarchy"));
      Grid2Layout layout = new Grid2Layout(new Insets(3, 5, 3, 5));
      getContentPane().setLayout(layout);

      JPanel mainPnl = new JPanel();
      JPanel stagedPnl = new JPanel();
      JPanel infoPnl = new JPanel();
      JPanel btnPnl = new CommandPanel();

      stagedPnl.setPreferredSize(new Dimension(350, 500));
      stagedPnl.setLayout(new BorderLayout(1, 1));

      stagedPane = new StagedParameterPane();

      JScrollPane scr = new JScrollPane(stagedPane);
      // Horizontal scrolling is off because the panes take their widths from the dialog size and
      // wrap their rows instead; vertical scrolling handles tall columns.
      scr.setHorizontalScrollBarPolicy(ScrollPaneConstants.
         HORIZONTAL_SCROLLBAR_NEVER);
      stagedPnl.add(new JLabel(), BorderLayout.NORTH);
      stagedPnl.add(scr, BorderLayout.CENTER);

      // Read-only; showToolTip writes into it the binding of the element under the mouse.
      infoTF.setEditable(false);
      infoPnl.add(infoTF);

      btnPnl.add(clearB);
      btnPnl.add(okB);
      btnPnl.add(closeB);
      btnPnl.add(applyB);

      // The staged panel has weight in both directions, so extra dialog space goes to it.
      Grid2Layout.Constraints gc = layout.at(0, 0, 1, 3, 192,
         new Insets(5, 5, 5, 5)).setWeightX(1d).setWeightY(1d);
      getContentPane().add(stagedPnl, gc);
      gc = layout.at(1, 0, 1, 1, 1, new Insets(0, 0, 0, 0)).
         setWeightX(0d).setWeightY(0d);
      getContentPane().add(infoPnl, gc);
      gc = layout.at(1, 1, 1, 1, 4, new Insets(0, 0, 0, 0)).
         setWeightX(1d).setWeightY(0d);
      // A blank panel with horizontal weight sits between the info field and the buttons and takes
      // the spare width.
      getContentPane().add(new JPanel(), gc);
      gc = layout.at(1, 2, 1, 1, 4, new Insets(0, 0, 0, 0)).
         setWeightX(0d).setWeightY(0d);
      getContentPane().add(btnPnl, gc);
      // OK and Apply both write the working flows into the sheet, Cancel only disposes so
      // unapplied edits are lost, and Clear empties the working list without touching the sheet.
      okB.addActionListener(okListener);
      applyB.addActionListener(applyListener);
      closeB.addActionListener(closeListener);
      clearB.addActionListener(resetListener);
   }

   /**
    * Null clears the field, as on mouse exit; any other value is looked up as a form.name key.
    */
   private void showToolTip(String tip) {
      infoTF.setText(tip == null ? "" : getToolTip(tip));
   }

   /**
    * Builds the text "Binding Info: ..." with localized words. A non-bindable element or a blank
    * binding gives None; otherwise a label chosen by the source type is followed by the source in
    * brackets. A source type matched by no branch leaves only the prefix.
    */
   private String getToolTip(String name) {
      FieldElementDef field = (FieldElementDef) fields.get(name);
      BindingAttr battr = field instanceof BindableElement ?
         ((BindableElement) field).getBindingAttr() : null;
      StringBuffer buf = new StringBuffer(catalog.getString("Binding Info") + ": ");

      if(battr == null || battr.isBlank()) {
         buf.append(catalog.getString("None"));
      }
      else {
         SourceAttr attr = battr.getSourceAttr();

         if(attr.getType() == SourceAttr.QUERY || attr.getType() == SourceAttr.LOCAL_QUERY) {
            buf.append(catalog.getString("Query") + "[" + attr + "]");
         }
         else if(attr.getType() == SourceAttr.REPORT) {
            buf.append(catalog.getString("Element") + "[" + attr + "]");
         }
         else if(attr.getType() == SourceAttr.PARAMETER) {
            buf.append(catalog.getString("Parameter") + "[" + attr + "]");
         }
         else if(attr.getType() == SourceAttr.EMBEDDED_DATA) {
            buf.append(catalog.getString("Embeded Data"));
         }
         else if(attr.getType() == SourceAttr.MODEL) {
            buf.append(catalog.getString("Data Model") + "[");

            // Only the first two selected columns are listed: with columns a, b, c the text ends
            // in [a, b], and with none it ends in [].
            ColumnSelectionAttr cattr = battr.getColumnSelectionAttr();

            for(int i = 0; i < 2 && i < cattr.getFieldCount(); i++) {
               if(i > 0) {
                  buf.append(", ");
               }

               buf.append(cattr.getField(i));
            }

            buf.append("]");
         }
         else if(attr.getType() == SourceAttr.ASSET) {
            buf.append(catalog.getString("Worksheet") + "[" + attr + "]");
         }
      }

      return buf.toString();
   }

   /**
    * Skips the rebuild while stagedPane has not been created yet.
    */
   private void repaintAll() {
      if(stagedPane != null) {
         stagedPane.repaintAll();
      }
   }

   /**
    * Removes the key from every working flow. A level left without elements is removed from its
    * flow, and a flow left without levels is removed from sflows. Callers run it before placing a
    * dragged element so it ends up only where it was dropped; on its own it sends the element back
    * to the default row, which lists every key found in no flow.
    */
   private void removeFieldElement(String name) {
      for(int i = 0; i < sflows.size(); i++) {
         StagedParameterFlow sflow = (StagedParameterFlow) sflows.get(i);

         for(int j = 0; j < sflow.getLevelCount(); j++) {
            StagedParameterLevel slevel = sflow.getLevel(j);

            for(int k = 0; k < slevel.getElementCount(); k++) {
               if(Tool.equals(name, slevel.getElement(k))) {
                  slevel.removeElement(k);

                  if(slevel.getElementCount() == 0) {
                     sflow.removeLevel(j);
                  }

                  if(sflow.getLevelCount() == 0) {
                     sflows.remove(i);
                  }

                  // Only the first match within a level is removed before moving on to the next
                  // level.
                  break;
               }
            }
         }
      }
   }

   /**
    * Replaces all of the sheet's flows with the non-empty working flows and marks the dialog
    * changed, whether or not anything differs.
    */
   private void update() {
      psheet.removeAllStagedFlows();

      for(int i = 0; i < sflows.size(); i++) {
         StagedParameterFlow sflow = (StagedParameterFlow) sflows.get(i);

         if(!sflow.isEmpty()) {
            psheet.addStagedParameterFlow(sflow);
         }
      }

      changed = true;
   }

   /**
    * Each resize hands the staged pane the dialog size less 10 pixels each way: 400x600 gives
    * 390x590. StagedParameterPane.setSize stores it and rebuilds all panes at that width.
    */
   ComponentListener resizeListener = new ComponentAdapter() {
      public void componentResized(ComponentEvent e) {
         Component comp = e.getComponent();
         Dimension siz = comp.getSize();
         stagedPane.setSize(new Dimension(siz.width - 10, siz.height - 10));
      }
   };
   ActionListener okListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         update();
         dispose();
      }
   };
   ActionListener applyListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         update();
      }
   };
   ActionListener closeListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         dispose();
      }
   };
   ActionListener resetListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         // With sflows empty, every element returns to the default row, since that row shows all
         // keys used by no flow; the sheet is untouched until OK or Apply.
         sflows.clear();
         repaintAll();
      }
   };

   /**
    * Hosts the default row on top, the flow columns in the middle and the new-flow strip on the
    * right, and keeps width and height for sizing them.
    */
   class StagedParameterPane extends JPanel {
      public StagedParameterPane() {
         this.setLayout(new BorderLayout());

         // Flow columns sit side by side in flowPnl along the x axis.
         BoxLayout layout = new BoxLayout(flowPnl, BoxLayout.X_AXIS);
         flowPnl.setLayout(layout);
         flowPnl.setBackground(Color.WHITE);
         add(defaultPane, BorderLayout.NORTH);
         add(flowPnl, BorderLayout.CENTER);
         add(newPane, BorderLayout.EAST);
         repaintAll();
      }

      /**
       * Draws a vertical separator after every column but the last, at the running sum of column
       * widths. With three columns of 113 the lines fall at x 113 and 226, running from the top of
       * flowPnl down to the stored height.
       */
      public void paint(Graphics g) {
         super.paint(g);

         Color c = g.getColor();
         g.setColor(LIGHT_SEPARATOR);

         Rectangle bounds = flowPnl.getBounds();
         int x = 0;

         for(int i = 0; i < flowPanes.size() - 1; i++) {
            x += ((StagedParameterFlowPane) flowPanes.get(i)).
               getPreferredWidth();
            g.drawLine(x, bounds.y, x, height);
         }

         g.setColor(c);
      }

      /**
       * Takes the element out of wherever it was, then appends a new one-level flow holding just
       * that element to the end of sflows.
       */
      public void addStagedFlow(String elements) {
         removeFieldElement(elements);

         StagedParameterLevel slevel = new StagedParameterLevel();
         slevel.addElement(elements);

         StagedParameterFlow sflow = new StagedParameterFlow();
         sflow.addLevel(slevel);
         sflows.add(sflow);
         repaintAll();
      }

      /**
       * The size is kept in width and height because repaintAll and paint use them for column
       * widths and separator length; every call rebuilds all panes.
       */
      public void setSize(Dimension siz) {
         super.setSize(siz);
         this.width = siz.width;
         this.height = siz.height;
         repaintAll();
      }

      /**
       * Rebuilds everything from sflows. The default row gets the full width, and the width left
       * after the new-flow strip is split evenly among the flows by integer division: 390 minus 50
       * over 3 flows gives 113 each. With no flows the loop does not run, so nothing is divided by
       * zero. Each column is numbered by its current position in sflows.
       */
      public void repaintAll() {
         flowPnl.removeAll();
         flowPanes.clear();

         defaultPane.setPreferredWidth(width);
         defaultPane.paintFieldElements();

         int flowWidth = width - newPane.getPreferredSize().width;

         for(int i = 0; i < sflows.size(); i++) {
            StagedParameterFlow sflow = (StagedParameterFlow) sflows.get(i);
            StagedParameterFlowPane fpane = new StagedParameterFlowPane(sflow, i);
            fpane.setPreferredWidth(flowWidth / sflows.size());
            fpane.paintFieldElements();

            flowPnl.add(fpane);
            flowPanes.add(fpane);
         }

         // revalidate lays out the new children, and repaint redraws the separators.
         revalidate();
         repaint();
      }

      private DefaultLevelPane defaultPane = new DefaultLevelPane();
      private NewStagedFlowPane newPane = new NewStagedFlowPane();
      private JPanel flowPnl = new JPanel();
      private int width = 0;
      private int height = 0;
      private Vector flowPanes = new Vector();
   }

   /**
    * Shows the elements that belong to no flow, and accepts drops that take an element out of all
    * flows.
    */
   class DefaultLevelPane extends JPanel implements DropTargetListener,
      DragGestureListener, DragSourceListener
   {
      private DefaultLevelPane() {
         // The pane is its own drop listener. Its dragGestureRecognized is empty, so drags start
         // only from the element panes it contains.
         new DropTarget(this, DnDConstants.ACTION_LINK, this);
         width = 0;
         yoffset = 0;
         setLayout(new BorderLayout(0, 2));
         setBackground(Color.WHITE);
         enableDrop();
      }

      private void enableDrop() {
         DragSource ds = new DragSource();
         ds.createDefaultDragGestureRecognizer(this,
                 DnDConstants.ACTION_MOVE, this);
      }

      private int getPreferredWidth() {
         return this.width;
      }

      private void setPreferredWidth(int width) {
         this.width = width;
      }

      /**
       * A drop here only removes the key from every flow; the rebuild then lists it in this row
       * again.
       */
      private void addFieldElement(String elements) {
         removeFieldElement(elements);
         repaintAll();
      }

      public void dragEnter(DropTargetDragEvent event) {
         event.acceptDrag(DnDConstants.ACTION_MOVE);
      }

      public void dragOver(DropTargetDragEvent event) {
      }

      public void dropActionChanged(DropTargetDragEvent event) {
      }

      public void dragExit(DropTargetEvent event) {
      }

      /**
       * Accepts only the string flavor produced by StringTransferable, whose value is a form.name
       * key; any exception is logged and the drop rejected.
       */
      public void drop(DropTargetDropEvent event) {
         try {
            Transferable tr = event.getTransferable();

            if(tr.isDataFlavorSupported(STRING_FLAVOR)) {
               String strs = (String) tr.getTransferData(STRING_FLAVOR);

               if(strs != null) {
                  addFieldElement(strs);
                  event.dropComplete(true);
               }
            }
         }
         catch(Exception e) {
            ReportLog.print(e, ReportLog.ERROR);
            event.rejectDrop();
         }
      }

      public void dragGestureRecognized(DragGestureEvent e) {
      }

      public void dragDropEnd(DragSourceDropEvent dsde) {
      }

      public void dragEnter(DragSourceDragEvent dsde) {
      }

      public void dragExit(DragSourceEvent dsde) {
      }

      public void dragOver(DragSourceDragEvent dsde) {
      }

      public void dropActionChanged(DragSourceDragEvent dsde) {
      }

      /**
       * Lays out unused keys in colMD order, starting a new row of LEVEL_HEIGHT when the next pane
       * would pass width. With width 300 and three panes 120 wide, the first goes at x 0 and the
       * second at x 130, making the next start 260. Since 260+120 > 300, the third wraps to x 0, y
       * 25, leaving yoffset 1. Only the first pane placed gets the level title, because eleIdx
       * counts only unused keys.
       */
      private void paintFieldElements() {
         this.removeAll();

         int h = 0;
         int level = 0;
         int itemx = 0;
         int itemy = 0;
         int itemw = 0;
         int eleIdx = 0;
         yoffset = 0;

         for(int i = 0; i < colMD.size(); i++) {
            String name = (String) colMD.get(i);
            boolean used = false;

            // A key counts as used when any working flow contains it.
            for(int j = 0; j < sflows.size(); j++) {
               if(((StagedParameterFlow) sflows.get(j)).containsElement(name)) {
                  used = true;
                  break;
               }
            }

            if(!used) {
               FieldElementPane fpane = new FieldElementPane(
                  name, level, eleIdx++, true);

               if(itemx + fpane.getPreferredSize().width > width) {
                  itemx = 0;
                  yoffset++;
               }

               int x = itemx;
               itemy = yoffset * LEVEL_HEIGHT;
               itemx = itemx + fpane.getPreferredSize().width + GAP;

               fpane.setX(x);
               fpane.setY(itemy);
               add(fpane);
               dpanes.add(fpane);
            }
         }

         revalidate();
         repaint();
      }

      /**
       * Also resets dpanes so doLayout places only the panes of the latest rebuild.
       */
      public void removeAll() {
         super.removeAll();
         dpanes = new Vector();
      }

      /**
       * Height covers yoffset+1 rows plus 2 pixels for the separator line, so two rows give 52.
       */
      public Dimension getPreferredSize() {
         return new Dimension(width, (yoffset + 1) * LEVEL_HEIGHT + 2);
      }

      /**
       * Places each child at the x and y stored by paintFieldElements, with its preferred size.
       * Overriding doLayout means the BorderLayout set in the constructor does not place these
       * children.
       */
      public void doLayout() {
         for(int i = 0; i < dpanes.size(); i++) {
            FieldElementPane fpane = (FieldElementPane) dpanes.get(i);

            Dimension prefSize = fpane.getPreferredSize();
            int level = fpane.getLevel();
            fpane.setBounds(fpane.getX(), fpane.getY(),
               prefSize.width, prefSize.height);
         }
      }

      /**
       * Draws the dark line under the last row.
       */
      public void paint(Graphics g) {
         super.paint(g);

         Color c = g.getColor();
         g.setColor(SEPARATOR);
         g.drawLine(0, (yoffset + 1) * LEVEL_HEIGHT,
            width, (yoffset + 1) * LEVEL_HEIGHT);
         g.setColor(c);
      }

      /**
       * width is set by repaintAll and limits each row; yoffset is the index of the last row used,
       * counted from 0.
       */
      private int width;
      private int yoffset;
   }

   /**
    * Narrow strip to the right of the flow columns; dropping an element here starts a new flow.
    */
   class NewStagedFlowPane extends JPanel implements DropTargetListener,
     DragGestureListener, DragSourceListener
   {
      public NewStagedFlowPane() {
         new DropTarget(this, DnDConstants.ACTION_LINK, this);
         this.setBackground(Color.WHITE);
         enableDrop();
      }

      /**
       * Fixed 50 pixels wide, which repaintAll subtracts before splitting the width among flows.
       */
      public Dimension getPreferredSize() {
         return new Dimension(50, 200);
      }

      private void enableDrop() {
         DragSource ds = new DragSource();
         ds.createDefaultDragGestureRecognizer(this,
                 DnDConstants.ACTION_MOVE, this);
      }

      /**
       * Draws a left border, then turns the graphics a quarter turn about the right edge so the
       * hint text runs down the strip. The copy made by create keeps that transform off the
       * Graphics passed in.
       */
      public void paint(Graphics g) {
         super.paint(g);
         Graphics2D g2d = (Graphics2D) g.create();
         Dimension siz = getSize();
         g2d.setColor(SEPARATOR);
         g2d.drawLine(0, 0, 0, getHeight());

         String name = catalog.getString(
            "designer.stagedParameterFlow.addFlow");
         g2d.setFont(LABEL_FONT);
         g2d.setColor(GRAY);
         g2d.translate(siz.width, 0);
         g2d.rotate(Math.PI / 2);
         g2d.drawString(name, 30, siz.width / 2 + 8);
         g2d.dispose();
      }

      // dnd interface
      public void dragEnter(DropTargetDragEvent event) {
         event.acceptDrag(DnDConstants.ACTION_MOVE);
      }

      public void dragOver(DropTargetDragEvent event) {
      }

      public void dropActionChanged(DropTargetDragEvent event) {
      }

      public void dragExit(DropTargetEvent event) {
      }

      public void drop(DropTargetDropEvent event) {
         try {
            Transferable tr = event.getTransferable();

            if(tr.isDataFlavorSupported(STRING_FLAVOR)) {
               String strs = (String) tr.getTransferData(STRING_FLAVOR);

               // This pane is added straight into StagedParameterPane, so its parent is that pane
               // and the cast holds.
               if(strs != null) {
                  ((StagedParameterPane) getParent()).addStagedFlow(strs);
                  event.dropComplete(true);
               }
            }
         }
         catch(Exception e) {
            ReportLog.print(e, ReportLog.ERROR);
            event.rejectDrop();
         }
      }

      public void dragGestureRecognized(DragGestureEvent e) {
      }

      public void dragDropEnd(DragSourceDropEvent dsde) {
      }

      public void dragEnter(DragSourceDragEvent dsde) {
      }

      public void dragExit(DragSourceEvent dsde) {
      }

      public void dragOver(DragSourceDragEvent dsde) {
      }

      public void dropActionChanged(DragSourceDragEvent dsde) {
      }
   }

   /**
    * One column for one working flow: a title, one band per level, and an add-level strip below
    * the last level.
    */
   class StagedParameterFlowPane extends JPanel implements
      DropTargetListener, DragGestureListener, DragSourceListener {

      /**
       * index is the flow's position in sflows when the column was built, shown as the stage
       * number starting at 0.
       */
      private StagedParameterFlowPane(StagedParameterFlow sflow, int index) {
         new DropTarget(this, DnDConstants.ACTION_LINK, this);
         this.sflow = sflow;
         this.index = index;
         setLayout(new BorderLayout(0, 2));
         setBackground(Color.white);
         closeBtn.setBorderGap(0);
         closeBtn.addActionListener(closeListener);
         enableDrop();
      }

      private void enableDrop() {
         DragSource ds = new DragSource();
         ds.createDefaultDragGestureRecognizer(this,
                 DnDConstants.ACTION_MOVE, this);
      }

      private int getPreferredWidth() {
         return this.width;
      }

      private void setPreferredWidth(int width) {
         this.width = width;
      }

      /**
       * Remembers the flow's position first, because removing the element may empty this flow and
       * take it out of sflows; it is put back at the same position so the columns keep their
       * order. The element joins the first level whose bottom edge lies below y, or a new last
       * level if none does. With yoffset [0,1,1], y 60 is under 70 so it joins level 0, y 80 is
       * under 95 so it joins level 1, and y 100 makes level 2.
       */
      private void addFieldElement(String elements, double y) {
         int pos = sflows.indexOf(sflow);
         removeFieldElement(elements);
         boolean addedNew = true;

         for(int i = 0; i < sflow.getLevelCount(); i++) {
            if(y < TITLE_HEIGHT + (i + 1 + yoffset[i + 1]) * LEVEL_HEIGHT) {
               sflow.getLevel(i).addElement(elements);
               addedNew = false;
               break;
            }
         }

         if(addedNew) {
            StagedParameterLevel slevel = new StagedParameterLevel();
            slevel.addElement(elements);
            sflow.addLevel(slevel);
         }

         if(!sflows.contains(sflow)) {
            sflows.add(pos, sflow);
         }

         repaintAll();
      }

      // dnd interface
      public void dragEnter(DropTargetDragEvent event) {
         event.acceptDrag(DnDConstants.ACTION_MOVE);
      }

      public void dragOver(DropTargetDragEvent event) {
      }

      public void dropActionChanged(DropTargetDragEvent event) {
      }

      public void dragExit(DropTargetEvent event) {
      }

      /**
       * Drops above the bottom of the add-level strip go to addFieldElement, and drops below it
       * remove the element from every flow, sending it back to the default row. With two levels
       * and yoffset [0,1,1] that bound is 20+(2+1+1)*25 = 120.
       */
      public void drop(DropTargetDropEvent event) {
         try {
            Transferable tr = event.getTransferable();

            if(tr.isDataFlavorSupported(STRING_FLAVOR)) {
               String elements = (String) tr.getTransferData(STRING_FLAVOR);

               if(elements != null) {
                  Point location = event.getLocation();
                  double y = location.getY();

                  if(y < TITLE_HEIGHT +
                        (sflow.getLevelCount() + 1 +
                        yoffset[sflow.getLevelCount()]) * LEVEL_HEIGHT) {
                     addFieldElement(elements, location.getY());
                  }
                  else {
                     removeFieldElement(elements);
                  }

                  event.dropComplete(true);
               }
            }
         }
         catch(Exception e) {
            ReportLog.print(e, ReportLog.ERROR);
            event.rejectDrop();
         }
      }

      public void dragGestureRecognized(DragGestureEvent e) {
      }

      public void dragDropEnd(DragSourceDropEvent dsde) {
      }

      public void dragEnter(DragSourceDragEvent dsde) {
      }

      public void dragExit(DragSourceEvent dsde) {
      }

      public void dragOver(DragSourceDragEvent dsde) {
      }

      public void dropActionChanged(DragSourceDragEvent dsde) {
      }

      /**
       * Places each level's elements in rows, wrapping when the next pane would pass width; the i
       * > 0 test keeps the first element of a level from wrapping, even when it is wider.
       * yoffset[l+1] adds the rows wrapped in level l to those before it, so level l starts at
       * TITLE_HEIGHT+(l+yoffset[l])*LEVEL_HEIGHT. Two levels where level 0 wraps once give yoffset
       * [0,1,1], level 0 rows at y 20 and 45, and level 1 at y 70.
       */
      public void paintFieldElements() {
         removeAll();
         // The close button is added again after removeAll cleared the children, and doLayout
         // places it.
         this.add(closeBtn);

         int h = 0;
         int itemx = 0;
         int itemy = 0;
         int itemw = 0;
         int eleIdx = 0;
         // One slot more than there are levels; the last slot holds the total wrapped rows that
         // getPreferredSize and paint use.
         yoffset = new int[sflow.getLevelCount() + 1];

         for(int l = 0; l < sflow.getLevelCount(); l++) {
            StagedParameterLevel slevel = sflow.getLevel(l);
            itemx = 0; itemy = 0; itemw = 0; eleIdx = 0;
            int offset = 0;

            for(int i = 0; i < slevel.getElementCount(); i++) {
               String name = slevel.getElement(i);
               FieldElementPane fpane = new FieldElementPane(
                  name, l, eleIdx++, false);

               if(itemx + fpane.getPreferredSize().width > width && i > 0) {
                  itemx = 0;
                  offset++;
               }

               int x = itemx;
               itemy = TITLE_HEIGHT +
                  (l + yoffset[l] + offset) * LEVEL_HEIGHT;
               itemx = itemx + fpane.getPreferredSize().width + GAP;

               fpane.setX(x);
               fpane.setY(itemy);
               add(fpane);
               fpanes.add(fpane);
            }

            yoffset[l + 1] = yoffset[l] + offset;
         }

         revalidate();
         repaint();
      }

      public void removeAll() {
         super.removeAll();
         fpanes = new Vector();
      }

      /**
       * Height is the title plus one band per level, the wrapped rows and the add-level strip: two
       * levels with yoffset [0,1,1] give (2+1+1)*25+20 = 120. yoffset must have been set by
       * paintFieldElements before this runs.
       */
      public Dimension getPreferredSize() {
         return new Dimension(width,
            (sflow.getLevelCount() + 1 +
            yoffset[sflow.getLevelCount()]) * LEVEL_HEIGHT + TITLE_HEIGHT);
      }

      public void doLayout() {
         for(int i = 0; i < fpanes.size(); i++) {
            FieldElementPane fpane = (FieldElementPane) fpanes.get(i);
            Dimension prefSize = fpane.getPreferredSize();
            int l = fpane.getLevel();
            fpane.setBounds(
               fpane.getX(),
               fpane.getY(),
               prefSize.width,
               prefSize.height);
         }

         // Puts the close button in the top-right corner, 15 pixels square.
         closeBtn.setBounds(width - 20, 5, 15, 15);
      }

      /**
       * Draws the stage title, a light line at the bottom edge of each level, and the add-level
       * hint between lines at the top and bottom of the strip after the last level.
       */
      public void paint(Graphics g) {
         super.paint(g);
         int level = sflow.getLevelCount();
         Color c = g.getColor();
         Font f = g.getFont();

         g.setColor(LABEL);
         g.setFont(new Font("Dialog", Font.BOLD, 13));
         g.drawString(catalog.getString("Stage") + " " + index, 5, 15);
         g.setColor(LIGHT_SEPARATOR);
         g.setFont(f);

         for(int i = 0; i < level; i++) {
            g.drawLine(0, TITLE_HEIGHT +
               (i + 1 + yoffset[i + 1]) * LEVEL_HEIGHT,
               width, TITLE_HEIGHT +
               (i + 1 + yoffset[i + 1]) * LEVEL_HEIGHT);
         }

         String name =
            catalog.getString("designer.stagedParameterFlow.addLevel");
         g.setColor(GRAY);
         g.drawString(name, 5, TITLE_HEIGHT +
               (level + yoffset[level]) * LEVEL_HEIGHT + 18);
         g.setColor(LIGHT_SEPARATOR);
         g.drawLine(0, TITLE_HEIGHT +
            (level + yoffset[level]) * LEVEL_HEIGHT,
            width, TITLE_HEIGHT +
            (level + yoffset[level]) * LEVEL_HEIGHT);
         g.drawLine(0, TITLE_HEIGHT +
            (level + yoffset[level] + 1) * LEVEL_HEIGHT,
            width, TITLE_HEIGHT +
            (level + yoffset[level] + 1) * LEVEL_HEIGHT);
         g.setColor(c);
      }

      /**
       * Removing the flow from sflows sends its elements back to the default row on rebuild, and
       * the remaining columns are renumbered since index follows position.
       */
      private ActionListener closeListener = new ActionListener() {
         public void actionPerformed(ActionEvent ev) {
            sflows.remove(sflow);
            repaintAll();
         }
      };

      private int width = 0;
      private int[] yoffset;    // wrapped rows accumulated before each level
      private StagedParameterFlow sflow;
      private int index;
      private Vector fpanes = new Vector();
      private Image closeImg = Tool.getImage(null, "/fendato/sree/web/images/close.gif");
      private ToolButton closeBtn = new ToolButton(closeImg, 0);
   }

   /**
    * One label for a form.name key; a drag from it carries the key to whichever pane it is dropped
    * on.
    */
   class FieldElementPane extends JPanel
      implements DragGestureListener, DragSourceListener, MouseListener
   {

      /**
       * Only the first pane of a level (idx 0) gets a title label: "Default Level:" in the default
       * row when def is true, otherwise the stage-level text with the level number.
       */
      public FieldElementPane(String name, int level, int idx, boolean def) {
         this.name = name;
         this.level = level;
         this.idx = idx;
         this.label = new JLabel(name);
         label.setFont(new Font("Dialog", Font.PLAIN, 11));

         if(idx == 0) {
            String title = def ? catalog.getString("Default Level") + ":" :
               catalog.getString("designer.stageLevel", new Integer(level)) + ":";
            // The title label is made twice: the first measures its preferred size, which the
            // second then takes as its fixed preferred and minimum size.
            rlbl = new JLabel(title);
            Dimension size = rlbl.getPreferredSize();
            rlbl = new JLabel(title);
            rlbl.setPreferredSize(size);
            rlbl.setMinimumSize(size);
            rlbl.setHorizontalAlignment(SwingConstants.LEFT);
            rlbl.setForeground(LABEL);
            add(rlbl, BorderLayout.WEST);
         }

         add(label, BorderLayout.CENTER);
         setBackground(Color.white);
         renderLabel();
         addMouseListener(this);
         enableDrop();
      }

      /**
       * setX/getX and setY/getY hold the position chosen by paintFieldElements, which the parents'
       * doLayout reads back. They override Component's getX and getY, so they return this stored
       * position rather than the current bounds.
       */
      public void setX(int x) {
         this.x = x;
      }

      public int getX() {
         return this.x;
      }

      public void setY(int y) {
         this.y = y;
      }

      public int getY() {
         return this.y;
      }

      public int getLevel() {
         return this.level;
      }

      /**
       * Grays the labels only when dragging is turned off; with the default true they keep their
       * colors.
       */
      private void renderLabel() {
         if(!dragable) {
            label.setForeground(GRAY);

            if(rlbl != null) {
               rlbl.setForeground(GRAY);
            }
         }
      }

      public void setDragable(boolean b) {
         dragable = b;
         renderLabel();
      }

      private void enableDrop() {
         DragSource ds = new DragSource();
         ds.createDefaultDragGestureRecognizer(this,
                 DnDConstants.ACTION_MOVE, this);
      }

      // dnd interface
      public void dragEnter(DropTargetDragEvent event) {
         event.acceptDrag(DnDConstants.ACTION_MOVE);
      }

      public void dragOver(DropTargetDragEvent event) {
      }

      public void dropActionChanged(DropTargetDragEvent event) {
      }

      public void dragExit(DropTargetEvent event) {
      }

      /**
       * Starts a drag only when dragable, carrying the name through StringTransferable.
       */
      public void dragGestureRecognized(DragGestureEvent e) {
         if(dragable) {
            StringTransferable tr = new StringTransferable(name);
            e.startDrag(DragSource.DefaultCopyDrop, tr, this);
         }
      }

      public void dragDropEnd(DragSourceDropEvent dsde) {
      }

      public void dragEnter(DragSourceDragEvent dsde) {
      }

      public void dragExit(DragSourceEvent dsde) {
      }

      public void dragOver(DragSourceDragEvent dsde) {
      }

      public void dropActionChanged(DragSourceDragEvent dsde) {
      }

      // mouse listener
      public void mouseClicked(MouseEvent e) {
      }

      /**
       * Shows the element's binding in the info field while the mouse is over it; leaving clears
       * it.
       */
      public void mouseEntered(MouseEvent e) {
         showToolTip(name);
      }

      public void mouseExited(MouseEvent e) {
         showToolTip(null);
      }

      public void mousePressed(MouseEvent e) {
      }

      public void mouseReleased(MouseEvent e) {
      }

      private JLabel rlbl = null;
      private JLabel label;
      private String name;
      private int level;
      private int idx;
      private int x;
      private int y;
      private boolean dragable = true;
   }

   /**
    * Carries a single string in STRING_FLAVOR; asking for any other flavor throws
    * UnsupportedFlavorException.
    */
   class StringTransferable implements Transferable {
      public StringTransferable(String value) {
         this.value = value;
      }

      public DataFlavor[] getTransferDataFlavors() {
         return new DataFlavor[] { STRING_FLAVOR };
      }

      public boolean isDataFlavorSupported(DataFlavor flavor) {
         return flavor.equals(STRING_FLAVOR);
      }

      public Object getTransferData(DataFlavor flavor) throws
         UnsupportedFlavorException, IOException
      {
         if(!isDataFlavorSupported(flavor)) {
            throw new UnsupportedFlavorException(flavor);
         }

         return value;
      }

      private String value;
   }

   private static final Color GRAY = new Color(0.66f, 0.66f, 0.66f);
   private static final Color SEPARATOR = new Color(0.33f, 0.33f, 0.33f);
   private static final Color LIGHT_SEPARATOR = new Color(0.66f, 0.66f, 0.66f);
   private static final Color LABEL = new Color(57, 93, 115);
   /**
    * Flavor for String objects shared by the drag source and all drop targets, which compare it
    * with equals.
    */
   private static final DataFlavor STRING_FLAVOR = new DataFlavor(
      String.class, "String");
   /**
    * Pixel height of one element row; TITLE_HEIGHT is the stage title strip and GAP the horizontal
    * space between element panes.
    */
   private static final int LEVEL_HEIGHT = 25;
   private static final int TITLE_HEIGHT = 20;
   private static final int GAP = 10;

   private static final Font LABEL_FONT = new Font("Dialog", Font.PLAIN, 14);

   private Catalog catalog = Catalog.getCatalog();
   private ParameterSheet psheet = null;
   private StagedParameterPane stagedPane = null;
   /**
    * Set only by update and never reset, so Apply followed by Cancel still makes show return true.
    */
   private boolean changed = false;
   /**
    * Working list of flows that every pane edits, and that only update copies into the sheet.
    */
   private Vector sflows = new Vector();
   private Vector dpanes = new Vector();
   /**
    * Keys of all field elements in first-seen order, without duplicates.
    */
   private Vector colMD = new Vector();
   /**
    * Maps each key to its element for the binding tooltip.
    */
   private Hashtable fields = new Hashtable();
   private JButton clearB = new JButton(catalog.getString("Clear"));
   private JButton okB = new JButton(catalog.getString("OK"));
   private JButton closeB = new JButton(catalog.getString("Cancel"));
   private JButton applyB = new JButton(catalog.getString("Apply"));
   private JTextField infoTF = new JTextField(40);
}
