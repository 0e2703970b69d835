package fendato.uql.erm;

/**
 * A data ref made of several attributes.
 */
public interface CompositeDataRef extends DataRef {
   public int getAttributeCount();

   public DataRef getAttribute(int idx);
}
