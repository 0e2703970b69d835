/*
 * Republishes the inherited getReport and four option checks of AbstractReportTypeDialog as public
 * methods, each returning the superclass result unchanged.
 */
package fendato.report.jbuilder;

import fendato.report.ReportSheet;

public class JBReportTypeDialog extends AbstractReportTypeDialog {
	public ReportSheet getReport() {
		return super.getReport();
	}

	public boolean isRegisterSelected() {
		return super.isRegisterSelected();
	}

	public boolean isDebugRunSelected() {
		return super.isDebugRunSelected();
	}

	public boolean isRuntimeSelected() {
		return super.isRuntimeSelected();
	}

	public boolean isLaunchAppServer() {
		return super.isLaunchAppServer();
	}
}
