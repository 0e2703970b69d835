package fendato.report.internal.olap;

import fendato.report.internal.binding.DimensionRef;

import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/**
 * A cube dimension that is on no axis of the pivot: the values it may be filtered to (the
 * first, ALL, takes every row) and the value chosen now.
 */
public class DimensionFilter {
   public static final String ALL = "(All)";

   public DimensionFilter(DimensionRef ref, List<String> values, String current) {
      this.ref = ref;
      this.values = values;
      this.current = current == null ? ALL : current;
   }

   public String getName() {
      return ref.getEntity();
   }

   public DimensionRef getDimension() {
      return ref;
   }

   public Enumeration getValues() {
      return Collections.enumeration(values);
   }

   public Object getCurrentValue() {
      return current;
   }

   public boolean equals(Object obj) {
      return obj instanceof DimensionFilter &&
         getName().equals(((DimensionFilter) obj).getName());
   }

   public int hashCode() {
      return getName().hashCode();
   }

   private DimensionRef ref;
   private List<String> values;
   private String current;
}
