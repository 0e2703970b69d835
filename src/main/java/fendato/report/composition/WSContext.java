/*
 * Declares the view of one open worksheet as the worksheet service's commands and the analyzer
 * drive it. It covers a grid of rows and columns sized in pixels, the named objects placed on it
 * and their selection, and table data loading and counts. It also covers copy and paste, undo
 * history, lock and edit state, date ranges, and the dialogs that edit an object's conditions,
 * joins, groups, sorting, aggregates and variables. Events from the objects and dialogs leave
 * through the fireAssetEvent overloads, and getAnalyzerContext leads back to the analyzer holding
 * this worksheet.
 */
package fendato.report.composition;

import fendato.report.composition.command.CollectVariablesCommand;
import fendato.uql.ColumnSelection;
import fendato.uql.ConditionListWrapper;
import fendato.uql.asset.AggregateInfo;
import fendato.uql.asset.AssetEntry;
import fendato.uql.asset.AssetVariable;
import fendato.uql.asset.ColumnRef;
import fendato.uql.asset.DateCondition;
import fendato.uql.asset.DateRangeAssembly;
import fendato.uql.asset.NamedGroupInfo;
import fendato.uql.asset.SortInfo;
import fendato.uql.asset.SourceInfo;
import fendato.uql.asset.TableAssemblyOperator;
import fendato.uql.asset.WorksheetInfo;
import fendato.uql.asset.internal.ColumnInfo;
import fendato.uql.asset.internal.WSAssemblyInfo;
import fendato.uql.erm.DataRef;
import fendato.uql.util.XEmbeddedTable;
import fendato.util.ItemList;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * The view of one open worksheet: the commands of the worksheet service
 * update it, the objects and dialogs on it send their events through it.
 */
public interface WSContext {
   /**
    * The listener of the title bars of the objects on a worksheet.
    */
   public static interface TitleListener extends MouseListener,
      MouseMotionListener
   {
   }

   public void setEditable(boolean flag);

   public boolean isEditable();

   public String getLockOwner();

   public void setLockOwner(String lowner);

   /**
    * Heights are indexed by row and widths by column, as getRowHeight and getColWidth take them.
    */
   public void resetGrid(int[] heights, int[] widths);

   public int getRowCount();

   public int getColCount();

   public int getRowHeight(int row);

   public int getColWidth(int col);

   /**
    * Objects are looked up by name as Components; getObjects gives them all or, with an int type,
    * just those of that type.
    */
   public Component getObject(String name);

   public Collection getObjects();

   public Component[] getObjects(int type);

   public void setCursorState(int state);

   /**
    * Maps an x, y pair to a Point; getCellPosition takes a row and column instead.
    */
   public Point locateCell(int x, int y);

   public Point getCellPosition(int row, int col);

   public void setSelectedObject(Object obj, boolean append);

   public void clearSelectedConnectors();

   public void loadTableDataCount(String name, boolean analysis);

   /**
    * Besides the table name, takes a column, a row and a direction int, an analysis flag, the data
    * as an XEmbeddedTable and the columns as an ItemList.
    */
   public void loadTableData(String name, int col, int row, int dir,
                             boolean analysis, XEmbeddedTable data,
                             ItemList columns);

   public void setPreviewTotalPage(String name, int maxPage);

   public void setTableDataCount(String name, int count);

   public String getID();

   public boolean isPreviewPane();

   /**
    * refreshDateRangeProvider takes the same two array types that this provider's setters take.
    */
   public DateRangeProvider getDateRangeProvider();

   public AnalyzerContext getAnalyzerContext();

   public TitleListener getTitleListener();

   public void repaintGrid();

   public AssetEntry getEntry();

   public void setWorksheetInfo(WorksheetInfo info);

   public WorksheetInfo getWorksheetInfo();

   public void addObject(WSAssemblyInfo assembly, int mode);

   public void refreshObject(WSAssemblyInfo assembly);

   public void resizeGrid(String cmd, List indexList, int size);

