// Stand-in replacement for achartengine's SimpleSeriesRenderer, written from this app's calls.
package org.achartengine.renderer;

/** The colour one series is drawn in. */
public class SimpleSeriesRenderer {
	private int color = 0xff0000ff;

	public int getColor() { return color; }
	public void setColor(int color) { this.color = color; }
}
