/*
 * Runs the worksheet service for the analyzer. process takes one event at a time under the
 * engine's lock and hands it to process0, which dispatches on the event's class, changes the
 * Worksheet of the open Sheet named by the event's id, and fills an AssetCommand with updates for
 * the view; when process0 reports a change, process records a clone of the worksheet as an undo
 * point. Open sheets live in a map by id, so a sheet has to be opened (new, open or preview)
 * before its other events have any effect. Table contents are computed on demand by compute, which
 * takes rows from embedded data, a query, the parts of a join or concatenation, or a mirrored
 * table, then adds expression and range columns and applies conditions, grouping, ranking, sorting
 * and the row limit. A query whose data source needs a login throws LoginNeeded up to process,
 * which asks for the login and, once the reply arrives, runs the original event again.
 */
package fendato.report.composition;

import fendato.report.ReportSheet;
import fendato.report.composition.command.AddObjectCommand;
import fendato.report.composition.command.CollectConnectionVariablesCommand;
import fendato.report.composition.command.CollectVariablesCommand;
import fendato.report.composition.command.CloseWorksheetCommand;
import fendato.report.composition.command.DataCommand;
import fendato.report.composition.command.DialogCommand;
import fendato.report.composition.command.GridCommand;
import fendato.report.composition.command.EditWorksheetCommand;
import fendato.report.composition.command.LoadTableDataCommand;
import fendato.report.composition.command.MessageCommand;
import fendato.report.composition.command.RefreshDateRangeCommand;
import fendato.report.composition.command.RefreshConnectorsCommand;
import fendato.report.composition.command.RefreshObjectCommand;
import fendato.report.composition.command.RemoveObjectCommand;
import fendato.report.composition.command.ResetSheetCommand;
import fendato.report.composition.command.SetTreeModelCommand;
import fendato.report.composition.event.*;
import fendato.uql.AbstractCondition;
import fendato.uql.ColumnSelection;
import fendato.uql.Condition;
import fendato.uql.ConditionItem;
import fendato.uql.ConditionList;
import fendato.uql.JunctionOperator;
import fendato.uql.VariableTable;
import fendato.uql.XCondition;
import fendato.uql.XFactory;
import fendato.uql.XQuery;
import fendato.uql.XRepository;
import fendato.uql.XTableNode;
import fendato.uql.util.XSourceInfo;
import fendato.uql.schema.UserVariable;
import fendato.uql.asset.AbstractSheet;
import fendato.uql.asset.AggregateRef;
import fendato.uql.asset.AssetEntry;
import fendato.uql.asset.AssetVariable;
import fendato.uql.asset.NamedGroupInfo;
import fendato.uql.asset.internal.MirrorAssemblyImpl;
import fendato.uql.asset.internal.MirrorAssemblyInfo;
import fendato.uql.asset.internal.MirrorTableAssemblyInfo;
import fendato.uql.asset.internal.NamedGroupAssemblyInfo;
import fendato.uql.asset.internal.VariableAssemblyInfo;
import fendato.uql.asset.AssetRepository;
import fendato.uql.asset.DateCondition;
import fendato.uql.asset.DateRangeAssembly;
import fendato.uql.asset.DateRangeRef;
import fendato.uql.asset.NumericRangeRef;
import fendato.uql.asset.ValueRangeInfo;
import fendato.uql.asset.GroupRef;
import fendato.uql.asset.RankingCondition;
import fendato.uql.asset.SortInfo;
import fendato.uql.asset.SourceInfo;
import fendato.uql.asset.SubQueryValue;
import fendato.uql.asset.internal.BoundTableAssemblyInfo;
import fendato.uql.asset.SortRef;
import fendato.uql.asset.TableAssemblyOperator;
import fendato.uql.asset.Worksheet;
import fendato.uql.asset.WorksheetInfo;
import fendato.uql.asset.internal.AssetUtil;
import fendato.uql.asset.internal.ColumnInfo;
import fendato.uql.asset.internal.ComposedTableAssemblyInfo;
import fendato.uql.asset.internal.CompositeTableAssemblyInfo;
import fendato.uql.asset.internal.ConditionAssemblyInfo;
import fendato.uql.asset.internal.EmbeddedTableAssemblyInfo;
import fendato.uql.asset.internal.TableAssemblyInfo;
import fendato.uql.asset.internal.WSAssemblyInfo;
import fendato.uql.asset.ColumnRef;
import fendato.uql.erm.AttributeRef;
import fendato.uql.erm.DataRef;
import fendato.uql.erm.ExpressionRef;
import fendato.uql.util.XEmbeddedTable;
import fendato.util.ItemList;

import java.awt.Dimension;
import java.awt.Point;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The worksheet service, in process: it keeps the open worksheets with their
 * undo history, computes the tables in memory and stores the worksheets in
 * the asset repository.
 */
public class WorksheetEngine implements WorksheetService {
   /**
    * The rows of a preview page.
    */
   public static final int PAGE_ROWS = 100;

   /**
    * The repository is the only store used here for opening, saving, listing and mirroring
    * worksheets; the engine starts with no open sheets.
    */
   public WorksheetEngine(AssetRepository rep) throws RemoteException {
      this.rep = rep;
   }

   public AssetRepository getAssetRepository() {
      return rep;
   }

   /**
    * Set whether the engine serves remote analyzers; the standalone analyzer
    * uses it in process.
    */
   public void setServer(boolean server) {
      // The flag starts as true (see the field). It decides whose name owns the user scope in the
      // tree, and whether export to a file is refused.
      this.server = server;
   }

   public boolean isServer() {
      return server;
   }

   /**
    * Get the worksheet open under a management id.
    */
   public Worksheet getWorksheet(String id) {
      // An unknown id, or the id of a closed sheet, gives null. The worksheet returned is the live
      // one, so after an undo or redo a different object comes back for the same id, because those
      // steps replace sheet.ws with a clone from the history.
      Sheet sheet = (Sheet) sheets.get(id);
      return sheet == null ? null : sheet.ws;
   }

   /**
    * The lock lets only one event at a time change the shared map of sheets, the counters,
    * loginSource and requestUser. Only worksheet events carry an id; tree, folder, new and open
    * events run with a null sheet.
    */
   public synchronized AssetCommand process(AssetEvent event, String user) {
      requestUser = user;
      AssetCommand command = new AssetCommand();
      String id = event instanceof WorksheetEvent ?
         ((WorksheetEvent) event).getID() : null;
      Sheet sheet = id == null ? null : (Sheet) sheets.get(id);

      try {
         // An undo point is taken only when process0 reports a change and the event belonged to an
         // open sheet. Events that only ask for data or open dialogs leave the history as it is.
         if(process0(event, sheet, command) && sheet != null) {
            // the step's name, e.g. "Edit Table Data" for EditTableDataOverEvent
            sheet.checkpoint(event.getClass().getSimpleName().replaceAll(
               "(Over)?Event$", "").replaceAll("([a-z])([A-Z])", "$1 $2"));
         }
      }
      catch(LoginNeeded ex) {
         // ask for the login of the data source, then the event runs again
         loginSource = ex.source;
         // This catch has to come before the general one because LoginNeeded is a
         // RuntimeException. It is thrown by query() from deep inside compute, for example while a
         // table is refreshed. The partly filled command of the failed attempt is dropped and a
         // fresh one is built.
         CollectVariablesCommand.VariableInfo[] infos =
            new CollectVariablesCommand.VariableInfo[ex.vars.length];

         // Each login parameter is asked for as a string with no default, with its alias as the
         // label. The original event goes along in the command, so the reply can run it again.
         for(int i = 0; i < infos.length; i++) {
            infos[i] = new CollectVariablesCommand.VariableInfo(ex.vars[i].getName(),
               ex.vars[i].getAlias(), "string", null);
         }

         command = new AssetCommand();
         command.addCommand(new CollectConnectionVariablesCommand(infos, event));
         return command;
      }
      catch(Exception ex) {
         // Any other failure becomes a message, using the exception's toString when it has no
         // message. Commands added before the failure stay in the command, and no undo point is
         // taken.
         command.setSuccessful(false);
         command.addCommand(new MessageCommand(ex.getMessage() == null ?
            ex.toString() : ex.getMessage(), 5));
         return command;
      }

      // By this point process0 has connected with the login values, so the event that needed the
      // login runs again with the same user. That call builds its own command, and the one built
      // here is dropped. If a login is still needed, the cycle repeats.
      if(event instanceof CollectConnectionVariablesOverEvent) {
         return process((AssetEvent)
            ((CollectConnectionVariablesOverEvent) event).getEvent(), user);
      }

      // containsKey is checked again because the event may have closed the sheet (close, or save
      // with close); a closed sheet reports no undo state. Example: three points at current 1 give
      // point.count 3, point.current 1, undo.name the name stored at point 1 and redo.name the
      // name stored at point 2.
      if(sheet != null && sheets.containsKey(id)) {
         command.put("point.count", sheet.history.size() + "");
         command.put("point.current", sheet.current + "");
         command.put("undo.name", sheet.current > 0 ?
            (String) sheet.names.get(sheet.current) : null);
         command.put("redo.name", sheet.current < sheet.history.size() - 1 ?
            (String) sheet.names.get(sheet.current + 1) : null);
         command.put("lastModified", sheet.ws.getLastModified() + "");
      }

      return command;
   }

