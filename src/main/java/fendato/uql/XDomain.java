/*
 * Pairs a data source name with an ordered list of cubes of any object type, added in turn and
 * read back through an enumeration.
 */
package fendato.uql;

import java.util.*;

/**
 * The cubes of a data source.
 */
public class XDomain implements java.io.Serializable {
   public XDomain(String dataSource) {
      this.dataSource = dataSource;
   }

   public String getDataSource() {
      return dataSource;
   }

   public void addCube(Object cube) {
      cubes.add(cube);
   }

   public Enumeration getCubes() {
      return Collections.enumeration(cubes);
   }

   private String dataSource;
   private List<Object> cubes = new ArrayList<>();
}
