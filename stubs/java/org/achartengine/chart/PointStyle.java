// Stand-in replacement for achartengine's PointStyle, written from this app's calls.
package org.achartengine.chart;

/** How a series' points are marked. */
public enum PointStyle {
	CIRCLE
}