   /**
    * Process an event; true if it changed the worksheet.
    */
   private boolean process0(AssetEvent event, Sheet sheet, AssetCommand cmd)
      throws Exception
   {
      // Events that need no open sheet are handled first. The others fall through to the null
      // check below, so a worksheet event with an unknown id does nothing.
      if(event instanceof GetGroupingAttributesEvent) {
         cmd.addCommand(new DataCommand(queryColumns((SourceInfo)
            ((GetGroupingAttributesEvent) event).getSource())));
         return false;
      }
      else if(event instanceof CollectConnectionVariablesOverEvent) {
         CollectVariablesOverEvent.VariableValue[] values =
            (CollectVariablesOverEvent.VariableValue[])
            ((CollectConnectionVariablesOverEvent) event).getValues();
         VariableTable vars = new VariableTable();

         // Only the first value of each variable is used, and a variable with no value gets the
         // empty text. The data source is the one remembered when the login was asked for, so this
         // step relies on loginSource still holding it.
         for(int i = 0; values != null && i < values.length; i++) {
            String[] vals = values[i].getValues();
            vars.put(values[i].getName(), vals == null || vals.length == 0 ? "" : vals[0]);
         }

         XFactory.getRepository().connect(null, loginSource, vars);
         return false;
      }
      else if(event instanceof RefreshQueryTreeEvent) {
         // Lists every data source with its queries. If the registry cannot be reached, the tree
         // is just the empty query scope.
         cmd.addCommand(new DataCommand(new AssetTreeModel(createQueryNode())));
         return false;
      }
      else if(event instanceof RefreshTreeEvent2) {
         // the tree for a dialog (e.g. to save a worksheet in a folder)
         cmd.addCommand(new DataCommand(createTreeModel(null)));
         return false;
      }
      else if(event instanceof RefreshTreeEvent) {
         // Both tree events rebuild the whole tree from the repository. A search gives a flat list
         // of the global scope's matching worksheets.
         cmd.addCommand(new SetTreeModelCommand(createTreeModel(null), false));
         return false;
      }
      else if(event instanceof SearchTreeEvent) {
         cmd.addCommand(new SetTreeModelCommand(createTreeModel(
            ((SearchTreeEvent) event).getText()), true));
         return false;
      }
      else if(event instanceof NewWorksheetEvent) {
         // Names come from a counter kept for the engine's life: Worksheet1, Worksheet2 and so on.
         // The repository is not checked, so the name holds only until the save dialog gives a
         // real one. The entry's new property marks a sheet that was never stored, and saving
         // clears it.
         String name = "Worksheet" + (++wsCounter);
         AssetEntry entry = new AssetEntry(AssetEntry.GLOBAL_SCOPE,
            AssetEntry.WORKSHEET, "/" + name, null);
         entry.setProperty("new", "true");
         String nid = openSheet(new Worksheet(), entry, cmd);
         // saving asks for a name first
         cmd.addCommand(new ResetSheetCommand(nid, entry, false));
         return false;
      }
      else if(event instanceof OpenWorksheetEvent) {
         AssetEntry entry = (AssetEntry) ((OpenWorksheetEvent) event).getEntry();
         // The stored sheet is cloned before it opens, so edits change only the engine's copy
         // until a save writes a fresh clone back. An entry that is missing or is not a worksheet
         // fails with a message.
         AbstractSheet ws = rep.getSheet(entry, null, false, false);

         if(!(ws instanceof Worksheet)) {
            throw new Exception("Worksheet not found: " + entry.getPath());
         }

         openSheet((Worksheet) ws.clone(), entry, cmd);
         return false;
      }
      else if(event instanceof AddFolderEvent) {
         AddFolderEvent evt = (AddFolderEvent) event;
         // Folder, remove, rename and move events change the repository only and send back the
         // whole tree. They return false, so no undo point is made even when a sheet is open.
         rep.addFolder(child((AssetEntry) evt.getParent(), evt.getName(),
            AssetEntry.FOLDER));
         return refreshTree(cmd);
      }
      else if(event instanceof RemoveAssetEvent) {
         rep.removeEntry((AssetEntry) ((RemoveAssetEvent) event).getEntry());
         return refreshTree(cmd);
      }
      else if(event instanceof RenameAssetEvent) {
         RenameAssetEvent evt = (RenameAssetEvent) event;
         AssetEntry entry = (AssetEntry) evt.getEntry();
         // A rename keeps the entry's folder and type. A move (ChangeAssetEvent) keeps its name
         // and type and changes the folder.
         rep.changeEntry(entry, child(entry.getParent(), evt.getNewName(),
            entry.getType()));
         return refreshTree(cmd);
      }
      else if(event instanceof ChangeAssetEvent) {
         ChangeAssetEvent evt = (ChangeAssetEvent) event;
         AssetEntry entry = (AssetEntry) evt.getEntry();
         rep.changeEntry(entry, child((AssetEntry) evt.getFolder(),
            entry.getName(), entry.getType()));
         return refreshTree(cmd);
      }

      // Every event below belongs to an open sheet; without one it is ignored, and the command
      // carries no undo state.
      if(sheet == null) {
         return false;
      }

      Worksheet ws = sheet.ws;
      String id = sheet.id;

      // Closing drops the sheet together with its history; nothing is saved.
      if(event instanceof CloseWorksheetEvent) {
         sheets.remove(id);
         return false;
      }
      else if(event instanceof SaveWorksheetEvent) {
         SaveWorksheetEvent evt = (SaveWorksheetEvent) event;
         // Without an entry in the event, the sheet's own entry is used. When the entry is a
         // folder, the description becomes the name of a new worksheet in it: folder /Sales with
         // description Totals gives /Sales/Totals.
         AssetEntry entry = evt.getEntry() != null ?
            (AssetEntry) evt.getEntry() : sheet.entry;
         // the save dialog gives the folder and the name
         entry = entry.isFolder() ? child(entry, evt.getDescription(),
            AssetEntry.WORKSHEET) : entry;
         entry.setProperty("new", null);
         ws.setDescription(evt.getDescription());
         ws.setLastModified(System.currentTimeMillis());
         // A clone is stored, so later edits to the open sheet do not reach the stored one. The
         // sheet's entry then points to where it was stored, so the next save without an entry
         // goes to the same place.
         rep.setSheet(entry, (Worksheet) ws.clone());
         sheet.entry = entry;
         cmd.addCommand(new MessageCommand(null, 0));

         if(!evt.isClose()) {
            cmd.addCommand(new ResetSheetCommand(id, entry, true));
         }

         // With close, the sheet is dropped and the view is told to close it; the entry is passed
         // only when isOpen is set. Without close, the view is reset to the saved entry.
         if(evt.isClose()) {
            sheets.remove(id);
            cmd.addCommand(new CloseWorksheetCommand(id, evt.isOpen() ? entry : null));
         }

         // Saving changes the repository, so the tree is sent again. A save is not a step of the
         // undo history.
         refreshTree(cmd);
         return false;
      }
      else if(event instanceof UndoEvent || event instanceof RedoEvent) {
         // Undo moves one point back in the history and redo one point forward; past either end
         // nothing happens. Example: with three points at current 2, undo goes to 1, while a redo
         // at 2 is ignored.
         int current = sheet.current + (event instanceof UndoEvent ? -1 : 1);

         if(current < 0 || current >= sheet.history.size()) {
            return false;
         }

         // The present assemblies are read before sheet.ws is replaced, so every object of the old
         // state can be taken off the view before the restored state is added in full. The sheet
         // gets a clone of the history point, so later edits leave the point unchanged. Returning
         // false keeps process from recording the move as a new point.
         WSAssemblyInfo[] old = ws.getAssemblies();
         sheet.current = current;
         sheet.ws = (Worksheet) ((Worksheet) sheet.history.get(current)).clone();

         for(int i = 0; i < old.length; i++) {
            cmd.addCommand(new RemoveObjectCommand(id, old[i].getName()));
         }

         addObjects(sheet, cmd);
         return false;
      }
      else if(event instanceof RefreshDateRangeEvent) {
         cmd.addCommand(createDateRangeCommand(sheet));
         return false;
      }
      else if(event instanceof NewEmbeddedTableEvent) {
         NewEmbeddedTableEvent evt = (NewEmbeddedTableEvent) event;
         Dimension size = (Dimension) evt.getSize();
         // At least one column is made even when the size is zero wide.
         int cols = Math.max(1, size.width);
         String[] headers = new String[cols];

         for(int i = 0; i < cols; i++) {
            headers[i] = "col" + i;
         }

         XEmbeddedTable data = new XEmbeddedTable(headers);

         // The height counts two rows beyond the data rows, so height 5 gives three empty rows and
         // a height below 3 gives none. Example: a size of 3 by 5 gives columns col0 to col2,
         // three empty rows, and a shown size of 3 by 5.
         for(int i = 1; i < size.height - 1; i++) {
            data.addRow(new Object[cols]);
         }

         EmbeddedTableAssemblyInfo info = new EmbeddedTableAssemblyInfo(
            newName(ws, "Embedded"), data);
         info.setPosition((Point) evt.getPosition());
         info.setSize(new Dimension(cols, Math.max(2, size.height)));
         return add(sheet, info, cmd);
      }
      else if(event instanceof ImportCSVOverEvent) {
         ImportCSVOverEvent evt = (ImportCSVOverEvent) event;
         EmbeddedTableAssemblyInfo info = (EmbeddedTableAssemblyInfo)
            ws.getAssembly(evt.getName());
         // The imported rows replace the whole embedded data, headers included.
         info.setEmbeddedData(readCSV((CSVInfo) evt.getCsvInfo()));
         return refresh(sheet, info, cmd);
      }
      else if(event instanceof EditTableDataOverEvent) {
         EditTableDataOverEvent evt = (EditTableDataOverEvent) event;
         EmbeddedTableAssemblyInfo info = (EmbeddedTableAssemblyInfo)
            ws.getAssembly(evt.getName());
         Point pos = (Point) evt.getPosition();
         XEmbeddedTable data = info.getEmbeddedData();

         // A cell below the last row first grows the table with empty rows. The row index counts
         // the header row as row 0, so y 0 writes a header.
         while(data.getRowCount() <= pos.y) {
            data.addRow(new Object[data.getColCount()]);
         }

         data.setObject(pos.y, pos.x, evt.getValue());
         return refresh(sheet, info, cmd);
      }
      else if(event instanceof InsertDataEvent || event instanceof DeleteDataEvent) {
         boolean insert = event instanceof InsertDataEvent;
         String name = insert ? ((InsertDataEvent) event).getName() :
            ((DeleteDataEvent) event).getName();
         String type = insert ? ((InsertDataEvent) event).getType() :
            ((DeleteDataEvent) event).getType();
         int index = insert ? ((InsertDataEvent) event).getIndex() :
            ((DeleteDataEvent) event).getIndex();
         EmbeddedTableAssemblyInfo info = (EmbeddedTableAssemblyInfo)
            ws.getAssembly(name);
         XEmbeddedTable data = info.getEmbeddedData();

         // Row changes never touch row 0, the headers: an insert goes at row 1 at the earliest,
         // and a delete needs an index from 1 to the last row. A new column is named after the
         // column count, so a table of three columns gets col3. The last column is never removed.
         if("row".equals(type)) {
            if(insert) {
               data.insertRow(Math.max(1, index));
            }
            else if(index > 0 && index < data.getRowCount()) {
               data.removeRow(index);
            }
         }
         else if(insert) {
            data.insertCol(index, "col" + data.getColCount());
         }
         else if(data.getColCount() > 1) {
            data.removeCol(index);
         }

         return refresh(sheet, info, cmd);
      }
      else if(event instanceof MoveAssemblyEvent) {
         MoveAssemblyEvent evt = (MoveAssemblyEvent) event;
         Point delta = (Point) evt.getPosition();
         // The event names one or more assemblies, separated by commas, and gives a move rather
         // than a place. Each new position is clamped to the grid's top left: an assembly at (2,3)
         // moved by (-5,1) goes to (0,4). Unknown names are skipped, but the step still counts as
         // a change.
         String[] names = evt.getName().split(",");

         for(int i = 0; i < names.length; i++) {
            WSAssemblyInfo info = ws.getAssembly(names[i].trim());

            if(info != null) {
               Point pos = info.getPosition();
               info.setPosition(new Point(Math.max(0, pos.x + delta.x),
                  Math.max(0, pos.y + delta.y)));
               refresh(sheet, info, cmd);
            }
         }

         return true;
      }
      else if(event instanceof RemoveAssemblyEvent) {
         Object names = ((RemoveAssemblyEvent) event).getNames();
         // The names come as an array or as a List. Only assemblies actually removed are taken off
         // the view, but the step is recorded whenever any names were given.
         String[] arr = names instanceof String[] ? (String[]) names :
            (String[]) ((List) names).toArray(new String[0]);

         for(int i = 0; i < arr.length; i++) {
            if(ws.removeAssembly(arr[i])) {
               cmd.addCommand(new RemoveObjectCommand(id, arr[i]));
            }
         }

         return arr.length > 0;
      }
      else if(event instanceof CopyAssemblyEvent) {
         CopyAssemblyEvent evt = (CopyAssemblyEvent) event;
         // The copy gets the first free name built from the original's name plus an underscore, so
         // Orders becomes Orders_1. It keeps the original's position unless the drop gives one.
         WSAssemblyInfo info = (WSAssemblyInfo) ws.getAssembly(evt.getName()).clone();
         info.setName(newName(ws, evt.getName() + "_"));

         if(evt.getPosition() != null) {
            info.setPosition((Point) evt.getPosition());
         }

         return add(sheet, info, cmd);
      }
      else if(event instanceof ConcatenateTableEvent) {
         ConcatenateTableEvent evt = (ConcatenateTableEvent) event;
         // The event's type becomes the operator's flags directly; combine later reads its UNION
         // and INTERSECT bits and its distinct setting.
         TableAssemblyOperator.Operator op =
            new TableAssemblyOperator.Operator(evt.getType());
         return compose(sheet, "fendato.uql.asset.ConcatenatedTableAssembly",
            "Concatenated", evt.getLeft(), evt.getRight(), op, cmd);
      }
      else if(event instanceof MergejoinTableEvent) {
         MergejoinTableEvent evt = (MergejoinTableEvent) event;
         // A merge join pairs rows by position, while the cross join below pairs every row with
         // every row. Both name the new table Join1, Join2 and so on.
         return compose(sheet, "fendato.uql.asset.MergeJoinTableAssembly",
            "Join", evt.getLeft(), evt.getRight(),
            new TableAssemblyOperator.Operator(TableAssemblyOperator.JOIN |
               TableAssemblyOperator.MERGE_JOIN),
            cmd);
      }
      else if(event instanceof MergeCrossEvent) {
         MergeCrossEvent evt = (MergeCrossEvent) event;
         return compose(sheet, "fendato.uql.asset.RelationalJoinTableAssembly",
            "Join", evt.getLeft(), evt.getRight(),
            new TableAssemblyOperator.Operator(TableAssemblyOperator.JOIN |
               TableAssemblyOperator.CROSS_JOIN), cmd);
      }
      else if(event instanceof EditJoinTypeOverEvent) {
         EditJoinTypeOverEvent evt = (EditJoinTypeOverEvent) event;
         CompositeTableAssemblyInfo info = (CompositeTableAssemblyInfo)
            ws.getAssembly(evt.getName());
         // Only the operator between the two named tables is replaced. It takes effect in the next
         // compute, which the refresh starts.
         info.setOperator(evt.getLeft(), evt.getRight(), new TableAssemblyOperator(
            (TableAssemblyOperator.Operator) evt.getOperator()));
         cmd.addCommand(new MessageCommand(null, 0));
         return refresh(sheet, info, cmd);
      }
      else if(event instanceof EditConcatenationTypeOverEvent) {
         EditConcatenationTypeOverEvent evt = (EditConcatenationTypeOverEvent) event;
         CompositeTableAssemblyInfo info = (CompositeTableAssemblyInfo)
            ws.getAssembly(evt.getName());
         info.setOperator(evt.getLeft(), evt.getRight(), new TableAssemblyOperator(
            (TableAssemblyOperator.Operator) evt.getOperation()));
         cmd.addCommand(new MessageCommand(null, 0));
         return refresh(sheet, info, cmd);
      }
      else if(event instanceof EditDateRangeOverEvent) {
         EditDateRangeOverEvent evt = (EditDateRangeOverEvent) event;
         ConditionAssemblyInfo info = evt.getName() == null ? null :
            (ConditionAssemblyInfo) ws.getAssembly(evt.getName());
         // The condition takes the new name first, so the assembly and its condition agree.
         // Without a name in the event, a new date range assembly is made at the free place.
         // Otherwise a changed name takes the old object off the view and stores the assembly
         // under the new name.
         DateCondition cond = (DateCondition) evt.getCondition();
         cond.setName(evt.getNewName());

         if(info == null) {
            info = new ConditionAssemblyInfo(
               "fendato.uql.asset.DateRangeAssembly", evt.getNewName(), cond);
            info.setPosition(freePosition(ws));
            add(sheet, info, cmd);
         }
         else {
            if(!evt.getNewName().equals(info.getName())) {
               ws.removeAssembly(info.getName());
               cmd.addCommand(new RemoveObjectCommand(id, info.getName()));
               info.setName(evt.getNewName());
               ws.addAssembly(info);
            }

            info.setCondition(cond);
            refresh(sheet, info, cmd);
         }

         cmd.addCommand(new MessageCommand(null, 0));
         // The date ranges are sent again, so editors that offer them see the new or renamed
         // range.
         cmd.addCommand(createDateRangeCommand(sheet));
         return true;
      }
      else if(event instanceof MergeConditionEvent) {
         MergeConditionEvent evt = (MergeConditionEvent) event;
         WSAssemblyInfo src = ws.getAssembly(evt.getName());
         WSAssemblyInfo dest = ws.getAssembly(evt.getCondition());
         // The two names may come in either order: whichever assembly is a condition assembly is
         // attached to the other, which has to be a table. Both are refreshed, so the table
         // recomputes with the new filter and its connector is drawn.
         ConditionAssemblyInfo cinfo = (ConditionAssemblyInfo)
            (src instanceof ConditionAssemblyInfo ? src : dest);
         TableAssemblyInfo table = (TableAssemblyInfo) (src == cinfo ? dest : src);
         cinfo.setAttachedSource(table.getName());
         refresh(sheet, cinfo, cmd);
         return refresh(sheet, table, cmd);
      }
      else if(event instanceof DeleteDependencyEvent) {
         // a table no longer depends on the condition attached to it
         DeleteDependencyEvent evt = (DeleteDependencyEvent) event;
         WSAssemblyInfo target = ws.getAssembly(evt.getTarget());

         // Only a condition attached to exactly the named table is detached. Anything else leaves
         // the sheet unchanged and makes no undo point.
         if(!(target instanceof ConditionAssemblyInfo) || !evt.getSource().equals(
            ((ConditionAssemblyInfo) target).getAttachedSource()))
         {
            return false;
         }

         ((ConditionAssemblyInfo) target).setAttachedSource(null);
         refresh(sheet, target, cmd);
         return refresh(sheet, ws.getAssembly(evt.getSource()), cmd);
      }
      else if(event instanceof ShowExpressionEvent) {
         // the first expression column of a table, in the grid's editor
         String name = ((ShowExpressionEvent) event).getName();
         // Only the first expression column is opened; a table without one opens nothing.
         ColumnInfo[] cols = ((TableAssemblyInfo) ws.getAssembly(name)).getColumnInfos();

         for(int i = 0; i < cols.length; i++) {
            if(cols[i].getColumnRef().isExpression()) {
               cmd.addCommand(new DialogCommand(id, "expression", new Object[] {name, cols[i]}));
               break;
            }
         }

         return false;
      }
      else if(event instanceof LoadTableDataEvent || event instanceof LoadTableDataCountEvent ||
              event instanceof PreviewPageEvent)
      {
         // Preview pages start at the page number times PAGE_ROWS plus 1, because row 0 is the
         // header: page 0 gives rows 1 to 100, and page 2 starts at row 201. A count request loads
         // the first page, starting at row 1.
         String name = event instanceof LoadTableDataEvent ?
            ((LoadTableDataEvent) event).getName() :
            event instanceof PreviewPageEvent ? ((PreviewPageEvent) event).getName() :
            ((LoadTableDataCountEvent) event).getName();
         int start = event instanceof LoadTableDataEvent ?
            ((LoadTableDataEvent) event).getStart() :
            event instanceof PreviewPageEvent ?
            ((PreviewPageEvent) event).getPage() * PAGE_ROWS + 1 : 1;
         int count = event instanceof LoadTableDataEvent ?
            ((LoadTableDataEvent) event).getCount() : PAGE_ROWS;
         cmd.addCommand(createDataCommand(sheet, name, start, count,
            event instanceof PreviewPageEvent));
         return false;
      }
      else if(event instanceof PreviewTableEvent) {
         PreviewTableEvent evt = (PreviewTableEvent) event;
         // The table named in the event is used, else the worksheet's primary assembly, else the
         // first table in assembly order.
         String name = evt.getName() != null ? evt.getName() : ws.getPrimaryAssembly();
         WSAssemblyInfo[] infos = ws.getAssemblies();

         // without a table chosen or a primary one, the first table
         for(int i = 0; name == null && i < infos.length; i++) {
            name = infos[i] instanceof TableAssemblyInfo ? infos[i].getName() : null;
         }

         TableAssemblyInfo info = (TableAssemblyInfo) ws.getAssembly(name);
         // The preview runs as a sheet of its own under a fresh id. It holds the same Worksheet
         // object as the sheet it previews, so it shows that sheet's present state. Its entry is a
         // clone marked preview, which makes createDataCommand leave out hidden columns for every
         // later data request on it.
         AssetEntry entry = (AssetEntry) sheet.entry.clone();
         entry.setProperty("preview", "true");
         // the analyzer knows a preview by this prefix of its id
         String pid = "__PREVIEW_WORKSHEET__" + (++idCounter);
         Sheet psheet = new Sheet(pid, entry, ws);
         sheets.put(pid, psheet);
         cmd.addCommand(new EditWorksheetCommand(pid, name, entry, null, null,
            ws.getWorksheetInfo()));
         // The view gets a clone placed at the grid's corner, so the sheet's own table keeps its
         // place and size.
         TableAssemblyInfo pinfo = (TableAssemblyInfo) info.clone();
         pinfo.setPosition(new Point(0, 0));
         // wide enough for the title bar's page buttons and field
         pinfo.setSize(new Dimension(Math.max(5, info.getSize().width),
            info.getSize().height));
         cmd.addCommand(new AddObjectCommand(pid, pinfo, 4));
         // The first page is sent at once; later pages come as PreviewPageEvents on the preview
         // id.
         cmd.addCommand(createDataCommand(psheet, name, 1, PAGE_ROWS, true));
         return false;
      }
      else if(event instanceof SetColumnVisibleEvent) {
         SetColumnVisibleEvent evt = (SetColumnVisibleEvent) event;
         TableAssemblyInfo info = (TableAssemblyInfo) ws.getAssembly(evt.getName());
         ColumnInfo sent = (ColumnInfo) evt.getColumn();
         // the column comes with the visibility it is to have
         info.getColumnInfo(sent.getName()).setVisible(sent.isVisible());
         return refresh(sheet, info, cmd);
      }
      else if(event instanceof SortColumnEvent) {
         SortColumnEvent evt = (SortColumnEvent) event;
         TableAssemblyInfo info = (TableAssemblyInfo) ws.getAssembly(evt.getName());
         // Sorting again by the column that is already sorted first flips its order; any other
         // column sorts ascending. Either way, all other sorts are dropped. Example: sorted
         // ascending by region, a click on region gives descending, and a click on amount gives
         // amount ascending alone.
         String col = ((ColumnInfo) evt.getColumn()).getName();
         SortInfo sinfo = info.getSortInfo();
         int order = SortRef.ASCENDING;

         if(sinfo.getSortCount() > 0 &&
            sinfo.getSort(0).getDataRef().getAttribute().equals(col))
         {
            order = sinfo.getSort(0).getOrder() == SortRef.ASCENDING ?
               SortRef.DESCENDING : SortRef.ASCENDING;
         }

         sinfo.removeAllSorts();
         sinfo.addSort(new SortRef(new AttributeRef(col), order));
         return refresh(sheet, info, cmd);
      }
      else if(event instanceof EditAggregateEvent) {
         String name = ((EditAggregateEvent) event).getName();
         TableAssemblyInfo info = (TableAssemblyInfo) ws.getAssembly(name);
         // The columns are those before the table's own conditions and grouping, so the dialog
         // offers every column a group or aggregate can use. The map keeps them in table order,
         // each with the type name of its column class. The aggregate info goes out as a clone, so
         // edits in the dialog do not reach the table directly.
         XEmbeddedTable data = computeBase(ws, info);
         Map cols = new LinkedHashMap();

         for(int i = 0; i < data.getColCount(); i++) {
            cols.put(String.valueOf(data.getObject(0, i)),
               getDataType(data.getColType(i)));
         }

         cmd.addCommand(new DialogCommand(id, "aggregate", new Object[] {
            name, cols, info.getAggregateInfo().clone()}));
         return false;
      }
      else if(event instanceof EditDateRangeEvent) {
         String name = ((EditDateRangeEvent) event).getName();
         ConditionAssemblyInfo info = name == null ? null :
            (ConditionAssemblyInfo) ws.getAssembly(name);
         cmd.addCommand(new DialogCommand(id, "dateRange", new Object[] {
            name, info == null ? null : info.getDateCondition()}));
         return false;
      }
      else if(event instanceof EditConditionEvent) {
         String name = ((EditConditionEvent) event).getName();
         WSAssemblyInfo info = name == null ? null : ws.getAssembly(name);

         // A table's dialog gets its own columns plus clones of its three condition lists and its
         // aggregate info. A condition assembly, or a new one when the name is null, gets the
         // public columns of all tables, each attribute once, and its conditions when it holds a
         // condition list.
         if(info instanceof TableAssemblyInfo) {
            TableAssemblyInfo tinfo = (TableAssemblyInfo) info;
            cmd.addCommand(new DialogCommand(id, "condition", new Object[] {
               tinfo.getPrivateColumnSelection(),
               tinfo.getPreConditionList().clone(),
               tinfo.getPostConditionList().clone(),
               tinfo.getRankingConditionList().clone(),
               tinfo.getAggregateInfo().clone(), name, null}));
         }
         else {
            ConditionAssemblyInfo cinfo = (ConditionAssemblyInfo) info;
            ColumnSelection cols = new ColumnSelection();
            WSAssemblyInfo[] infos = ws.getAssemblies();

            for(int i = 0; i < infos.length; i++) {
               if(infos[i] instanceof TableAssemblyInfo) {
                  ColumnSelection tcols = ((TableAssemblyInfo) infos[i]).
                     getPublicColumnSelection();

                  for(int j = 0; j < tcols.getAttributeCount(); j++) {
                     if(!cols.containsAttribute(tcols.getAttribute(j))) {
                        cols.addAttribute(tcols.getAttribute(j));
                     }
                  }
               }
            }

            ConditionList list = cinfo != null &&
               cinfo.getCondition() instanceof ConditionListCondition ?
               ((ConditionListCondition) cinfo.getCondition()).list : null;
            cmd.addCommand(new DialogCommand(id, "condition", new Object[] {
               cols, list == null ? null : list.clone(), null, null, null,
               null, name}));
         }

         return false;
      }
      else if(event instanceof EditConditionOverEvent) {
         EditConditionOverEvent evt = (EditConditionOverEvent) event;
         WSAssemblyInfo info = ws.getAssembly(evt.getName());

         // A table's lists are replaced only when no new name comes with the event. With a new
         // name, the event defines a condition assembly: it is made at the free place when none is
         // named, or else renamed and given the conditions. Only the event's pre-conditions make
         // up an assembly's condition.
         if(info instanceof TableAssemblyInfo && evt.getNewName() == null) {
            TableAssemblyInfo tinfo = (TableAssemblyInfo) info;
            tinfo.setPreConditionList((ConditionList) evt.getPreConditions());
            tinfo.setPostConditionList((ConditionList) evt.getPostConditions());
            tinfo.setRankingConditionList((ConditionList) evt.getRankingConditions());
            refresh(sheet, tinfo, cmd);
         }
         else {
            ConditionAssemblyInfo cinfo = (ConditionAssemblyInfo) info;
            XCondition cond = new ConditionListCondition(
               (ConditionList) evt.getPreConditions());

            if(cinfo == null) {
               cinfo = new ConditionAssemblyInfo(
                  "fendato.uql.asset.ConditionAssembly", evt.getNewName(), cond);
               cinfo.setPosition(freePosition(ws));
               add(sheet, cinfo, cmd);
            }
            else {
               rename(sheet, cinfo, evt.getNewName(), cmd);
               cinfo.setCondition(cond);
               refresh(sheet, cinfo, cmd);
            }
         }

         cmd.addCommand(new MessageCommand(null, 0));
         return true;
      }
      else if(event instanceof EditSortInfoEvent) {
         EditSortInfoEvent evt = (EditSortInfoEvent) event;
         TableAssemblyInfo info = (TableAssemblyInfo) ws.getAssembly(evt.getName());
         ColumnInfo[] cols = info.getColumnInfos();
         ColumnInfo[] sel = (ColumnInfo[]) evt.getSorts();
         ColumnRef[] fields = new ColumnRef[cols.length];
         // fields lists every column of the table, and sorting lists only the columns the user
         // selected; a null selection gives an empty list.
         ColumnRef[] sorting = new ColumnRef[sel == null ? 0 : sel.length];

         for(int i = 0; i < cols.length; i++) {
            fields[i] = cols[i].getColumnRef();
         }

         for(int i = 0; i < sorting.length; i++) {
            sorting[i] = sel[i].getColumnRef();
         }

         cmd.addCommand(new DialogCommand(id, "sort", new Object[] {
            evt.getName(), fields, sorting, info.getSortInfo().clone()}));
         return false;
      }
      else if(event instanceof EditSortInfoOverEvent) {
         EditSortInfoOverEvent evt = (EditSortInfoOverEvent) event;
         TableAssemblyInfo info = (TableAssemblyInfo) ws.getAssembly(evt.getName());
         // The sort info from the dialog replaces the table's whole sort.
         info.setSortInfo((SortInfo) evt.getSortInfo());
         cmd.addCommand(new MessageCommand(null, 0));
         return refresh(sheet, info, cmd);
      }
      else if(event instanceof ShowPlanEvent) {
         String name = ((ShowPlanEvent) event).getName();
         // The plan is a tree of the table and, for composed tables, of their tables in turn, as
         // createPlan builds it. The worksheet does not change.
         cmd.addCommand(new DialogCommand(id, "plan", new Object[] {name,
            new QueryTreeModel(createPlan(ws.getAssembly(name)))}));
         return false;
      }
      else if(event instanceof NewExpressionEvent) {
         NewExpressionEvent evt = (NewExpressionEvent) event;
         TableAssemblyInfo info = (TableAssemblyInfo) ws.getAssembly(evt.getName());
         // The new expression reference starts with an empty expression, so the first compute adds
         // the column with no values; the dialog opened afterwards sets the expression. The table
         // is widened to at least one cell per column.
         ExpressionRef ref = new ExpressionRef(null, evt.getExpression());
         ref.setExpression("");
         ColumnInfo col = new ColumnInfo(new ColumnRef(ref));
         List cols = new ArrayList(java.util.Arrays.asList(info.getColumnInfos()));
         cols.add(col);
         info.setColumnInfos((ColumnInfo[]) cols.toArray(new ColumnInfo[cols.size()]));
         info.setSize(new Dimension(Math.max(info.getSize().width, cols.size()),
            info.getSize().height));
         refresh(sheet, info, cmd);
         cmd.addCommand(new DialogCommand(id, "expression", new Object[] {
            evt.getName(), col}));
         return true;
      }
      else if(event instanceof EditColumnTypeOverEvent) {
         EditColumnTypeOverEvent evt = (EditColumnTypeOverEvent) event;
         TableAssemblyInfo info = (TableAssemblyInfo) ws.getAssembly(evt.getName());
         String col = ((ColumnInfo) evt.getColumn()).getName();
         ColumnInfo cinfo = info.getColumnInfo(col);
         // The type and format are set on the column info. An embedded table also gets its column
         // class changed and its stored values converted from row 1 on; a text that does not parse
         // as the type stays text (see convert).
         cinfo.getColumnRef().setDataType(evt.getType());
         cinfo.setFormat(evt.getFormat());

         if(info instanceof EmbeddedTableAssemblyInfo) {
            XEmbeddedTable data = ((EmbeddedTableAssemblyInfo) info).getEmbeddedData();
            int idx = data.findColumn(col);

            if(idx >= 0) {
               data.setColType(idx, getColumnClass(evt.getType()));

               for(int r = 1; r < data.getRowCount(); r++) {
                  data.setObject(r, idx, convert(data.getObject(r, idx),
                     evt.getType()));
               }
            }
         }

         cmd.addCommand(new MessageCommand(null, 0));
         return refresh(sheet, info, cmd);
      }
      else if(event instanceof DeleteColumnEvent) {
         DeleteColumnEvent evt = (DeleteColumnEvent) event;
         TableAssemblyInfo info = (TableAssemblyInfo) ws.getAssembly(evt.getName());
         // Columns come as an array or a List, holding column infos or names. Their infos are
         // removed from the table; for an embedded table the data column goes too, except the last
         // one. A query-bound table then loses the column in compute, because it no longer has an
         // info.
         Object[] cols = evt.getColumns() instanceof Object[] ?
            (Object[]) evt.getColumns() : ((List) evt.getColumns()).toArray();
         List keep = new ArrayList(java.util.Arrays.asList(info.getColumnInfos()));

         for(int i = 0; i < cols.length; i++) {
            String col = cols[i] instanceof ColumnInfo ?
               ((ColumnInfo) cols[i]).getName() : String.valueOf(cols[i]);
            keep.remove(info.getColumnInfo(col));

            if(info instanceof EmbeddedTableAssemblyInfo) {
               XEmbeddedTable data = ((EmbeddedTableAssemblyInfo) info).getEmbeddedData();
               int idx = data.findColumn(col);

               if(idx >= 0 && data.getColCount() > 1) {
                  data.removeCol(idx);
               }
            }
         }

         info.setColumnInfos((ColumnInfo[]) keep.toArray(new ColumnInfo[keep.size()]));
         return refresh(sheet, info, cmd);
      }
      else if(event instanceof RotateTableEvent || event instanceof ConvertEmbeddedEvent) {
         boolean rotate = event instanceof RotateTableEvent;
         String name = rotate ? ((RotateTableEvent) event).getName() :
            ((ConvertEmbeddedEvent) event).getName();
         Point pos = (Point) (rotate ? ((RotateTableEvent) event).getPosition() :
            ((ConvertEmbeddedEvent) event).getPosition());
         // Both events work on the computed output with hidden columns left out, so conditions,
         // grouping and sorting are fixed into plain rows of the new embedded table.
         XEmbeddedTable data = compute(ws, (TableAssemblyInfo) ws.getAssembly(name), true);

         if(rotate) {
            // The rows are transposed: each old column becomes a row that starts with its header,
            // and each old data row becomes a column. Non-null values are turned into text.
            // Example: headers a, b, c with two data rows give three rows [a, v1, v2], with
            // headers column, row1, row2.
            Object[][] rows = new Object[data.getColCount()][data.getRowCount()];
            Class[] types = new Class[data.getRowCount()];
            java.util.Arrays.fill(types, String.class);

            for(int r = 0; r < data.getRowCount(); r++) {
               for(int c = 0; c < data.getColCount(); c++) {
                  rows[c][r] = r == 0 || data.getObject(r, c) == null ?
                     data.getObject(r, c) : data.getObject(r, c).toString();
               }
            }

            for(int r = 0; r < rows.length; r++) {
               // The first cell of each new row holds the old header as text, and a null header
               // becomes the text null.
               rows[r][0] = String.valueOf(rows[r][0]);
            }

            String[] headers = new String[types.length];

            for(int c = 0; c < headers.length; c++) {
               headers[c] = c == 0 ? "column" : "row" + c;
            }

            data = new XEmbeddedTable(headers);

            for(int r = 0; r < rows.length; r++) {
               data.addRow(rows[r]);
            }
         }

         // The name is Rotated or Embedded plus the first free number. The size is one cell per
         // column, and the height is the row count plus 2 but at most 12, so 3 rows give a height
         // of 5.
         EmbeddedTableAssemblyInfo info = new EmbeddedTableAssemblyInfo(
            newName(ws, rotate ? "Rotated" : "Embedded"), data);
         info.setPosition(pos == null ? freePosition(ws) : pos);
         info.setSize(new Dimension(Math.max(1, data.getColCount()),
            Math.min(12, data.getRowCount() + 2)));
         return add(sheet, info, cmd);
      }
      else if(event instanceof LayoutEvent) {
         WSAssemblyInfo[] infos = ws.getAssemblies();
         // Every assembly is put in row 1, left to right in assembly order, with one free cell
         // between neighbours. Example: widths 3 and 4 place them at x 1 and x 5.
         int x = 1;

         for(int i = 0; i < infos.length; i++) {
            infos[i].setPosition(new Point(x, 1));
            x += infos[i].getSize().width + 1;
            refresh(sheet, infos[i], cmd);
         }

         return infos.length > 0;
      }
      else if(event instanceof ResizeWorksheetEvent) {
         ResizeWorksheetEvent evt = (ResizeWorksheetEvent) event;
         boolean col = "GRID_COLUMN_RESIZE".equals(evt.getType());
         // The sizes grow to cover the largest index given, with the new slots taking the default
         // width or height. Each chosen index then changes by the delta, to no less than 4.
         // Example: widths [50, 60], index 3 and delta 10 give [50, 60, defw, defw + 10].
         int[] sizes = col ? ws.getColumnWidths() : ws.getRowHeights();
         List indexes = (List) evt.getIndexes();
         int max = 0;

         for(int i = 0; i < indexes.size(); i++) {
            max = Math.max(max, ((Integer) indexes.get(i)).intValue() + 1);
         }

         int[] nsizes = new int[Math.max(max, sizes == null ? 0 : sizes.length)];

         for(int i = 0; i < nsizes.length; i++) {
            nsizes[i] = sizes != null && i < sizes.length ? sizes[i] :
               col ? AssetUtil.defw : AssetUtil.defh;
         }

         for(int i = 0; i < indexes.size(); i++) {
            int idx = ((Integer) indexes.get(i)).intValue();
            nsizes[idx] = Math.max(4, nsizes[idx] + evt.getDelta());
         }

         if(col) {
            ws.setColumnWidths(nsizes);
         }
         else {
            ws.setRowHeights(nsizes);
         }

         cmd.addCommand(new GridCommand(id, ws.getRowHeights(), ws.getColumnWidths()));
         return true;
      }
      else if(event instanceof SetWorksheetInfoEvent) {
         // Every table is refreshed, and refreshTables always returns true, so the step is an undo
         // point.
         ws.setWorksheetInfo((WorksheetInfo) ((SetWorksheetInfoEvent) event).getInfo());
         cmd.addCommand(new MessageCommand(null, 0));
         return refreshTables(sheet, cmd);
      }
      else if(event instanceof DeleteSubTableEvent || event instanceof DeleteJoinConnectorEvent) {
         boolean sub = event instanceof DeleteSubTableEvent;
         String name = sub ? ((DeleteSubTableEvent) event).getName() :
            ((DeleteJoinConnectorEvent) event).getName();
         CompositeTableAssemblyInfo info = (CompositeTableAssemblyInfo)
            ws.getAssembly(name);

         // Deleting a join connector leaves the two tables joined without a condition, because the
         // operator between them becomes a cross join.
         if(!sub) {
            DeleteJoinConnectorEvent evt = (DeleteJoinConnectorEvent) event;
            info.setOperator(evt.getLeft(), evt.getRight(), new TableAssemblyOperator(
               new TableAssemblyOperator.Operator(TableAssemblyOperator.JOIN |
               TableAssemblyOperator.CROSS_JOIN)));
            return refresh(sheet, info, cmd);
         }

         // the tables left stand on their own again
         TableAssemblyInfo[] tables = info.getTableAssemblyInfos();
         // The composite is removed, and its tables, except the one named as the sub-table, are
         // added back side by side from the composite's place, one cell apart. The named sub-table
         // goes with the composite. Example: at x 2 with kept widths 3 and 4, the tables land at x
         // 2 and x 6.
         String subtable = ((DeleteSubTableEvent) event).getSubtable();
         ws.removeAssembly(name);
         cmd.addCommand(new RemoveObjectCommand(id, name));
         int x = info.getPosition().x;

         for(int i = 0; i < tables.length; i++) {
            if(!tables[i].getName().equals(subtable)) {
               tables[i].setPosition(new Point(x, info.getPosition().y));
               x += tables[i].getSize().width + 1;
               add(sheet, tables[i], cmd);
            }
         }

         return true;
      }
      else if(event instanceof SetTableDataModeEvent || event instanceof SetTableViewModeEvent ||
              event instanceof SetTableHierarchicalEvent)
      {
         String name = event instanceof SetTableDataModeEvent ?
            ((SetTableDataModeEvent) event).getName() :
            event instanceof SetTableViewModeEvent ?
            ((SetTableViewModeEvent) event).getName() :
            ((SetTableHierarchicalEvent) event).getName();
         // Each event flips its own flag, so a second event of the same kind restores the first
         // state.
         TableAssemblyInfo info = (TableAssemblyInfo) ws.getAssembly(name);

         if(event instanceof SetTableDataModeEvent) {
            info.setLiveData(!info.isLiveData());
         }
         else {
            if(event instanceof SetTableViewModeEvent) {
               info.setIconized(!info.isIconized());
            }
            else {
               info.setHierarchical(!info.isHierarchical());
            }

            // another kind of view shows it (e.g. a join's tables or its rows)
            cmd.addCommand(new RemoveObjectCommand(id, name));
            cmd.addCommand(new AddObjectCommand(id, info, 1));
            cmd.addCommand(new RefreshConnectorsCommand(id, name, dependencies(ws, info)));
            return true;
         }

         return refresh(sheet, info, cmd);
      }
      else if(event instanceof NameConditionEvent) {
         String name = ((NameConditionEvent) event).getName();
         TableAssemblyInfo info = (TableAssemblyInfo) ws.getAssembly(name);
         // The new condition assembly gets a copy of the table's pre-conditions and is attached to
         // the table. The table keeps its own pre-conditions as well, and compute applies both.
         ConditionAssemblyInfo cinfo = new ConditionAssemblyInfo(
            "fendato.uql.asset.ConditionAssembly", newName(ws, "Condition"),
            new ConditionListCondition((ConditionList)
            info.getPreConditionList().clone()));
         cinfo.setAttachedSource(name);
         cinfo.setPosition(freePosition(ws));
         return add(sheet, cinfo, cmd);
      }
      else if(event instanceof DragAssetEvent) {
         DragAssetEvent evt = (DragAssetEvent) event;
         AssetEntry[] entries = (AssetEntry[]) evt.getEntries();
         // Dropped entries are laid out left to right from the drop cell, or from the free place,
         // each one cell past the previous one's width.
         Point pos = evt.getPosition() == null ? freePosition(ws) :
            (Point) evt.getPosition();
         boolean changed = false;

         for(int i = 0; i < entries.length; i++) {
            // a worksheet gives a mirror of its primary (or first) table
            if(entries[i].isWorksheet()) {
               // The name is the entry's name with each non-word character turned into an
               // underscore, plus the first free number, so Sales Q-1 gives Sales_Q_11. The mirror
               // is one row taller than the table and records the stored worksheet's identifier.
               Worksheet other = (Worksheet) rep.getSheet(entries[i], null, false, true);
               TableAssemblyInfo table = other == null ? null : primaryTable(other);

               if(table != null) {
                  MirrorTableAssemblyInfo info = new MirrorTableAssemblyInfo(
                     newName(ws, entries[i].getName().replaceAll("\\W", "_")),
                     (TableAssemblyInfo) table.clone(), entries[i].toIdentifier());
                  info.setPosition(new Point(pos.x, pos.y));
                  info.setSize(new Dimension(table.getSize().width,
                     table.getSize().height + 1));
                  add(sheet, info, cmd);
                  pos = new Point(pos.x + info.getSize().width + 1, pos.y);
                  changed = true;
               }
            }
            // a query of a data source becomes a table bound to it
            else if(entries[i].isQuery()) {
               BoundTableAssemblyInfo info = new BoundTableAssemblyInfo(
                  newName(ws, entries[i].getName().replaceAll("\\W", "_")),
                  new SourceInfo(XSourceInfo.QUERY,
                  entries[i].getProperty("prefix"), entries[i].getName()));
               info.setPosition(new Point(pos.x, pos.y));
               // The bound table is added before its size is set, because add runs the query
               // through updateColumns to learn the columns. The width is then the column count,
               // at least 2, and the height 8. A data source that needs a login stops here with
               // LoginNeeded.
               add(sheet, info, cmd);
               info.setSize(new Dimension(Math.max(2, info.getColumnInfos().length), 8));
               pos = new Point(pos.x + info.getSize().width + 1, pos.y);
               changed = true;
            }
         }

         return changed;
      }
      else if(event instanceof BrowseDataEvent) {
         BrowseDataEvent evt = (BrowseDataEvent) event;
         XEmbeddedTable data = compute(ws, (TableAssemblyInfo) ws.getAssembly(
            evt.getName()), false);
         DataRef ref = (DataRef) evt.getColumn();
         // The column is found by attribute, then by name. Values are listed as text, once each,
         // in the order they are first met, and nulls are left out. The rows keep hidden columns,
         // so a hidden column can be browsed too.
         int col = column(data, ref, evt.getName());
         ItemList values = new ItemList();
         java.util.Set seen = new java.util.TreeSet();

         for(int r = 1; r < data.getRowCount(); r++) {
            Object val = data.getObject(r, col);

            if(val != null && seen.add(val.toString())) {
               values.addItem(val.toString());
            }
         }

         cmd.addCommand(new DataCommand(values));
         return false;
      }
      else if(event instanceof ExportWSTableEvent) {
         ExportWSTableEvent evt = (ExportWSTableEvent) event;

         // the path names a file of the analyzer's machine, not of the server's
         if(server) {
            throw new Exception("Export to a file is not available on the server");
         }

         // The exported rows are the table's visible output, with the header row included.
         exportExcel(compute(ws, (TableAssemblyInfo) ws.getAssembly(evt.getName()),
            true), evt.getName(), new java.io.File(evt.getFileName()));
         cmd.addCommand(new MessageCommand(null, 0));
         return false;
      }
      else if(event instanceof EditVariableEvent) {
         String name = ((EditVariableEvent) event).getName();
         VariableAssemblyInfo info = name == null ? null :
            (VariableAssemblyInfo) ws.getAssembly(name);
         cmd.addCommand(new DialogCommand(id, "variable", new Object[] {name,
            info == null ? null : info.getVariable().clone()}));
         return false;
      }
      else if(event instanceof EditVariableOverEvent) {
         EditVariableOverEvent evt = (EditVariableOverEvent) event;
         VariableAssemblyInfo info = evt.getName() == null ? null :
            (VariableAssemblyInfo) ws.getAssembly(evt.getName());
         AssetVariable var = (AssetVariable) evt.getVariable();
         // The variable takes the new name before it is stored, so the assembly and its variable
         // agree. All tables are refreshed afterwards, since any of them may use the variable
         // through withVariables.
         var.setName(evt.getNewName());

         if(info == null) {
            info = new VariableAssemblyInfo(evt.getNewName(), var);
            info.setPosition(freePosition(ws));
            add(sheet, info, cmd);
         }
         else {
            rename(sheet, info, evt.getNewName(), cmd);
            info.setVariable(var);
            refresh(sheet, info, cmd);
         }

         cmd.addCommand(new MessageCommand(null, 0));
         return refreshTables(sheet, cmd);
      }
      else if(event instanceof ResetVariablesEvent) {
         // Sends every variable of the worksheet with its alias (or its name) as the label, its
         // type, and its present value as text.
         cmd.addCommand(new CollectVariablesCommand(id, getVariableInfos(ws), null));
         return false;
      }
      else if(event instanceof CollectVariablesOverEvent) {
         CollectVariablesOverEvent.VariableValue[] values =
            (CollectVariablesOverEvent.VariableValue[])
            ((CollectVariablesOverEvent) event).getValues();

         // Only names of variable assemblies are applied. Each gets its first value converted to
         // the given type, or null when no value came, and then every table is recomputed.
         for(int i = 0; values != null && i < values.length; i++) {
            WSAssemblyInfo info = ws.getAssembly(values[i].getName());

            if(info instanceof VariableAssemblyInfo) {
               String[] vals = values[i].getValues();
               ((VariableAssemblyInfo) info).getVariable().setValue(
                  vals == null || vals.length == 0 ? null :
                  convert(vals[0], values[i].getType()));
            }
         }

         cmd.addCommand(new MessageCommand(null, 0));
         return refreshTables(sheet, cmd);
      }
      else if(event instanceof EditGroupingEvent) {
         String name = ((EditGroupingEvent) event).getName();
         NamedGroupAssemblyInfo info = name == null ? null :
            (NamedGroupAssemblyInfo) ws.getAssembly(name);
         // a grouping of a query's column shows the columns of the query
         SourceInfo source = info == null ? null : info.getSource();
         // A grouping on a query's column sends the source, its attribute and the query's columns,
         // and no data type. A grouping without a source sends its data type only. A new grouping
         // sends only nulls after the name.
         cmd.addCommand(new DialogCommand(id, "grouping", new Object[] {name,
            info == null || source != null ? null : info.getDataType(),
            info == null ? null : info.getNamedGroupInfo().clone(), source,
            source == null ? null : info.getAttribute(),
            source == null ? null : queryColumns(source)}));
         return false;
      }
      else if(event instanceof EditGroupingOverEvent) {
         EditGroupingOverEvent evt = (EditGroupingOverEvent) event;
         NamedGroupAssemblyInfo info = evt.getName() == null ? null :
            (NamedGroupAssemblyInfo) ws.getAssembly(evt.getName());
         NamedGroupInfo ginfo = (NamedGroupInfo) evt.getGroupInfo();
         // The type comes from the event, else from the attribute when it is a data reference,
         // else it is string.
         String type = evt.getDataType() != null ? evt.getDataType() :
            evt.getAttribute() instanceof DataRef ?
            ((DataRef) evt.getAttribute()).getDataType() : "string";

         if(info == null) {
            info = new NamedGroupAssemblyInfo(evt.getNewName(), type, ginfo);
            info.setPosition(freePosition(ws));
            info.setAttribute((SourceInfo) evt.getSource(), (DataRef) evt.getAttribute());
            add(sheet, info, cmd);
         }
         else {
            rename(sheet, info, evt.getNewName(), cmd);
            info.setDataType(type);
            info.setNamedGroupInfo(ginfo);
            info.setAttribute((SourceInfo) evt.getSource(), (DataRef) evt.getAttribute());
            refresh(sheet, info, cmd);
         }

         cmd.addCommand(new MessageCommand(null, 0));
         // the tables grouped by it
         return refreshTables(sheet, cmd);
      }
      else if(event instanceof MirrorAssemblyEvent) {
         MirrorAssemblyEvent evt = (MirrorAssemblyEvent) event;
         TableAssemblyInfo table = (TableAssemblyInfo) ws.getAssembly(evt.getName());
         // The mirror holds a clone of the table, is named after the table plus _mirror and a
         // number (Orders_mirror1), and is one row taller than the table.
         MirrorTableAssemblyInfo info = new MirrorTableAssemblyInfo(
            newName(ws, evt.getName() + "_mirror"), (TableAssemblyInfo) table.clone());
         info.setPosition(evt.getPosition() == null ? freePosition(ws) :
            (Point) evt.getPosition());
         info.setSize(new Dimension(table.getSize().width, table.getSize().height + 1));
         return add(sheet, info, cmd);
      }
      else if(event instanceof UpdateMirrorEvent || event instanceof SetUpdateModeEvent) {
         String name = event instanceof UpdateMirrorEvent ?
            ((UpdateMirrorEvent) event).getName() :
            ((SetUpdateModeEvent) event).getName();
         WSAssemblyInfo info = ws.getAssembly(name);
         // SetUpdateModeEvent flips automatic updating. An update of a table mirror copies the
         // source table again, from the stored worksheet for an outer mirror and from this
         // worksheet otherwise. If the source is missing or is not a table, the old copy stays.
         MirrorAssemblyImpl impl = ((MirrorAssemblyInfo) info).getImpl();

         if(event instanceof SetUpdateModeEvent) {
            impl.setAutoUpdate(!impl.isAutoUpdate());
         }
         else if(info instanceof MirrorTableAssemblyInfo) {
            // take the present table of this worksheet, or of the stored one
            AbstractSheet other = impl.isOuterMirror() ? rep.getSheet(
               AssetEntry.createAssetEntry(impl.getWorksheet()), null, false, true) : ws;
            WSAssemblyInfo src = other instanceof Worksheet ?
               ((Worksheet) other).getAssembly(impl.getAssemblyName()) : null;

            if(src instanceof TableAssemblyInfo) {
               ((MirrorTableAssemblyInfo) info).setTableAssemblyInfos(
                  new TableAssemblyInfo[] {(TableAssemblyInfo) src.clone()});
            }
         }

         return refresh(sheet, info, cmd);
      }
      else if(event instanceof NewValueRangeEvent) {
         NewValueRangeEvent evt = (NewValueRangeEvent) event;
         TableAssemblyInfo info = (TableAssemblyInfo) ws.getAssembly(evt.getName());
         ColumnRef column = (ColumnRef) evt.getColumn();
         // The kind of range follows the column's data type: date and timeInstant give a date
         // range, and every other type gives a numeric range. The options dialog opens after the
         // column has been added.
         boolean date = Date.class.isAssignableFrom(getColumnClass(column.getDataType()));
         ColumnRef ref = new ColumnRef(date ?
            (DataRef) new DateRangeRef(evt.getRangeName(), column.getDataRef()) :
            new NumericRangeRef(evt.getRangeName(), column.getDataRef()));
         List cols = new ArrayList(java.util.Arrays.asList(info.getColumnInfos()));
         cols.add(new ColumnInfo(ref));
         info.setColumnInfos((ColumnInfo[]) cols.toArray(new ColumnInfo[cols.size()]));
         refresh(sheet, info, cmd);
         cmd.addCommand(new DialogCommand(id, date ? "dateRangeOption" :
            "numericRangeOption", new Object[] {evt.getName(), ref}));
         return true;
      }
      else if(event instanceof EditValueRangeEvent) {
         EditValueRangeEvent evt = (EditValueRangeEvent) event;
         TableAssemblyInfo info = (TableAssemblyInfo) ws.getAssembly(evt.getName());
         ColumnInfo col = info.getColumnInfo(((ColumnRef) evt.getColumn()).getName());
         // The edited range replaces the column's reference, and the column info itself is kept.
         col.setColumnRef(new ColumnRef((DataRef) evt.getRange()));
         return refresh(sheet, info, cmd);
      }
      else if(event instanceof AddAssetEvent) {
         // an assembly dragged onto a folder becomes a worksheet of its own
         AddAssetEvent evt = (AddAssetEvent) event;
         // The clone becomes the only assembly, and the primary one, of a new worksheet, placed at
         // the top left. The name is read from the event's getType(). An existing entry at that
         // path fails with a message, and nothing is stored.
         WSAssemblyInfo info = (WSAssemblyInfo) ws.getAssembly(evt.getName()).clone();
         info.setPosition(new Point(1, 1));
         info.setPrimary(true);
         Worksheet nws = new Worksheet();
         nws.addAssembly(info);
         nws.setPrimaryAssembly(info.getName());
         AssetEntry entry = child((AssetEntry) evt.getParent(), evt.getType(),
            AssetEntry.WORKSHEET);

         if(rep.containsEntry(entry)) {
            throw new Exception("Duplicate name: " + evt.getType());
         }

         rep.setSheet(entry, nws);
         return refreshTree(cmd);
      }
      else if(event instanceof DragColumnsEvent) {
         // columns dropped on another table join the two tables on them;
         // dropped elsewhere, they make a mirror of the table showing them
         DragColumnsEvent evt = (DragColumnsEvent) event;
         ColumnInfo[] cols = (ColumnInfo[]) evt.getColumns();
         Point pos = (Point) evt.getPosition();
         TableAssemblyInfo src = (TableAssemblyInfo) ws.getAssembly(evt.getName());
         // The drop cell picks the target: the first assembly whose area covers it. Dropping onto
         // the source itself, or with no columns, does nothing.
         WSAssemblyInfo target = pos == null ? null : findAssembly(ws, pos);

         if(cols == null || cols.length == 0 || src == null || target == src) {
            return false;
         }

         if(target instanceof TableAssemblyInfo) {
            TableAssemblyInfo tinfo = (TableAssemblyInfo) target;
            // Only the first dragged column joins, as an inner join, with the target's column of
            // the same name if there is one, else with the target's first column.
            ColumnInfo tcol = tinfo.getColumnInfo(cols[0].getName());
            tcol = tcol != null ? tcol : tinfo.getColumnInfos()[0];
            TableAssemblyOperator.Operator op = new TableAssemblyOperator.Operator(
               TableAssemblyOperator.INNER_JOIN);
            op.setLeftAttribute(cols[0].getColumnRef());
            op.setRightAttribute(tcol.getColumnRef());
            return compose(sheet, "fendato.uql.asset.RelationalJoinTableAssembly",
               "Join", src.getName(), tinfo.getName(), op, cmd);
         }

         MirrorTableAssemblyInfo info = new MirrorTableAssemblyInfo(
            newName(ws, src.getName() + "_mirror"), (TableAssemblyInfo) src.clone());
         info.setPosition(pos == null ? freePosition(ws) : pos);
         add(sheet, info, cmd);
         // After add, every column of the mirror is hidden except the dragged ones, and the mirror
         // is made one cell wide per dragged column.
         ColumnInfo[] mcols = info.getColumnInfos();

         for(int i = 0; i < mcols.length; i++) {
            boolean keep = false;

            for(int j = 0; j < cols.length; j++) {
               keep = keep || cols[j].getName().equals(mcols[i].getName());
            }

            mcols[i].setVisible(keep);
         }

         info.setSize(new Dimension(Math.max(1, cols.length), src.getSize().height + 1));
         return refresh(sheet, info, cmd);
      }
      else if(event instanceof SetPrimaryAssemblyEvent) {
         String name = ((SetPrimaryAssemblyEvent) event).getName();
         WSAssemblyInfo[] infos = ws.getAssemblies();
         // Only the named assembly keeps the primary mark. Each assembly is refreshed, so the view
         // redraws the mark.
         ws.setPrimaryAssembly(name);

         for(int i = 0; i < infos.length; i++) {
            infos[i].setPrimary(infos[i].getName().equals(name));
            refresh(sheet, infos[i], cmd);
         }

         return true;
      }
      else if(event instanceof EditTablePropertyOverEvent) {
         EditTablePropertyOverEvent evt = (EditTablePropertyOverEvent) event;
         // The event carries the whole edited table, which replaces the stored one. A changed name
         // must not be taken; the old object is then removed and the table added under the new
         // name. Otherwise it is stored again with addAssembly and refreshed.
         TableAssemblyInfo info = (TableAssemblyInfo) evt.getInfo();
         String oname = info.getName();

         if(!oname.equals(evt.getName())) {
            if(ws.getAssembly(evt.getName()) != null) {
               throw new Exception("Duplicate name: " + evt.getName());
            }

            ws.removeAssembly(oname);
            cmd.addCommand(new RemoveObjectCommand(id, oname));
            info.setName(evt.getName());
            return add(sheet, info, cmd);
         }

         ws.addAssembly(info);
         return refresh(sheet, info, cmd);
      }

      return false;
   }

