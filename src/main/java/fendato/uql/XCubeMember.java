package fendato.uql;

/**
 * A member (level or measure) of a cube.
 */
public interface XCubeMember {
   String getName();
}
