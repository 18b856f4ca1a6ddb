/*
 * Empty SwipeListener, so callers override only the callbacks they need.
 */
package swipelayout;

public class SimpleSwipeListener implements SwipeLayout.SwipeListener {

	@Override
	public void onOpen(SwipeLayout layout) {
	}

	@Override
	public void onClose(SwipeLayout layout) {
	}
}
