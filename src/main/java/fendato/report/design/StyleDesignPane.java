/*
 * Provides the layout-editing design view for style sheets: a pane whose pages keep a page layout
 * of rectangular areas and shapes, cache each area's pixel frame, and let the user draw, resize,
 * reorder and remove areas, pick shapes, set orientation and drop elements into fixed areas. The
 * pane routes report edits to the StyleSheet captured in print, while each StyleDesignPage holds
 * its own PageLayout, frame cache and selected frame. Every change to a layout goes through
 * setPageLayout, which rebuilds the frames and writes the layout back to the sheet. Area
 * reordering is a blocking handshake: orderAreas(true) waits on the pane's monitor until
 * processMouseClicked has visited every frame or orderAreas(false) ends it.
 */
package fendato.report.design;

import fendato.report.EditRegionElement;
import fendato.report.FixedContainer;
import fendato.report.MetaReport;
import fendato.report.PageArea;
import fendato.report.PageLayout;
import fendato.report.PageLayoutElement;
import fendato.report.PainterElement;
import fendato.report.Position;
import fendato.report.ReportElement;
import fendato.report.ReportSheet;
import fendato.report.SectionBand;
import fendato.report.Size;
import fendato.report.StyleConstants;
import fendato.report.StylePage;
import fendato.report.StyleSheet;
import fendato.report.internal.BaseElement;
import fendato.report.internal.Common;
import fendato.report.internal.PageLayoutElementDef;
import fendato.report.internal.SectionElementDef;
import fendato.report.internal.SectionPaintable;
import fendato.report.internal.Util;
import fendato.util.Catalog;
import fendato.util.Tool;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.BitSet;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;

public class StyleDesignPane extends DesignPane implements StyleDesignView {
   /**
    * Update ReportSheet info.
    * @param reportSheet the ReportSheet instance.
    */
   public void print(ReportSheet reportSheet) {
      // Keep a StyleSheet-typed reference before the superclass prints, because the page layout
      // calls made while printing go through xsheet.
      xsheet = (StyleSheet) reportSheet;
      super.print(reportSheet);
   }

   /**
    * Get the index of the current selected frame.
    */
   public int getCurrentFrame() {
      // Returns -1 when no page is current, the same value a page uses for "no frame selected".
      return currPage != null ? ((StyleDesignPage) currPage).getCurrentFrame() : -1;
   }

   /**
    * Set the enable/disable status of the menu items on the fly.
    */
   protected void setEnabled() {
      // Cut and Properties depend on the mode: outside layout editing a selected element counts,
      // inside it a selected frame or shape on the current page counts.
      boolean cur = getCurrent() != null;
      boolean frame = currPage != null &&
         ((StyleDesignPage) currPage).getCurrentFrame() >= 0;
      boolean shape = currPage != null &&
         ((StyleDesignPage) currPage).getCurrentShape() != null;
      // An EditRegionElement only enables Properties when the sheet is a MetaReport.
      boolean cur2 = cur && (sheet instanceof MetaReport ||
         !(getCurrent() instanceof EditRegionElement));

      cutM.setEnabled(!editLayout && cur ||
                      editLayout && currPage != null && (frame || shape));
      propertyM.setEnabled(!editLayout && (cur2 || shape) ||
                           editLayout && currPage != null && (frame || shape));

      super.setEnabled();
   }

   /**
    * Set number of columns.
    */
   public void setColumns(int cols) {
      // When the page has elements, its first element is passed along with the column count;
      // otherwise only the count is set.
      if (currPage != null && currPage.getElementCount() > 0) {
         xsheet.setPageColumns(cols, currPage.getElement(0));
      } else {
         xsheet.setPageColumns(cols);
      }

      reprint(currPage != null && currPage.getElementCount() > 0 ?
         (BaseElement) currPage.getElement(0) : null);
   }

   // add element to component list
   protected void addElement(ReportElement elem) {
      // With nothing selected the new element is appended; otherwise it goes in front of the
      // selection.
      if(current == null) {
         xsheet.addElement(elem);
      }
      else if(current.getParent() instanceof SectionBand) {
	 DesignPage page = getCurrentPage();
	 SectionPaintable sec = (SectionPaintable) page.bandmap.get(current.getParent());
	 ReportElement sele = sec == null ? null : sec.getElement();

	 if(sele instanceof SectionElementDef) {
	    xsheet.insertElement(xsheet.getElementIndex(sele), elem);
	 }
      }
      else {
	 xsheet.insertElement(xsheet.getElementIndex(current), elem);
      }
   }

   // remove element from component list
   protected void removeElement(ReportElement elem) {
      int pos = 0;
      // The element is looked up in the body first, then the header, then the footer; pos records
      // which list it left (0 body, 256 header, 512 footer) so undo can put it back in the same
      // list.
      int index = xsheet.getElementIndex(elem);

      if(index >= 0) {
	 xsheet.removeElement(index);
      }
      else {
	 index = sheet.getHeaderElementIndex(elem);
	 if(index >= 0) {
	    sheet.removeHeaderElement(index);
	    pos = 256;
	 }
	 else {
	    index = sheet.getFooterElementIndex(elem);

	    if(index >= 0) {
	       sheet.removeFooterElement(index);
	       pos = 512;
	    }
	 }
      }

      // Undo is recorded only when one of the three lookups found the element.
      if(index >= 0) {
	 undoMgr.undoRemove(index, elem, pos);
      }
   }

