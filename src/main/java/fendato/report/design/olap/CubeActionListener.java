/*
 * Callback contract for actions taken on a cube layout. The actions cover adding, moving and
 * removing headers and measures, drilling, sorting, 80/20 and percent-of-total settings, group
 * totals and measure formatting. Each callback receives a CubeActionEvent whose ref, code,
 * dimensions and values describe that action.
 */
package fendato.report.design.olap;

public interface CubeActionListener {
   public void rowHeaderAdded(CubeActionEvent evt);
   public void columnHeaderAdded(CubeActionEvent evt);
   public void rowHeaderRemoved(CubeActionEvent evt);
   public void columnHeaderRemoved(CubeActionEvent evt);
   public void measureAdded(CubeActionEvent evt);
   public void measureMoved(CubeActionEvent evt);
   public void measureRemoved(CubeActionEvent evt);   
   public void drillDown(CubeActionEvent evt);
   public void drillUp(CubeActionEvent evt);
   public void drillBy(CubeActionEvent evt);
   public void drillThrough(CubeActionEvent evt);      
   public void eightyTwentyApplied(CubeActionEvent evt);      
   public void sortApplied(CubeActionEvent evt);   
   public void percentOfTotalApplied(CubeActionEvent evt);
   public void showRowGroupTotalApplied(CubeActionEvent evt);
   public void showColumnGroupTotalApplied(CubeActionEvent evt);
   public void measureFormatted(CubeActionEvent evt);
}