   /**
    * Open a view of a worksheet.
    */
   private String openSheet(Worksheet ws, AssetEntry entry, AssetCommand cmd) {
      // Ids come from the counter shared with previews (__ws__1, __ws__2 and so on) and are not
      // reused while the engine lives. The view first learns the grid, then gets each assembly
      // with its connectors, then the date ranges.
      String id = "__ws__" + (++idCounter);
      Sheet sheet = new Sheet(id, entry, ws);
      sheets.put(id, sheet);
      cmd.addCommand(new EditWorksheetCommand(id, entry.getName(), entry,
         ws.getRowHeights(), ws.getColumnWidths(), ws.getWorksheetInfo()));
      addObjects(sheet, cmd);
      cmd.addCommand(createDateRangeCommand(sheet));
      return id;
   }

   private void addObjects(Sheet sheet, AssetCommand cmd) {
      WSAssemblyInfo[] infos = sheet.ws.getAssemblies();

      for(int i = 0; i < infos.length; i++) {
         if(infos[i] instanceof TableAssemblyInfo) {
            // Each table's column infos are brought in step with its computed columns before the
            // view gets it, which computes every table once. A table whose query needs a login
            // stops the opening at that point.
            updateColumns(sheet.ws, (TableAssemblyInfo) infos[i]);
         }

         cmd.addCommand(new AddObjectCommand(sheet.id, infos[i], 1));
         cmd.addCommand(new RefreshConnectorsCommand(sheet.id, infos[i].getName(),
            dependencies(sheet.ws, infos[i])));
      }
   }

