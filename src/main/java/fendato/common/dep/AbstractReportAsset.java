/*
 * Collects what a report sheet depends on as XAssetDependency objects appended to a caller's
 * Vector, and prepares and writes subreports into a jar. processReport handles the sheet's burst
 * queries, then walks its elements, gathering script references for each and passing each one to
 * the table, bean, subreport, bindable and cube handlers that match its kind. Bound data sources
 * end in processSourceAttr, which picks an asset kind from the source type. Local queries and
 * report-scope worksheets are expanded through processLocalXAsset, so what gets recorded are the
 * non-local assets they reach. deploySubreports relies on prepareSubreports to rewrite subreport
 * resource paths before each sheet is written.
 */
package fendato.common.dep;

import fendato.report.BeanElement;
import fendato.report.CubeElement;
import fendato.report.LibManager;
import fendato.report.ParameterElement;
import fendato.report.ParameterSheet;
import fendato.report.ReportElement;
import fendato.report.ReportLog;
import fendato.report.ReportSheet;
import fendato.report.SectionBand;
import fendato.report.SectionElement;
import fendato.report.SubreportElement;
import fendato.report.TableElement;
import fendato.report.internal.BaseElement;
import fendato.report.internal.BindableElement;
import fendato.report.internal.BurstInfo;
import fendato.report.internal.ElementIterator;
import fendato.report.internal.StyleTreeModel;
import fendato.report.internal.SubreportElementDef;
import fendato.report.internal.binding.BindingAttr;
import fendato.report.internal.binding.ColumnSelectionAttr;
import fendato.report.internal.binding.Field;
import fendato.report.internal.binding.FormulaField;
import fendato.report.internal.binding.SourceAttr;
import fendato.report.io.Builder;
import fendato.report.parameter.ParameterSheetFlow;
import fendato.report.style.TableStyle;
import fendato.uql.asset.AssetEntry;
import fendato.uql.asset.AssetRepository;
import fendato.uql.asset.internal.AssetUtil;
import fendato.uql.asset.internal.FunctionIterator;
import fendato.uql.asset.internal.ScriptIterator;
import fendato.uql.schema.UserVariable;
import fendato.uql.service.DataSourceRegistry;
import fendato.util.Tool;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

/**
 * AbstractReportAsset sub classes are classes which resolve dependency
 * for reports.
 */
public abstract class AbstractReportAsset extends AbstractXAsset {
	/**
	 * Shared by all instances and loaded on first use by getStyleTreeModel from the style.tree
	 * class-path resource; once set it is not reloaded.
	 */
	private static StyleTreeModel model;
	
	/**
	 * Get the style tree model.
	 */
	public static StyleTreeModel getStyleTreeModel() throws IOException {
		if (model == null) {
			// getResourceAsStream gives null when the resource is absent; the finally block closes
			// the stream only when one was actually opened.
			InputStream in = ReportLog.class.getResourceAsStream("/fendato/report/design/style.tree");
			try {
				model = new StyleTreeModel(in);
			}
			finally {
				if(in != null) {
					in.close();
				}
			}
		}
		
		return model;
	}

