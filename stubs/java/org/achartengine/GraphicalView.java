// Stand-in replacement for achartengine's GraphicalView, written from this app's calls: a view that
// draws the dataset as a line chart over time (no pan, zoom or click handling).
package org.achartengine;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

/**
 * Axes, Y labels from the renderer's min to max, X labels (dates in the given pattern) spread over
 * the series' time span, axis titles, each series as a line with its points, and a legend row.
 */
public class GraphicalView extends View {
	private static final float GAP = 10;
	private final XYMultipleSeriesDataset dataset;
	private final XYMultipleSeriesRenderer renderer;
	private final SimpleDateFormat format;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, String format) {
		super(context);
		this.dataset = dataset;
		this.renderer = renderer;
		this.format = new SimpleDateFormat(format);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		XYMultipleSeriesRenderer r = renderer;
		int w = getWidth(), h = getHeight();
		float label = r.getLabelsTextSize(), axis = r.getAxisTitleTextSize(), legend = r.getLegendTextSize();
		if (r.isApplyBackgroundColor()) {
			canvas.drawColor(r.getBackgroundColor());
		}
		double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE;
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			XYSeries series = dataset.getSeriesAt(s);
			for (int i = 0; i < series.getItemCount(); i++) {
				minX = Math.min(minX, series.getX(i));
				maxX = Math.max(maxX, series.getX(i));
			}
		}
		boolean hasData = minX <= maxX;
		if (minX == maxX) { // one point: centre it in a two-minute span
			minX -= 60000;
			maxX += 60000;
		}
		// The Y range is always the renderer's, and points outside it are clipped at the plot
		// edge, unlike achartengine, which fits a range left unset to the data.
		double minY = r.getYAxisMin(), maxY = r.getYAxisMax();
		if (maxY == minY) {
			maxY = minY + 1;
		}
		int yCount = Math.max(r.getYLabels(), 1), xCount = Math.max(r.getXLabels(), 1);

		// plot area: room for the Y title and labels on the left, X labels, X title and legend below
		paint.setTextSize(label);
		float yLabelWidth = 0;
		for (int i = 0; i <= yCount; i++) {
			yLabelWidth = Math.max(yLabelWidth, paint.measureText(num(minY + (maxY - minY) * i / yCount)));
		}
		float xLabelWidth = hasData ? paint.measureText(format.format(new Date((long) maxX))) : 0;
		float yPad = Math.abs(r.getYLabelsPadding()), xPad = r.getXLabelsPadding();
		boolean legendShown = legend > 0 && dataset.getSeriesCount() > 0;
		RectF plot = new RectF(GAP + axis + 4 + yLabelWidth + yPad,
				GAP + (r.getChartTitle().length() > 0 ? axis + GAP : label / 2),
				w - Math.max(GAP * 2, xLabelWidth / 2 + GAP),
				h - GAP - (legendShown ? legend * 1.5f : 0) - axis - 4 - label - xPad);

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(r.getMarginsColor());
		canvas.drawRect(0, 0, w, plot.top, paint);
		canvas.drawRect(0, plot.bottom, w, h, paint);
		canvas.drawRect(0, plot.top, plot.left, plot.bottom, paint);
		canvas.drawRect(plot.right, plot.top, w, plot.bottom, paint);

		paint.setStrokeWidth(1);
		paint.setColor(r.getAxesColor());
		canvas.drawLine(plot.left, plot.top, plot.left, plot.bottom, paint);
		canvas.drawLine(plot.left, plot.bottom, plot.right, plot.bottom, paint);

		if (r.isShowLabels()) {
			paint.setTextAlign(Paint.Align.RIGHT);
			for (int i = 0; i <= yCount; i++) {
				float y = plot.bottom - plot.height() * i / yCount;
				paint.setColor(r.getAxesColor());
				canvas.drawLine(plot.left - 4, y, plot.left, y, paint);
				paint.setColor(r.getYLabelsColor());
				canvas.drawText(num(minY + (maxY - minY) * i / yCount), plot.left - yPad, y + label / 3, paint);
			}
			paint.setTextAlign(Paint.Align.CENTER);
			for (int i = 0; hasData && i < xCount; i++) {
				double v = xCount == 1 ? (minX + maxX) / 2 : minX + (maxX - minX) * i / (xCount - 1);
				float x = plot.left + (float) ((v - minX) / (maxX - minX)) * plot.width();
				paint.setColor(r.getAxesColor());
				canvas.drawLine(x, plot.bottom, x, plot.bottom + 4, paint);
				paint.setColor(r.getXLabelsColor());
				canvas.drawText(format.format(new Date((long) v)), x, plot.bottom + xPad + label, paint);
			}
		}

		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(r.getLabelsColor());
		paint.setTextSize(axis);
		canvas.drawText(r.getChartTitle(), w / 2f, GAP + axis, paint);
		canvas.drawText(r.getXTitle(), plot.centerX(), plot.bottom + xPad + label + 4 + axis, paint);
		canvas.save();
		canvas.rotate(-90, GAP + axis, plot.centerY());
		canvas.drawText(r.getYTitle(), GAP + axis, plot.centerY(), paint);
		canvas.restore();

		canvas.save();
		canvas.clipRect(plot.left - 4, plot.top - 4, plot.right + 4, plot.bottom + 4);
		for (int s = 0; s < dataset.getSeriesCount() && s < r.getSeriesRendererCount(); s++) {
			XYSeries series = dataset.getSeriesAt(s);
			float[] pts = new float[series.getItemCount() * 2];
			Path path = new Path();
			for (int i = 0; i < series.getItemCount(); i++) {
				pts[2 * i] = plot.left + (float) ((series.getX(i) - minX) / (maxX - minX)) * plot.width();
				pts[2 * i + 1] = plot.bottom - (float) ((series.getY(i) - minY) / (maxY - minY)) * plot.height();
				if (i == 0) path.moveTo(pts[0], pts[1]);
				else path.lineTo(pts[2 * i], pts[2 * i + 1]);
			}
			paint.setColor(r.getSeriesRendererAt(s).getColor());
			paint.setStrokeWidth(2);
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawPath(path, paint);
			XYSeriesRenderer sr = (XYSeriesRenderer) r.getSeriesRendererAt(s);
			if (sr.getPointStyle() == PointStyle.CIRCLE) {
				paint.setStyle(sr.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
				for (int i = 0; i < pts.length; i += 2) {
					canvas.drawCircle(pts[i], pts[i + 1], 3, paint);
				}
			}
		}
		canvas.restore();

		if (legendShown) {
			paint.setTextSize(legend);
			paint.setTextAlign(Paint.Align.LEFT);
			paint.setStyle(Paint.Style.FILL);
			float x = plot.left, y = h - GAP;
			for (int s = 0; s < dataset.getSeriesCount() && s < r.getSeriesRendererCount(); s++) {
				paint.setColor(r.getSeriesRendererAt(s).getColor());
				paint.setStrokeWidth(2);
				canvas.drawLine(x, y - legend / 3, x + 20, y - legend / 3, paint);
				canvas.drawCircle(x + 10, y - legend / 3, 3, paint);
				paint.setColor(r.getLabelsColor());
				canvas.drawText(dataset.getSeriesAt(s).getTitle(), x + 26, y, paint);
				x += 26 + paint.measureText(dataset.getSeriesAt(s).getTitle()) + GAP * 2;
			}
		}
	}

	private static String num(double v) {
		return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(Math.round(v * 10) / 10.0);
	}
}
