package fendato.report;

/**
 * The data of a chart: datasets (series) of numbers, each of the same size, with labels for
 * the datasets and for the points.
 */
public interface ChartLens {
   public int getDatasetCount();

   public int getDatasetSize();

   public Number getData(int dataset, int idx);

   public String getDatasetLabel(int dataset);

   public Object getLabelObject(int idx);
}
