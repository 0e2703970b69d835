/*
 * Connects the element property sheet to a design view. populate reloads the rows from the view's
 * selected elements when the selection or the view's modification time changes, and clears them
 * when the current element cannot be edited. Each applied change whose old and new values differ
 * is recorded with the view's undo manager and followed by a view refresh. The property selector
 * hides some properties by element type and rejects an empty ID or one held by another element.
 * Until setDesignView is called, populate clears the sheet and change events are ignored.
 */
package fendato.report.design;

import fendato.report.ButtonElement;
import fendato.report.ChartElement;
import fendato.report.ReportElement;
import fendato.report.ReportLog;
import fendato.report.TableDataPath;
import fendato.report.chart.ChartConfig;
import fendato.report.chart.coord.Coord3D;
import fendato.report.internal.BaseElement;
import fendato.util.Catalog;
import fendato.util.Tool;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;

/**
 * This class represents a property sheet that displays properties of
 * the currently selected report elements.
 */
public class ElementPropertyView extends ElementPropertyPane
   implements PropertyView {
   /**
    * Constructor.
    */
   public ElementPropertyView() {
      addPropertyChangeListener(new PropertyChangeListener() {
         public void propertyChange(PropertyChangeEvent evt) {
            // Changes whose old and new values are equal produce no undo entry and no refresh.
            if(pane == null || Tool.equals(evt.getOldValue(), evt.getNewValue())) {
               return;
            }
           
           ReportElement element = (ReportElement) evt.getSource();
		   // The undo entry is recorded before the refresh, so it exists even when refreshing
		   // fails, which is only logged.
		   pane.getUndoMgr().undoPropertyChange(element,
                                               evt.getPropertyName(), evt.getOldValue(),
                                               evt.getNewValue());

           // refresh the design pane after the property change
           try {
             pane.refresh();
           }
           catch(Exception exc) {
             ReportLog.print(exc, ReportLog.GUI_DEBUG);
           }
        }
      });

      setPropertySelector(new PropertySelector() {
         public boolean isVisible(ReportElement elem, String name) {
            if(name.equals("Hyperlink")) {
               return false;
            }

            if(elem instanceof ChartElement) {
               // Logarithmic scale properties are hidden when the chart's style at index 0 maps to
               // Coord3D or one of its subclasses.
               if((name.equals("LogarithmicXScale") ||
                    name.equals("LogarithmicYScale")||
                    name.equals("LogarithmicZScale")) &&
                  Coord3D.class.isAssignableFrom(ChartConfig.getCoord(
                  ((ChartElement) elem).getChartDescriptor().getChartStyle(0))))
               {
                  return false;
               }
            }

            if(elem instanceof ButtonElement && name.equals("Background")) {
               return false;
            }

            return true;
         }

         public boolean validateChange(ReportElement elem, final String name,
                                       Object value, Object oldValue)
            throws Exception
         {
            if(value != null) {
               // check if duplicated ID/Name is used
               ReportElement exist = pane.getElement(value.toString());

               if(name.equals("ID")) {
                  if(value.toString().trim().equals("")) {
                     // A blank or whitespace-only ID is rejected, and setProperty shows the thrown
                     // message in its error dialog.
                     throw new Exception(empty_id);
                  }

                  // Finding the element itself or its parent under that ID is allowed, and any
                  // other holder makes it a duplicate. The cast requires every element checked
                  // here to be a BaseElement.
                  if(exist != null && exist != elem &&
                     exist != ((BaseElement) elem).getParent())
                  {
                     throw new Exception(dup_id);
                  }
               }
            }

            return true;
         }
      });
   }

   /**
    * Set the design view this property view belong to.
    */
   public void setDesignView(DesignView pane) {
      this.pane = pane;
   }

   public boolean supportsEditing() {
      // Editing is offered only once a design view is set and has at least one selected element.
      return pane != null && pane.getSelectedElements().length > 0;
   }

   public boolean isPropertyDefined() {
      return true;
   }

   public boolean hideIfDisabled() {
      return false;
   }

   /**
    * Update the property view according to property pane.
    */
   public boolean update() {
      // Ends any cell edit in progress through the inherited stopEditing and always reports
      // success.
      stopEditing();
      return true;
   }

   public Enumeration getPropertyDataPaths() {
      return null;
   }

   /**
    * Remove a property from property view.
    */
   public void removeProperty(TableDataPath dpath) {
   }

   public void setCurrentDataPath(TableDataPath dpath) {
   }

   /**
    * Get current table data path.
    */
   public TableDataPath getCurrentDataPath() {
      return null;
   }

   /**
    * Populate the property viewer.
    */
   public void populate() {
      // Without a view, a current element, or one the design pane accepts as editable, the sheet
      // is cleared once; later calls do nothing while lastElems stays null.
      if(pane == null || pane.getCurrent() == null ||
         !DesignPane.isElementPropertyEditable(pane.getCurrent()))
      {
         if(lastElems != null) {
            setElements(null);
            lastElems = null;
            lastMod = System.currentTimeMillis();
         }
      }
      else {
         ReportElement[] elems = pane.getSelectedElements();
         boolean changed = false;

         // The rows are rebuilt when the selection size differs, the view was modified since the
         // last load, or any position holds a different element by identity.
         if(lastElems == null || lastElems.length != elems.length) {
            changed = true;
         }
         else if(lastMod != pane.getLastModified()) {
            changed = true;
         }
         else {
            for(int i = 0; i < elems.length; i++) {
               if(elems[i] != lastElems[i]) {
                  changed = true;
                  break;
               }
            }
         }

         if(changed) {
            // The selection is fetched again for setElements, while the array compared above is
            // kept in lastElems.
            setElements(pane.getSelectedElements());
            lastElems = elems;
            lastMod = pane.getLastModified();
         }
      }
   }

   /**
    * Selection and modification time of the last load, which populate compares to skip rebuilding
    * an unchanged sheet.
    */
   private ReportElement[] lastElems = null;
   private long lastMod = 0;
   private DesignView pane;
   /**
    * Messages thrown by validateChange, resolved from the catalog when the view is created.
    */
   final String dup_id = Catalog.getCatalog().getString("designer.common.design.idAlreadyUsed");
   final String empty_id = Catalog.getCatalog().getString("designer.common.design.idEmpty");
}
