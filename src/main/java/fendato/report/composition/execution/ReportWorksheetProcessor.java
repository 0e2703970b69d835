/*
 * Holds a report and, separately, computes table data: getTableData looks a worksheet up in the
 * asset repository and hands one of its table assemblies to a new WorksheetEngine.
 */
package fendato.report.composition.execution;

import fendato.report.ReportSheet;
import fendato.report.composition.WorksheetEngine;
import fendato.uql.asset.AbstractSheet;
import fendato.uql.asset.AssetEntry;
import fendato.uql.asset.AssetRepository;
import fendato.uql.asset.Worksheet;
import fendato.uql.asset.WorksheetProcessor;
import fendato.uql.asset.internal.AssetUtil;
import fendato.uql.asset.internal.TableAssemblyInfo;
import fendato.uql.util.XEmbeddedTable;

/**
 * The worksheet processor of a report: it runs the worksheets of the asset
 * repository in memory.
 */
public class ReportWorksheetProcessor implements WorksheetProcessor {
   public ReportWorksheetProcessor(ReportSheet report) {
      this.report = report;
   }

   public ReportSheet getReport() {
      return report;
   }

   public XEmbeddedTable getTableData(AssetEntry entry, String table)
      throws Exception
   {
      AssetRepository rep = AssetUtil.getAssetRepository(true);
      // A missing repository leaves sheet null, which the check below turns into the same
      // not-found exception as a missing sheet or one that is not a worksheet.
      AbstractSheet sheet = rep == null ? null : rep.getSheet(entry, null, false, true);

      if(!(sheet instanceof Worksheet)) {
         throw new Exception("Worksheet not found: " + entry.getPath());
      }

      Worksheet ws = (Worksheet) sheet;
      // A name that resolves to an assembly that is not a TableAssemblyInfo fails here with
      // ClassCastException; a fresh engine is built on each call.
      return new WorksheetEngine(rep).compute(ws,
         (TableAssemblyInfo) ws.getAssembly(table), true);
   }

   private ReportSheet report;
}
