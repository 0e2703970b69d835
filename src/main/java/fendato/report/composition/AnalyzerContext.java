/*
 * Declares the analyzer as worksheet commands and views reach it. Open worksheet contexts are
 * found by id, as the current one or as a whole collection. It also covers the asset tree's
 * selection, expanded entries, model and search result; opening, editing, closing and regridding
 * worksheets; cursor, menus, actions, messages and titles; name checks; and the sending of asset
 * events. Every method is abstract, so each behaviour belongs to the implementing analyzer.
 */
package fendato.report.composition;

import fendato.report.composition.command.CollectVariablesCommand;
import fendato.uql.asset.AssetEntry;

import java.awt.Component;
import java.awt.Cursor;
import java.util.Collection;

import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * The analyzer that holds the open worksheets, as the commands of the
 * worksheet service and the worksheet views see it.
 */
public interface AnalyzerContext {
   public WSContext getWSContext(String id);

   public WSContext getCurrentWSContext();

   public Collection getWSContexts();

   public TreePath getSelectionPath();

   public AssetEntry[] getExpandedNodes(AssetEntry selection);

   public void closeWorksheet(String id, AssetEntry entry);

   /**
    * Row heights and column widths travel as two int arrays, the same pair that resetGrid takes.
    */
   public void editWorksheet(String id, String name, AssetEntry entry,
                             int[] rowHeights, int[] columnWidths);

   public void resetGrid(String id, int[] rowHeights, int[] columnWidths);

   public void setCursor0(Cursor cursor);

   public boolean setSelectedWorksheet(AssetEntry entry);

   public String getReportID();

   public void resetActions();

   public void resetMenu();

   public boolean isNewEmbeddedTable();

   public void fireAssetEvent(AssetEvent event);

   /**
    * Like the one-argument form, with a WSObserver passed along beside the event.
    */
   public void fireAssetEvent(AssetEvent event, WSObserver observer);

   public void showConnectionVariableInputDialog(
      CollectVariablesCommand.VariableInfo[] infos, AssetEvent event);

   public int showMessage(String msg, int level);

   public void setMessageLevel(int level);

   public void setTreeModel(TreeModel model);

   public void setSearchResult(TreeModel model);

   public boolean isValidName(String name, boolean space);

   public String getWSTitle(Component comp);

   public void setAnalyzerTitle();

   public void setAnalyzerTitle(Component comp, String suffix);
}