   /**
    * Set if in edit layout mode.
    */
   public void setEditLayout(boolean edit) {
      boolean oldedit = editLayout;

      // Leaving layout mode ends any area ordering in progress, clears every page's frame
      // selection, and rebuilds each page's frames from its style page's own layout.
      if(!edit) {
	 if(ordering >= 0) {
	    orderAreas(false);
	 }

	 for(int i = 0; i < pages.size(); i++) {
	    ((StyleDesignPage) pages.elementAt(i)).setCurrentFrame(-1);
	 }

	 // recalculate all frames (of each page)
	 for(int i = 0; i < pages.size(); i++) {
	    ((StyleDesignPage) pages.elementAt(i)).resetFrame();
	 }
      }

      // Forget the last edited area id if the sheet no longer has a layout under it, so
      // re-entering starts on the page's own layout.
      if(lastAreaId != null && xsheet.getPageLayout(lastAreaId) == null) {
	 lastAreaId = null;
      }

      if(edit) {
	 setEditLayout(lastAreaId);
      }
      else if(editLayout && lastAreaId != null) {
	 PageLayout pagelayout = xsheet.getPageLayout(lastAreaId);

	 if(pagelayout != null && pagelayout.isEmpty()) {
	    xsheet.setPageLayout(null, lastAreaId);
	 }
      }

      super.setEditLayout(edit);

      // Reprint only on a real transition from editing to not editing.
      if(!edit && edit != oldedit) {
	 reprint(null);
      }
   }

   /**
    * Set if in edit layout mode.
    * @param id id of regions.
    */
   public void setEditLayout(String id) {
      // Switching to a different area id drops the resizer and shape selection, which belong to
      // the previous layout.
      editLayout = true;

      if(id != null && !id.equals(lastAreaId)) {
	 resizer = null;
	 currShape = null;
      }

      lastAreaId = id;

      for(int i = 0; i < pages.size(); i++) {
	 ((StyleDesignPage) pages.elementAt(i)).setEditLayout(id);
      }

      repaint(40);
   }

   /**
    * Deletes current selected element and keeps the information
    * in the clipboard.
    */
   public void cut(boolean edit) {
      // In layout mode a selected frame is removed from its page's layout, and orderAreas(false)
      // resets any ordering run since frame indices have changed.
      if(editLayout && currPage != null &&
	 ((StyleDesignPage) currPage).getCurrentFrame() >= 0) {
	 ((StyleDesignPage) currPage).removeArea(
	    ((StyleDesignPage) currPage).getCurrentFrame());
	 orderAreas(false);
      }

      super.cut(edit);
   }

   /**
    * Check if currently ordering areas.
    */
   public boolean isOrderingArea() {
      return ordering != -1;
   }

   /**
    * Order areas.
    * @param start true if ordering starts false if ordering ends.
    */
   public void orderAreas(boolean start) {
      // Ending: resets ordering to -1 under the pane's monitor and wakes the thread blocked in the
      // start branch.
      if(!start) {
	 currPage.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

	 synchronized(this) {
	    ordering = -1;
	    notifyAll();
	 }
	 DesignRuntime.getRuntime().setEnabled();
      }
      else if(editLayout && currPage != null && ordering != 0) {
	 currPage.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	 ordering = 0;
	 DesignRuntime.getRuntime().setEnabled();

	 // Blocks until ordering drops below 0, so this must run on a thread other than the one
	 // delivering the mouse clicks that finish the ordering; exceptions from wait are ignored and
	 // the loop simply re-checks.
	 synchronized(this) {
	    while(ordering >= 0) {
	       try {
		  wait();
	       }
	       catch(Exception ex) {}
	    }
	 }

	 // After the user has reordered the areas, the page is reprinted from its first element.
	 reprint((BaseElement) currPage.getElement(0));
      }
   }

   /**
    * Pages of this pane are StyleDesignPage instances, which is what the casts on currPage and
    * pages rely on.
    */
   protected DesignPage newDesignPage(int numCol, double pgwid, double pght,
				      int printing) {
      return new StyleDesignPage(numCol, pgwid, pght, printing);
   }

   /**
    * One design page; its pagelayout, pageframes, nonflow and currFrame must stay in step, which
    * createFrames does each time the layout changes.
    */
   public class StyleDesignPage extends DesignPage {
      public StyleDesignPage(int numCol, double pgwid, double pght, int printing) {
	 super(numCol, pgwid, pght, printing);

	 Catalog catalog = Catalog.getCatalog();

	 // Builds the orientation popup shown on a right click in layout mode when nothing is
	 // selected; the button group keeps exactly one item selected.
	 popupmenu = new JPopupMenu(catalog.getString("Orientation"));
	 portraitM = new JRadioButtonMenuItem(catalog.getString("Portrait"));
	 landscapeM = new JRadioButtonMenuItem(catalog.getString("Landscape"));
	 defaultM = new JRadioButtonMenuItem(catalog.getString("Default Orientation"));

	 popupmenu.add(portraitM);
	 popupmenu.add(landscapeM);
	 popupmenu.add(defaultM);

	 ButtonGroup group = new ButtonGroup();
	 group.add(portraitM);
	 group.add(landscapeM);
	 group.add(defaultM);

	 portraitM.addActionListener(orientListener);
	 landscapeM.addActionListener(orientListener);
	 defaultM.addActionListener(orientListener);
      }