	/**
	 * Resolve the dependency for a report sheet.
	 */
	protected void processReport(ReportSheet sheet, Vector deps) {
		// Burst queries are resolved before the element walk, with this asset's path as the
		// description context.
		processBurstReport(sheet.getBurstInfo(), deps, getPath(), sheet);
		// prepareSubreports uses the same iterator arguments, so both walks visit the same
		// elements.
		Enumeration enumer = ElementIterator.elements(sheet, true, 10, false);

		while(enumer.hasMoreElements()) {
			ReportElement e = (ReportElement) enumer.nextElement();

			String desc = catalog.getString(
				"common.xasset.bean2", e.getID(), this.getType().toLowerCase(), getPath());

			// Scripts are gathered before the meta-template check, so elements that come from a
			// meta template still contribute script dependencies while every check below is
			// skipped for them.
			processElementScripts(e, deps, desc);

			if(e instanceof BaseElement && ((BaseElement) e).isFromMetaTemplate()) {
				continue;
			}

			if(e instanceof TableElement) {
				processTableElement((TableElement) e, deps, desc);
			}

			// A bean-backed subreport definition is recorded as a bean by processBeanElement, and
			// processSubreportElement returns early for it, so it is not recorded twice.
			if(e instanceof BeanElement || e instanceof SubreportElementDef) {
				processBeanElement(e, deps, desc);
				processSubreportElement(e, deps, desc);
			}

			// These checks do not exclude each other; an element that matches several types goes
			// through each matching handler.
			if(e instanceof BindableElement) {
				processBindableElement((BindableElement) e, deps, desc, sheet);
			}

			if(e instanceof CubeElement) {
				processCubeElement((CubeElement) e, deps, desc, sheet);
			}
		}
	}

	/**
	 * Process dependency for table element.
	 */
	protected void processTableElement(TableElement table, Vector deps, String desc) {
		TableStyle style = table.getStyle();

		if(style != null) {
			String name = style.getName();
			
			try {
				// Built-in styles need no dependency. The incoming element description is
				// replaced, not extended, by one built from the table ID and the style name.
				if(!getStyleTreeModel().isBuiltinStyle(name)) {
					desc = generateDescription(
						catalog.getString("common.xasset.table", table.getID()), 
						catalog.getString("common.xasset.style", name));
					deps.add(new XAssetDependency(new TableStyleAsset(name),
						this, XAssetDependency.REPORT_TABLESTYLE, desc));
				}
			}
			catch(IOException e) {
			}
		}
	}

	/**
	 * Process dependency for bean element.
	 */
	protected void processBeanElement(ReportElement elem, Vector deps, String desc) {
		// A subreport definition counts as a bean only when isFromBean is true; its resource then
		// names the bean.
		boolean isBean = elem instanceof BeanElement;
		
		if(!isBean) {
			isBean = elem instanceof SubreportElementDef &&
				((SubreportElementDef)elem).isFromBean();
		}

		if(isBean) {
			String bname = elem instanceof BeanElement ?
				((BeanElement) elem).getBeanName() :
				((SubreportElementDef) elem).getResource();

			desc = generateDescription(desc,
				catalog.getString("common.xasset.bean3", bname));
			deps.add(new XAssetDependency(new BeanAsset(bname), this,
				XAssetDependency.REPORT_BEAN, desc));
		}
	}

	/**
	 * Process dependency for subreport element.
	 */
	protected void processSubreportElement(ReportElement e,
		Vector deps, String desc) {

		if(e instanceof SubreportElement) {
			SubreportElementDef ref = (SubreportElementDef) e;

			// from bean, already processed
			if(ref.isFromBean()) {
				return;
			}

			// A reference with no loaded sheet contributes nothing.
			ReportSheet r = ref.getSubreport();

			if(r == null) {
				return;
			}

			// For the subreport sheet this covers its meta template, parameter sheets,
			// user-variable choice queries, burst queries and report-level scripts.
			processMetaReport(r, deps, desc);
			processParameterSheets(r, deps, desc);
			processUserVariables(r, deps, desc);
			// The top-level call passes the report path; here the burst context is " from "
			// followed by the element description.
			processBurstReport(r.getBurstInfo(), deps, " from " + desc, r);
			processReportScripts(r, deps,
				catalog.getString("common.xasset.script2", desc));
		}
	}

