// Stand-in replacement for achartengine's XYMultipleSeriesDataset, written from this app's calls.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/** The series one chart draws. */
public class XYMultipleSeriesDataset {
	private final List<XYSeries> series = new ArrayList<XYSeries>();

	public void addSeries(XYSeries s) { series.add(s); }
	public void clear() { series.clear(); }
	public int getSeriesCount() { return series.size(); }
	public XYSeries getSeriesAt(int index) { return series.get(index); }
}
