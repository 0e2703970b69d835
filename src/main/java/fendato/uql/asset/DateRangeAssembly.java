package fendato.uql.asset;

/**
 * A named date range of a worksheet.
 */
public interface DateRangeAssembly {
   public String getName();

   public DateCondition getDateCondition();
}