	/**
	 * Process dependency for bindable elements.
	 */
	protected void processBindableElement(BindableElement be, Vector deps,
		String desc, ReportSheet sheet) {
		BindingAttr attr = be.getBindingAttr();

		if(attr != null) {
			SourceAttr sattr = attr.getSourceAttr();

			// Join sources are examined only when the main source is non-empty, and empty join
			// sources are skipped.
			if(sattr != null && !sattr.isEmpty()) {
				// check base element
				BaseElement element = be instanceof BaseElement ?
					(BaseElement) be : null;
				// Passing the owning BaseElement lets processSourceAttr resolve local queries and
				// report worksheets against the element's own report when it has one.
				processSourceAttr(sattr, deps, desc, sheet, element);

				// check child element
				for(int i = 0; i < sattr.getJoinSourceCount(); i++) {
					SourceAttr jsattr = sattr.getJoinSource(i);

					if(jsattr != null && !jsattr.isEmpty()) {
						processSourceAttr(jsattr, deps, desc, sheet, element);
					}
				}
			}

			// process the selection
			ColumnSelectionAttr sel = attr.getColumnSelectionAttr();

			if(sel != null) {
				String text = "";

				// Only formula fields of type "Script" contribute; their expressions are joined
				// with no separator, so "a()" and "b()" give "a()b()".
				for(int i = 0; i < sel.getFieldCount(); i++) {
					Field field = sel.getField(i);

					if(field instanceof FormulaField &&
						"Script".equals(((FormulaField) field).getType())) {
						text += ((FormulaField) field).getExpression();
					}
				}

				// Blank or whitespace-only text means there is nothing to scan.
				if(Tool.equals(text.trim(), "")) {
					return;
				}

				processScripts(text, deps, desc);
			}
		}
	}

	/**
	 * Process a meta template report.
	 */
	protected void processMetaReport(ReportSheet report, Vector deps, String desc) {
		// Only a sheet built from a meta template gets a MetaReportAsset dependency, named by that
		// template.
		if(report.isFromMetaTemplate()) {
			desc = generateDescription(desc,
				catalog.getString("common.xasset.meta", report.getMetaTemplate()));
			deps.add(new XAssetDependency(new MetaReportAsset(report.getMetaTemplate()),
				this, XAssetDependency.REPORT_METAREPORT, desc));
        }
	}

    /**
	 * Process parameter sheets.
	 */
    protected void processParameterSheets(ReportSheet report, Vector deps, String desc) {
		// The embedded parameter sheet is read at position (0,0,0) as a SectionElement, and only
		// the first band of its content is scanned. Each bound ParameterElement's source is
		// described by the embedded sheet at this asset's path instead of the passed desc.
		ParameterSheet embed =
			report.getParameterSheet("__EMBED_PARAMETER_SHEET__");

		if(embed != null) {
			SectionBand[] leafs = (SectionBand[]) 
				((SectionElement) embed.getElement(
					0, 0, 0)).getSection().getSectionContent();

			for(int j = 0; j < leafs[0].getElementCount(); j++) {
				ReportElement e = leafs[0].getElement(j);

				if(e instanceof ParameterElement) {
					BindingAttr attr = ((ParameterElement) e).getBindingAttr();

					if(attr != null && !attr.getSourceAttr().isEmpty()) {
						String edesc = catalog.getString(
							"common.xasset.embeddedparametersheet", getPath());
						processSourceAttr(attr.getSourceAttr(), deps, edesc, report, null);
					}
				}
			}
		}

		// A report that prompts for parameters records no named parameter sheets. Otherwise each
		// sheet in the flow except the embedded one becomes a ParameterSheetAsset dependency.
		ParameterSheetFlow flow = report.isParameterPrompting() ? null : report
				.getParameterSheetFlow();
		String[] sheets = flow == null ? new String[0] :
			flow.getParameterSheets(false);

		for(int i = 0; i < sheets.length; i++) {
			if(Tool.equals(sheets[i], "__EMBED_PARAMETER_SHEET__")) {
				continue;
			}

			String sdesc = generateDescription(desc,
				catalog.getString("common.xasset.parameterSheet", sheets[i]));
			deps.add(new XAssetDependency(new ParameterSheetAsset(sheets[i]),
				this, XAssetDependency.REPORT_PARAMETERSHEET, sdesc));
		}
	}

