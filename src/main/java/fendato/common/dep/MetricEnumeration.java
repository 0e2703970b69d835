/*
 * Enumerates scorecard metrics from the ScorecardManager, wrapping each in a MetricAsset keyed by
 * the metric's name.
 */
package fendato.common.dep;

import fendato.analytic.alert.Metric;
import fendato.analytic.alert.ScorecardManager;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * MetricEnumeration enumerates scorecard metrics.
 *
 */
public class MetricEnumeration implements XAssetEnumeration {
   public MetricEnumeration() {
      ScorecardManager manager = ScorecardManager.getScorecardManager();
      menum = manager.getMetrics();
   }

   public boolean hasMoreElements() {
      return menum.hasMoreElements();
   }

   public Object nextElement() throws NoSuchElementException {
      // The manager yields Metric objects rather than names. Only the name is kept, and
      // MetricAsset looks the metric up again when asked for dependencies.
      Metric metric = (Metric) menum.nextElement();
      return new MetricAsset(metric.getName());
   }

   private Enumeration menum;
}
