package fendato.uql.erm;

/**
 * A data ref that stands for another (e.g. an aggregate or a renamed column).
 */
public interface DataRefWrapper extends DataRef {
   public DataRef getDataRef();
}