	/**
	 * Process user-defined variables.
	 */
    protected void processUserVariables(ReportSheet report, Vector deps, String desc) {
	    for(int i=0; i<report.getParameterCount(); i++) {
		    UserVariable var = report.getParameter(i);

		    // Only user variables that have a choice query contribute.
		    if(var.getChoiceQuery() != null) {
			    String qname = var.getChoiceQuery();
          boolean hasQuery = false;
          // The choice query is matched by name against the report's own queries. With choice
          // query "q1" and report queries {"q1"}, it is expanded as a local query bound to this
          // report; a name with no match is recorded as a global query dependency.
          Enumeration queries = report.getQueryNames();

          while (queries.hasMoreElements()) {
            if (queries.nextElement().toString().equals(qname)) {
              hasQuery = true;
              break;
            }
          }

			 	String qdesc = generateDescription(desc,
			 		catalog.getString("common.xasset.query1", qname));

				if (hasQuery) {
				 	processLocalXAsset(new XQueryAsset(qname, report), qdesc, deps);
				}
				else {
				  deps.add(new XAssetDependency(new XQueryAsset(qname),
				    this, XAssetDependency.REPORT_QUERY, qdesc));
				}
		    }
	    }
    }

	/**
	 * Process scripts.
	 */
    protected void processReportScripts(ReportSheet report, Vector deps, String desc) {
		String text = "";

		// Each non-null handler is put on its own line, so adjacent scripts are not run together
		// for the function scan.
		text += report.getOnInit() != null ? "\n" + report.getOnInit() : "" ;
    text += report.getOnLoad() != null ? "\n" + report.getOnLoad() : "" ;
		text += report.getOnPageBreak() != null ? "\n" + report.getOnPageBreak() : "" ;
		text += report.getOnPrint() != null ? "\n" + report.getOnPrint() : "" ;

		if(Tool.equals(text.trim(), "")) {
			return;
		}

		processScripts(text, deps, desc);
	}

	private void processElementScripts(ReportElement e, Vector deps, String desc) {
		String text = "";

		text += e.getScript() != null ? "\n" + e.getScript() : "";
		text += e.getOnClick() != null ? "\n" + e.getOnClick() : "";

		if(Tool.equals(text.trim(), "")) {
			return;
		}

		processScripts(text, deps, desc);
	}

	/**
	 * Process scripts in report.
	 */
	private void processScripts(String text, Vector deps, String desc) {
		// The Vector keeps first-seen order and drops repeats, so a function called twice gives
		// one dependency.
		final Vector functions = new Vector();
		// The listener below reads this field, so it is set before the scan starts.
		manager = getLibManager();

		FunctionIterator fi = new FunctionIterator(text);
		ScriptIterator.ScriptListener listener = new ScriptIterator.ScriptListener() {
			public void nextElement(ScriptIterator.Token sn, ScriptIterator.Token sv, ScriptIterator.Token st) {
				// A token counts only when it is a reference and the library manager resolves it
				// as a script name; other identifiers are ignored.
				if(sn.isRef() && !functions.contains(sn.val) && manager.findScriptName(sn.val) != null) {
					functions.add(sn.val);
				}
			}
		};

		// The listener is attached only around iterate, so the iterator keeps no reference to it
		// after the scan.
		fi.addScriptListener(listener);
		fi.iterate();
		fi.removeScriptListener(listener);

		for(int i = 0; i < functions.size(); i++) {
			String name = (String) functions.get(i);
			String desc2 = generateDescription(desc,
				catalog.getString("common.xasset.script", name));
			deps.add(new XAssetDependency(new ScriptAsset(name),
				this, XAssetDependency.REPORT_SCRIPT, desc2));
		}
 	}

	/**
	 * Transient, so it is not serialized; getLibManager fetches it again when it is null.
	 */
	private transient LibManager manager;