   private boolean add(Sheet sheet, WSAssemblyInfo info, AssetCommand cmd) {
      // Columns are settled before the assembly enters the worksheet, and the dependencies are
      // read afterwards, so they are looked up in the worksheet that now holds it. The result is
      // always true, so callers can return it as their change flag.
      if(info instanceof TableAssemblyInfo) {
         updateColumns(sheet.ws, (TableAssemblyInfo) info);
      }

      sheet.ws.addAssembly(info);
      cmd.addCommand(new AddObjectCommand(sheet.id, info, 1));
      cmd.addCommand(new RefreshConnectorsCommand(sheet.id, info.getName(),
         dependencies(sheet.ws, info)));
      return true;
   }

   private boolean refresh(Sheet sheet, WSAssemblyInfo info, AssetCommand cmd) {
      WSAssemblyInfo top = sheet.ws.getTopAssembly(info.getName());

      // a table inside a join or concatenation shows in the table that holds it
      if(top != null && top != info) {
         updateColumns(sheet.ws, (TableAssemblyInfo) info);
         info = top;
      }

      // The shown table, the holder or the table itself, has its columns settled before the view
      // gets it, and its connectors are redrawn. The result is always true.
      if(info instanceof TableAssemblyInfo) {
         updateColumns(sheet.ws, (TableAssemblyInfo) info);
      }

      cmd.addCommand(new RefreshObjectCommand(sheet.id, info));
      cmd.addCommand(new RefreshConnectorsCommand(sheet.id, info.getName(),
         dependencies(sheet.ws, info)));
      return true;
   }

