package fendato.uql;

/**
 * A dimension of a cube: named levels.
 */
public interface XDimension {
   String getName();

   int getLevelCount();

   XCubeMember getLevelAt(int idx);
}