	private LibManager getLibManager() {
		if(manager == null) {
			manager = LibManager.getManager();
		}

		return manager;
	}

	/**
	 * Update dependency information in a report before deploying it to
	 * a jar file.
	 */
	protected void updateEmbeddedInfo(ReportSheet report) {
		// Each BindableElement with a binding is updated against the asset repository, which is
		// looked up per element. A failure is logged at DEBUG level and the walk goes on to the
		// next element.
		Enumeration elist = ElementIterator.elements(report, false);

		while(elist.hasMoreElements()) {
			ReportElement e = (ReportElement) elist.nextElement();

			if(!(e instanceof BindableElement)) {
				continue;
			}

			BindableElement be = (BindableElement) e;
			BindingAttr attr = be.getBindingAttr();

			if(attr == null) {
				continue;
			}

			try {
				AssetRepository provider = AssetUtil.getAssetRepository(false);

				if(provider != null) {
					attr.update(provider, report);
				}
			}
			catch(Exception ex) {
				ReportLog.print(ex, ReportLog.DEBUG);
			}
		}
	}

	/**
	 * Collects the distinct subreports reachable from the sheet, then writes each as a template
	 * entry named "__SUBREPORT_", the path-safe desc, "_", a running index and ".srt". With desc
	 * "r" and two subreports the entries end in "_0.srt" and "_1.srt"; null sheets are skipped
	 * without using an index.
	 */
	protected void deploySubreports(ReportSheet sheet, JarOutputStream out,
		String desc) throws Exception {
		Vector subreports = new Vector();
		prepareSubreports(sheet, subreports, desc);

		// now we have sr list, should extract them from report
		Enumeration enumer = subreports.elements();
		int i = 0;

		while(enumer.hasMoreElements()) {
			ReportSheet r = (ReportSheet) enumer.nextElement();

			if(r == null) {
				continue;
			}

			// update embedded data before deployment
			updateEmbeddedInfo(r);
			// The binding data must be refreshed before the sheet is serialized, or the written
			// template would carry the old data.
			out.putNextEntry(new ZipEntry(
				"__SUBREPORT_" + replaceFilePath(desc) + "_" + i++ + ".srt"));
			Builder srbuilder = Builder.getBuilder(Builder.TEMPLATE, out);
			srbuilder.write(r);
			// putNextEntry closes the previous entry, so each subreport is flushed and left in its
			// own entry.
			out.flush();
		}
	}

	/**
	 * Depth-first: each new subreport is appended, its reference resource is set to "templates" +
	 * separator + "subreports" + separator + desc + "_" + index + ".srt", and then its own
	 * subreports are collected. On a '/' file system, desc "r" makes the first one
	 * "templates/subreports/r_0.srt". Skipping sheets already in the list also stops the recursion
	 * from repeating a sheet.
	 */
	private void prepareSubreports(ReportSheet report, Vector subreports, String desc) {
		Enumeration elist = ElementIterator.elements(report, true, 10, false);

		while(elist.hasMoreElements()) {
			ReportElement e = (ReportElement) elist.nextElement();

			if(e instanceof BaseElement && ((BaseElement) e).isFromMetaTemplate()) {
				continue;
			}

			if(!(e instanceof SubreportElement)) {
				continue;
			}

			SubreportElementDef ref = (SubreportElementDef) e;

			if(ref.isFromBean() ||
				subreports.contains(ref.getSubreport()) ||
				ref.getResource() == null) {
				continue;
			}

			int i = subreports.size();
			subreports.add(ref.getSubreport());

			String path = File.separator + "subreports" + File.separator + desc + "_" + i + ".srt";

			try {
				ref.setResource("templates" + path);
			}
			catch(Exception ex) {}

			prepareSubreports(ref.getSubreport(), subreports, desc);
		}
	}

