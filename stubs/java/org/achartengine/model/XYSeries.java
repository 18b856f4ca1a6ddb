// Stand-in replacement for achartengine's XYSeries, written from this app's calls.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/** A titled list of (x, y) points in the order they were added. */
public class XYSeries {
	private String title;
	private final List<double[]> points = new ArrayList<double[]>();

	public XYSeries(String title) { this.title = title; }
	protected void add(double x, double y) { points.add(new double[] { x, y }); }
	public void clear() { points.clear(); }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public int getItemCount() { return points.size(); }
	public double getX(int index) { return points.get(index)[0]; }
	public double getY(int index) { return points.get(index)[1]; }
}
