package fendato.report.internal;

import fendato.report.ChartLens;

/**
 * A chart lens whose datasets are named by objects (not only by label strings).
 */
public interface ChartLens2 extends ChartLens {
   /**
    * The object that names a dataset.
    */
   public Object getDatasetObject(int dataset);
}