	/**
	 * Process source attr.
	 */
	private void processSourceAttr(SourceAttr sattr, Vector deps, String desc,
				       ReportSheet report, BaseElement elem) {
		// The checks below are independent ifs on the source type. DATASOURCE gives a logical
		// model or a data source, MODEL a logical model, QUERY a global query, LOCAL_QUERY a local
		// expansion and ASSET a worksheet.
		String datasource = sattr.getPrefix();
		String source = sattr.getSource();

		if (sattr.getType() == SourceAttr.DATASOURCE) {
			boolean isLogicalModel = false;
			
			try {
				// Any failure while looking up the data model leaves the source treated as a plain
				// data source.
				isLogicalModel = 
					DataSourceRegistry.getRegistry().getDataModel(datasource).getLogicalModel(source) != null;
			}
			catch(Exception e) {}
			
			if (datasource != null) {
				desc = generateDescription(desc, isLogicalModel ? 
					catalog.getString("common.xasset.dataSource1", source, datasource):
					catalog.getString("common.xasset.dataSource", datasource));
					
				// Logical models are identified as prefix, "^" and source, for example
				// "sales^Orders".
				XAsset asset = isLogicalModel ? 
					new XLogicalModelAsset(datasource + "^" + source) :
					new XDataSourceAsset(datasource);
				int type = isLogicalModel ? 
					XAssetDependency.REPORT_XLOGICALMODEL :	XAssetDependency.REPORT_DATASOURCE;
				deps.add(new XAssetDependency(asset, this, type, desc));
			}			
		}
		
		// A MODEL source is recorded only when both the prefix and the source are present.
		if(sattr.getType() == SourceAttr.MODEL && (datasource != null && source != null)) {
			desc = generateDescription(desc, catalog.getString("common.xasset.dataSource1", source, datasource));
			deps.add(new XAssetDependency(new XLogicalModelAsset(datasource + "^" + source),
																this, XAssetDependency.REPORT_XLOGICALMODEL, desc));
		}
		
		if(sattr.getType() == SourceAttr.QUERY) {
			source = sattr.getSource();
			desc = generateDescription(desc, catalog.getString("common.xasset.query1", source));
			deps.add(new XAssetDependency(new XQueryAsset(source),
				this, XAssetDependency.REPORT_QUERY, desc));
		}

		if(sattr.getType() == SourceAttr.LOCAL_QUERY) {
			source = sattr.getSource();
			desc = generateDescription(desc, catalog.getString("common.xasset.localQuery", source));

			// The query is resolved in the element's report when it has one, otherwise in the
			// report passed in.
			ReportSheet rpt = (elem == null || elem.getReport() == null) ?
				report : elem.getReport();

			processLocalXAsset(new XQueryAsset(source, rpt), desc, deps);
		}
		
		if(sattr.getType() == SourceAttr.ASSET) {
			// The worksheet description comes from getEntryDescription, for example "Global
			// Worksheet/a/b".
			AssetEntry entry = AssetEntry.createAssetEntry(sattr.getSource());
			desc = generateDescription(desc, catalog.getString(
				"common.xasset.worksheet", getEntryDescription(entry)));

			// Report scope worksheets are expanded through the report; others are recorded by entry.
			if(entry.getScope() == AssetEntry.REPORT_SCOPE) {
				ReportSheet rpt = (elem == null || elem.getReport() == null) ?
					report : elem.getReport();

				processLocalXAsset(new WorksheetAsset(entry, rpt), desc, deps);
			}
			else {
				deps.add(new XAssetDependency(new WorksheetAsset(entry), this,
					XAssetDependency.REPORT_WORKSHEET, desc));
			}
		}
	}

	/**
	 * Process cube element.
	 */
	private void processCubeElement(CubeElement element, Vector deps, String desc,
		ReportSheet report) {
		TableElement table = element.getTableElement();
		
		if(table != null) {
			processTableElement(table, deps, desc);
		}
	}

