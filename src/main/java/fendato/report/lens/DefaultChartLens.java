/*
 * Holds chart data as a grid of numbers with one row per dataset, plus one label per dataset and
 * one label per index that all datasets share. The dataset size is read from the index labels, so
 * every dataset row made by the constructor has that length. Setters write straight into the
 * arrays, and an index out of range throws.
 */
package fendato.report.lens;

import fendato.report.ChartLens;

/**
 * Chart data kept in arrays.
 */
public class DefaultChartLens implements ChartLens, java.io.Serializable, Cloneable {
   public DefaultChartLens() {
      // The default is one dataset holding one value.
      this(1, 1);
   }

   /**
    * Create the data of datasets of a size, all values zero.
    */
   public DefaultChartLens(int datasets, int size) {
      // For example, (2, 3) gives a 2 by 3 grid, two null dataset labels and three null index
      // labels.
      data = new Number[datasets][size];
      dlabels = new String[datasets];
      labels = new Object[size];

      for(int i = 0; i < datasets; i++) {
         // Each slot is filled with zero, so getData returns a number until setData stores
         // something else.
         java.util.Arrays.fill(data[i], Integer.valueOf(0));
      }
   }

   public int getDatasetCount() {
      return data.length;
   }

   public int getDatasetSize() {
      // The size comes from the labels and not from a data row, so it stays valid when there are
      // zero datasets.
      return labels.length;
   }

   public Number getData(int dataset, int idx) {
      return data[dataset][idx];
   }

   public void setData(int dataset, int idx, Number val) {
      data[dataset][idx] = val;
   }

   public String getDatasetLabel(int dataset) {
      return dlabels[dataset];
   }

   public void setDatasetLabel(int dataset, String label) {
      dlabels[dataset] = label;
   }

   public Object getLabelObject(int idx) {
      return labels[idx];
   }

   public void setLabel(int idx, Object label) {
      labels[idx] = label;
   }

   public Object clone() {
      try {
         // Each dataset row and both label arrays are copied, so storing into the clone leaves
         // this lens unchanged. The Number and label objects themselves are shared.
         DefaultChartLens lens = (DefaultChartLens) super.clone();
         lens.data = new Number[data.length][];

         for(int i = 0; i < data.length; i++) {
            lens.data[i] = data[i].clone();
         }

         lens.dlabels = dlabels.clone();
         lens.labels = labels.clone();
         return lens;
      }
      catch(CloneNotSupportedException ex) {
         return null;
      }
   }

   private Number[][] data;
   private String[] dlabels;
   private Object[] labels;
}