      public void refresh() {
	 super.refresh();

	 StylePage page = getStylePage();
	 // While editing a named area layout, the page shows that layout from the sheet instead of its
	 // style page's own layout.
	 pagelayout = editID != null ? xsheet.getPageLayout(editID) :
            page.getPageLayout();

	 // recalculate pageframes
	 createFrames();
      }

      // set layout to edit
      public void setEditLayout(String edit) {
	 this.editID = edit;

	 // Without an id, the page edits the layout held by its leading PageLayoutElement, if it has
	 // one.
	 if(editID == null) {
	    if(getElementCount() > 0 &&
	       getElement(0) instanceof PageLayoutElement) {
	       pagelayout = ((PageLayoutElement) getElement(0)).getPageLayout();
	    }
	    else {
	       pagelayout = null;
	    }
	 }
	 else {
	    pagelayout = xsheet.getPageLayout(edit);

	    // A named layout that does not exist yet is created empty and registered right away, so
	    // edits have a target in the sheet.
	    if(pagelayout == null) {
	       pagelayout = new PageLayout();
	       xsheet.setPageLayout(pagelayout, edit);
	    }
	 }

	 createFrames();
      }

      // set current pagelayout
      public void setPageLayout(PageLayout pl) {
	 // An empty layout is treated as no layout, so it is neither stored nor given an element.
	 if(pl != null && pl.isEmpty()) {
	    pl = null;
	 }

	 pagelayout = pl; // don't clone it since we undo it's contents

	 createFrames();

	 // A named layout is written back to the sheet under editID; a page layout lives in a
	 // PageLayoutElementDef kept at position 0 of the page.
	 if(pagelayout != null) {
	    if(editID != null) {
	       if(pagelayout.isEmpty()) {
		  xsheet.setPageLayout(null, editID);
	       }
	       else {
		  xsheet.setPageLayout(pagelayout, editID);
	       }
	    }
	    else {
	       if(getElementCount() == 0 ||
		  !(getElement(0) instanceof PageLayoutElement)) {
		  // The new element gets a unique id and is inserted in the sheet before the first page
		  // element not inside a FixedContainer, or appended if every element is fixed.
		  PageLayoutElementDef elem = new PageLayoutElementDef(sheet, pagelayout);
		  makeIDUnique(elem);

		  boolean found = false;

		  for(int i = 0; i < getElementCount(); i++) {
		     BaseElement elem2 = (BaseElement) getElement(i);

		     if(!(elem2.getParent() instanceof FixedContainer)) {
			xsheet.insertElement(xsheet.getElementIndex(elem2), elem);
			found = true;
			break;
		     }
		  }

		  if(!found) {
		     xsheet.addElement(elem);
		  }

		  elemlist.insertElementAt(elem, 0);
	       }
	       else {
		  ((PageLayoutElement) getElement(0)).setPageLayout(pagelayout);
	       }
	    }
	 }
	 else {
	    // With no layout left, the leading layout element is removed from both the sheet and the
	    // page list.
	    if(getElementCount() > 0 && getElement(0) instanceof PageLayoutElement) {
	       xsheet.removeElement(xsheet.getElementIndex(getElement(0)));
	       elemlist.removeElementAt(0);
	    }
	 }

	 reprint((BaseElement) getElement(0));
      }

      // remove an area
      public void removeArea(int index) {
	 // Copies every area except the one at index into a shorter array; e.g. areas A,B,C with index
	 // 1 give A,C.
	 PageArea[] areas = pagelayout.getPageAreas();
	 PageArea[] narea = new PageArea[areas.length - 1];

	 for(int i = 0; i < narea.length; i++) {
	    if(i < index) {
	       narea[i] = areas[i];
	    }
	    else if(i >= index) {
	       narea[i] = areas[i + 1];
	    }
	 }

	 // The selection is cleared first because the removed index may have been the selected one.
	 currFrame = -1;
	 pagelayout.setPageAreas(narea);
	 setPageLayout(pagelayout);
	 StyleDesignPane.this.setEnabled();
	 repaint(40);
      }

