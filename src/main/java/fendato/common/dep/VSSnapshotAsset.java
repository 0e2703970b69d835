package fendato.common.dep;

import fendato.report.ReportLog;
import fendato.uql.asset.AbstractSheet;
import fendato.uql.asset.AssetEntry;
import fendato.uql.asset.AssetRepository;
import fendato.uql.asset.internal.AssetUtil;
import fendato.uql.viewsheet.VSSnapshot;

/**
 * Viewsheet Snapshot dependend asset.
 *
 */
public class VSSnapshotAsset extends AbstractSheetAsset {
    /**
     * Type of the asset.
     */
    public static final String VSSNAPSHOT = "VSSNAPSHOT";

    // default constructor
    public VSSnapshotAsset() {
    }

    /**
     * Constructor.
     */
    public VSSnapshotAsset(AssetEntry snapshot) {
	this();
	this.snapshot = snapshot;
    }

    /**
     * Get the list of dependencies, i.e. assets that this asset depends on.
     */
    public XAssetDependency[] getDependencies() {
	AssetRepository rep = AssetUtil.getAssetRepository(false);
	VSSnapshot parent = null;

	// A failed lookup is logged and treated like a missing sheet, giving no dependency.
	try {
	    parent = (VSSnapshot)
		rep.getSheet(snapshot, null, false, false);
	}
	catch(Exception e) {
	    ReportLog.print(e, ReportLog.ERROR);
	}

	// Only the first outer dependent is used. When the sheet loads, its dependents array must not
	// be empty.
	AssetEntry dep = parent == null ?
		null : parent.getOuterDependents()[0];

	if(dep != null) {
	    String desc = generateDescription(snapshot.getDescription(),
					      dep.getDescription());

	    // The single dependency is on the viewsheet the snapshot was taken from.
	    return new XAssetDependency[]{
		new XAssetDependency(new ViewsheetAsset(dep), this,
				     XAssetDependency.SNAPSHOT_VIEWSHEET,
				     desc)};
	}
	else {
	    return new XAssetDependency[0];
	}
    }

    /**
     * Get the path of the asset.
     */
    public String getPath() {
	return snapshot.getPath();
    }

    /**
     * Get the type of the asset.
     */
    public String getType() {
	return VSSNAPSHOT;
    }

    /**
     * Get the user name of the asset.
     */
    public String getUser() {
	return snapshot.getUser();
    }

    /**
     * Parses an identifier string.
     */
    public void parseIdentifier(String val) {
	int idx = val.indexOf("^");

	// The value must contain "^". A different class-name prefix leaves the entry unchanged.
	if(!val.substring(0, idx).equals(this.getClass().getName())) {
	    return;
	}

	val = val.substring(idx + 1);
	// The rest is passed whole to AssetEntry, so it may contain further carets.
	this.snapshot = AssetEntry.createAssetEntry(val);
    }

    /**
     * Parse an identifier with a path and a user name. A null user name
     * indicates a public object (e.g. Folder).
     *
     * @param path the path of the asset.
     * @param user the user name of the asset.
     */
    public void parseIdentifier(String path, String user) {
	// the scope depends on whether the snapshot has an owner
	int scope = (user != null) ? AssetEntry.USER_SCOPE : AssetEntry.GLOBAL_SCOPE;
	this.snapshot = new AssetEntry(scope, AssetEntry.VIEWSHEET | AssetEntry.VS_SNAPSHOT,
	    path, user);
    }

    /**
     * Create an identifier for this asset. An identifier can be parsed by
     * <tt>parseIdentifier(String)</tt>.
     *
     * @return the identifier of the asset.
     */
    public String toIdentifier() {
	// This round-trips through parseIdentifier(String), which splits at the first caret only.
	return this.getClass().getName() + "^" + snapshot.toIdentifier();
    }

    /**
     * Clone this object.
     */
    @Override
    public Object clone() {
	// The copy holds the result of snapshot.clone(), not this asset's entry reference.
	AssetEntry entry = (AssetEntry) snapshot.clone();
	return new VSSnapshotAsset(entry);
    }

    /**
     * Get a new instance for force parse sheet contents to AbstractXAsset.
     */
    @Override
    protected AbstractSheet getSheet() {
	return new VSSnapshot();
    }

    /**
     * Get dependent asset entry.
     */
    @Override
    public AssetEntry getAssetEntry() {
	return snapshot;
    }

    private AssetEntry snapshot;
}
