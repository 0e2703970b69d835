package fendato.common.dep;

import fendato.report.LibManager;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Table style asset enumeration.
 *
 */
public class TableStyleEnumeration implements XAssetEnumeration {
    /**
     * Constructor.
     */
    public TableStyleEnumeration() {
    	LibManager mgr = LibManager.getManager();
		// The style name enumeration is fetched once, when this object is built.
		styles = mgr.getTableStyles();
    }

    /**
     * Returns <tt>true</tt> if the enumeration has more elements.
     */
    public boolean hasMoreElements() {
	return styles.hasMoreElements();
    }

    /**
     * Get the next element in the enumeration.
     * @return an implementation of the <tt>XAsset</tt> interface.
     */
    public Object nextElement() throws NoSuchElementException {
    	// Each element is expected to be a style name String, wrapped in a new TableStyleAsset.
    	String style = (String) styles.nextElement();

    	return new TableStyleAsset(style);
    }

    private Enumeration styles;

}
