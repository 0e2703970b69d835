package fendato.uql;

/**
 * A node whose children are a sequence of entries (e.g. name and value pairs of parameters).
 */
public class XSequenceNode extends XNode {
   public XSequenceNode() {
      super("sequence");
   }

   public XSequenceNode(String name) {
      super(name);
   }
}
