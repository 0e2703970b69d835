/*
 * Narrows the inherited viewsheet enumeration to snapshot entries only, adding the snapshot bit to
 * the selector and wrapping each match as a VSSnapshotAsset.
 */
package fendato.common.dep;

import fendato.uql.asset.AssetEntry;

/**
 * VSSnapshot asset enumeration.
 *
 */
public class VSSnapshotEnumeration extends ViewsheetEnumeration {
    @Override
    protected boolean entryExpected(AssetEntry entry) {
	if(entry.isVSSnapshot()) {
	    return true;
	}

	return false;
    }

    @Override
    protected String getXAssetClassName() {
	return "fendato.common.dep.VSSnapshotAsset";
    }

    @Override
    protected int getSelector() {
	return AssetEntry.REPOSITORY_FOLDER | AssetEntry.VIEWSHEET | AssetEntry.VS_SNAPSHOT;
    }
}
