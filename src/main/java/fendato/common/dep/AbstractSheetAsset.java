package fendato.common.dep;

import fendato.report.ReportLog;
import fendato.sree.RepletRegistry;
import fendato.sree.SreeLog;
import fendato.sree.internal.SUtil;
import fendato.uql.asset.AbstractSheet;
import fendato.uql.asset.AssetEntry;
import fendato.uql.asset.AssetRepository;
import fendato.uql.asset.internal.AssetUtil;
import fendato.uql.viewsheet.VSSnapshot;
import fendato.uql.viewsheet.Viewsheet;
import fendato.util.Tool;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * AbstractSheetAsset sub classes are classes which encapsulates a sheet
 * dependency.
 */
public abstract class AbstractSheetAsset extends AbstractXAsset {
	/**
	 * Parse dependency information. This will construct the sheet and
	 * add it to the repository according to the configuration provided.
	 *
	 * @param  stream  the dependency input stream in XML format.
	 * @throws Exception     if failed.
	 */
	@Override
	public synchronized void parseContent(InputStream stream, XAssetConfig config)
	throws Exception {
		// The stream is parsed into the sheet before any repository check, so malformed XML throws
		// before the repository is touched.
		Document doc = Tool.parseXML(stream);
		Element root = doc.getDocumentElement();

		boolean override = config != null && config.isOverwriting();

		AbstractSheet sheet = getSheet();
		sheet.parseXML(root);

		AssetRepository engine = AssetUtil.getAssetRepository(false);

		AssetEntry entry = getAssetEntry();
		AssetEntry parent = entry.getParent();

		try {
			// An existing entry is kept unless the config asks to overwrite. Exceptions in these
			// checks stop the import.
			if(engine.containsEntry(entry)) {
				if(!override) {
					return;
				}
			}
			// a viewsheet whose path duplicates an existing repository entry is not imported
			else if((sheet instanceof Viewsheet || sheet instanceof VSSnapshot) && SUtil.isDuplicatedRepositoryPath(entry.getPath(), entry.getUser(), 64)) {
				SreeLog.print("Could not import " + entry.getDescription(), ReportLog.ERROR);
				return;
			}
		}
		catch(Exception ex) {
			throw ex;
		}

		// Missing ancestor folders are gathered from the nearest one upward until one exists or
		// the top is passed. They are then added outermost first.
		if(parent != null && (entry.isWorksheet() || entry.isViewsheet()
			|| entry.isVSSnapshot())) {
			List tlist = new ArrayList();
			AssetEntry aentry = parent;

			while(true) {
				boolean exists = false;

				try {
					exists = engine.containsEntry(aentry);
				}
				catch(Exception ex) {
				}

				if(exists || aentry == null) {
					break;
				}

				tlist.add(0, aentry);
				aentry = aentry.getParent();
			}

			for(int i = 0; i < tlist.size(); i++) {
				engine.addFolder((AssetEntry) tlist.get(i), null);
			}
		}

		// The folder is also registered in the replet registry, which is saved right away; "/" is
		// never added.
		if (parent.isRepositoryFolder()) {
			String pfolder = entry.getParentPath();
			RepletRegistry rpRegistry = RepletRegistry.getRegistry();

			if(pfolder != null && !"/".equals(pfolder) &&
				!rpRegistry.isFolder(pfolder)) {
				rpRegistry.addFolder(pfolder);
				rpRegistry.save();
			}
		}

		// Folders are created before the sheet is stored.
		engine.setSheet(entry, sheet, null, override);

		if(sheet instanceof Viewsheet) {
			engine.clearVSBookmark(entry);
		}
	}

	/**
	 * Write dependency information.
	 *
	 * @param  stream  the destination output stream to write the dependency
	 *                 information.
	 * @throws Exception     if failed.
	 */
	@Override
	public synchronized void writeContent(OutputStream stream) throws Exception {
		JarOutputStream out = getJarOutputStream(stream);
		// The entry is opened before the sheet is read, so a missing sheet leaves an empty entry.
		out.putNextEntry(new ZipEntry(getType() + "_" + replaceFilePath(toIdentifier())));

		AssetRepository engine = AssetUtil.getAssetRepository(false);
		AssetEntry entry = getAssetEntry();
		AbstractSheet sheet = engine.getSheet(entry, null, false, false);

		if(sheet == null) {
			return;
		}

		// Flushed but not closed, so the jar stream stays open for further entries.
		PrintWriter writer = new PrintWriter(new OutputStreamWriter(out, "UTF8"));
		sheet.writeXML(writer);
		writer.flush();
	}

	/**
	 * Get the asset entry.
	 */
	public abstract AssetEntry getAssetEntry();

	/**
	 * Get the sheet of the dependency.
	 */
	protected abstract AbstractSheet getSheet();
}