      // insert an area
      public void insertArea(PageArea area) {
	 // small area created by mistake?
	 if(area.getWidth() < 0.2 && area.getHeight() < 0.2) {
	    return;
	 }

	 if(pagelayout == null) {
	    pagelayout = new PageLayout();
	 }

	 PageArea[] areas = pagelayout.getPageAreas();
	 // Sized from pageframes, which createFrames keeps at the same length as the layout's areas;
	 // the new area is appended and becomes the selected frame.
	 PageArea[] narea = new PageArea[pageframes.length + 1];

	 if(areas != null) {
	    System.arraycopy(areas, 0, narea, 0, areas.length);
	 }

	 narea[narea.length - 1] = area;
	 currFrame = narea.length - 1;
	 pagelayout.setPageAreas(narea);
	 setPageLayout(pagelayout);
	 StyleDesignPane.this.setEnabled();
	 repaint(40);
      }

      /**
       * Remove a shape.
       */
      public boolean removeShape(PageLayout.Shape shape) {
	 // The superclass gets the first chance to remove the shape; only when it declines is the
	 // layout's shape list searched.
	 if(super.removeShape(shape)) {
	    return true;
	 }

	 if(pagelayout == null) {
	    return false;
	 }

	 PageLayout.Shape[] oshapes = pagelayout.getShapes();

	 if(oshapes == null || oshapes.length == 0) {
	    return false;
	 }

	 // Undo is recorded before the shape array is replaced.
	 undoMgr.undoPageLayout(this, editID, pagelayout);

	 PageLayout.Shape[] nshapes = new PageLayout.Shape[oshapes.length - 1];

	 // Shapes are matched by reference, not equals.
	 for(int i = 0, idx = 0; i < oshapes.length; i++) {
	    if(oshapes[i] != shape) {
	       nshapes[idx++] = oshapes[i];
	    }
	 }

	 currShape = null;
	 pagelayout.setShapes(nshapes);
	 setPageLayout(pagelayout);
	 StyleDesignPane.this.setEnabled();
	 repaint(40);
	 fireEvent();
	 return true;
      }

      /**
       * Insert a shape.
       */
      public void insertShape(PageLayout.Shape shape) {
	 // The shape is appended last, so it comes after earlier shapes in the array that click
	 // handling searches.
	 if(pagelayout == null) {
	    pagelayout = new PageLayout();
	 }

	 PageLayout.Shape oshapes[] = pagelayout.getShapes();
	 PageLayout.Shape nshapes[] =
	    new PageLayout.Shape[(oshapes == null ? 0 : oshapes.length) + 1];

	 if(oshapes != null) {
	    System.arraycopy(oshapes, 0, nshapes, 0, oshapes.length);
	 }

	 nshapes[nshapes.length - 1] = shape;
	 pagelayout.setShapes(nshapes);
	 setPageLayout(pagelayout);
	 StyleDesignPane.this.setEnabled();
	 repaint(40);
      }

      /**
       * Get the bounds of current selected frame.
       */
      public Rectangle getCurrentFrameBounds() {
	 // Returns null when nothing is selected or the index no longer fits the cached frames.
	 return pageframes != null && currFrame >= 0 &&
	    currFrame < pageframes.length ? pageframes[currFrame] : null;
      }

      /**
       * Get the index of the current selected frame.
       */
      public int getCurrentFrame() {
	 return currFrame;
      }

      /**
       * Set the index of the current selected frame.
       */
      public void setCurrentFrame(int frame) {
	 this.currFrame = frame;
      }

      /**
       * Returns the popup menu.
       */
      public JPopupMenu getPopupMenu(ReportElement elem, Point p) {
	 // In layout mode with neither a shape nor a frame selected, the orientation menu replaces the
	 // normal popup; null orientation selects Default, 0 Landscape, anything else Portrait.
	 if(editLayout && !hasCurrentShape() && currFrame < 0) {
	    if(pagelayout == null || pagelayout.getOrientation() == null) {
	       defaultM.setSelected(true);
	    }
	    else if (pagelayout.getOrientation().intValue() == 0) {
	       landscapeM.setSelected(true);
	    }
	    else {
	       portraitM.setSelected(true);
	    }

	    return popupmenu;
	 }

	 return super.getPopupMenu(elem, p);
      }

      /**
       * Show layout property.
       */
      public void showLayoutProperty() {
	 // A selected frame opens the area dialog; undo is recorded before it is shown, and on apply
	 // that frame is recomputed from the edited area and all frames rebuilt.
	 if(currFrame >= 0) {
	    AreaProperty dlg = new AreaProperty(StyleDesignPane.this);
	    PageArea[] pageareas = pagelayout.getPageAreas();

	    dlg.setElement(pageareas[currFrame]);
	    undoMgr.undoPageLayout(this, editID, pagelayout);
	    dlg.setActionListener(new ActionListener() {
	       public void actionPerformed(ActionEvent evt) {
		  pageframes[currFrame] =
		     pageareas[currFrame].getBounds(printBox);
		  createFrames();
		  StyleDesignPane.this.repaint(40);
		  reprint((BaseElement) getElement(0));
	       }
	    });

	    Tool.show(dlg);
	 }
	 else {
	    super.showLayoutProperty();
	 }
      }

      /**
       * Test if element is drawing in.
       */
      protected boolean isDrawing() {
	 // Ordering areas counts as drawing, the same as drawing an area or a shape.
	 return drawingArea || drawingShape != null || ordering >= 0;
      }

