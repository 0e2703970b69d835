package fendato.report.filter;

/**
 * A summary formula: it takes the values of a group one by one and gives their summary.
 */
public interface Formula {
   public void reset();

   public void addValue(Object value);

   public Object getResult();
}
