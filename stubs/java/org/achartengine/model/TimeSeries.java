// Stand-in replacement for achartengine's TimeSeries, written from this app's calls.
package org.achartengine.model;

import java.util.Date;

/** A series whose x values are dates (kept as milliseconds). */
public class TimeSeries extends XYSeries {

	public TimeSeries(String title) {
		super(title);
	}

	public void add(Date x, double y) {
		add(x.getTime(), y);
	}
}