      // once pagelayout changed, recreate pageframes
      private void createFrames() {
	 // Rebuilds one pixel rectangle per area from the print box, and sets bit i of nonflow for
	 // each area that is not flow.
	 if(pagelayout == null || pagelayout.getPageAreas() == null) {
	    pageframes = new Rectangle[0];
	 }
	 else {
	    PageArea[] areas = pagelayout.getPageAreas();
	    pageframes = new Rectangle[areas.length];

	    for(int i = 0; i < pageframes.length; i++) {
	       pageframes[i] = areas[i].getBounds(printBox);

	       if(areas[i].isFlow()) {
		  nonflow.clear(i);
	       }
	       else {
		  nonflow.set(i);
	       }
	    }
	 }

	 // In layout mode the layout is printed into the page's style page so the edited areas are
	 // shown.
	 if(pagelayout != null && editLayout) {
	    StylePage page = getStylePage();

	    pagelayout.print(page);
	 }

	 // protect against shrinking of pageframes
	 currFrame = Math.min(currFrame, pageframes.length - 1);
      }

      public void resetFrame() {
	 // Discards any area layout being edited and goes back to the style page's own layout.
	 pagelayout = getStylePage().getPageLayout();
	 createFrames();
      }

      public void setCurrent(ReportElement cur) {
	 // Only elements placed in a fixed container that is not a section band select a frame, namely
	 // the area that owns that container.
	 boolean fixed = cur != null &&
	    cur.getParent() instanceof FixedContainer &&
	    !(cur.getParent() instanceof SectionBand) ;

	 if(!fixed) {
	    currFrame = -1;
	 }
	 else {
	    currFrame = getNonFlowFrame((BaseElement) cur);
	 }

	 super.setCurrent(cur);
      }

      // paint layout grid
      protected void paintLayoutBorders(Graphics g) {
	 // Frames are black while editing the layout and light gray otherwise.
	 Color color = editLayout ? Color.black : Color.lightGray;
	 PageArea[] areas = pagelayout != null ?
	    pagelayout.getPageAreas() : null;

	 for(int i = 0; i < pageframes.length; i++) {
	    // The selected frame gets a shadow box only if it is a fixed area; every other frame is
	    // drawn dashed.
	    boolean nf = (currFrame == i && nonflow.get(i));
	    Color bc = areas[i].getBorderColor() == null ? Color.black :
	      areas[i].getBorderColor();

	    if(nf) {
	      g.setColor(color);
	      Common.drawShadowBox(g, new Rectangle(adjust(pageframes[i].x),
		 adjust(pageframes[i].y), adjust(pageframes[i].width),
		 adjust(pageframes[i].height)));
	    }
	    else {
	      g.setColor(color);
	      Common.drawRect(g, adjust(pageframes[i].x), adjust(pageframes[i].y),
			      adjust(pageframes[i].width),
			      adjust(pageframes[i].height), StyleConstants.DASH_LINE);
	    }

	    // While editing, each frame is labelled with its 1-based index, which is the order that
	    // area ordering sets.
	    if(editLayout) {
	       g.drawString(Integer.toString(i + 1),
			    adjust(pageframes[i].x + 5), adjust(pageframes[i].y + 16));
	    }

	    // Areas with a nonzero border also get their own border style and color drawn over the
	    // outline.
	    if(editLayout && (areas == null || areas[i].getBorder() != 0)) {
		g.setColor(bc == null ? Color.black : bc);
	       Common.drawRect(g, adjust(pageframes[i].x),
			       adjust(pageframes[i].y),
			       adjust(pageframes[i].width),
			       adjust(pageframes[i].height), areas[i].getBorder());
	    }
	 }

	 if(editLayout) {
	    // An area being drawn is shown as a dotted box with resize handles; otherwise the selected
	    // frame gets the handles.
	    if(drawingArea && areaBox != null) {
	       Common.drawRect(g, adjust(areaBox.x), adjust(areaBox.y),
			       adjust(areaBox.width), adjust(areaBox.height),
                               StyleConstants.DOT_LINE);
	       paintResizeBox(g, areaBox);
	    }
	    else if(currFrame >= 0 && currFrame < pageframes.length) {
	       paintResizeBox(g, pageframes[currFrame]);
	    }
	 }
      }

