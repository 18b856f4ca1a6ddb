// Stand-in replacement for achartengine's XYMultipleSeriesRenderer, written from this app's calls.
// The click, pan and zoom settings are only stored: the stand-in chart draws a fixed view.
package org.achartengine.renderer;

import java.util.ArrayList;
import java.util.List;

import android.graphics.Color;

/** Axis range, labels, titles, colours and the per-series renderers of an XY chart. Sizes are in pixels. */
public class XYMultipleSeriesRenderer {
	private final List<SimpleSeriesRenderer> renderers = new ArrayList<SimpleSeriesRenderer>();
	private String chartTitle = "", xTitle = "", yTitle = "";
	private float axisTitleTextSize = 12, labelsTextSize = 10, legendTextSize = 12;
	private float xLabelsPadding = 4, yLabelsPadding = 4, zoomRate = 1.5f;
	/**
	 * The Y range starts fixed at 0 to 10 in this stub, where achartengine leaves it unset and
	 * takes it from the data.
	 */
	private double yMin = 0, yMax = 10;
	private int xLabels = 5, yLabels = 5, selectableBuffer = 15;
	private int marginsColor = Color.TRANSPARENT, backgroundColor = Color.BLACK, axesColor = Color.LTGRAY;
	private int labelsColor = Color.LTGRAY, xLabelsColor = Color.LTGRAY, yLabelsColor = Color.LTGRAY;
	private boolean applyBackgroundColor, showLabels = true, clickEnabled, panEnabled = true, zoomEnabled = true;

	public void addSeriesRenderer(SimpleSeriesRenderer r) { renderers.add(r); }
	public void removeAllRenderers() { renderers.clear(); }
	public int getSeriesRendererCount() { return renderers.size(); }
	public SimpleSeriesRenderer getSeriesRendererAt(int index) { return renderers.get(index); }

	public void setChartTitle(String title) { chartTitle = title; }
	public String getChartTitle() { return chartTitle; }
	public void setXTitle(String title) { xTitle = title; }
	public String getXTitle() { return xTitle; }
	public void setYTitle(String title) { yTitle = title; }
	public String getYTitle() { return yTitle; }
	public void setAxisTitleTextSize(float size) { axisTitleTextSize = size; }
	public float getAxisTitleTextSize() { return axisTitleTextSize; }
	public void setLabelsTextSize(float size) { labelsTextSize = size; }
	public float getLabelsTextSize() { return labelsTextSize; }
	public void setLegendTextSize(float size) { legendTextSize = size; }
	public float getLegendTextSize() { return legendTextSize; }
	public void setXLabelsPadding(float padding) { xLabelsPadding = padding; }
	public float getXLabelsPadding() { return xLabelsPadding; }
	public void setYLabelsPadding(float padding) { yLabelsPadding = padding; }
	public float getYLabelsPadding() { return yLabelsPadding; }
	public void setYAxisMin(double min) { yMin = min; }
	public double getYAxisMin() { return yMin; }
	public void setYAxisMax(double max) { yMax = max; }
	public double getYAxisMax() { return yMax; }
	public void setXLabels(int count) { xLabels = count; }
	public int getXLabels() { return xLabels; }
	public void setYLabels(int count) { yLabels = count; }
	public int getYLabels() { return yLabels; }
	public void setMarginsColor(int color) { marginsColor = color; }
	public int getMarginsColor() { return marginsColor; }
	public void setBackgroundColor(int color) { backgroundColor = color; }
	public int getBackgroundColor() { return backgroundColor; }
	public void setApplyBackgroundColor(boolean apply) { applyBackgroundColor = apply; }
	public boolean isApplyBackgroundColor() { return applyBackgroundColor; }
	public void setAxesColor(int color) { axesColor = color; }
	public int getAxesColor() { return axesColor; }
	public void setLabelsColor(int color) { labelsColor = color; }
	public int getLabelsColor() { return labelsColor; }
	public void setXLabelsColor(int color) { xLabelsColor = color; }
	public int getXLabelsColor() { return xLabelsColor; }
	/** Only one Y scale is drawn, so the scale index is not used. */
	public void setYLabelsColor(int scale, int color) { yLabelsColor = color; }
	public int getYLabelsColor() { return yLabelsColor; }
	public void setShowLabels(boolean show) { showLabels = show; }
	public boolean isShowLabels() { return showLabels; }

	public void setClickEnabled(boolean enabled) { clickEnabled = enabled; }
	public void setSelectableBuffer(int buffer) { selectableBuffer = buffer; }
	public void setPanEnabled(boolean enabled) { panEnabled = enabled; }
	public void setZoomEnabled(boolean enabled) { zoomEnabled = enabled; }
	public void setZoomRate(float rate) { zoomRate = rate; }
}
