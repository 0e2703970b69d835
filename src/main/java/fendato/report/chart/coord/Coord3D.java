package fendato.report.chart.coord;

/**
 * The coordinate of a chart drawn in three dimensions (ChartConfig.getCoord gives it for the 3D
 * chart styles).
 */
public class Coord3D {
}