      // position cursor
      public void positionCursor() {
	 // Only the page that is current places a cursor.
	 if(currPage != this) {
	    return;
	 }

	 Rectangle bound = null;

	 // use the first flow frame as the bounds
	 if(target == 0 && pageframes.length > 0) {
	    for(int i = 0; i < pageframes.length; i++) {
	       if(!nonflow.get(i)) {
		  bound = pageframes[i];
		  break;
	       }
	    }
	 }

	 if(bound == null) {
	    bound = getPrintBounds();
	 }

	 // The cursor is a 1-pixel-wide rectangle, 12 pixels tall when there is no line height to
	 // copy.
	 cursor = null;

	 if(current != null) {
	    BaseElement last = (BaseElement)
	       getPrevElement(current);
	    Vector vmap;
	    Rectangle bounds;

	    // An edit region entered for editing puts the cursor below its last painted box if it has
	    // children, or at that box's top-left if empty.
	    if(current instanceof EditRegionElement && forceEditRegion) {
	       vmap = (Vector) elemmap.get(current);

	       if(vmap != null && vmap.size() > 0) {
		  bounds = (Rectangle) vmap.elementAt(vmap.size() - 1);
		  if(((EditRegionElement) current).getElementCount() > 0) {
		    cursor = new Rectangle(bounds.x, bounds.y + bounds.height, 1, 12);
		  }
		  else {
		    cursor = new Rectangle(bounds.x, bounds.y, 1, 12);
		  }
	       }
	    }
	    else if(last == null) {
	       cursor = new Rectangle(bound.x, bound.y, 1, 12);
	    }
	    else if(!last.isLastOnLine()) {
	       vmap = (Vector) elemmap.get(last);

	       if(vmap != null && vmap.size() > 0) {
		  bounds = (Rectangle) vmap.elementAt(vmap.size() - 1);
		  cursor = new Rectangle(
		     bounds.x + bounds.width, bounds.y, 1, bounds.height);
	       }
	    }

	    // possible current element resides at last element
	    // or lastline
	    if(cursor == null || cursor.x + 36 > bound.x + bound.width) {
	       // intersection of line & element
	       bounds = getElementBounds((BaseElement) current);

	       if(bounds != null) {
		  // position should be relative to current element
		  if(current instanceof PainterElement) {
		     // A painter anchored vertically puts the cursor at the left of the bounds, shifted up
		     // from the element by anchor.y scaled by 72.
		     Position anchor = ((PainterElement) current).getAnchor();

		     if(anchor != null && anchor.y >= 0) {
			cursor = new Rectangle(bound.x,
			   (int) (bounds.y - anchor.y * 72), 1,
			   bounds.height);
		     }
		  }

		  if(cursor == null) {
		     cursor = new Rectangle(bounds.x - 1, bounds.y, 1,
					    bounds.height);
		  }
	       }
	    }
	 }

	 // position cursor at the beginning of last element
	 if(cursor == null && current == null) {
	    BaseElement last = (BaseElement) getPrevElement(null);

	    if(last != null && !(last instanceof PageLayoutElement)) {
	       Vector vmap = (Vector) elemmap.get(last);
	       Rectangle bounds = null;

	       if(vmap != null) {
		  bounds = (Rectangle) vmap.elementAt(vmap.size() - 1);

		  if(last.isLastOnLine() ||
		     bounds.x + bounds.width + 36 >= bound.x + bound.width) {
		     Rectangle bounds2 =
		       last.getFrame() == null ? bound : last.getFrame();
		     cursor = new Rectangle(bounds2.x, bounds.y + bounds.height,
					    1, 12);
		  }
		  else {
		     cursor = new Rectangle(bounds.x + bounds.width,
			bounds.y, 1, bounds.height);
		  }
	       }
	    }
	 }

	 // position cursor at beginning of the page or layout
	 if(cursor == null) {
	    ReportElement last = getPrevElement(null);

	    // An empty page, or one holding only its layout element, gets the cursor at the top-left
	    // of the bounds.
	    if(last == null || last instanceof PageLayoutElement) {
	       cursor = new Rectangle(bound.x, bound.y, 1, 12);
	    }
	 }
      }

      // check if current frame is flow or not
      public boolean isCurrentFixedFrame() {
	 // True only on the current page with a fixed area selected.
	 return currPage == this && currFrame >= 0 && nonflow.get(currFrame);
      }

      // return the rectangle in mouse point
      protected Rectangle locateFrame(int x, int y) {
	 // Returns the first frame in index order containing the point, unlike findFrame, which picks
	 // the innermost.
	 if(pageframes != null) {
	    for(int i = 0; i < pageframes.length; i++) {
	       if(pageframes[i].contains(x, y)) {
		  return pageframes[i];
	       }
	    }
	 }

	 return null;
      }

      // process mouse moved
      protected void processMouseMoved(MouseEvent e) {
	 Rectangle rect = null;

	 // current frame is always the one which is moved or resized
	 if(editLayout && ordering < 0) {
	    if(currFrame >= 0) {
	       rect = pageframes[currFrame];
	    }
	 }

	 checkResizeCursor(rect, e);
      }

      // process mouse dragged
      protected void processMouseDragged(MouseEvent e) {
      }

      // test if a hit point is inside any of the
      // non-flow frames
      protected boolean isInFixedFrame(int x, int y) {
	 // Uses the innermost frame, so a flow frame nested in a fixed one wins.
	 int frame = findFrame(x, y);

	 return frame >= 0 && nonflow.get(frame);
      }

