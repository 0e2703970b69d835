package fendato.common.dep;

import fendato.uql.asset.AssetEntry;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * ViewsheetAsset enumeration.
 *
 */
public class ViewsheetEnumeration extends AbstractSheetEnumeration {
    /**
     * Constructor.
     */
    public ViewsheetEnumeration() {
	super();
	// This runs inside the constructor. Any subclass override it calls executes before that
	// subclass's own field initializers, so such overrides must not rely on instance fields.
	venum = getEnumeration();
    }

    /**
     * Returns <tt>true</tt> if the enumeration has more elements.
     */
    public boolean hasMoreElements() {
	// A null enumeration reads as empty.
	return venum != null && venum.hasMoreElements();
    }

    /**
     * Get the next element in the enumeration.
     * @return an implementation of the <tt>XAsset</tt> interface.
     */
    public Object nextElement() throws NoSuchElementException {
	return venum.nextElement();
    }

    /**
     * Get folder type.
     */
    @Override
    protected int getFolderType() {
	return AssetEntry.REPOSITORY_FOLDER;
    }

    /**
     * Get asset entry selector.
     */
    @Override
    protected int getSelector() {
	return AssetEntry.REPOSITORY_FOLDER | AssetEntry.VIEWSHEET;
    }

    /**
     * Get xasset class name.
     */
    @Override
    protected String getXAssetClassName() {
	return "fendato.common.dep.ViewsheetAsset";
    }

    private Enumeration venum;
}
