package fendato.report.design.action;

import fendato.report.ReportSheet;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;

/**
 * ReportWriter provides file write handler.
 */
interface ReportWriter {
   /**
    * Write the report to a file.
    * @param data report data.
    * @param queries used query list.
    * @param file output file.
    */
   public void write(ReportSheet data, Enumeration queries, File file)
      throws IOException;
}
