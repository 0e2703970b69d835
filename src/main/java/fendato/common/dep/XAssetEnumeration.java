package fendato.common.dep;

import java.util.NoSuchElementException;

/**
 * XAssetEnumeration defines an enumeration to visit all assets.
 *
 */
public interface XAssetEnumeration {
    /**
     * Test if this enumeration contains more elements.
     *
     * @return <code>true</code> if this enumeration contains more elements;
     * <code>false</code> otherwise.
     */
    public boolean hasMoreElements();

    /**
     * Returns the next element of this enumeration if this enumeration object
     * has at least one more element to provide.
     *
     * @return  the next element of this enumeration.
     * @exception  NoSuchElementException  if no more elements exist.
     */
    public Object nextElement() throws NoSuchElementException;
}
