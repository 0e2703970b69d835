package fendato.report.design;

import fendato.report.PageLayout;
import fendato.report.ReportElement;
import fendato.report.ReportSheet;
import fendato.report.SectionBand;
import fendato.report.SectionElement;
import fendato.report.StyleSheet;
import fendato.report.TabularSheet;
import fendato.report.internal.BaseElement;

import java.awt.Color;
import java.awt.Insets;
import java.awt.Rectangle;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The undo list of a design pane. Each change the pane or a command makes is recorded as an
 * entry that puts back what the change altered (an element's settings, an element removed or
 * inserted, a column width, a row height, a cell's format, the grid, a page layout); undoN
 * makes the last entries one step. Undoing keeps the state before it for redo.
 */
public class UndoMgr {
   public UndoMgr(DesignPane pane) {
      this.pane = pane;
   }

   /**
    * A recorded change.
    */
   abstract static class Entry {
      abstract void undo(DesignPane pane);
   }

   private void add(Entry entry) {
      // an undo's own changes are not recorded
      if(undoing) {
         return;
      }

      undos.addElement(entry);
      redos.removeAllElements();

      while(undos.size() > MAX) {
         undos.removeElementAt(0);
      }
   }

   public int getUndoCount() {
      return undos.size();
   }

   public int getRedoCount() {
      return redos.size();
   }

   /**
    * Drop every entry.
    */
   public void clear() {
      undos.removeAllElements();
      redos.removeAllElements();
   }

   /**
    * Undo the last step.
    */
   public void undo() {
      if(undos.size() == 0) {
         return;
      }

      redos.addElement(pane.getReport().clone());
      Entry entry = (Entry) undos.remove(undos.size() - 1);
      undoing = true;

      try {
         entry.undo(pane);
      }
      finally {
         undoing = false;
      }

      pane.setCurrent(null);
      pane.setChanged(true);
      pane.reprint(null);
   }

   /**
    * Redo the last step undone.
    */
   public void redo() {
      if(redos.size() == 0) {
         return;
      }

      undos.addElement(new SheetEntry((ReportSheet) pane.getReport().clone()));
      ReportSheet sheet = (ReportSheet) redos.remove(redos.size() - 1);
      pane.setCurrent(null);
      pane.print(sheet);
      pane.setChanged(true);
   }

   /**
    * Make the last n entries one step.
    */
   public void undoN(int n) {
      if(n < 2 || n > undos.size()) {
         return;
      }

      final Vector group = new Vector();

      for(int i = 0; i < n; i++) {
         group.insertElementAt(undos.remove(undos.size() - 1), 0);
      }

      undos.addElement(new Entry() {
         void undo(DesignPane pane) {
            for(int i = group.size() - 1; i >= 0; i--) {
               ((Entry) group.elementAt(i)).undo(pane);
            }
         }
      });
   }

   // ------------------------------------------------------------ element entries

   /**
    * Record an element inserted: undoing removes it.
    */
   public void undoInsert(final ReportElement elem) {
      add(new Entry() {
         void undo(DesignPane pane) {
            pane.removeElement(elem);
         }
      });
   }

   /**
    * Record an element removed from the body (pos 0), the header (256) or the footer (512) at
    * an index: undoing puts it back.
    */
   public void undoRemove(final int idx, final ReportElement elem, final int pos) {
      add(new Entry() {
         void undo(DesignPane pane) {
            ReportSheet sheet = pane.getReport();

            if(pos == 256) {
               sheet.getHeaderElements().insertElementAt(elem, idx);
            }
            else if(pos == 512) {
               sheet.getFooterElements().insertElementAt(elem, idx);
            }
            else {
               sheet.insertElement(idx, elem);
            }
         }
      });
   }

   /**
    * Record an element removed from a grid cell: undoing puts it back.
    */
   public void undoRemove(final int r, final int c, final int idx, final ReportElement elem) {
      add(new Entry() {
         void undo(DesignPane pane) {
            ((TabularSheet) pane.getReport()).insertElement(r, c, idx, elem);
         }
      });
   }

   /**
    * Record an element changed: undoing gives it the settings of the old copy again.
    * @param old a copy of the element before the change.
    * @param elem the element changed.
    * @param target the insertion target or the band of the element.
    */
   public void undoProperty(final ReportElement old, final ReportElement elem,
                            final Object target)
   {
      add(new Entry() {
         void undo(DesignPane pane) {
            int idx = target instanceof SectionBand ?
               ((SectionBand) target).getElementIndex(elem) : -1;

            // an element replaced in its band (Section > To Text) gets the old one back there
            if(idx >= 0 && old.getClass() != elem.getClass()) {
               ((SectionBand) target).setElement(idx, old);
            }
            else {
               copyState(old, elem);
            }
         }
      });
   }

   public void undoProperty(ReportElement old, ReportElement elem, int target) {
      undoProperty(old, elem, Integer.valueOf(target));
   }

   /**
    * Record a bean property of an element changed: undoing sets the old value again.
    */
   public void undoPropertyChange(final Object elem, final String name, final Object oval,
                                  Object nval)
   {
      add(new Entry() {
         void undo(DesignPane pane) {
            try {
               PropertyDescriptor[] props =
                  Introspector.getBeanInfo(elem.getClass()).getPropertyDescriptors();

               for(int i = 0; i < props.length; i++) {
                  if(props[i].getName().equals(name) && props[i].getWriteMethod() != null) {
                     props[i].getWriteMethod().invoke(elem, oval);
                  }
               }
            }
            catch(Exception ex) {
               fendato.report.ReportLog.print(ex);
            }
         }
      });
   }

   /**
    * Record a section before a change: undoing gives it its settings again.
    */
   public void undoSection(SectionElement elem) {
      undoProperty((ReportElement) elem.clone(), elem, null);
   }

   public void undoSection(ReportElement elem) {
      undoProperty((ReportElement) elem.clone(), elem, null);
   }

   /**
    * Give an element the settings (ID, attributes and properties) of another.
    */
   static void copyState(ReportElement from, ReportElement to) {
      to.setID(from.getID());

      if(from instanceof BaseElement && to instanceof BaseElement) {
         BaseElement f = (BaseElement) from;
         BaseElement t = (BaseElement) to;

         for(Enumeration e = t.getAttrNames(); e.hasMoreElements();) {
            String name = (String) e.nextElement();

            if(f.getAttr(name) == null) {
               t.setAttr(name, null);
            }
         }

         for(Enumeration e = f.getAttrNames(); e.hasMoreElements();) {
            String name = (String) e.nextElement();
            t.setAttr(name, f.getAttr(name));
         }
      }

      for(Enumeration e = to.getPropertyNames(); e.hasMoreElements();) {
         String name = (String) e.nextElement();

         if(from.getProperty(name) == null) {
            to.setProperty(name, null);
         }
      }

      for(Enumeration e = from.getPropertyNames(); e.hasMoreElements();) {
         String name = (String) e.nextElement();
         to.setProperty(name, from.getProperty(name));
      }
   }

   // ------------------------------------------------------------ grid entries

   /**
    * Record the whole grid report: undoing puts it back as it is now.
    */
   public void undoGrid() {
      add(new SheetEntry((ReportSheet) pane.getReport().clone()));
   }

   /**
    * Record a column width change.
    */
   public void undoColResize(final int col, final String owidth, String nwidth) {
      add(new Entry() {
         void undo(DesignPane pane) {
            ((TabularSheet) pane.getReport()).setColWidth(col, owidth);
         }
      });
   }

   /**
    * Record a row height change.
    */
   public void undoRowResize(final int row, final int oheight, int nheight) {
      add(new Entry() {
         void undo(DesignPane pane) {
            ((TabularSheet) pane.getReport()).setMinRowHeight(row, oheight);
         }
      });
   }

   /**
    * Record the format of a grid cell (background, borders and their color, span).
    */
   public void undoGridCell(final int r, final int c) {
      TabularSheet sheet = (TabularSheet) pane.getReport();
      final Object bg = sheet.getCellBackground(r, c);
      final Insets borders = sheet.getCellBorders(r, c);
      final Color bcolor = sheet.getCellBorderColor(r, c);
      final Rectangle span = sheet.getCellSpan(r, c);

      add(new Entry() {
         void undo(DesignPane pane) {
            TabularSheet sheet = (TabularSheet) pane.getReport();
            sheet.setCellBackground(r, c, bg);
            sheet.setCellBorders(r, c, borders);
            sheet.setCellBorderColor(r, c, bcolor);
            sheet.setCellSpan(r, c, span);
         }
      });
   }

   /**
    * Record the shapes of a grid report.
    */
   public void undoGridShapes() {
      TabularSheet sheet = (TabularSheet) pane.getReport();
      final Vector shapes = new Vector();

      for(int i = 0; i < sheet.getShapeCount(); i++) {
         shapes.addElement(sheet.getShape(i).clone());
      }

      add(new Entry() {
         void undo(DesignPane pane) {
            TabularSheet sheet = (TabularSheet) pane.getReport();

            while(sheet.getShapeCount() > 0) {
               sheet.removeShape(0);
            }

            for(int i = 0; i < shapes.size(); i++) {
               sheet.addShape((PageLayout.Shape) shapes.elementAt(i));
            }
         }
      });
   }

   // ------------------------------------------------------------ page layout

   /**
    * Record a page layout before a change.
    * @param page the page the layout is edited on.
    * @param id the ID the layout is kept under in the report, or null for the layout element
    * of the page.
    */
   public void undoPageLayout(final StyleDesignPane.StyleDesignPage page, final String id,
                              PageLayout layout)
   {
      final PageLayout copy = layout == null ? null : (PageLayout) layout.clone();

      add(new Entry() {
         void undo(DesignPane pane) {
            if(id != null) {
               ((StyleSheet) pane.getReport()).setPageLayout(copy, id);
            }
            else {
               page.setPageLayout(copy == null ? null : (PageLayout) copy.clone());
            }
         }
      });
   }

   /**
    * Puts a whole report back.
    */
   static class SheetEntry extends Entry {
      SheetEntry(ReportSheet sheet) {
         this.sheet = sheet;
      }

      void undo(DesignPane pane) {
         pane.print(sheet);
      }

      private ReportSheet sheet;
   }

   private static final int MAX = 100;
   private DesignPane pane;
   private Vector undos = new Vector();
   private Vector redos = new Vector();
   private boolean undoing = false;
}