   /**
    * Get the names of the assemblies a table depends on: the conditions
    * attached to it, the table it mirrors, the groupings it groups by and the
    * variables, date ranges and tables its conditions name.
    */
   private static List dependencies(Worksheet ws, WSAssemblyInfo info) {
      // Assemblies that are not tables have no dependencies.
      List list = new ArrayList();

      if(!(info instanceof TableAssemblyInfo)) {
         return list;
      }

      TableAssemblyInfo table = (TableAssemblyInfo) info;
      WSAssemblyInfo[] infos = ws.getAssemblies();

      for(int i = 0; i < infos.length; i++) {
         if(infos[i] instanceof ConditionAssemblyInfo && info.getName().equals(
            ((ConditionAssemblyInfo) infos[i]).getAttachedSource()))
         {
            list.add(infos[i].getName());
         }
      }

      if(info instanceof MirrorTableAssemblyInfo &&
         !((MirrorTableAssemblyInfo) info).getImpl().isOuterMirror())
      {
         list.add(((MirrorTableAssemblyInfo) info).getImpl().getAssemblyName());
      }

      GroupRef[] groups = table.getAggregateInfo().getGroups();

      for(int i = 0; i < groups.length; i++) {
         list.add(groups[i].getNamedGroup());
      }

      ConditionList[] lists = {table.getPreConditionList(),
         table.getPostConditionList(), table.getRankingConditionList()};

      for(int i = 0; i < lists.length; i++) {
         for(int j = 0; lists[i] != null && j < lists[i].getSize(); j++) {
            XCondition cond = lists[i].isConditionItem(j) ?
               lists[i].getConditionItem(j).getXCondition() : null;

            for(int k = 0; cond instanceof Condition &&
               k < ((Condition) cond).getValueCount(); k++)
            {
               // From each condition's values, a variable gives its name, a sub-query gives the
               // table it reads, and a date-in value gives itself (a date range's name when it is
               // text). Any other value gives null, which the filter below drops.
               Object val = ((Condition) cond).getValue(k);
               list.add(val instanceof UserVariable ? ((UserVariable) val).getName() :
                  val instanceof SubQueryValue ? ((SubQueryValue) val).getQuery() :
                  cond.getOperation() == XCondition.DATE_IN ? val : null);
            }
         }
      }

      // the names of assemblies of the worksheet, each once
      List names = new ArrayList();

      // A name is kept only if it is text naming an assembly of this worksheet, in the order found
      // and only once. Example: an attached Condition1 plus two conditions using variable v give
      // [Condition1, v].
      for(int i = 0; i < list.size(); i++) {
         Object name = list.get(i);

         if(name instanceof String && ws.getAssembly((String) name) != null &&
            !names.contains(name))
         {
            names.add(name);
         }
      }

      return names;
   }

   private boolean refreshTree(AssetCommand cmd) {
      // Returns false, so a change to the tree never becomes an undo point.
      cmd.addCommand(new SetTreeModelCommand(createTreeModel(null), false));
      return false;
   }

   /**
    * Compose two tables into a join or concatenation that replaces them.
    */
   private boolean compose(Sheet sheet, String cls, String prefix, String left,
                           String right, TableAssemblyOperator.Operator op,
                           AssetCommand cmd)
   {
      Worksheet ws = sheet.ws;
      // The new table takes the left table's place, the first free name for the prefix (Join1,
      // Concatenated1 and so on), and the two tables as its parts.
      TableAssemblyInfo linfo = (TableAssemblyInfo) ws.getAssembly(left);
      TableAssemblyInfo rinfo = (TableAssemblyInfo) ws.getAssembly(right);
      CompositeTableAssemblyInfo info = new CompositeTableAssemblyInfo(cls,
         newName(ws, prefix), new TableAssemblyInfo[] {linfo, rinfo});
      info.setOperator(left, right, new TableAssemblyOperator(op));
      info.setPosition(linfo.getPosition());
      // The parts leave the worksheet and the view. Example for the size: widths 3 and 4, with 3
      // and 2 columns and heights 5 and 6, give 3+4+3+2 = 12 wide and 6+2 = 8 high.
      ws.removeAssembly(left);
      ws.removeAssembly(right);
      cmd.addCommand(new RemoveObjectCommand(sheet.id, left));
      cmd.addCommand(new RemoveObjectCommand(sheet.id, right));
      // the tables side by side under the title, the joined columns after them
      info.setSize(new Dimension(linfo.getSize().width + rinfo.getSize().width +
         linfo.getColumnInfos().length + rinfo.getColumnInfos().length,
         Math.max(linfo.getSize().height, rinfo.getSize().height) + 2));
      return add(sheet, info, cmd);
   }

   /**
    * Get the conditions a condition assembly attached to a table puts on its
    * rows: a date condition applies to the first date column (else the first
    * column).
    */
   private static ConditionList conditions(XEmbeddedTable data, XCondition cond) {
      // The column is picked first: the first column whose class is a date, else column 0. A
      // ConditionListCondition returns its own list, which names its own columns. Any other
      // condition, such as a date condition, becomes a one-item list testing the picked column by
      // its header. Example: columns name, created (a date) and amount give a test on created.
      int col = 0;

      for(int i = 0; i < data.getColCount(); i++) {
         if(Date.class.isAssignableFrom(data.getColType(i))) {
            col = i;
            break;
         }
      }

      // the conditions of a condition assembly keep their own columns
      if(cond instanceof ConditionListCondition) {
         return ((ConditionListCondition) cond).list;
      }

      ConditionList list = new ConditionList();
      list.append(new ConditionItem(new AttributeRef(
         (String) data.getObject(0, col)), cond, 0));
      return list;
   }

   /**
    * Keep the column infos of a table in step with its computed columns.
    */
   private void updateColumns(Worksheet ws, TableAssemblyInfo info) {
      // The columns come from the table without its own conditions, grouping or sorting, so
      // expression and range columns are included. A column that already has an info keeps it,
      // with its visibility and format; a new column gets an info typed from its class. Infos of
      // columns no longer computed are dropped.
      XEmbeddedTable data = computeBase(ws, info);
      ColumnInfo[] cols = new ColumnInfo[data.getColCount()];

      for(int i = 0; i < cols.length; i++) {
         String header = String.valueOf(data.getObject(0, i));
         ColumnInfo old = info.getColumnInfo(header);

         if(old != null) {
            cols[i] = old;
         }
         else {
            ColumnRef ref = new ColumnRef(new AttributeRef(header));
            ref.setDataType(getDataType(data.getColType(i)));
            cols[i] = new ColumnInfo(ref);
         }
      }

      info.setColumnInfos(cols);
   }

   private AssetCommand createDataCommand(Sheet sheet, String name, int start,
                                          int count, boolean preview)
   {
      TableAssemblyInfo info = findTable(sheet.ws, name);
      // the design shows the hidden columns too, a preview leaves them out
      XEmbeddedTable all = compute(sheet.ws, info,
         preview || "true".equals(sheet.entry.getProperty("preview")));
      int max = sheet.ws.getWorksheetInfo().getDesignMaxRows();
      // a design view shows no more rows than the worksheet's properties allow
      int total = preview || max <= 0 ? all.getRowCount() - 1 :
         Math.min(max, all.getRowCount() - 1);
      // end is inclusive, and row 1 is the first data row. Example: 250 rows in preview page 2
      // give start 201, end 250, 50 rows and 3 pages. In design with a limit of 200, a request for
      // 100 rows from row 1 gives total 200 and end 100. An empty table gives total 0, no rows
      // and, in preview, 1 page.
      int end = Math.min(total, start + count - 1);
      Class[] types = new Class[all.getColCount()];
      Object[][] rows = new Object[Math.max(0, end - start + 1)][];
      ItemList columns = new ItemList();

      for(int i = 0; i < types.length; i++) {
         types[i] = all.getColType(i);
         // Each column is described by its info when the table has one, else by a bare info made
         // from its header.
         ColumnInfo col = info.getColumnInfo(String.valueOf(all.getObject(0, i)));
         columns.addItem(col != null ? col : new ColumnInfo(new ColumnRef(
            new AttributeRef(String.valueOf(all.getObject(0, i))))));
      }

      for(int r = 0; r < rows.length; r++) {
         Object[] row = all.getRow(start + r);
         rows[r] = new Object[row.length];

         for(int c = 0; c < row.length; c++) {
            // the views show a missing value as an empty text
            rows[r][c] = row[c] == null ? "" : row[c].toString();
         }
      }

      int pages = preview ? Math.max(1, (total + PAGE_ROWS - 1) / PAGE_ROWS) : 0;
      return new LoadTableDataCommand(sheet.id, name, start, end,
         new XEmbeddedTable(types, rows), columns, total, pages);
   }

   /**
    * Find a table by its name, or "composite/table" for a table inside a
    * composite table.
    */
   private static TableAssemblyInfo findTable(Worksheet ws, String name) {
      // Example: Join1/Orders finds Orders inside Join1. The part before the slash must name a
      // composed table, and an unknown inner name throws.
      int idx = name.indexOf('/');

      if(idx < 0) {
         return (TableAssemblyInfo) ws.getAssembly(name);
      }

      TableAssemblyInfo[] tables = ((ComposedTableAssemblyInfo)
         ws.getAssembly(name.substring(0, idx))).getTableAssemblyInfos();

      for(int i = 0; i < tables.length; i++) {
         if(tables[i].getName().equals(name.substring(idx + 1))) {
            return tables[i];
         }
      }

      throw new RuntimeException("Table not found: " + name);
   }

   /**
    * Get the data type name of a column class.
    */
   static String getDataType(Class cls) {
      // Only Integer itself maps to integer; Long, Double and other numbers map to double, so
      // whole-number expression results, stored as Long, read as double. Anything else maps to
      // string.
      return Date.class.isAssignableFrom(cls) ? "date" :
         Integer.class == cls ? "integer" :
         Number.class.isAssignableFrom(cls) ? "double" :
         Boolean.class == cls ? "boolean" : "string";
   }

   private AssetCommand createDateRangeCommand(Sheet sheet) {
      List list = new ArrayList();
      WSAssemblyInfo[] infos = sheet.ws.getAssemblies();

      // Every condition assembly that holds a date condition is offered next to the built-in
      // ranges.
      for(int i = 0; i < infos.length; i++) {
         if(infos[i] instanceof ConditionAssemblyInfo &&
            ((ConditionAssemblyInfo) infos[i]).getDateCondition() != null)
         {
            list.add(infos[i]);
         }
      }

      return new RefreshDateRangeCommand(sheet.id, getBuiltinDateConditions(),
         (DateRangeAssembly[]) list.toArray(new DateRangeAssembly[list.size()]));
   }

   /**
    * Get the conditions with the values of the worksheet's variables in
    * place of the variables.
    */
   private ConditionList withVariables(Worksheet ws, ConditionList conds) {
      // The list passed in is never changed, because variables are replaced in a clone. A null or
      // empty list is returned as it is.
      if(conds == null || conds.getSize() == 0) {
         return conds;
      }

      VariableTable vars = new VariableTable();
      WSAssemblyInfo[] infos = ws.getAssemblies();

      // Values are gathered by name from every variable assembly of the worksheet.
      for(int i = 0; i < infos.length; i++) {
         if(infos[i] instanceof VariableAssemblyInfo) {
            AssetVariable var = ((VariableAssemblyInfo) infos[i]).getVariable();
            vars.put(var.getName(), var.getValue());
         }
      }

      ConditionList list = (ConditionList) conds.clone();
      list.replaceVariables(vars);

      for(int i = 0; i < list.getSize(); i++) {
         XCondition cond = list.isConditionItem(i) ?
            list.getConditionItem(i).getXCondition() : null;

         if(!(cond instanceof Condition)) {
            continue;
         }

         Condition vcond = (Condition) cond;
         Object first = vcond.getValueCount() > 0 ? vcond.getValue(0) : null;

         // in a date range: the date condition (or the date range of that name)
         if(vcond.getOperation() == XCondition.DATE_IN) {
            // The date condition is copied, so the negation of the condition that uses it goes on
            // the copy and not on the range itself. A name that matches no date range leaves the
            // item as it is.
            WSAssemblyInfo range = first instanceof String ? ws.getAssembly((String) first) : null;
            DateCondition dcond = first instanceof DateCondition ? (DateCondition) first :
               range instanceof ConditionAssemblyInfo ?
               ((ConditionAssemblyInfo) range).getDateCondition() : null;

            if(dcond != null) {
               dcond = (DateCondition) dcond.clone();
               dcond.setNegated(vcond.isNegated());
               list.getConditionItem(i).setXCondition(dcond);
            }
         }
         // one of the values of a column of another table (a sub-query)
         else if(first instanceof SubQueryValue) {
            SubQueryValue sub = (SubQueryValue) first;
            // The other table is computed with its hidden columns left out. All values of its
            // column, repeats included, become the condition's values, and the operation changes
            // to one-of.
            XEmbeddedTable data = compute(ws, (TableAssemblyInfo)
               ws.getAssembly(sub.getQuery()), true);
            int col = column(data, sub.getAttribute(), sub.getQuery());
            vcond.removeAllValues();

            for(int r = 1; r < data.getRowCount(); r++) {
               vcond.addValue(data.getObject(r, col));
            }

            vcond.setOperation(XCondition.ONE_OF);
         }
      }

      return list;
   }

   /**
    * Get the variables of a worksheet for the user to enter.
    */
   private static CollectVariablesCommand.VariableInfo[] getVariableInfos(Worksheet ws) {
      // The label falls back to the name when there is no alias; the present value goes as text,
      // or null.
      List list = new ArrayList();
      WSAssemblyInfo[] infos = ws.getAssemblies();

      for(int i = 0; i < infos.length; i++) {
         if(infos[i] instanceof VariableAssemblyInfo) {
            AssetVariable var = ((VariableAssemblyInfo) infos[i]).getVariable();
            list.add(new CollectVariablesCommand.VariableInfo(var.getName(),
               var.getAlias() == null ? var.getName() : var.getAlias(),
               var.getTypeNode().getType(),
               var.getValue() == null ? null : fendato.util.Tool.getDataString(var.getValue())));
         }
      }

      return (CollectVariablesCommand.VariableInfo[]) list.toArray(
         new CollectVariablesCommand.VariableInfo[list.size()]);
   }

   /**
    * Refresh the tables of a worksheet (e.g. after a variable changed).
    */
   private boolean refreshTables(Sheet sheet, AssetCommand cmd) {
      // Always true, so the caller records an undo point even when no table was refreshed.
      WSAssemblyInfo[] infos = sheet.ws.getAssemblies();

      for(int i = 0; i < infos.length; i++) {
         if(infos[i] instanceof TableAssemblyInfo) {
            refresh(sheet, infos[i], cmd);
         }
      }

      return true;
   }

   /**
    * Compute the rows of a table before its own conditions, grouping and
    * sorting: the columns a grouping can use.
    */
   private XEmbeddedTable computeBase(Worksheet ws, TableAssemblyInfo info) {
      // The clone keeps its post-conditions, but compute uses them only when grouping, which is
      // switched off here. Condition assemblies attached to the table still filter, because
      // compute finds them in the worksheet by the table's name.
      TableAssemblyInfo base = (TableAssemblyInfo) info.clone();
      base.setPreConditionList(null);
      base.setAggregate(false);
      base.setSortInfo(null);
      base.setRankingConditionList(null);
      base.setMaxRows(0);
      return compute(ws, base, false);
   }

   /**
    * Rename an assembly of a worksheet.
    */
   private void rename(Sheet sheet, WSAssemblyInfo info, String nname,
                       AssetCommand cmd)
   {
      // A null or unchanged name does nothing. Otherwise the assembly leaves the worksheet and the
      // view under the old name and is stored under the new one; the caller refreshes it or adds
      // it to the view.
      if(nname != null && !nname.equals(info.getName())) {
         sheet.ws.removeAssembly(info.getName());
         cmd.addCommand(new RemoveObjectCommand(sheet.id, info.getName()));
         info.setName(nname);
         sheet.ws.addAssembly(info);
      }
   }