   public void renameObject(String oname, String nname);

   public void refreshDateRangeProvider(DateCondition[] dconds,
                                        DateRangeAssembly[] dassemblies);

   public void moveObject(String aname, int col, int row);

   public void removeObject(String name);

   /**
    * Unlike addObject, this returns the created Component and takes a select flag beside the mode
    * int.
    */
   public Component createObject(WSAssemblyInfo assembly, boolean select,
                                 int mode);

   public void showDateRangeDialog(String name, DateCondition cond);

   public void showVariableInputDialog(
      CollectVariablesCommand.VariableInfo[] variables, String paramString,
      boolean modal);

   public void showQueryPlan(String name, QueryTreeModel model);

   public void showDateRangeOptionDialog(String name, ColumnRef column);

   public void showNumericRangeOptionDialog(String name, ColumnRef column);

   /**
    * Three overloads send an event: a plain one, one with a queue flag, and one with the
    * WSObserver it comes from; AnalyzerContext offers the plain and observer forms too.
    */
   public void fireAssetEvent(AssetEvent event);

   public void fireAssetEvent(AssetEvent event, boolean queue);

   public void fireAssetEvent(AssetEvent event, WSObserver source);

   public void deleteObjects(List objs);

   public void selectAllObjects();

   public List getSelectedObjects();

   public void copyObject();

   public void pasteObject();

   public boolean containsCopiedObject();

   /**
    * The two-flag form adds a compare flag to the includeTable one.
    */
   public boolean isValidName(String name, boolean compare,
                              boolean includeTable);

   public boolean isValidName(String name, boolean includeTable);

   public void refreshConnectors(String name, List connectorList);

   public void refreshStatus();

   public String getLastModified();

   public void setLastModified(String modified);

   /**
    * The manager's isUndoable and isRedoable derive from the current point and the count: with
    * count 3 and current 2, undo is allowed but redo is not.
    */
   public RedoUndoManager getRedoUndoManager();

   public void resetSheet(AssetEntry entry, boolean editable);

   public boolean isChanged();

   public void setChanged(boolean changed);

   public void setGridFocus();

   public void newExpression(String name, ColumnInfo column);

   public void editExpression(ColumnRef field, Point position,
                              PropertyChangeListener listener);

   /**
    * The overload with empty adds a flag; both take a PropertyChangeListener along with the text
    * and position.
    */
   public void editText(String text, Point position,
                        PropertyChangeListener listener);

   public void editText(String text, Point position,
                        PropertyChangeListener listener, boolean empty);

   public void stopEditing();

   public void clearMoveState();

   public void dispose();

   public void showAggregateDialog(String tname, Map aggs, AggregateInfo ginfo);

   public void showColumnTypeDialog(String name, ColumnInfo header);

   public void showConcatenationTypeDialog(String name, String l, String r,
                                           TableAssemblyOperator.Operator op);

   /**
    * Takes three condition lists, called pre, having and post, with names for the pre and post
    * ones, the aggregate info, the source and the column aliases.
    */
   public void showConditionDialog(ColumnSelection columns,
      ConditionListWrapper pre, ConditionListWrapper having,
      ConditionListWrapper post, AggregateInfo ainfo, String prename,
      String postname, SourceInfo sourceinfo, String[] aliases);

   public void showGroupingDialog(String tname, String aname,
      SourceInfo sourceinfo, DataRef ref, DataRef[] refs,
      NamedGroupInfo ginfo, String[] aliases);

   public void showJoinTypeDialog(String tname, String lname, String rname,
                                  ColumnSelection lcs, ColumnSelection rcs,
                                  TableAssemblyOperator.Operator op);

   public void showSortColumnDialog(String tname, ColumnRef[] fields,
                                    ColumnRef[] sorting, SortInfo info);

   public void showTablePropertyDialog(WSAssemblyInfo ainfo);

   public void showVariableDialog(String name, AssetVariable var);

   public void showImportCSVDialog(String tname);
}