	private void processBurstReport(BurstInfo info, Vector deps, String desc,
		ReportSheet report) {
		// Without burst info nothing is recorded. The user and role queries are handled
		// separately, each labelled through the burst message with "user" or "role".
		if(info == null) {
			return;
		}

		SourceAttr userQuery = info.getUserQuery();
		SourceAttr roleQuery = info.getRoleQuery();

		if(userQuery != null && !userQuery.isEmpty()) {
			processSourceAttr(userQuery, deps,
				catalog.getString("common.xasset.burst", "user", desc), report, null);
		}

		if(roleQuery != null && !roleQuery.isEmpty()) {
			processSourceAttr(roleQuery, deps,
				catalog.getString("common.xasset.burst", "role", desc), report, null);
		}
	}

	/**
	 * Recursively resolve dependencies for local XAsset.
	 */
	private void processLocalXAsset(XAsset localxasset, String desc, Vector deps) {
		// Each dependency's text is appended to desc. Local dependencies recurse with that longer
		// text; the rest are recorded under this asset with a type from getDependencyType. A local
		// query that depends on a data source therefore yields one REPORT_DATASOURCE entry owned
		// by this asset.
		XAssetDependency[] ds = localxasset.getDependencies();

		for(int i = 0; i < ds.length; i++) {
			String temp = desc + " " + ds[i].toString();
			XAsset xasset = ds[i].getDependedXAsset();

			if (isLocalAsset(xasset)) {
				processLocalXAsset(xasset, temp, deps);
			}
			else {
				int type = getDependencyType(xasset);
				deps.add(new XAssetDependency(xasset, this, type, temp));
			}
		}
	}

	/**
	 * Get the dependency type for an XAsset.
	 */
	private int getDependencyType(XAsset asset) {
		// Query, data source, logical model and worksheet assets map to their report dependency
		// constants.
		if(asset instanceof XQueryAsset) {
			return XAssetDependency.REPORT_QUERY;
		}
		else if(asset instanceof XDataSourceAsset) {
			return XAssetDependency.REPORT_DATASOURCE;
		}
		else if(asset instanceof XLogicalModelAsset) {
			return XAssetDependency.REPORT_XLOGICALMODEL;
		}
		else if(asset instanceof WorksheetAsset) {
			return XAssetDependency.REPORT_WORKSHEET;
		}
		else {
			return -1; // bad type
		}
	}

	private boolean isLocalAsset(XAsset asset) {
		// Only queries flagged local and worksheets of the report scope are treated as local;
		// everything else is recorded directly.
		if(asset instanceof XQueryAsset) {
			return ((XQueryAsset) asset).isLocal();
		}
		else if(asset instanceof WorksheetAsset) {
			return ((WorksheetAsset) asset).getAssetEntry().getScope() == AssetEntry.REPORT_SCOPE;
		}

		return false;
	}

	private String getEntryDescription(AssetEntry entry) {
		// A VIEWSHEET in GLOBAL_SCOPE with path "a/b" gives "Global Viewsheet/a/b". Scopes other
		// than the global, report and user scopes give only "/" followed by the path.
		StringBuffer desc = new StringBuffer();
		String stype = "Worksheet";
		int type = entry.getType();
		int scope = entry.getScope();

		if(type == AssetEntry.VIEWSHEET) {
			stype = "Viewsheet";
		}
		else if(type == (AssetEntry.VIEWSHEET | AssetEntry.VS_SNAPSHOT)) {
			stype = "Snapshot";
		}

		if(scope == AssetEntry.GLOBAL_SCOPE) {
			desc.append("Global ");
			desc.append(stype);
		}
		else if(scope == AssetEntry.REPORT_SCOPE) {
			desc.append("Report ");
			desc.append(stype);
		}
		else if(scope == AssetEntry.USER_SCOPE) {
			desc.append("User ");
			desc.append(stype);
		}

		desc.append("/");
		desc.append(entry.getPath());

		return desc.toString();
	}
}