      protected void processMouseClicked(MouseEvent e) {
	 int mx = realX(e.getX());
	 int my = realY(e.getY());
	 int frame = findFrame(mx, my); // -1, id not found

	 // Ordering: the clicked frame is swapped into slot ordering in both pageframes and the areas.
	 // E.g. frames A,B,C: click C gives C,B,A (ordering 1); click A gives C,A,B (ordering 2);
	 // click B needs no swap and ordering reaches 3, which ends the run.
	 if(editLayout && frame >= 0 && ordering >= 0) {
	    if(ordering == 0) {
	       // A single undo step is recorded at the first click, covering the whole reordering.
	       undoMgr.undoPageLayout(this, editID, pagelayout);
	    }

	    if(ordering != frame && ordering < pageframes.length) {
	       PageArea[] pgarr = pagelayout.getPageAreas();
	       Rectangle tmp = pageframes[frame];
	       PageArea tmparea = pgarr[frame];

	       pageframes[frame] = pageframes[ordering];
	       pgarr[frame] = pgarr[ordering];
	       pageframes[ordering] = tmp;
	       pgarr[ordering] = tmparea;
	    }

	    ordering++;

	    // After the last slot, ordering returns to -1 under the pane's monitor and the waiting
	    // orderAreas call is woken.
	    if(ordering >= pageframes.length) {
	       synchronized(StyleDesignPane.this) {
		  ordering = -1;
		  StyleDesignPane.this.notifyAll();
	       }

	       setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	    }

	    repaint(40);
	 }

	 if(current == null || editLayout) {
	    if(editLayout && pagelayout != null) {
	       // test current shape
	       PageLayout.Shape[] shapes = pagelayout.getShapes() == null ?
		  new PageLayout.Shape[0] : pagelayout.getShapes();
	       int s = 0;

	       // find the current shape to start with
	       if(currShape != null) {
		  for(int i = 0; i < shapes.length; i++) {
		     if(shapes[i] == currShape) {
			s = i + 1;
			break;
		     }
		  }
	       }

	       currShape = null;

	       // find the clicked new shape
	       for(int i = s; i < shapes.length; i++) {
		  if(shapes[i].contains(mx, my)) {
		     currShape = shapes[i];
		     current = null;
		     currFrame = -1;
		     break;
		  }
	       }

	       // try to start at the beginning if there's still none found
	       if(currShape == null && s > 0) {
		  for(int i = 0; i < s; i++) {
		     if(shapes[i].contains(mx, my)) {
			currShape = shapes[i];
			current = null;
			currFrame = -1;
			break;
		     }
		  }
	       }
	    }

	    // The clicked frame is selected unless a shape is selected that does not fully enclose it;
	    // outside layout mode only fixed frames are selectable; a shape enclosing the frame yields
	    // to it.
	    if(!(currShape != null && (frame < 0 ||
		  !currShape.contains(pageframes[frame]))) &&
	       (editLayout || (frame >= 0 && nonflow.get(frame)))) {
	       currFrame = frame;

	       if(frame >= 0) {
		  currShape = null;
	       }
	    }

	    // update the resize cursor, double-click opens the properties
	    if(editLayout && (currFrame >= 0 || currShape != null)) {
	       // A selected shape takes priority over the frame for the resize cursor and for a
	       // double-click opening properties.
	       Rectangle bounds = currShape != null ?
		  new ShapeBox(currShape, getShapeBounds(currShape, false)):
                  pageframes[currFrame];
	       checkResizeCursor(bounds, e);

	       if(e.getClickCount() == 2) {
		  showProperty();
	       }
	    }

	    fireEvent();
	    StyleDesignPane.this.setEnabled();
	    repaint(40);
	 }
      }

      protected void processMousePressed(MouseEvent e) {
	 int mx = realX(e.getX());
	 int my = realY(e.getY());

	 // Pressing while drawing an area starts a 1x1 box at the press point, grown by a resizer with
	 // 12-pixel handles.
	 if(drawingArea && editLayout) {
	    areaBox = new Rectangle(mx, my, 1, 1);
	    resizer = new Resizer(new ResizeBox(this, areaBox,
               null, 12), null, insets, StyleDesignPane.this);
	 }

	 repaint(40);
      }

      protected void processMouseReleased(MouseEvent e) {
	 if(editLayout) {
	    // Undo is recorded before the resizer applies the release, so the release can be undone.
	    if(ordering < 0 && resizer != null) {
	       undoMgr.undoPageLayout(this, editID, pagelayout);
	       resizer.processMouseEvent(e);

	       // A finished drawing becomes a new area converted through the print box; drawingArea is
	       // cleared under the pane's monitor and waiters woken.
	       if(drawingArea && areaBox != null) {
		  PageArea area = new PageArea(0, 0, 0, 0);
		  area.setBounds(areaBox, printBox);
		  insertArea(area);

		  synchronized(StyleDesignPane.this) {
		     drawingArea = false;
		     StyleDesignPane.this.notifyAll();
		  }

		  areaBox = null;
		  setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	       }
	       else if(pagelayout != null) {
		  PageArea[] areas = pagelayout.getPageAreas();

		  // copy the frame bounds back to the areas
		  for(int i = 0; areas != null && i < areas.length; i++) {
		     areas[i].setBounds(pageframes[i], printBox);
		  }
	       }

	       fireEvent();
	       repaint(40);
	       reprint((BaseElement) getElement(0));
	    }
	 }
	 else if(drawingElement != null && elemBox != null &&
		 drawingSection == null)
	 {
	    // A dropped element goes into the selected frame's fixed container, created on first use,
	    // at a position relative to drawingBox; e.g. elemBox x 150 with drawingBox x 100 gives 50.
	    PageArea[] areas = pagelayout.getPageAreas();

	    if(currFrame < areas.length) {
	       // add the dropped element to the current frame
	       FixedContainer fc = areas[currFrame].getElements();

	       if(fc == null) {
		  fc = new FixedContainer(sheet);
		  areas[currFrame].setElements(fc);
	       }

	       elemBox.x -= drawingBox.x;
	       elemBox.y -= drawingBox.y;
	       fc.addElement(drawingElement, elemBox);
	    }
	 }
      }