   /**
    * Get the class of the values of a data type.
    */
   static Class getColumnClass(String type) {
      // float maps to Double like double, and timeInstant to Date like date; any other name, null
      // included, maps to String. Going back through getDataType, float returns as double and
      // timeInstant as date.
      return "date".equals(type) || "timeInstant".equals(type) ? Date.class :
         "integer".equals(type) ? Integer.class :
         "double".equals(type) || "float".equals(type) ? Double.class :
         "boolean".equals(type) ? Boolean.class : String.class;
   }

   /**
    * Convert a value to a data type; a text that is no such value stays.
    */
   static Object convert(Object val, String type) {
      // Only text is converted, after trimming, so " 42 " becomes Integer 42 for integer.
      // Boolean.valueOf gives false for any text except true in any case. A date text that getDate
      // cannot read, a number text that does not parse, and any other type name return the
      // original value, untrimmed.
      if(val == null || !(val instanceof String)) {
         return val;
      }

      String str = ((String) val).trim();

      try {
         if("integer".equals(type)) {
            return Integer.valueOf(str);
         }
         else if("double".equals(type) || "float".equals(type)) {
            return Double.valueOf(str);
         }
         else if("boolean".equals(type)) {
            return Boolean.valueOf(str);
         }
         else if("date".equals(type) || "timeInstant".equals(type)) {
            Date date = AbstractCondition.getDate(str);
            return date == null ? val : date;
         }
      }
      catch(NumberFormatException ex) {
         // not a value of the type
      }

      return val;
   }

   /**
    * Create the plan of a table: the steps it is computed by.
    */
   private QueryTreeModel.QueryNode createPlan(WSAssemblyInfo info) {
      // The description starts with the name. Embedded tables state their row count, and composite
      // tables the kind of operator between their first two tables, with no operator counting as a
      // cross join. Every table adds its pre-conditions as text and whether it groups and sorts,
      // and composed tables get one child node per table, recursively.
      String desc = info.getName();

      if(info instanceof EmbeddedTableAssemblyInfo) {
         desc = "Rows held in the worksheet: " +
            ((EmbeddedTableAssemblyInfo) info).getRowCount();
      }
      else if(info instanceof CompositeTableAssemblyInfo) {
         TableAssemblyInfo[] tables = ((CompositeTableAssemblyInfo) info).
            getTableAssemblyInfos();
         TableAssemblyOperator op = tables.length < 2 ? null :
            ((CompositeTableAssemblyInfo) info).getOperator(
            tables[0].getName(), tables[1].getName());
         desc = (op == null ? "Cross join" : op.isConcatenation() ?
            "Concatenation" : op.isMergeJoin() ? "Merge join" :
            op.isCrossJoin() ? "Cross join" : "Join") +
            " of the tables, computed in memory";
      }

      if(info instanceof TableAssemblyInfo) {
         TableAssemblyInfo tinfo = (TableAssemblyInfo) info;
         desc += "\nConditions: " + tinfo.getPreConditionList() +
            "\nGrouped: " + (tinfo.isAggregate() && tinfo.isAggregateDefined()) +
            "\nSorted: " + (tinfo.getSortInfo().getSortCount() > 0);
      }

      QueryTreeModel.QueryNode node = new QueryTreeModel.QueryNode(
         info.getName(), desc, false);

      if(info instanceof ComposedTableAssemblyInfo) {
         TableAssemblyInfo[] tables = ((ComposedTableAssemblyInfo) info).
            getTableAssemblyInfos();

         for(int i = 0; i < tables.length; i++) {
            node.add(createPlan(tables[i]));
         }
      }

      return node;
   }

   /**
    * The condition of a condition assembly: a list of conditions on columns,
    * which a row meets as a whole.
    */
   static class ConditionListCondition extends XCondition {
      /**
       * A null list becomes an empty one, which every value meets.
       */
      public ConditionListCondition(ConditionList list) {
         this.list = list == null ? new ConditionList() : list;
      }

      /**
       * A single value meets the list if each of its conditions is met by it.
       */
      public boolean evaluate(Object value) {
         // Junction items are skipped, so every condition item has to hold for the value, whatever
         // the junctions say; meets applies the junctions when rows are filtered.
         for(int i = 0; i < list.getSize(); i++) {
            if(list.isConditionItem(i) &&
               !list.getConditionItem(i).getXCondition().evaluate(value))
            {
               return false;
            }
         }

         return true;
      }

      public String toString() {
         return list.toString();
      }

      /**
       * Read directly by conditions() and by the condition dialog; compute filters with a clone of
       * it in which the variables are replaced.
       */
      ConditionList list;
   }

   /**
    * Get a provider of the date conditions for the condition editors of a
    * report: the built-in ones.
    */
   public static DateRangeProvider getDateRangeProvider(AssetRepository rep,
                                                        ReportSheet report)
   {
      DateRangeProvider provider = new DateRangeProvider();
      provider.setBuiltinDateConditions(getBuiltinDateConditions());
      provider.setDateRangeAssemblies(new DateRangeAssembly[0]);
      return provider;
   }

   /**
    * Get the date conditions every worksheet offers: this and last year,
    * quarter, month and week, and today and yesterday.
    */
   public static DateCondition[] getBuiltinDateConditions() {
      // Quarters use -1 as their unit, since Calendar has no quarter field. An offset of -1 is the
      // period before the current one.
      return new DateCondition[] {
         new BuiltinDateCondition("This Year", Calendar.YEAR, 0),
         new BuiltinDateCondition("Last Year", Calendar.YEAR, -1),
         new BuiltinDateCondition("This Quarter", -1, 0),
         new BuiltinDateCondition("Last Quarter", -1, -1),
         new BuiltinDateCondition("This Month", Calendar.MONTH, 0),
         new BuiltinDateCondition("Last Month", Calendar.MONTH, -1),
         new BuiltinDateCondition("This Week", Calendar.WEEK_OF_YEAR, 0),
         new BuiltinDateCondition("Last Week", Calendar.WEEK_OF_YEAR, -1),
         new BuiltinDateCondition("Today", Calendar.DATE, 0),
         new BuiltinDateCondition("Yesterday", Calendar.DATE, -1)};
   }

   /**
    * A period of the calendar counted from the current one: unit is a
    * Calendar field, -1 for a quarter; offset 0 is the current period.
    */
   private static class BuiltinDateCondition extends DateCondition {
      public BuiltinDateCondition(String name, int unit, int offset) {
         setName(name);
         this.unit = unit;
         this.offset = offset;
      }

      public boolean isValid() {
         return true;
      }

      /**
       * The day is cut to midnight, then moved to the start of its period: the first day of the
       * year, month or quarter, or the calendar's first day of the week; a day stays as it is. The
       * start is then shifted by offset periods (three months each for a quarter), and the end is
       * one period later, the start of the next period. Example: in MONTH 7 a quarter starts at
       * 7/3*3 = 6; Last Quarter goes back to MONTH 3 and ends at 6.
       */
      public Date[] getRange(Date today) {
         Calendar cal = Calendar.getInstance();
         cal.setTime(today);
         cal.set(Calendar.HOUR_OF_DAY, 0);
         cal.set(Calendar.MINUTE, 0);
         cal.set(Calendar.SECOND, 0);
         cal.set(Calendar.MILLISECOND, 0);
         int field = unit == -1 ? Calendar.MONTH : unit;
         int amount = unit == -1 ? 3 : 1;

         if(unit == Calendar.YEAR) {
            cal.set(Calendar.DAY_OF_YEAR, 1);
         }
         else if(unit == Calendar.MONTH || unit == -1) {
            cal.set(Calendar.DAY_OF_MONTH, 1);

            if(unit == -1) {
               cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) / 3 * 3);
            }
         }
         else if(unit == Calendar.WEEK_OF_YEAR) {
            cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
         }

