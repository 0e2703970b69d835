package fendato.util;

/**
 * A storage of objects kept under identifiers.
 */
public interface IndexedStorage {
   /**
    * Get the object of an identifier, or null if none is kept.
    * @param lock true to lock the object for a change.
    */
   public XMLSerializable getXMLSerializable(String id, boolean lock) throws Exception;
}