      /**
       * Get possible maximum painter size.
       */
      protected Size getMaximumPainterSize(BaseElement elem, Size sz) {
	 // The size limit comes from the element's own StyleSheet.
	 return Util.getMaximumPainterSize((StyleSheet) elem.getReport(), elem, sz);
      }

      /**
       * Find the innermost frame containing a point.
       * @param x x location.
       * @param y y location.
       * @return frame index.
       */
      private int findFrame(int x, int y) {
	 int frame = -1;

	 // Scans from the last frame back, replacing the pick only with a frame lying inside it; e.g.
	 // frame 0 the whole page and frame 1 inside it: a point in both gives 1. For overlapping
	 // frames neither of which holds the other, the higher index found first stays.
	 for(int i = pageframes.length - 1; i >= 0; i--) {
	    if(pageframes[i].contains(x, y)) {
	       if(frame < 0 || (pageframes[frame].contains(
		  pageframes[i].x, pageframes[i].y) &&
		  pageframes[frame].contains(
		  pageframes[i].x + pageframes[i].width,
		  pageframes[i].y + pageframes[i].height)))
	       {
		  frame = i;
	       }
	    }
	 }

	 return frame;
      }

      /**
       * Check if two elements are in compatible frames. Elements in the
       * same frame match, and so do elements where at least one frame is
       * not a page area.
       */
      protected boolean frameEquals(ReportElement elem1, ReportElement elem2) {
	 BaseElement elem = (BaseElement) elem1;
	 Rectangle frame = elem.getFrame();
	 elem = (BaseElement) elem2;

	 Rectangle frame2 = elem.getFrame();

	 // same frame
	 if(frame.equals(frame2)) {
	    return true;
	 }

	 boolean header = false;
	 boolean footer = false;

	 // check if the frames are page areas
	 for(int i = 0; i < pageframes.length; i++) {
	    if(pageframes[i].equals(frame)) {
	       header = true;
	    }

	    if(pageframes[i].equals(frame2)) {
	       footer = true;
	    }
	 }

	 return !(header && footer);
      }

      // Get the index of non flow frame for current element
      private int getNonFlowFrame(BaseElement el) {
	 FixedContainer fc = (FixedContainer) el.getParent();
	 PageArea[] cpageareas = pagelayout.getPageAreas();

	 // Matches the area whose container is the same object as the element's parent; -1 if none.
	 for(int i = 0; i < cpageareas.length; i++) {
	    if(cpageareas[i].getElements() == fc) {
	       return i;
	    }
	 }

	 return -1;
      }

      ActionListener orientListener = new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
	       Integer orient = null;

	       // Landscape stores 0, portrait 1, and default null, the same encoding getPopupMenu
	       // reads.
	       if(landscapeM.isSelected()) {
		  orient = new Integer(0);
	       }
	       else if(portraitM.isSelected()) {
		  orient = new Integer(1);
	       }

               if(pagelayout == null) {
                  pagelayout = new PageLayout();
               }
               else {
                  // The layout is cloned before the orientation changes, so the previous object
                  // keeps its value while setPageLayout installs the copy.
                  pagelayout = (PageLayout) pagelayout.clone();
               }

	       pagelayout.setOrientation(orient);
	       setPageLayout(pagelayout);
	    }
	 };

      /**
       * Shared with the sheet or the page's layout element rather than copied, so edits show up
       * there directly.
       */
      PageLayout pagelayout; // pagelayout to edit
      /**
       * One rectangle per area of pagelayout, in area order; rebuilt by createFrames.
       */
      Rectangle[] pageframes; // cached pageframes
      /**
       * Index into pageframes, or -1 when no frame is selected.
       */
      int currFrame = -1; // current selected frame
      /**
       * Bit i is set when area i is fixed rather than flow.
       */
      BitSet nonflow = new BitSet(); // True if fixed frames
      JPopupMenu popupmenu = null;
      JRadioButtonMenuItem portraitM = null;
      JRadioButtonMenuItem landscapeM = null;
      JRadioButtonMenuItem defaultM = null;
   }

   /**
    * The report sheet from the last print call, typed as a StyleSheet.
    */
   private StyleSheet xsheet = null;
   /**
    * -1 when idle, otherwise the next position to fill while ordering areas; read and written by
    * both the pane and its pages.
    */
   private int ordering = -1; // order areas
   /**
    * Area layout id last edited, reused when layout mode is entered again.
    */
   private String lastAreaId = null; // last edited area
}