         cal.add(field, offset * amount);
         Date from = cal.getTime();
         cal.add(field, amount);
         return new Date[] {from, cal.getTime()};
      }

      /**
       * A Calendar field (YEAR, MONTH, WEEK_OF_YEAR or DATE), or -1 for a quarter.
       */
      private int unit;
      /**
       * The number of periods from the current one: 0 is the current period, -1 the one before.
       */
      private int offset;
   }

   /**
    * Compute the rows of a table: row 0 holds the headers.
    * @param output true to leave out the hidden columns.
    */
   public XEmbeddedTable compute(Worksheet ws, TableAssemblyInfo info,
                                 boolean output)
   {
      // The rows come from the table's source, and then each step works on them in this order:
      // expression columns, range columns, pre-conditions, attached condition assemblies, grouping
      // with post-conditions, ranking, sorting, the row limit and, for output, removal of hidden
      // columns. Expressions and ranges come first so that conditions, groups and sorts can use
      // their columns. The parts of composite and mirror tables are computed with their hidden
      // columns left out.
      XEmbeddedTable data;

      if(info instanceof EmbeddedTableAssemblyInfo) {
         // The embedded data is cloned, so the steps below, which remove rows and add columns,
         // leave the stored data unchanged.
         data = (XEmbeddedTable) ((EmbeddedTableAssemblyInfo) info).
            getEmbeddedData().clone();
      }
      else if(info instanceof BoundTableAssemblyInfo) {
         // The query runs on every compute. A data source that needs a login throws LoginNeeded up
         // to process.
         data = query(((BoundTableAssemblyInfo) info).getSourceInfo());

         // once the table has its columns, a column deleted from them stays out
         for(int c = data.getColCount() - 1; info.getColumnInfos().length > 0 && c >= 0; c--) {
            if(info.getColumnInfo(String.valueOf(data.getObject(0, c))) == null) {
               data.removeCol(c);
            }
         }
      }
      else if(info instanceof CompositeTableAssemblyInfo) {
         CompositeTableAssemblyInfo cinfo = (CompositeTableAssemblyInfo) info;
         TableAssemblyInfo[] tables = cinfo.getTableAssemblyInfos();
         // The parts are folded left to right: the result so far joins the next part using the
         // operator set between the two neighbours, or a cross join if none is set. Only the first
         // operator of each pair is used. Example: parts A, B and C give (A op B) op C.
         data = compute(ws, tables[0], true);

         for(int i = 1; i < tables.length; i++) {
            TableAssemblyOperator op = cinfo.getOperator(
               tables[i - 1].getName(), tables[i].getName());
            data = combine(data, compute(ws, tables[i], true),
               op == null ? new TableAssemblyOperator.Operator(
               TableAssemblyOperator.CROSS_JOIN) : op.getOperator(0),
               tables[i - 1].getName(), tables[i].getName());
         }
      }
      else if(info instanceof MirrorTableAssemblyInfo &&
              ((MirrorTableAssemblyInfo) info).getImpl().isOuterMirror())
      {
         // an outer mirror follows the stored worksheet while it updates itself
         MirrorAssemblyImpl impl = ((MirrorTableAssemblyInfo) info).getImpl();
         // While it updates itself, the mirror computes the stored worksheet's table within that
         // worksheet. When it does not update, or the stored table is missing, it computes its own
         // copy within this worksheet.
         AbstractSheet other = impl.isAutoUpdate() ? rep.getSheet(
            AssetEntry.createAssetEntry(impl.getWorksheet()), null, false, true) : null;
         WSAssemblyInfo src = other instanceof Worksheet ?
            ((Worksheet) other).getAssembly(impl.getAssemblyName()) : null;
         data = src instanceof TableAssemblyInfo ?
            compute((Worksheet) other, (TableAssemblyInfo) src, true) :
            compute(ws, ((ComposedTableAssemblyInfo) info).getTableAssemblyInfos()[0], true);
      }
      else if(info instanceof MirrorTableAssemblyInfo) {
         MirrorAssemblyImpl impl = ((MirrorTableAssemblyInfo) info).getImpl();
         // An inner mirror follows the named table of this worksheet while it updates itself, and
         // its own copy otherwise.
         WSAssemblyInfo src = ws.getAssembly(impl.getAssemblyName());
         data = compute(ws, impl.isAutoUpdate() && src instanceof TableAssemblyInfo ?
            (TableAssemblyInfo) src :
            ((ComposedTableAssemblyInfo) info).getTableAssemblyInfos()[0], true);
      }
      else if(info instanceof ComposedTableAssemblyInfo) {
         // Any other composed table computes its first part.
         data = compute(ws, ((ComposedTableAssemblyInfo) info).
            getTableAssemblyInfos()[0], true);
      }
      else {
         throw new RuntimeException("Unsupported table: " + info.getClassName());
      }

      addExpressions(data, info);
      addRanges(data, info);
      data = filter(data, withVariables(ws, info.getPreConditionList()));
      // Each condition assembly attached to this table filters the rows in turn, with its
      // variables replaced; conditions() picks the column a date condition tests.
      WSAssemblyInfo[] conds = ws.getAssemblies();

      for(int i = 0; i < conds.length; i++) {
         if(conds[i] instanceof ConditionAssemblyInfo && info.getName().equals(
            ((ConditionAssemblyInfo) conds[i]).getAttachedSource()))
         {
            data = filter(data, withVariables(ws, conditions(data,
               ((ConditionAssemblyInfo) conds[i]).getCondition())));
         }
      }

      // Grouping runs only when the table is set to group and has a grouping defined.
      // Post-conditions then test the grouped rows, for example a column named Sum(amount).
      if(info.isAggregate() && info.isAggregateDefined()) {
         data = aggregate(ws, data, info);
         data = filter(data, withVariables(ws, info.getPostConditionList()));
      }

      rank(data, info.getRankingConditionList());

      sort(data, info.getSortInfo());

      if(info.getMaxRows() > 0) {
         // Row 0 is the header, so a limit of 10 keeps rows 0 to 10; a limit of 0 or less means no
         // limit.
         while(data.getRowCount() > info.getMaxRows() + 1) {
            data.removeRow(data.getRowCount() - 1);
         }
      }

      if(output) {
         ColumnInfo[] cols = info.getColumnInfos();

         // Hidden columns are looked up by name and removed only when they are present.
         for(int i = 0; i < cols.length; i++) {
            int idx = data.findColumn(cols[i].getName());

            if(!cols[i].isVisible() && idx >= 0) {
               data.removeCol(idx);
            }
         }
      }

      return data;
   }

   /**
    * Write the rows of a table as a spreadsheet (the XML spreadsheet form
    * that Excel opens), the headers in the first row.
    */
   static void exportExcel(XEmbeddedTable data, String name, java.io.File file)
      throws java.io.IOException
   {
      // The file is written as UTF-8, and the try closes it even when a write fails; an existing
      // file is overwritten.
      try(java.io.Writer out = new java.io.OutputStreamWriter(
         new java.io.FileOutputStream(file), java.nio.charset.StandardCharsets.UTF_8))
      {
         out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Workbook " +
            "xmlns=\"urn:schemas-microsoft-com:office:spreadsheet\" " +
            "xmlns:ss=\"urn:schemas-microsoft-com:office:spreadsheet\">\n" +
            "<Worksheet ss:Name=\"" + xml(name) + "\"><Table>\n");

         for(int r = 0; r < data.getRowCount(); r++) {
            out.write("<Row>");

            // Only data cells holding a Number are typed Number. Headers and all other values are
            // written as text, and null as an empty cell.
            for(int c = 0; c < data.getColCount(); c++) {
               Object val = data.getObject(r, c);
               boolean num = r > 0 && val instanceof Number;
               out.write("<Cell><Data ss:Type=\"" + (num ? "Number" : "String") +
                  "\">" + xml(val == null ? "" : val.toString()) + "</Data></Cell>");
            }

            out.write("</Row>\n");
         }

         out.write("</Table></Worksheet>\n</Workbook>\n");
      }
   }

   private static String xml(String str) {
      // The ampersand is replaced first, so the entities added after it are not escaped a second
      // time.
      return str.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
         .replace("\"", "&quot;");
   }

   /**
    * Run the query of a source over its data source.
    */
   private static XEmbeddedTable query(SourceInfo source) {
      // In the result, row 0 holds the query's column names, each column class follows the query's
      // type name through getColumnClass, and the rows are added in the order they are read.
      try {
         XRepository rep = XFactory.getRepository();
         XQuery query = rep.getQuery(source.getSource());

         if(query == null) {
            throw new Exception("Query not found: " + source.getSource());
         }

         String ds = query.getDataSource() == null ? null : query.getDataSource().getName();
         // Any connection parameter the data source asks for stops the query before it runs, so
         // process can ask the user. The reply connects the source and runs the event again.
         UserVariable[] login = ds == null ? new UserVariable[0] :
            rep.getConnectionParameters(null, ds);

         if(login.length > 0) {
            throw new LoginNeeded(ds, login);
         }

         XTableNode table = rep.execute(null, query, new VariableTable());
         int cols = table.getColCount();
         String[] headers = new String[cols];

         for(int c = 0; c < cols; c++) {
            headers[c] = table.getName(c);
         }

         XEmbeddedTable data = new XEmbeddedTable(headers);

         for(int c = 0; c < cols; c++) {
            data.setColType(c, getColumnClass(table.getType(c)));
         }

         while(table.next()) {
            Object[] row = new Object[cols];

            for(int c = 0; c < cols; c++) {
               row[c] = table.getObject(c);
            }

            data.addRow(row);
         }

         return data;
      }
      catch(LoginNeeded ex) {
         // LoginNeeded is rethrown unchanged, ahead of the general catch that would wrap it, so
         // process still sees its type.
         throw ex;
      }
      catch(Exception ex) {
         // Other failures, checked ones included, become runtime exceptions with the same message,
         // so compute and its callers need not declare them.
         throw new RuntimeException(ex.getMessage(), ex);
      }
   }

   /**
    * A query's data source needs a login the user has not given yet.
    */
   private static class LoginNeeded extends RuntimeException {
      public LoginNeeded(String source, UserVariable[] vars) {
         this.source = source;
         this.vars = vars;
      }

      /**
       * The name of the data source, which process remembers in loginSource.
       */
      String source;
      /**
       * The parameters to ask for; their names and aliases become the fields of the login dialog.
       */
      UserVariable[] vars;
   }

   /**
    * Get the columns of a query, with their data types.
    */
   private static DataRef[] queryColumns(SourceInfo source) {
      // The query runs in full just to learn its columns. Each column gets an attribute reference
      // typed from its column class.
      XEmbeddedTable data = query(source);
      DataRef[] refs = new DataRef[data.getColCount()];

      for(int i = 0; i < refs.length; i++) {
         AttributeRef ref = new AttributeRef(String.valueOf(data.getObject(0, i)));
         ref.setDataType(getDataType(data.getColType(i)));
         refs[i] = ref;
      }

      return refs;
   }

   /**
    * Create the node of the query scope: a folder for each data source of
    * the registry holding its queries.
    */
   private static AssetTreeModel.Node createQueryNode() {
      // Folders and queries both carry their data source in the prefix property, which
      // DragAssetEvent reads along with the entry's name when it makes a bound table.
      AssetTreeModel.Node root = new AssetTreeModel.Node(new AssetEntry(
         AssetEntry.QUERY_SCOPE, AssetEntry.FOLDER, "/", null));

      try {
         XRepository rep = XFactory.getRepository();
         String[] sources = rep.getDataSourceNames();

         for(int i = 0; i < sources.length; i++) {
            AssetEntry ds = new AssetEntry(AssetEntry.QUERY_SCOPE, AssetEntry.FOLDER |
               AssetEntry.DATA | AssetEntry.DATA_SOURCE, sources[i], null);
            ds.setProperty("prefix", sources[i]);
            AssetTreeModel.Node node = new AssetTreeModel.Node(ds);
            root.addNode(node);
            String[] queries = rep.getQueryNames(sources[i]);

            for(int j = 0; j < queries.length; j++) {
               AssetEntry entry = new AssetEntry(AssetEntry.QUERY_SCOPE,
                  AssetEntry.DATA | AssetEntry.QUERY, sources[i] + "/" + queries[j],
                  null);
               entry.setProperty("prefix", sources[i]);
               entry.setProperty("source", queries[j]);
               entry.setProperty("type", XSourceInfo.QUERY + "");
               node.addNode(new AssetTreeModel.Node(entry));
            }
         }
      }
      catch(Exception ex) {
         // no registry of data sources: an empty query scope
      }

      return root;
   }

   /**
    * Add the expression columns of a table: each row's value is its
    * expression evaluated (as a script) with the row's values by column name
    * and in the object "field".
    */
   private void addExpressions(XEmbeddedTable data, TableAssemblyInfo info) {
      // Only expression columns not yet in the data are added, each appended at the end in
      // column-info order, so a later expression can read the values of an earlier one. The script
      // context is entered once, when the first such column appears, and the finally block exits
      // it only if it was entered.
      ColumnInfo[] cols = info.getColumnInfos();
      org.mozilla.javascript.Context cx = null;

      try {
         for(int i = 0; i < cols.length; i++) {
            ColumnRef ref = cols[i].getColumnRef();

            if(!ref.isExpression() || data.findColumn(cols[i].getName()) >= 0) {
               continue;
            }

            if(cx == null) {
               cx = org.mozilla.javascript.Context.enter();
            }

            int col = data.getColCount();
            data.insertCol(col, cols[i].getName());
            String expr = ref.getExpression();

            // An empty or null expression leaves the new column all null.
            for(int r = 1; r < data.getRowCount() && expr != null &&
               expr.trim().length() > 0; r++)
            {
               // Each row gets a new scope holding the row's values: in the object field by
               // header, and also as plain names when the header is a valid identifier. So price
               // can be used directly, while unit price is reachable only as field['unit price'].
               org.mozilla.javascript.Scriptable scope = cx.initStandardObjects();
               org.mozilla.javascript.Scriptable field = cx.newObject(scope);

               for(int c = 0; c < col; c++) {
                  Object val = data.getObject(r, c);

                  try {
                     // A text that reads as a number is passed as a number, so 2.5 given as text
                     // multiplies as 2.5.
                     val = val instanceof String ? Double.valueOf((String) val) : val;
                  }
                  catch(NumberFormatException ex) {
                     // a text value
                  }

                  Object jsval = org.mozilla.javascript.Context.javaToJS(val, scope);
                  String header = String.valueOf(data.getObject(0, c));
                  field.put(header, field, jsval);

                  if(header.matches("[A-Za-z_$][A-Za-z0-9_$]*")) {
                     scope.put(header, scope, jsval);
                  }
               }

               scope.put("field", scope, field);

               try {
                  Object res = cx.evaluateString(scope, expr, cols[i].getName(), 1, null);
                  res = org.mozilla.javascript.Context.jsToJava(res, Object.class);
                  // A whole, finite double is stored as a Long; other results are stored as
                  // returned. Example: price * qty with price 2.5 and qty 4 gives 10.0, which is
                  // stored as 10. A script error stops the compute with the column's name in the
                  // message.
                  data.setObject(r, col, res instanceof Double &&
                     ((Double) res).doubleValue() == Math.rint((Double) res) &&
                     !Double.isInfinite((Double) res) ?
                     (Object) Long.valueOf(((Double) res).longValue()) : res);
               }
               catch(Exception ex) {
                  throw new RuntimeException("Expression " + cols[i].getName() +
                     ": " + ex.getMessage());
               }
            }
         }
      }
      finally {
         if(cx != null) {
            org.mozilla.javascript.Context.exit();
         }
      }
   }

   /**
    * Add the range columns of a table: the part of a date (year, quarter,
    * month, day of week, day of month), or the range a number falls in.
    */
   private static void addRanges(XEmbeddedTable data, TableAssemblyInfo info) {
      // Range columns already present are skipped. Each new one is appended and filled from its
      // base column, which is found by attribute or by name.
      ColumnInfo[] cols = info.getColumnInfos();

      for(int i = 0; i < cols.length; i++) {
         DataRef ref = cols[i].getColumnRef().getDataRef();

         if(!(ref instanceof DateRangeRef || ref instanceof NumericRangeRef) ||
            data.findColumn(cols[i].getName()) >= 0)
         {
            continue;
         }

         DataRef base = ref instanceof DateRangeRef ?
            ((DateRangeRef) ref).getDataRef() : ((NumericRangeRef) ref).getDataRef();
         int src = column(data, base, info.getName());
         int col = data.getColCount();
         data.insertCol(col, cols[i].getName());

         for(int r = 1; r < data.getRowCount(); r++) {
            Object val = data.getObject(r, src);
            data.setObject(r, col, ref instanceof DateRangeRef ?
               datePart(val, ((DateRangeRef) ref).getDateOption()) :
               numericRange(val, ((NumericRangeRef) ref).getValueRangeInfo()));
         }
      }
   }

   /**
    * Text is read as a date, and unreadable or null values give null. Option 1 gives the quarter
    * (1 to 4), 2 the month (1 to 12), 3 the day of the week as Calendar numbers it, 4 the day of
    * the month, and any other option the year. Example: a date in MONTH 7 gives quarter 7/3+1 = 3
    * and month 8.
    */
   private static Object datePart(Object val, int option) {
      Date date = val instanceof Date ? (Date) val : val == null ? null :
         AbstractCondition.getDate(val.toString());

      if(date == null) {
         return null;
      }

      Calendar cal = Calendar.getInstance();
      cal.setTime(date);
      return Integer.valueOf(option == 1 ? cal.get(Calendar.MONTH) / 3 + 1 :
         option == 2 ? cal.get(Calendar.MONTH) + 1 :
         option == 3 ? cal.get(Calendar.DAY_OF_WEEK) :
         option == 4 ? cal.get(Calendar.DAY_OF_MONTH) : cal.get(Calendar.YEAR));
   }

   /**
    * The bounds split numbers into bands that include their lower bound and exclude their upper
    * bound. Example with bounds 0, 10, 100: -5 gives < 0.0 when the bottom is shown (else null), 5
    * gives 0.0 - 10.0, 10 gives 10.0 - 100.0, and 150 gives >= 100.0 when the top is shown.
    * Non-numbers and empty bounds give null.
    */
   private static Object numericRange(Object val, ValueRangeInfo rinfo) {
      Double num = fendato.util.Tool.getDoubleData(val);
      double[] bounds = rinfo.getValues();

      if(num == null || bounds.length == 0) {
         return null;
      }

      if(num.doubleValue() < bounds[0]) {
         return rinfo.isShowBottomValue() ? "< " + bounds[0] : null;
      }

      for(int i = 1; i < bounds.length; i++) {
         if(num.doubleValue() < bounds[i]) {
            return bounds[i - 1] + " - " + bounds[i];
         }
      }

      return rinfo.isShowTopValue() ? ">= " + bounds[bounds.length - 1] : null;
   }

   /**
    * Keep the rows of the top (operation 9) or bottom (10) N values of the
    * ranking conditions' columns.
    */
   private static void rank(XEmbeddedTable data, ConditionList conds) {
      // The column's distinct values are sorted with compare, largest first for top, and the first
      // N are kept; every row whose value is not among them is removed, so tied rows all stay.
      // Example: values 5, 3, 5, 1 with top 2 keep 5 and 3, which leaves three rows. N is read
      // from the text of getN, and text that is not an integer throws NumberFormatException.
      for(int i = 0; conds != null && i < conds.getSize(); i++) {
         if(!conds.isConditionItem(i) ||
            !(conds.getConditionItem(i).getXCondition() instanceof RankingCondition))
         {
            continue;
         }

         ConditionItem item = conds.getConditionItem(i);
         RankingCondition cond = (RankingCondition) item.getXCondition();
         DataRef ref = cond.getDataRef() != null ? cond.getDataRef() :
            item.getAttribute();
         int col = column(data, ref, "table");
         int n = Integer.parseInt(String.valueOf(cond.getN()).trim());
         final boolean top = cond.getOperation() != 10;
         List vals = new ArrayList();

         for(int r = 1; r < data.getRowCount(); r++) {
            if(!vals.contains(data.getObject(r, col))) {
               vals.add(data.getObject(r, col));
            }
         }

         Collections.sort(vals, new Comparator() {
            public int compare(Object a, Object b) {
               int res = WorksheetEngine.compare(a, b);
               return top ? -res : res;
            }
         });

         vals = vals.subList(0, Math.min(n, vals.size()));

         // Rows are removed from the bottom up, so a removal does not shift rows that are still to
         // be checked.
         for(int r = data.getRowCount() - 1; r > 0; r--) {
            if(!vals.contains(data.getObject(r, col))) {
               data.removeRow(r);
            }
         }
      }
   }

   /**
    * Join or concatenate the rows of two tables.
    */
   private XEmbeddedTable combine(XEmbeddedTable left, XEmbeddedTable right,
                                  TableAssemblyOperator.Operator op,
                                  String lname, String rname)
   {
      int flags = op.getOperation();

      // The result keeps the left table's header and column types with no rows. Union adds every
      // right row; otherwise intersection keeps the left rows found on the right, and minus keeps
      // those not found. With distinct, a row already in the result is skipped, and each row is
      // cut or padded with nulls to the left table's width. Example: left a, b and right b, c give
      // a, b, b, c for union (a, b, c with distinct), b for intersection and a for minus.
      if(op.isConcatenation()) {
         XEmbeddedTable res = (XEmbeddedTable) left.clone();

         while(res.getRowCount() > 1) {
            res.removeRow(1);
         }

         List lrows = rows(left);
         List rrows = rows(right);

         if((flags & TableAssemblyOperator.UNION) != 0) {
            lrows.addAll(rrows);
         }
         else {
            boolean intersect = (flags & TableAssemblyOperator.INTERSECT) != 0;

            for(int i = lrows.size() - 1; i >= 0; i--) {
               if(contains(rrows, (Object[]) lrows.get(i)) != intersect) {
                  lrows.remove(i);
               }
            }
         }

         for(int i = 0; i < lrows.size(); i++) {
            Object[] row = (Object[]) lrows.get(i);

            if(!op.isDistinct() || !contains(rows(res), row)) {
               res.addRow(java.util.Arrays.copyOf(row, res.getColCount()));
            }
         }

         return res;
      }

      int lcols = left.getColCount();
      int rcols = right.getColCount();
      Class[] types = new Class[lcols + rcols];
      Object[][] head = new Object[1][lcols + rcols];

      // A header found on both sides is prefixed with its table's name, so id in Orders and in
      // Customers becomes Orders.id and Customers.id; other headers stay as they are. Column types
      // follow the side they come from.
      for(int i = 0; i < lcols + rcols; i++) {
         XEmbeddedTable t = i < lcols ? left : right;
         int c = i < lcols ? i : i - lcols;
         Object h = t.getObject(0, c);
         boolean dup = i < lcols ? right.findColumn(String.valueOf(h)) >= 0 :
            left.findColumn(String.valueOf(h)) >= 0;
         head[0][i] = dup ? (i < lcols ? lname : rname) + "." + h : h;
         types[i] = t.getColType(c);
      }

      XEmbeddedTable res = new XEmbeddedTable(types, head);

      if((flags & TableAssemblyOperator.MERGE_JOIN) != 0) {
         // The shorter side is padded with nulls. Example: 3 and 5 data rows give 5 rows, the last
         // 2 with empty left cells.
         int n = Math.max(left.getRowCount(), right.getRowCount());

         for(int r = 1; r < n; r++) {
            res.addRow(concat(r < left.getRowCount() ? left.getRow(r) : null,
               lcols, r < right.getRowCount() ? right.getRow(r) : null, rcols));
         }

         return res;
      }

      // Without both join attributes, the join falls back to a cross join. Each left row pairs
      // with every matching right row. A left join keeps unmatched left rows with empty right
      // cells, and a right join afterwards adds the right rows never matched, with empty left
      // cells.
      boolean cross = (flags & TableAssemblyOperator.CROSS_JOIN) != 0 ||
         op.getLeftAttribute() == null || op.getRightAttribute() == null;
      int lc = cross ? -1 : column(left, op.getLeftAttribute(), lname);
      int rc = cross ? -1 : column(right, op.getRightAttribute(), rname);
      boolean[] rmatched = new boolean[right.getRowCount()];

      for(int i = 1; i < left.getRowCount(); i++) {
         boolean matched = false;

         for(int j = 1; j < right.getRowCount(); j++) {
            if(cross || compareJoin(left.getObject(i, lc),
               right.getObject(j, rc), flags))
            {
               res.addRow(concat(left.getRow(i), lcols, right.getRow(j), rcols));
               matched = rmatched[j] = true;
            }
         }

         if(!matched && (flags & TableAssemblyOperator.LEFT_JOIN) != 0) {
            res.addRow(concat(left.getRow(i), lcols, null, rcols));
         }
      }

      if((flags & TableAssemblyOperator.RIGHT_JOIN) != 0) {
         for(int j = 1; j < right.getRowCount(); j++) {
            if(!rmatched[j]) {
               res.addRow(concat(null, lcols, right.getRow(j), rcols));
            }
         }
      }

      return res;
   }

   private static int column(XEmbeddedTable data, DataRef ref, String table) {
      // The attribute is tried before the name; the table name is used only in the error message.
      int idx = data.findColumn(ref.getAttribute());
      idx = idx < 0 ? data.findColumn(ref.getName()) : idx;

      if(idx < 0) {
         throw new RuntimeException("Column not found in " + table + ": " +
            ref.getName());
      }

      return idx;
   }

   /**
    * A null on either side never matches, even against another null. NOT_EQUAL overrides the other
    * bits; otherwise the bits combine, so EQUAL with GREATER means greater or equal. Values
    * compare as numbers when both read as numbers.
    */
   private static boolean compareJoin(Object lval, Object rval, int flags) {
      if(lval == null || rval == null) {
         return false;
      }

      int res = compare(lval, rval);

      if((flags & TableAssemblyOperator.NOT_EQUAL) != 0) {
         return res != 0;
      }

      boolean eq = (flags & TableAssemblyOperator.EQUAL) != 0 && res == 0;
      return eq || (flags & TableAssemblyOperator.GREATER) != 0 && res > 0 ||
         (flags & TableAssemblyOperator.LESS) != 0 && res < 0;
   }

   /**
    * A null side leaves its cells null; each side copies exactly its own column count.
    */
   private static Object[] concat(Object[] l, int lcols, Object[] r, int rcols) {
      Object[] row = new Object[lcols + rcols];

      if(l != null) {
         System.arraycopy(l, 0, row, 0, lcols);
      }

      if(r != null) {
         System.arraycopy(r, 0, row, lcols, rcols);
      }

      return row;
   }

   /**
    * Only data rows are listed; row 0 is skipped.
    */
   private static List rows(XEmbeddedTable data) {
      List list = new ArrayList();

      for(int i = 1; i < data.getRowCount(); i++) {
         list.add(data.getRow(i));
      }

      return list;
   }

   /**
    * Two rows match when every cell up to the shorter length compares equal; two nulls count as
    * equal.
    */
   private static boolean contains(List rows, Object[] row) {
      for(int i = 0; i < rows.size(); i++) {
         Object[] other = (Object[]) rows.get(i);
         boolean eq = true;

         for(int c = 0; c < Math.min(row.length, other.length) && eq; c++) {
            eq = compare(row[c], other[c]) == 0;
         }

         if(eq) {
            return true;
         }
      }

      return false;
   }

   /**
    * Keep the rows that meet a condition list. Items are joined left to
    * right, AND before OR.
    */
   private XEmbeddedTable filter(XEmbeddedTable data, ConditionList conds) {
      // Rows are checked from the bottom up, so removing one does not shift rows not yet checked,
      // and the header row 0 is never tested. The table passed in is changed and returned.
      if(conds == null || conds.getSize() == 0) {
         return data;
      }

      for(int r = data.getRowCount() - 1; r > 0; r--) {
         if(!meets(data, r, conds, -1)) {
            data.removeRow(r);
         }
      }

      return data;
   }

   /**
    * Check if a row meets a condition list; with a column index, each
    * condition tests the value of that column.
    */
   private static boolean meets(XEmbeddedTable data, int r, ConditionList conds,
                                int col)
   {
      // Condition items are ANDed into a term until an OR junction closes it, and the result is
      // the OR of all terms. Example: a AND b OR c gives (a and b) or c. Any other junction just
      // continues the term, and an empty list is met.
      boolean result = false;
      boolean term = true;

      for(int i = 0; i < conds.getSize(); i++) {
         if(conds.isConditionItem(i)) {
            ConditionItem item = conds.getConditionItem(i);
            // When col is given, as for named groups, every item tests that column; otherwise each
            // item tests its own attribute's column.
            int c = col >= 0 ? col : column(data, item.getAttribute(), "table");
            Object val = data.getObject(r, c);
            XCondition cond = item.getXCondition();

            // A date condition gets text read as a date. Other conditions get text converted to
            // their own type, so "5" becomes 5 for an integer condition and embedded text compares
            // as numbers.
            if(cond instanceof DateCondition && val instanceof String) {
               val = AbstractCondition.getDate((String) val);
            }
            else if(cond instanceof Condition) {
               // a typed text is compared as a value of the condition's type
               val = convert(val, cond.getType());
            }

            term = term && cond.evaluate(val);
         }
         else if(conds.getJunctionOperator(i).getJunction() == JunctionOperator.OR) {
            result = result || term;
            term = true;
         }
      }

      return result || term;
   }

   /**
    * Group the rows and compute the aggregates of each group.
    */
   private XEmbeddedTable aggregate(Worksheet ws, XEmbeddedTable data,
                                    TableAssemblyInfo info)
   {
      // The result has the group columns first, then one column per aggregate, typed Double and
      // headed by the formula and column, such as Sum(amount). A column grouped by a named
      // grouping is typed text, because its values become group names.
      GroupRef[] groups = info.getAggregateInfo().getGroups();
      AggregateRef[] aggs = info.getAggregateInfo().getAggregates();
      int n = groups.length + aggs.length;
      int[] gcols = new int[groups.length];
      int[] acols = new int[aggs.length];
      Class[] types = new Class[n];
      Object[][] head = new Object[1][n];

      // the values of a column grouped by a grouping are its group names
      NamedGroupInfo[] named = new NamedGroupInfo[groups.length];

      for(int i = 0; i < groups.length; i++) {
         gcols[i] = column(data, groups[i].getDataRef(), info.getName());
         head[0][i] = data.getObject(0, gcols[i]);
         WSAssemblyInfo grouping = groups[i].getNamedGroup() == null ? null :
            ws.getAssembly(groups[i].getNamedGroup());
         named[i] = grouping instanceof NamedGroupAssemblyInfo ?
            ((NamedGroupAssemblyInfo) grouping).getNamedGroupInfo() : null;
         types[i] = named[i] != null ? String.class : data.getColType(gcols[i]);
      }

      for(int i = 0; i < aggs.length; i++) {
         acols[i] = column(data, aggs[i].getDataRef(), info.getName());
         head[0][groups.length + i] = aggs[i].getFormula() + "(" +
            data.getObject(0, acols[i]) + ")";
         types[groups.length + i] = Double.class;
      }

      // Rows are bucketed by the list of their group values, compared with equals, and groups
      // appear in the order first met. With no groups, every row falls into one bucket keyed by
      // the empty list, so there is one result row if there are any rows and none otherwise.
      Map buckets = new LinkedHashMap();

      for(int r = 1; r < data.getRowCount(); r++) {
         List key = new ArrayList();

         for(int i = 0; i < gcols.length; i++) {
            key.add(named[i] == null ? data.getObject(r, gcols[i]) :
               group(ws, named[i], data, r, gcols[i]));
         }

         List rows = (List) buckets.get(key);

         if(rows == null) {
            buckets.put(key, rows = new ArrayList());
         }

         rows.add(data.getRow(r));
      }

      XEmbeddedTable res = new XEmbeddedTable(types, head);

      for(Object k : buckets.keySet()) {
         List key = (List) k;
         List rows = (List) buckets.get(key);
         Object[] row = new Object[n];

         for(int i = 0; i < key.size(); i++) {
            row[i] = key.get(i);
         }

         for(int i = 0; i < aggs.length; i++) {
            row[groups.length + i] = aggregate(rows, acols[i], aggs[i].getFormula());
         }

         res.addRow(row);
      }

      return res;
   }

   /**
    * Get the named group of a value: the first group whose conditions it
    * meets, else "Others" or, if the grouping leaves them, the value itself.
    */
   private Object group(Worksheet ws, NamedGroupInfo ginfo, XEmbeddedTable data,
                        int r, int col)
   {
      // The groups are tried in the grouping's order. Each group's condition list has its
      // variables replaced and is tested on the grouped column only.
      String[] names = ginfo.getGroups();

      for(int i = 0; i < names.length; i++) {
         if(meets(data, r, withVariables(ws, ginfo.getGroupCondition(names[i])), col)) {
            return names[i];
         }
      }

      return ginfo.getOthers() == 1 ? "Others" : data.getObject(r, col);
   }

   /**
    * Count counts all rows of the group, nulls included, and Distinct Count counts distinct
    * values, with null as one of them. Other formulas skip null and empty values and read the rest
    * as numbers, so text that is not a number makes parseDouble throw. Max, Min and Average give
    * null when no value is left; any other formula name gives the sum, which is 0.0 when there are
    * no values.
    */
   private static Object aggregate(List rows, int col, String formula) {
      if("Count".equalsIgnoreCase(formula)) {
         return Integer.valueOf(rows.size());
      }

      if("Distinct Count".equalsIgnoreCase(formula)) {
         java.util.Set set = new java.util.HashSet();

         for(int i = 0; i < rows.size(); i++) {
            set.add(((Object[]) rows.get(i))[col]);
         }

         return Integer.valueOf(set.size());
      }

      double sum = 0;
      Double max = null;
      Double min = null;
      int count = 0;

      for(int i = 0; i < rows.size(); i++) {
         Object val = ((Object[]) rows.get(i))[col];

         if(val == null || "".equals(val)) {
            continue;
         }

         double d = Double.parseDouble(val.toString());
         sum += d;
         max = max == null || d > max ? d : max;
         min = min == null || d < min ? d : min;
         count++;
      }

      if("Max".equalsIgnoreCase(formula)) {
         return max;
      }
      else if("Min".equalsIgnoreCase(formula)) {
         return min;
      }
      else if("Average".equalsIgnoreCase(formula)) {
         return count == 0 ? null : Double.valueOf(sum / count);
      }

      return Double.valueOf(sum);
   }

   /**
    * The sort keys apply in order, each breaking the ties of the one before. Collections.sort is
    * stable, so rows equal on every key keep their order.
    */
   private static void sort(XEmbeddedTable data, SortInfo sinfo) {
      if(sinfo == null || sinfo.getSortCount() == 0) {
         return;
      }

      final int[] cols = new int[sinfo.getSortCount()];
      final boolean[] desc = new boolean[cols.length];

      for(int i = 0; i < cols.length; i++) {
         cols[i] = column(data, sinfo.getSort(i).getDataRef(), "table");
         desc[i] = sinfo.getSort(i).getOrder() == SortRef.DESCENDING;
      }

      List rows = rows(data);
      Collections.sort(rows, new Comparator() {
         public int compare(Object a, Object b) {
            for(int i = 0; i < cols.length; i++) {
               int res = WorksheetEngine.compare(((Object[]) a)[cols[i]],
                  ((Object[]) b)[cols[i]]);

               if(res != 0) {
                  return desc[i] ? -res : res;
               }
            }

            return 0;
         }
      });

      // Writing back copies into the arrays getRow gives. The sorted rows are cloned first, so
      // that writing one row cannot change another row still waiting in the list.
      for(int i = 0; i < rows.size(); i++) {
         rows.set(i, ((Object[]) rows.get(i)).clone());
      }

      for(int i = 0; i < rows.size(); i++) {
         data.getRow(0);
         Object[] row = (Object[]) rows.get(i);
         System.arraycopy(row, 0, data.getRow(i + 1), 0, row.length);
      }
   }

   /**
    * Compare two values: numbers by value (also when given as text), else
    * the texts; null first.
    */
   static int compare(Object a, Object b) {
      // Null is lowest and equals only null. When both values read as numbers they compare as
      // numbers, so the text 10 sorts after 9. If either does not, both compare as text, so 10
      // sorts before abc.
      if(a == null || b == null) {
         return a == b ? 0 : a == null ? -1 : 1;
      }

      try {
         return Double.compare(Double.parseDouble(a.toString()),
            Double.parseDouble(b.toString()));
      }
      catch(NumberFormatException ex) {
         return a.toString().compareTo(b.toString());
      }
   }

   /**
    * Read the lines of a CSV file into a table.
    */
   private static XEmbeddedTable readCSV(CSVInfo info) {
      // The delimiter is quoted as a pattern, so a character such as | splits literally. Blank
      // lines are skipped, and split keeps empty trailing fields. Quotes are stripped only from a
      // value that starts and ends with one after trimming, so "a" becomes a while a"b" stays. The
      // widest line sets the column count, and shorter rows are padded with nulls.
      String[] lines = info.getLines();
      String delim = java.util.regex.Pattern.quote(info.getDelimiter() + "");
      List rows = new ArrayList();
      int cols = 0;

      for(int i = 0; i < lines.length; i++) {
         if(lines[i].trim().length() == 0) {
            continue;
         }

         String[] vals = lines[i].split(delim, -1);

         for(int c = 0; info.isRemoveQuotationMark() && c < vals.length; c++) {
            String v = vals[c].trim();
            vals[c] = v.length() > 1 && v.startsWith("\"") && v.endsWith("\"") ?
               v.substring(1, v.length() - 1) : vals[c];
         }

         rows.add(vals);
         cols = Math.max(cols, vals.length);
      }

      String[] headers = new String[cols];

      for(int c = 0; c < cols; c++) {
         String[] first = rows.isEmpty() ? new String[0] : (String[]) rows.get(0);
         headers[c] = info.isFirstRowAsHeader() && c < first.length ?
            first[c] : "col" + c;
      }

      XEmbeddedTable data = new XEmbeddedTable(headers);

      for(int i = info.isFirstRowAsHeader() ? 1 : 0; i < rows.size(); i++) {
         data.addRow(java.util.Arrays.copyOf((Object[]) rows.get(i), cols));
      }

      return data;
   }

   /**
    * Build the tree of the folders and worksheets of the repository; with a
    * search text, only the worksheets whose name holds it.
    */
   private AssetTreeModel createTreeModel(String search) {
      // With a search, only the global scope is searched, and it comes back as a flat list under
      // its root. Otherwise the hidden root holds the query, global, report and user scopes, in
      // that order. The user scope belongs to the requesting user when the engine serves remote
      // analyzers, and to the system user name otherwise.
      AssetTreeModel.Node global = new AssetTreeModel.Node(new AssetEntry(
         AssetEntry.GLOBAL_SCOPE, AssetEntry.FOLDER, "/", null));
      fill(global, global.getEntry(), search == null ? null : search.toLowerCase());

      if(search != null) {
         return new AssetTreeModel(global);
      }

      AssetTreeModel.Node user = new AssetTreeModel.Node(new AssetEntry(
         AssetEntry.USER_SCOPE, AssetEntry.FOLDER, "/",
         server ? requestUser : System.getProperty("user.name")));
      fill(user, user.getEntry(), null);
      AssetTreeModel.Node report = new AssetTreeModel.Node(new AssetEntry(
         AssetEntry.REPORT_SCOPE, AssetEntry.FOLDER, "/", null));
      fill(report, report.getEntry(), null);
      // the root is not shown: its nodes are the scopes
      AssetTreeModel.Node root = new AssetTreeModel.Node(new AssetEntry(
         -1, AssetEntry.FOLDER, "/", null));
      root.addNode(createQueryNode());
      root.addNode(global);
      root.addNode(report);
      root.addNode(user);
      return new AssetTreeModel(root);
   }

   /**
    * Fill a node with the entries of a folder: the folders with their
    * entries, or with a search text the worksheets whose name holds it from
    * the folder and all its folders.
    */
   private void fill(AssetTreeModel.Node node, AssetEntry folder, String search) {
      // Without a search, each folder becomes a child node that is filled in turn. With a search,
      // folders add no node; their matching worksheets go straight into the given node, so the
      // result is flat. Case is ignored because the caller lowers the search text.
      AssetEntry[] entries = rep.getEntries(folder, null, null);

      for(int i = 0; i < entries.length; i++) {
         if(entries[i].isFolder()) {
            if(search == null) {
               AssetTreeModel.Node child = new AssetTreeModel.Node(entries[i]);
               node.addNode(child);
               fill(child, entries[i], null);
            }
            else {
               fill(node, entries[i], search);
            }
         }
         else if(search == null ||
            entries[i].getName().toLowerCase().indexOf(search) >= 0)
         {
            node.addNode(new AssetTreeModel.Node(entries[i]));
         }
      }
   }

   private static AssetEntry child(AssetEntry parent, String name, int type) {
      // A null parent stands for the global scope's root, and a root parent adds nothing before
      // the slash. Example: parent /Sales and name Totals give /Sales/Totals in the parent's
      // scope, for the parent's user.
      String ppath = parent == null || parent.isRoot() ? "" : parent.getPath();
      return new AssetEntry(parent == null ? AssetEntry.GLOBAL_SCOPE :
         parent.getScope(), type, ppath + "/" + name,
         parent == null ? null : parent.getUser());
   }

   private static String newName(Worksheet ws, String prefix) {
      // The smallest free number from 1 is appended, so the result is Join1, or Join2 when Join1
      // exists. The loop ends because a worksheet holds finitely many assemblies.
      for(int i = 1; ; i++) {
         if(ws.getAssembly(prefix + i) == null) {
            return prefix + i;
         }
      }
   }

   /**
    * Get the primary table of a worksheet, else its first table.
    */
   private static TableAssemblyInfo primaryTable(Worksheet ws) {
      // When the primary assembly is missing or is not a table, the first table in assembly order
      // is used. A worksheet without tables gives null.
      WSAssemblyInfo primary = ws.getPrimaryAssembly() == null ? null :
         ws.getAssembly(ws.getPrimaryAssembly());
      WSAssemblyInfo[] infos = ws.getAssemblies();

      for(int i = 0; !(primary instanceof TableAssemblyInfo) && i < infos.length; i++) {
         primary = infos[i];
      }

      return primary instanceof TableAssemblyInfo ? (TableAssemblyInfo) primary : null;
   }

   /**
    * Find the assembly that covers a cell.
    */
   private static WSAssemblyInfo findAssembly(Worksheet ws, Point cell) {
      // Each assembly covers its position and size in grid cells, and the first assembly in order
      // that covers the cell wins.
      WSAssemblyInfo[] infos = ws.getAssemblies();

      for(int i = 0; i < infos.length; i++) {
         java.awt.Rectangle box = new java.awt.Rectangle(infos[i].getPosition(),
            infos[i].getSize());

         if(box.contains(cell)) {
            return infos[i];
         }
      }

      return null;
   }

   /**
    * The place is in row 1, one cell right of the rightmost assembly's edge, and never left of
    * column 1. Example: assemblies at x 1 width 3 and at x 6 width 2 give x 9.
    */
   private static Point freePosition(Worksheet ws) {
      WSAssemblyInfo[] infos = ws.getAssemblies();
      int x = 1;

      for(int i = 0; i < infos.length; i++) {
         x = Math.max(x, infos[i].getPosition().x + infos[i].getSize().width + 1);
      }

      return new Point(x, 1);
   }

   /**
    * An open worksheet: its entry, its content and its undo history.
    */
   private static class Sheet {
      /**
       * The constructor records the starting state as point 0 with no name, so the first change
       * can be undone back to it.
       */
      public Sheet(String id, AssetEntry entry, Worksheet ws) {
         this.id = id;
         this.entry = entry;
         this.ws = ws;
         checkpoint(null);
      }

      /**
       * Keep the present state as the newest undo point, dropping the points
       * that were undone.
       */
      public void checkpoint(String name) {
         // Points after the current one are dropped before the new one is added, so a change after
         // an undo discards the redo path. Example: four points at current 1 lose points 3 and 2,
         // and the new point becomes 2.
         while(history.size() > current + 1) {
            history.remove(history.size() - 1);
            names.remove(names.size() - 1);
         }

         // Each point is a clone, so later edits to ws never change the history.
         history.add(ws.clone());
         names.add(name);
         current = history.size() - 1;
      }

      String id;
      AssetEntry entry;
      Worksheet ws;
      /**
       * Clones of the worksheet, oldest first; after each checkpoint, undo or redo, the point at
       * current matches ws.
       */
      List history = new ArrayList();
      /**
       * Step names, kept in step with history; the name at a point is the step that made it.
       */
      List names = new ArrayList();
      /**
       * Index of the point the sheet shows; it is -1 only until the constructor's checkpoint.
       */
      int current = -1;
   }

   private AssetRepository rep;
   /**
    * True until setServer changes it. While set, exports to files fail and the user scope belongs
    * to the requesting user.
    */
   private boolean server = true;
   /**
    * Open sheets and previews, by their id.
    */
   private Map sheets = new HashMap();
   /**
    * Shared by sheet ids and preview ids, so no two open views get the same id.
    */
   private int idCounter;
   /**
    * Numbers the names of new worksheets; it only grows.
    */
   private int wsCounter;
   // the data source whose login was asked for last
   private String loginSource;
   // the user of the event being processed
   private String requestUser;
}
