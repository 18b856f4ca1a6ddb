// Stand-in replacement for achartengine's XYSeriesRenderer, written from this app's calls.
package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

/** How one line series marks its points. */
public class XYSeriesRenderer extends SimpleSeriesRenderer {
	private PointStyle pointStyle;
	private boolean fillPoints;

	public PointStyle getPointStyle() { return pointStyle; }
	public void setPointStyle(PointStyle pointStyle) { this.pointStyle = pointStyle; }
	public boolean isFillPoints() { return fillPoints; }
	public void setFillPoints(boolean fillPoints) { this.fillPoints = fillPoints; }
}
